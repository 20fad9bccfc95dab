/*
 * Binds a list of player accounts to rows of a friends screen: each row shows the name, the level
 * or account id, an activity label and a server location, and its buttons handle friend requests,
 * chat, invites, joining, spectating and removal. The adapter holds PlayerAccount objects and
 * changes them in place. Click handlers rewrite relationship or bestFriend, and updateStatuses
 * overwrites presence fields from parallel arrays and then re-sorts. updateItemViews alone decides
 * which buttons and labels a row shows, and getView and the accept handlers both call it. Network
 * work goes through the activity's accountClient and gameClient, and accepting a request refetches
 * the page recorded by setPage.
 */
package software.torrozo.nebulous.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.BackStackOperation;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.models.AccountClient;
import software.torrozo.nebulous.models.ActivityState;
import software.torrozo.nebulous.models.FriendChat;
import software.torrozo.nebulous.models.GameLabels;
import software.torrozo.nebuluous_engine.GameConfig;
import software.torrozo.nebuluous_engine.GameDesignator;
import software.torrozo.nebuluous_engine.GameType;
import software.torrozo.nebuluous_engine.InviteStatus;
import app.enums.LevelFormatter;
import software.torrozo.nebuluous_engine.PlayerAccount;
import software.torrozo.nebuluous_engine.PlayerAccount.Relationship;
import software.torrozo.nebuluous_engine.Region;

/**
 * The mode is final, so one instance serves one mode for its whole life. Row views are recycled,
 * so every bind rewrites visibility and listeners rather than relying on what a row showed before.
 */
public class FriendArrayAdapter extends ArrayAdapter<PlayerAccount> {

    /**
     * Supplies strings, resources and system services. It is also the shared holder of the
     * clients, chat records, selection fields and block/mute sets that the row handlers read and
     * write.
     */
    private final MainActivity activity;

    private final Mode mode;

    /**
     * MANAGING attaches every action listener. SELECTING and SELECTING_MOD hide all action buttons
     * and the unread marker after binding, and SELECTING_MOD also renders each row's status as if
     * the relationship were MUTUAL.
     */
    public enum Mode {
        MANAGING, SELECTING, SELECTING_MOD
    }

    /**
     * The layout id given to the superclass is the same one getView inflates itself, so this class
     * never uses the superclass's own view creation.
     */
    public FriendArrayAdapter(final MainActivity activity, final Mode mode) {
        super(activity, R.layout.item_friend);
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Reuses a recycled row when the list offers one; otherwise inflates a new one with
        // attachToRoot false so the list can add it itself.
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_friend, parent, false);
        }
        final PlayerAccount account = getItem(position);
        final TextView userView = rowView.findViewById(R.id.tvName);
        final TextView tvLevel = rowView.findViewById(R.id.tvAddendum);
        final TextView tvActivity = rowView.findViewById(R.id.tvStatus);
        final TextView tvLocation = rowView.findViewById(R.id.tvLocation);
        userView.setText(account.name);

        // Incoming requests show the account id instead of the level, since that is what
        // identifies a stranger's request.
        if (account.relationship == Relationship.REQUESTED)
            tvLevel.setText(activity.getString(R.string.Account_ID) + " " + account.id);
        else {
            // Other rows read as the Level string, the formatted level and, only when a last-seen
            // value is present, that date in parentheses in the device locale's short date style.
            String temp = activity.getString(R.string.Level) + " " + LevelFormatter.format(account.level);
            if (account.lastSeen != null)
                temp += " (" + DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(account.lastSeen) + ")";
            tvLevel.setText(temp);
        }
        final ImageButton joinButton = rowView.findViewById(R.id.ibJoin);
        final ImageButton imageButton = rowView.findViewById(R.id.ibInvite);
        final ImageButton spectateButton = rowView.findViewById(R.id.ibSpectate);
        final ImageButton btnAccept = rowView.findViewById(R.id.ibAccept);
        final ImageButton btnDeny = rowView.findViewById(R.id.ibRemove);
        final ImageButton btnMessage = rowView.findViewById(R.id.ibMessages);
        final ImageView ivExclamation = rowView.findViewById(R.id.ivExclamation);
        final ImageView ivHeart = rowView.findViewById(R.id.ivBFF);

        // Sets visibility and labels before any listener is attached. In the non-managing modes
        // the else block further down then hides the action buttons, whatever this call chose.
        updateItemViews(account, tvActivity, tvLocation, imageButton, joinButton, spectateButton, btnAccept, btnDeny, btnMessage, ivExclamation, ivHeart);

        // Listeners are reattached on every bind because a recycled row would otherwise keep
        // closures over the account it showed last.
        if (mode == Mode.MANAGING) {
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Updates the local object and the row at once, before the server list comes
                    // back, so the accept button disappears without waiting for the refetch.
                    activity.accountClient.acceptFriendRequest(account.id);
                    account.relationship = Relationship.MUTUAL;
                    updateItemViews(account, tvActivity, tvLocation, imageButton, joinButton, spectateButton, btnAccept, btnDeny, btnMessage, ivExclamation, ivHeart);
                    notifyDataSetChanged();
                    // Refetches the page last given to setPage; if setPage was never called, page
                    // and pageSize are both still zero.
                    activity.accountClient.getFriends(page, pageSize, "", new AccountClient.FriendsListener() {
                        @Override
                        public void onFriendsReceived(final ArrayList<PlayerAccount> accounts, final int pages) {
                            if (activity != null) {
                                // Replaces the whole adapter contents with the returned page, so
                                // the local relationship change made above is superseded by server
                                // data.
                                clear();
                                addAll(accounts);
                                notifyDataSetChanged();
                                // Only mutual friends are passed to the game client. When the
                                // response is empty the adapter is cleared, but the game client
                                // keeps its previous list.
                                List<PlayerAccount> friends = new ArrayList<>();
                                for (PlayerAccount entry : accounts) {
                                    if (entry.relationship == Relationship.MUTUAL)
                                        friends.add(entry);
                                }
                                if (accounts.size() > 0)
                                    activity.gameClient.setFriends(friends);
                            }
                        }
                    });
                }
            });

            // A long press on accept acts only on incoming requests. Returning true consumes the
            // press; returning false lets normal handling go on for other rows.
            btnAccept.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    if (account.relationship == Relationship.REQUESTED) {
                        new AlertDialog.Builder(activity)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(activity.getString(R.string.Are_You_Sure_))
                                .setMessage(activity.getString(R.string.ACCEPT_ALL_FRIEND_INVITATIONS_))
                                .setPositiveButton(activity.getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        if (activity != null) {
                                            // Sends -1 instead of this row's id, in the branch
                                            // confirmed by the accept-all dialog, then marks every
                                            // REQUESTED row in the adapter as MUTUAL to match.
                                            activity.accountClient.acceptFriendRequest(-1);
                                            for (int i = 0; i < getCount(); i++) {
                                                PlayerAccount pa = getItem(i);
                                                if (pa.relationship == Relationship.REQUESTED)
                                                    pa.relationship = Relationship.MUTUAL;
                                            }

                                            // Only this row's views are refreshed directly;
                                            // notifyDataSetChanged rebinds the other rows whose
                                            // relationship changed in the loop above.
                                            updateItemViews(account, tvActivity, tvLocation, imageButton, joinButton, spectateButton, btnAccept, btnDeny, btnMessage, ivExclamation, ivHeart);
                                            notifyDataSetChanged();
                                            // Same refetch as a single accept: the returned page
                                            // replaces the adapter, and its mutual subset goes to
                                            // the game client when the page is non-empty.
                                            activity.accountClient.getFriends(page, pageSize, "", new AccountClient.FriendsListener() {
                                                @Override
                                                public void onFriendsReceived(final ArrayList<PlayerAccount> accounts, final int pages) {
                                                    if (activity != null) {
                                                        clear();
                                                        addAll(accounts);
                                                        notifyDataSetChanged();
                                                        List<PlayerAccount> friends = new ArrayList<>();
                                                        for (PlayerAccount entry : accounts) {
                                                            if (entry.relationship == Relationship.MUTUAL)
                                                                friends.add(entry);
                                                        }
                                                        if (accounts.size() > 0)
                                                            activity.gameClient.setFriends(friends);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }).setNegativeButton(activity.getString(R.string.No), null).show();
                        return true;
                    }
                    return false;
                }
            });

            // The chat screen reads selectedAccountId, so it is set before the state change that
            // opens it; ADD keeps the friends screen on the back stack.
            btnMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    activity.selectedAccountId = account.id;
                    activity.setState(ActivityState.FRIEND_CHAT, BackStackOperation.ADD);
                }
            });

            // Sends a REQUESTING invite for this account only after the user confirms; No simply
            // dismisses the dialog.
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    new AlertDialog.Builder(activity)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(activity.getString(R.string.Are_You_Sure_))
                            .setMessage(activity.getString(R.string.INVITE) + ": " + account.name)
                            .setPositiveButton(activity.getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    if (activity != null)
                                        activity.gameClient.sendInvite(InviteStatus.REQUESTING, account.id);
                                }
                            }).setNegativeButton(activity.getString(R.string.No), null).show();
                }
            });

            // Hidden accounts need a private game name typed by the user, which is passed to
            // joinFriend; other accounts join after a plain confirmation.
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (account.hidden) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(activity.getString(R.string.Specify_private_game_name));
                        final EditText editText = new EditText(activity);
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        builder.setView(editText);
                        builder.setPositiveButton(activity.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                if (activity != null) {
                                    String pass = editText.getText().toString();
                                    activity.gameClient.joinFriend(account, pass);
                                }
                            }
                        });
                        builder.setNegativeButton(activity.getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog dialog = builder.create();
                        // The window is shown while non-focusable and takes the activity's system
                        // UI visibility. The flag is cleared only after that, so the text field
                        // can take focus, and the dialog shows the same system bar state as the
                        // activity.
                        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        // Asks for the soft keyboard to appear with the dialog so the game name
                        // can be typed at once.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        dialog.show();
                        dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    } else {
                        new AlertDialog.Builder(activity)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(activity.getString(R.string.Are_You_Sure_))
                                .setMessage(activity.getString(R.string.JOIN) + ": " + account.name)
                                .setPositiveButton(activity.getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        if (activity != null)
                                            activity.gameClient.joinFriend(account);
                                    }
                                }).setNegativeButton(activity.getString(R.string.No), null).show();
                    }
                }
            });

            // Spectating mirrors joining: hidden accounts prompt for the private game name, and
            // the others only confirm.
            spectateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (account.hidden) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                        alert.setTitle(activity.getString(R.string.Specify_private_game_name));
                        final EditText editText = new EditText(activity);
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        alert.setView(editText);
                        alert.setPositiveButton(activity.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                if (activity != null) {
                                    String pass = editText.getText().toString();
                                    activity.gameClient.spectateFriend(account, pass);
                                }
                            }
                        });
                        // A null listener still dismisses the dialog when Cancel is tapped, as
                        // AlertDialog buttons dismiss by default.
                        alert.setNegativeButton(activity.getResources().getString(R.string.CANCEL), null);

                        AlertDialog dialog = alert.create();
                        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        dialog.show();
                        dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    } else {
                        new AlertDialog.Builder(activity)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(activity.getString(R.string.Are_You_Sure_))
                                .setMessage(activity.getString(R.string.SPECTATE) + ": " + account.name)
                                .setPositiveButton(activity.getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        if (activity != null)
                                            activity.gameClient.spectateFriend(account);
                                    }
                                }).setNegativeButton(activity.getString(R.string.No), null).show();
                    }
                }
            });

            // The same button declines incoming requests, withdraws sent ones and removes friends,
            // because updateItemViews shows it for PENDING, REQUESTED and MUTUAL rows.
            btnDeny.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    new AlertDialog.Builder(activity)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(activity.getString(R.string.Are_You_Sure_))
                            .setMessage(activity.getString(R.string.Remove_Friend) + ": " + account.name)
                            .setPositiveButton(activity.getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    if (activity != null) {
                                        // Deletes the local chat record and asks the server to
                                        // remove the friend, then drops this row locally without
                                        // refetching the list.
                                        activity.friendChats.deleteChat(account.id);
                                        activity.accountClient.removeFriend(account.id, false);
                                        // remove is given the bound account object, so the row
                                        // dropped is the one the user tapped even if the list
                                        // order changed since binding.
                                        remove(account);
                                        notifyDataSetChanged();
                                    }
                                }
                            }).setNegativeButton(activity.getString(R.string.No), null).show();
                }
            });

            // Like the accept long press, this acts only on REQUESTED rows and otherwise returns
            // false so the press is not consumed.
            btnDeny.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    if (account.relationship == Relationship.REQUESTED) {
                        new AlertDialog.Builder(activity)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(activity.getString(R.string.Are_You_Sure_))
                                .setMessage(activity.getString(R.string.REJECT_ALL_FRIEND_INVITATIONS_))
                                .setPositiveButton(activity.getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        if (activity != null) {
                                            // Passes -1 to both the chat store and removeFriend in
                                            // the branch confirmed by the reject-all dialog, then
                                            // removes every REQUESTED row from the adapter.
                                            activity.friendChats.deleteChat(-1);
                                            activity.accountClient.removeFriend(-1, false);
                                            // Matching rows are collected first and removed
                                            // afterwards. Removing inside the index loop would
                                            // shift later items down and skip the item after each
                                            // removal.
                                            List<PlayerAccount> pas = new ArrayList<>();

                                            for (int i = 0; i < getCount(); i++) {
                                                PlayerAccount pa = getItem(i);
                                                if (pa.relationship == Relationship.REQUESTED)
                                                    pas.add(pa);
                                            }

                                            for (PlayerAccount pa : pas)
                                                remove(pa);

                                            notifyDataSetChanged();
                                        }
                                    }
                                }).setNegativeButton(activity.getString(R.string.No), null).show();
                        return true;
                    }
                    return false;
                }
            });

            // Tapping anywhere else on the row opens the player menu for this account.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    activity.selectedAccountId = account.id;
                    // Builds the player info with this account's current blocked and muted flags,
                    // both looked up by profile id.
                    activity.selectedPlayer = GameLabels.createPlayerInfo(account.profileId, account.profileInfo, activity.blockedPlayers.contains(account.profileId), activity.mutedPlayers.contains(account.profileId));
                    // Cleared before opening, so the menu starts without a context left by an
                    // earlier opening.
                    activity.playerMenuContext = null;
                    activity.setState(ActivityState.PLAYER_MENU, BackStackOperation.ADD);
                }
            });
        } else {
            // In both selecting modes every action and the unread marker are hidden after
            // updateItemViews, which overrides its visibility choices for these views.
            btnMessage.setVisibility(View.GONE);
            btnAccept.setVisibility(View.GONE);
            btnDeny.setVisibility(View.GONE);
            joinButton.setVisibility(View.GONE);
            imageButton.setVisibility(View.GONE);
            spectateButton.setVisibility(View.GONE);
            ivExclamation.setVisibility(View.GONE);
        }

        // The heart is wired in every mode. It flips bestFriend locally, sends the new value and
        // swaps the icon, but the list is not re-sorted until the next updateStatuses.
        ivHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                account.bestFriend = !account.bestFriend;
                activity.accountClient.setBestFriend(account.id, account.bestFriend, false);
                ivHeart.setImageResource(account.bestFriend ? R.drawable.heart : R.drawable.heart_dark);
            }
        });

        return rowView;
    }

    /**
     * Decides every per-row visibility and the activity and location texts from the account's
     * relationship, status and server. Each relationship branch sets all six buttons, so a
     * recycled row shows nothing left over from its previous account.
     */
    private void updateItemViews(PlayerAccount account, TextView tvActivity, TextView tvLocation, ImageButton imageButton, ImageButton joinButton,
                                 ImageButton spectateButton, ImageButton btnAccept, ImageButton btnDeny, ImageButton btnMessage, View exclamation,
                                 ImageView ivHeart) {
        // The unread marker shows only when a chat record exists for this account and has unread
        // messages.
        FriendChat favorite = activity.friendChats.getChat(account.id);
        exclamation.setVisibility((favorite != null && favorite.hasUnread) ? View.VISIBLE : View.GONE);

        // Visible for MUTUAL and PENDING. INVISIBLE, rather than GONE, keeps the heart's layout
        // space for every other relationship.
        ivHeart.setVisibility((account.relationship == Relationship.MUTUAL || account.relationship == Relationship.PENDING) ? View.VISIBLE : View.INVISIBLE);
        ivHeart.setImageResource(account.bestFriend ? R.drawable.heart : R.drawable.heart_dark);

        // True only when the account's region equals this client's server region and its
        // designator equals the static current designator. Invite, join and spectate appear only
        // in that case, and the location text turns green.
        final boolean sameServer = (activity.serverInfo.region == account.region) && (GameConfig.currentDesignator == account.designator);

        // Hidden by default; only the MUTUAL branch can show it again.
        tvLocation.setVisibility(View.GONE);

        // while selecting a moderator, every row is shown as a mutual friend; the real relationship is restored below
        Relationship dummy = account.relationship;
        // The override writes into the shared account object, so it is undone at the end of this
        // method before anything else reads it.
        if (mode == Mode.SELECTING_MOD)
            account.relationship = Relationship.MUTUAL;

        switch (account.relationship) {
            case NONE:
                btnAccept.setVisibility(View.GONE);
                btnDeny.setVisibility(View.GONE);
                imageButton.setVisibility(View.GONE);
                joinButton.setVisibility(View.GONE);
                spectateButton.setVisibility(View.GONE);
                btnMessage.setVisibility(View.GONE);
                tvActivity.setText(activity.getString(R.string.Unknown));
                tvActivity.setTextColor(Color.rgb(255, 255, 255));
                break;

            // For a sent request only the remove button shows, which lets the request be
            // withdrawn.
            case PENDING:
                btnAccept.setVisibility(View.GONE);
                btnDeny.setVisibility(View.VISIBLE);
                imageButton.setVisibility(View.GONE);
                joinButton.setVisibility(View.GONE);
                spectateButton.setVisibility(View.GONE);
                btnMessage.setVisibility(View.GONE);
                tvActivity.setText(activity.getString(R.string.Friend_Request_Sent));
                tvActivity.setTextColor(Color.rgb(0, 255, 255));
                break;

            // Incoming requests show accept and remove; long-pressing either one acts on all
            // incoming requests at once.
            case REQUESTED:
                btnAccept.setVisibility(View.VISIBLE);
                btnDeny.setVisibility(View.VISIBLE);
                imageButton.setVisibility(View.GONE);
                joinButton.setVisibility(View.GONE);
                spectateButton.setVisibility(View.GONE);
                btnMessage.setVisibility(View.GONE);
                tvActivity.setText(activity.getString(R.string.New_Friend_Request));
                tvActivity.setTextColor(Color.rgb(0, 255, 255));
                break;

            // Mutual friends always get the remove button, and the inner switch then picks the
            // game actions from the status.
            case MUTUAL:
                btnAccept.setVisibility(View.GONE);
                btnDeny.setVisibility(View.VISIBLE);
                btnMessage.setVisibility(View.VISIBLE);

                // Offline, online and lobby statuses offer only messaging. Clan war, arena, team
                // arena and tourney allow invite and spectate but not join. The regular game modes
                // allow all three. Every game action also needs sameServer, and any other status,
                // such as LOADING, hides the message button too.
                switch (account.status) {
                    case OFFLINE:
                    // FFA_CLASSIC_GAME is handled exactly like OFFLINE, both here and in the label
                    // switch below.
                    case FFA_CLASSIC_GAME:
                        imageButton.setVisibility(View.GONE);
                        joinButton.setVisibility(View.GONE);
                        spectateButton.setVisibility(View.GONE);
                        btnMessage.setVisibility(View.VISIBLE);
                        break;

                    case ONLINE_UNKNOWN:
                        imageButton.setVisibility(View.GONE);
                        joinButton.setVisibility(View.GONE);
                        spectateButton.setVisibility(View.GONE);
                        btnMessage.setVisibility(View.VISIBLE);
                        break;

                    case CLAN_WAR:
                        imageButton.setVisibility(sameServer ? View.VISIBLE : View.GONE);
                        joinButton.setVisibility(View.GONE);
                        spectateButton.setVisibility(sameServer ? View.VISIBLE : View.GONE);
                        btnMessage.setVisibility(View.VISIBLE);
                        break;

                    case ARENA:
                        imageButton.setVisibility(sameServer ? View.VISIBLE : View.GONE);
                        joinButton.setVisibility(View.GONE);
                        spectateButton.setVisibility(sameServer ? View.VISIBLE : View.GONE);
                        btnMessage.setVisibility(View.VISIBLE);
                        break;

                    case TEAM_ARENA:
                        imageButton.setVisibility(sameServer ? View.VISIBLE : View.GONE);
                        joinButton.setVisibility(View.GONE);
                        spectateButton.setVisibility(sameServer ? View.VISIBLE : View.GONE);
                        btnMessage.setVisibility(View.VISIBLE);
                        break;

                    case TOURNEY:
                        imageButton.setVisibility(sameServer ? View.VISIBLE : View.GONE);
                        joinButton.setVisibility(View.GONE);
                        spectateButton.setVisibility(sameServer ? View.VISIBLE : View.GONE);
                        btnMessage.setVisibility(View.VISIBLE);
                        break;

                    case CAMPGAIN_GAME:
                    case TEAM_TIME_GAME:
                    case TEAM_GAME:
                    case FFA_TIME_GAME:
                    case CTF_GAME:
                    case DOMINATION_GAME:
                    case PAINT_GAME:
                    case FFA_GAME:
                    case FFA_ULTRA_GAME:
                    case ZA_GAME:
                    case SURVIVAL_GAME:
                    case SOCCER_GAME:
                    case TEAM_DEATHMATCH_GAME:
                    case X_GAME:
                    case X2_GAME:
                    case X3_GAME:
                    case X4_GAME:
                    case X5_GAME:
                    case X6_GAME:
                    case X7_GAME:
                    case SPLIT_16X_GAME:
                        imageButton.setVisibility(sameServer ? View.VISIBLE : View.GONE);
                        joinButton.setVisibility(sameServer ? View.VISIBLE : View.GONE);
                        spectateButton.setVisibility(sameServer ? View.VISIBLE : View.GONE);
                        btnMessage.setVisibility(View.VISIBLE);
                        break;

                    case CHAT_LOBBY:
                        imageButton.setVisibility(View.GONE);
                        joinButton.setVisibility(View.GONE);
                        spectateButton.setVisibility(View.GONE);
                        btnMessage.setVisibility(View.VISIBLE);
                        break;

                    default:
                        imageButton.setVisibility(View.GONE);
                        joinButton.setVisibility(View.GONE);
                        spectateButton.setVisibility(View.GONE);
                        btnMessage.setVisibility(View.GONE);
                        break;
                }

                // Green is the default label colour for mutual friends; the next switch turns
                // offline and unknown statuses red and loading white.
                tvActivity.setTextColor(Color.rgb(0, 255, 0));

                // The label is an optional mayhem prefix, then the status name, then the game type
                // in parentheses for game modes. A mayhem account in a public team game reads as
                // the MAYHEM string, a space, the TEAMS string, then the Public string in
                // parentheses.
                String gameStatusLabel = "";
                if (account.mayhem)
                    gameStatusLabel = activity.getString(R.string.MAYHEM) + " ";

                boolean addTypeInfo = false;
                switch (account.status) {
                    case OFFLINE:
                    case FFA_CLASSIC_GAME:
                        tvActivity.setTextColor(Color.rgb(255, 0, 0));
                        gameStatusLabel += activity.getString(R.string.Offline);
                        break;
                    case ONLINE_UNKNOWN:
                        gameStatusLabel += activity.getString(R.string.Online);
                        break;
                    case CLAN_WAR:
                        gameStatusLabel += activity.getString(R.string.Clan_War);
                        break;
                    case ARENA:
                        gameStatusLabel += activity.getString(R.string.Arena);
                        break;
                    case TEAM_ARENA:
                        gameStatusLabel += activity.getString(R.string.Team_Arena);
                        break;
                    case TOURNEY:
                        gameStatusLabel += activity.getString(R.string.Tournament);
                        break;
                    case CHAT_LOBBY:
                        gameStatusLabel += activity.getString(R.string.Online);
                        break;
                    case TEAM_TIME_GAME:
                        gameStatusLabel += activity.getString(R.string.TEAMS_TIME);
                        addTypeInfo = true;
                        break;
                    case TEAM_GAME:
                        gameStatusLabel += activity.getString(R.string.TEAMS);
                        addTypeInfo = true;
                        break;
                    case FFA_TIME_GAME:
                        gameStatusLabel += activity.getString(R.string.FFA_TIME);
                        addTypeInfo = true;
                        break;
                    case CTF_GAME:
                        gameStatusLabel += activity.getString(R.string.CTF);
                        addTypeInfo = true;
                        break;
                    case DOMINATION_GAME:
                        gameStatusLabel += activity.getString(R.string.DOMINATION);
                        addTypeInfo = true;
                        break;
                    case PAINT_GAME:
                        gameStatusLabel += activity.getString(R.string.PAINT);
                        addTypeInfo = true;
                        break;
                    case FFA_GAME:
                        gameStatusLabel += activity.getString(R.string.FFA);
                        addTypeInfo = true;
                        break;
                    case FFA_ULTRA_GAME:
                        gameStatusLabel += activity.getString(R.string.FFA_ULTRA);
                        addTypeInfo = true;
                        break;
                    case ZA_GAME:
                        gameStatusLabel += activity.getString(R.string.ZOMBIE_APOCALYPSE);
                        addTypeInfo = true;
                        break;
                    case SURVIVAL_GAME:
                        gameStatusLabel += activity.getString(R.string.SURVIVAL);
                        addTypeInfo = true;
                        break;
                    case SOCCER_GAME:
                        gameStatusLabel += activity.getString(R.string.SOCCER);
                        addTypeInfo = true;
                        break;
                    case TEAM_DEATHMATCH_GAME:
                        gameStatusLabel += activity.getString(R.string.TEAM_DEATHMATCH);
                        addTypeInfo = true;
                        break;
                    case X_GAME:
                    case X2_GAME:
                    case X3_GAME:
                    case X4_GAME:
                    case X5_GAME:
                    case X6_GAME:
                    case X7_GAME:
                        gameStatusLabel += activity.getString(R.string.EXPERIMENTAL);
                        addTypeInfo = true;
                        break;
                    case SPLIT_16X_GAME:
                        gameStatusLabel += activity.getString(R.string.SPLIT_16X);
                        addTypeInfo = true;
                        break;
                    case CAMPGAIN_GAME:
                        gameStatusLabel += activity.getString(R.string.CAMPAIGN);
                        addTypeInfo = true;
                        break;
                    case LOADING:
                        tvActivity.setTextColor(Color.rgb(255, 255, 255));
                        gameStatusLabel += activity.getString(R.string.Loading___);
                        break;
                    default:
                        tvActivity.setTextColor(Color.rgb(255, 0, 0));
                        gameStatusLabel += activity.getString(R.string.Unknown);
                        break;
                }

                // For hidden accounts the Hidden string appears here in place of the game type.
                if (addTypeInfo)
                    gameStatusLabel += " (" + getGameTypeLabel(account.gameType, account.hidden) + ")";

                tvActivity.setText(gameStatusLabel);

                // Location shows for every status except OFFLINE, FFA_CLASSIC_GAME, LOADING and
                // UNKNOWN. It reads as designator name, rank in parentheses, then region name, in
                // green when sameServer and red otherwise.
                if (account.status != PlayerAccount.Status.OFFLINE && account.status != PlayerAccount.Status.FFA_CLASSIC_GAME
                        && account.status != PlayerAccount.Status.LOADING && account.status != PlayerAccount.Status.UNKNOWN) {
                    tvLocation.setVisibility(View.VISIBLE);
                    tvLocation.setText((GameLabels.getDesignatorName(account.designator, activity.getResources()) + " (" + account.rank + ") " + GameLabels.getRegionName(account.region, activity.getResources())));
                    tvLocation.setTextColor(sameServer ? Color.rgb(0, 255, 0) : Color.rgb(255, 0, 0));
                } else
                    tvLocation.setVisibility(View.GONE);
                break;
        }

        // Restores the relationship saved before the switch, so the moderator-selection override
        // lasts only for this call.
        if (mode == Mode.SELECTING_MOD)
            account.relationship = dummy;
    }

    /**
     * hidden takes precedence over the type, so a hidden public game still reads Hidden; any type
     * other than PUBLIC or PRIVATE gives Unknown.
     */
    private String getGameTypeLabel(final GameType type, final boolean hidden) {
        String result;

        if (hidden)
            result = activity.getString(R.string.Hidden);
        else {
            switch (type) {
                case PUBLIC:
                    result = activity.getString(R.string.Public);
                    break;
                case PRIVATE:
                    result = activity.getString(R.string.Private);
                    break;
                default:
                    result = activity.getString(R.string.Unknown);
                    break;
            }
        }

        return result;
    }

    /**
     * Applies a presence snapshot given as parallel arrays, where index j of every array describes
     * account faccountIds[j], so each array must be at least as long as faccountIds. Rows are
     * matched by linear search, which costs rows times ids, and if an id repeats the first match
     * wins.
     */
    public void updateStatuses(final int[] faccountIds, final PlayerAccount.Status[] statuses, final GameType[] types, final boolean[] premium,
                               final Region[] regions, final GameDesignator[] designators, final short[] ranks) {
        for (int i = 0; i < getCount(); i++) {
            PlayerAccount pa = getItem(i);
            boolean exists = false;
            for (int j = 0; j < faccountIds.length; j++) {
                if (pa.id == faccountIds[j]) {
                    pa.status = statuses[j];
                    pa.gameType = types[j];
                    // The premium flag is stored in hidden, which drives the private-game name
                    // prompts and the Hidden label.
                    pa.hidden = premium[j];
                    pa.designator = designators[j];
                    pa.region = regions[j];
                    pa.rank = ranks[j];
                    exists = true;
                    break;
                }
            }

            // Accounts absent from the snapshot are marked OFFLINE, but their other presence
            // fields keep their earlier values.
            if (!exists)
                pa.status = PlayerAccount.Status.OFFLINE;
        }


        // best friends first, then by relationship, status and name
        sort(new Comparator<PlayerAccount>() {
            @Override
            public int compare(final PlayerAccount lhs, final PlayerAccount rhs) {
                // Returns an extreme value rather than 1 or -1; either way the account whose
                // bestFriend is true sorts first. For lhs false and rhs true the result is
                // MAX_VALUE, which places lhs after rhs.
                if (lhs.bestFriend != rhs.bestFriend)
                    return rhs.bestFriend ? Integer.MAX_VALUE : Integer.MIN_VALUE;
                else {
                    // Relationship weight sorts ascending and status weight descending (rhs minus
                    // lhs). Names compare rhs against lhs, so rows with equal weights run in
                    // reverse lexical order.
                    int out = (lhs.relationship.getWeight() - rhs.relationship.getWeight());
                    if (out == 0) {
                        out = (rhs.status.getWeight() - lhs.status.getWeight());
                        if (out == 0)
                            out = rhs.name.toString().compareTo(lhs.name.toString());
                    }

                    return out;
                }
            }
        });

        // Makes the list rebind every row so the new statuses and the new order both appear.
        notifyDataSetChanged();
    }

    /**
     * Page and size used by the refetch after accepting requests; both stay zero until setPage is
     * called.
     */
    private int page;

    private int pageSize;

    /**
     * Records the page that the accept handlers later refetch; it needs the same values that were
     * used to load the list.
     */
    public void setPage(final int page, final int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
    }
}
