/*
 * Shows clan members as list rows and lets the local player act on them. getView reuses or
 * inflates a row and hands its views to updateRow. updateRow sets the role star, status text,
 * level, location and which buttons show, based on the local player's clan role and whether the
 * member is on the same region and server. In MANAGING mode, getView also attaches handlers for
 * invite, join, spectate, promote, demote, remove and row tap; these call the activity's
 * clanClient or clanService, change the item in place and call notifyDataSetChanged to redraw.
 * updateStatuses merges parallel status arrays into the items, then re-sorts.
 */
package software.torrozo.nebulous.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Comparator;
import java.util.Locale;
import java.util.logging.Level;

import app.dialog.DialogHelper;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.BackStackOperation;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.models.ActivityState;
import software.torrozo.nebulous.models.GameLabels;
import software.torrozo.nebuluous_engine.ClanRole;
import software.torrozo.nebuluous_engine.GameConfig;
import software.torrozo.nebuluous_engine.GameDesignator;
import software.torrozo.nebuluous_engine.GameType;
import software.torrozo.nebuluous_engine.InviteStatus;
import app.game.XpCurve;
import software.torrozo.nebuluous_engine.PlayerAccount;
import software.torrozo.nebuluous_engine.Region;
import logging.Logger;

/**
 * Each item is a PlayerAccount that the row handlers change in place (role, muted flag) or remove.
 * Redrawing after such a change always rebuilds the row through getView and updateRow.
 */
public class ClanMemberArrayAdapter extends ArrayAdapter<PlayerAccount> {
    /**
     * Supplies strings, dialogs, the local player and the clan client/service objects that every
     * row action goes through.
     */
    private final MainActivity activity;
    /**
     * Fixed at construction. getView reads it on every call to decide whether action handlers are
     * attached or the action buttons are hidden.
     */
    private final Mode mode;

    /**
     * The layout passed to super is the same one getView inflates itself, so the adapter's default
     * view creation is never relied on.
     */
    public ClanMemberArrayAdapter(MainActivity activity, Mode mode) {
        super(activity, R.layout.item_clan_member);
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * MANAGING wires every action button and the row tap. SELECTING hides promote, demote, remove,
     * invite, join and spectate, and attaches no row tap handler. The heart toggle works in both
     * modes.
     */
    public enum Mode {
        MANAGING, SELECTING;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        final PlayerAccount account;

        // Android hands back a previously used row in convertView when it can, so inflating only
        // when it is null avoids a new layout per row. Because rows are reused, every view state
        // and listener below is set again on each call rather than assumed.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int resource = R.layout.item_clan_member;
            rowView = inflater.inflate(resource, parent, false);
        }

        // The final local captured by all the listeners below is the item at this position. A
        // reused row's listeners are replaced here, so they act on the current account, not on the
        // one the row showed before.
        account = getItem(position);

        final ImageView ivRole = (ImageView) rowView.findViewById(R.id.ivRole);
        TextView tvName = (TextView) rowView.findViewById(R.id.tvName);
        TextView tvStatus = (TextView) rowView.findViewById(R.id.tvStatus);
        TextView tvAddendum = (TextView) rowView.findViewById(R.id.tvAddendum);
        TextView tvLocation = (TextView) rowView.findViewById(R.id.tvLocation);
        tvName.setText(account.name);
        // Cleared first; updateRow always overwrites it with the level text, so no text from a
        // reused row stays.
        tvAddendum.setText("");

        final ImageButton ibInvite = (ImageButton) rowView.findViewById(R.id.ibInvite);
        final ImageButton ibJoin = (ImageButton) rowView.findViewById(R.id.ibJoin);
        final ImageButton ibSpectate = (ImageButton) rowView.findViewById(R.id.ibSpectate);
        final ImageButton ibPromote = (ImageButton) rowView.findViewById(R.id.ibPromote);
        final ImageButton ibDemote = (ImageButton) rowView.findViewById(R.id.ibDemote);
        final ImageButton ibRemove = (ImageButton) rowView.findViewById(R.id.ibRemove);
        final ImageView ivBFF = (ImageView) rowView.findViewById(R.id.ivBFF);

        // Must run before the mode branch below, because that branch overrides some of the
        // visibilities updateRow sets (remove in MANAGING, all six action buttons in SELECTING).
        updateRow(account, ivRole, tvStatus, tvAddendum, tvLocation, ibInvite, ibJoin, ibSpectate, ibPromote, ibDemote, ibRemove, ivBFF);

        if (mode == Mode.MANAGING) {

            // Same removal rule as the role switch in updateRow: a LEADER may remove anyone; a
            // DIAMOND may remove MEMBER, ELDER or ADMIN; an ADMIN may remove MEMBER or ELDER. For
            // example, an ADMIN looking at a DIAMOND gets GONE. Both places must be changed
            // together, or the button will show in one path and not the other.
            if (activity.localPlayer.clanRole == ClanRole.LEADER || (activity.localPlayer.clanRole == ClanRole.DIAMOND &&
                    (account.clanRole == ClanRole.MEMBER || account.clanRole == ClanRole.ELDER || account.clanRole == ClanRole.ADMIN)) ||
                    (activity.localPlayer.clanRole == ClanRole.ADMIN && (account.clanRole == ClanRole.MEMBER || account.clanRole == ClanRole.ELDER))) {
                ibRemove.setVisibility(View.VISIBLE);
            } else
                ibRemove.setVisibility(View.GONE);

            // Invite asks for a yes/no confirmation, then sends a REQUESTING invite that names the
            // member only by accountId.
            ibInvite.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(activity.getString(R.string.Are_You_Sure_))
                            .setMessage(activity.getString(R.string.INVITE) + ": " + account.name)
                            .setPositiveButton(activity.getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (activity != null)
                                        activity.clanClient.sendInvite(InviteStatus.REQUESTING, account.accountId);
                                }
                            })
                            .setNegativeButton(activity.getString(R.string.No), null);
                    builder.show();
                }
            });

            ibJoin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A premium member's game cannot simply be joined. The local player must type
                    // the private game name, which is passed to joinPlayerPrivate as typed, empty
                    // text included. Non-premium members get a plain confirmation and joinPlayer
                    // with the whole account.
                    if (!account.premium) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(activity.getString(R.string.Are_You_Sure_))
                                .setMessage(activity.getString(R.string.JOIN) + ": " + account.name)
                                .setPositiveButton(activity.getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (activity != null)
                                            activity.clanClient.joinPlayer(account);
                                    }
                                })
                                .setNegativeButton(activity.getString(R.string.No), null);
                        builder.show();
                    } else {
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(activity.getString(R.string.Specify_private_game_name));

                            final EditText input = new EditText(activity);
                            input.setInputType(InputType.TYPE_CLASS_TEXT);
                            builder.setView(input);

                            builder.setPositiveButton(activity.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (activity != null) {
                                        String name = input.getText().toString();
                                        activity.clanClient.joinPlayerPrivate(account, name);
                                    }
                                }
                            });
                            builder.setNegativeButton(activity.getResources().getString(R.string.CANCEL), null);

                            // The dialog is built, then shown while marked not focusable with the
                            // soft keyboard requested. It copies the activity's system UI
                            // visibility onto its own decor view, and only then clears the flag so
                            // the text field can take focus. The copy must happen after show() and
                            // before the flag is cleared, so the dialog window takes the
                            // activity's system UI visibility before it can gain focus.
                            AlertDialog ad = builder.create();
                            ad.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                            ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            ad.show();
                            ad.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                            ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        }
                    }
                }
            });

            ibSpectate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same split as join: premium members need a typed private game name for
                    // spectatePlayerPrivate, others only a confirmation for spectatePlayer.
                    if (!account.premium) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(activity.getString(R.string.Are_You_Sure_))
                                .setMessage(activity.getString(R.string.SPECTATE) + ": " + account.name)
                                .setPositiveButton(activity.getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (activity != null)
                                            activity.clanClient.spectatePlayer(account);
                                    }
                                })
                                .setNegativeButton(activity.getString(R.string.No), null);
                        builder.show();
                    } else {
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(activity.getString(R.string.Specify_private_game_name));

                            final EditText input = new EditText(activity);
                            input.setInputType(InputType.TYPE_CLASS_TEXT);
                            builder.setView(input);

                            builder.setPositiveButton(activity.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (activity != null) {
                                        String name = input.getText().toString();
                                        activity.clanClient.spectatePlayerPrivate(account, name);
                                    }
                                }
                            });
                            builder.setNegativeButton(activity.getResources().getString(R.string.CANCEL), null);

                            // Same show sequence as the join name dialog, so the dialog gets the
                            // activity's system UI visibility before it becomes focusable.
                            AlertDialog ad = builder.create();
                            ad.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                            ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            ad.show();
                            ad.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                            ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        }
                    }
                }
            });

            ibPromote.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Promoting from diamond makes a new leader, so the account ID has to be confirmed first
                    if (account.clanRole == ClanRole.DIAMOND || account.clanRole == ClanRole.LEADER) {
                        // Two dialogs are chained here: a yes/no warning that a new leader is
                        // being made, then a numeric prompt for the member's account ID.
                        String message = activity.getString(R.string.Promote_Clan_Member) + ": " + account.name + " " + activity.getString(R.string.You_are_about_to_make_a_new_leader_);
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(activity.getString(R.string.Are_You_Sure_))
                                .setMessage(message)
                                .setPositiveButton(activity.getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (activity != null) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                            builder.setTitle(activity.getString(R.string.Specify_Account_ID));

                                            final EditText input = new EditText(activity);
                                            // TYPE_CLASS_NUMBER only shapes the keyboard. Empty or
                                            // oversized input still reaches Integer.valueOf below
                                            // and throws, which the catch logs; then nothing
                                            // changes.
                                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                            builder.setView(input);

                                            builder.setPositiveButton(activity.getString(R.string.OK), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (activity != null) {
                                                        try {
                                                            // Only an exact match with this row's accountId goes
                                                            // ahead. For example, typing 1234 for a member whose
                                                            // accountId is 1234 promotes; 1235 shows the
                                                            // Invalid_Account_ID_ error dialog and leaves the
                                                            // role unchanged.
                                                            int id = Integer.valueOf(input.getText().toString());
                                                            if (id == account.accountId) {
                                                                // The role is replaced locally with promoted()
                                                                // before the service call, so promoteMember receives
                                                                // the new role, not the old one.
                                                                // notifyDataSetChanged then reruns updateRow so the
                                                                // star and button visibility follow the new role.
                                                                account.clanRole = account.clanRole.promoted();
                                                                activity.clanService.promoteMember(account.accountId, account.clanRole);
                                                                notifyDataSetChanged();
                                                            } else
                                                                DialogHelper.show(activity, activity.getString(R.string.ERROR), activity.getString(R.string.Invalid_Account_ID_), activity.getText(R.string.OK));
                                                        } catch (Exception e) {
                                                            Logger.log(Level.SEVERE, e.getMessage(), e);
                                                        }
                                                    }
                                                }
                                            });

                                            builder.setNegativeButton(activity.getString(R.string.CANCEL), null);

                                            AlertDialog ad = builder.create();
                                            ad.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                                            ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                            ad.show();
                                            ad.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                                            ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                                        }
                                    }
                                })
                                .setNegativeButton(activity.getString(R.string.No), null);
                        builder.show();
                    } else {
                        // Any other role is promoted at once, with no dialog, using the same
                        // order: update the local role, tell the service, redraw.
                        account.clanRole = account.clanRole.promoted();
                        activity.clanService.promoteMember(account.accountId, account.clanRole);
                        notifyDataSetChanged();
                    }
                }
            });

            ibDemote.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Demotion never asks for confirmation. The local role becomes demoted() first
                    // and that new role is what demoteMember is sent; the redraw then updates the
                    // star and buttons.
                    account.clanRole = account.clanRole.demoted();
                    activity.clanService.demoteMember(account.accountId, account.clanRole);
                    notifyDataSetChanged();
                }
            });

            ibRemove.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The three buttons give three outcomes: BAN calls removeMember with true,
                    // REMOVE with false, and CANCEL does nothing. Both removal paths also drop the
                    // account from this adapter so the row disappears without waiting for a
                    // refresh.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(activity.getString(R.string.Are_You_Sure_))
                            .setMessage(activity.getString(R.string.Remove_Clan_Member) + ": " + account.name)
                            .setPositiveButton(activity.getString(R.string.BAN), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (activity != null) {
                                        activity.clanService.removeMember(account.accountId, true);
                                        remove(account);
                                        notifyDataSetChanged();
                                    }
                                }
                            })
                            .setNeutralButton(activity.getString(R.string.REMOVE), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (activity != null) {
                                        activity.clanService.removeMember(account.accountId, false);
                                        remove(account);
                                        notifyDataSetChanged();
                                    }
                                }
                            })
                            .setNegativeButton(activity.getString(R.string.CANCEL), null);
                    builder.show();
                }
            });

            rowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the player menu for this member. selectedExtra is set to null so no
                    // extra left from an earlier selection reaches the menu. The label carries
                    // whether the member's playerId is in the activity's friend and ignored sets.
                    activity.selectedAccountId = account.accountId;
                    activity.selectedGameLabels = GameLabels.createPlayerLabel(account.playerId, account.playerData, activity.friendIds.contains(account.playerId), activity.ignoredIds.contains(account.playerId));
                    activity.selectedExtra = null;
                    activity.changeState(ActivityState.PLAYER_MENU, BackStackOperation.ADD);
                }
            });

        } else {
            // In SELECTING mode these override whatever updateRow just set, so no action button
            // shows even when the role or server match would allow it.
            ibPromote.setVisibility(View.GONE);
            ibDemote.setVisibility(View.GONE);
            ibRemove.setVisibility(View.GONE);
            ibInvite.setVisibility(View.GONE);
            ibJoin.setVisibility(View.GONE);
            ibSpectate.setVisibility(View.GONE);
        }

        // Attached in both modes. It flips muted, sends it to the service, and swaps the icon
        // directly instead of redrawing the list. Because nothing is re-sorted here, the row stays
        // where it is until the next updateStatuses, whose comparator sorts on muted first.
        ivBFF.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                account.muted = !account.muted;
                activity.clanService.setMuted(account.accountId, account.muted, true);
                ivBFF.setImageResource(account.muted ? R.drawable.heart : R.drawable.heart_dark);
            }
        });

        return rowView;
    }

    private void updateRow(final PlayerAccount account, final ImageView ivRole, final TextView tvStatus, final TextView tvAddendum, final TextView tvLocation,
                           final ImageButton ibInvite, final ImageButton ibJoin, final ImageButton ibSpectate,
                           final ImageButton ibPromote, final ImageButton ibDemote, final ImageButton ibRemove, final ImageView ivBFF) {

        // The member can only be joined or spectated on the same region and server as the local player
        boolean matchingServer = (activity.localPlayer.region == account.region && GameConfig.currentDesignator == account.designator);

        // A muted account shows the heart icon, otherwise the dark heart. The heart toggle sets
        // the icon the same way.
        ivBFF.setImageResource(account.muted ? R.drawable.heart : R.drawable.heart_dark);

        // The local player's role sets promote, demote and remove. A LEADER can promote anyone but
        // another leader and demote anyone above MEMBER except a leader. A DIAMOND and an ADMIN
        // act only on lower roles; for example, an ADMIN looking at an ELDER sees demote and
        // remove but not promote. Every other local role sees none of the three.
        switch (activity.localPlayer.clanRole) {
            case LEADER:
                ibPromote.setVisibility(account.clanRole != ClanRole.LEADER ? View.VISIBLE : View.GONE);
                ibDemote.setVisibility((account.clanRole == ClanRole.MEMBER || account.clanRole == ClanRole.LEADER) ? View.GONE : View.VISIBLE);
                ibRemove.setVisibility(View.VISIBLE);
                break;
            case DIAMOND:
                ibPromote.setVisibility((account.clanRole == ClanRole.MEMBER || account.clanRole == ClanRole.ELDER) ? View.VISIBLE : View.GONE);
                ibDemote.setVisibility((account.clanRole == ClanRole.ELDER || account.clanRole == ClanRole.ADMIN) ? View.VISIBLE : View.GONE);
                ibRemove.setVisibility((account.clanRole == ClanRole.MEMBER || account.clanRole == ClanRole.ELDER || account.clanRole == ClanRole.ADMIN) ? View.VISIBLE : View.GONE);
                break;
            case ADMIN:
                ibPromote.setVisibility((account.clanRole == ClanRole.MEMBER) ? View.VISIBLE : View.GONE);
                ibDemote.setVisibility((account.clanRole == ClanRole.ELDER) ? View.VISIBLE : View.GONE);
                ibRemove.setVisibility((account.clanRole == ClanRole.MEMBER || account.clanRole == ClanRole.ELDER) ? View.VISIBLE : View.GONE);
                break;
            case ELDER:
            case MEMBER:
            case INVALID:
            default:
                ibPromote.setVisibility(View.GONE);
                ibDemote.setVisibility(View.GONE);
                ibRemove.setVisibility(View.GONE);
                break;
        }

        // Each known role gets its own star. INVALID uses INVISIBLE rather than GONE, so the
        // star's space stays and the name stays aligned with other rows.
        switch (account.clanRole) {
            case LEADER:
                ivRole.setImageResource(R.drawable.gold_star);
                ivRole.setVisibility(View.VISIBLE);
                break;
            case DIAMOND:
                ivRole.setImageResource(R.drawable.orange_star);
                ivRole.setVisibility(View.VISIBLE);
                break;
            case ADMIN:
                ivRole.setImageResource(R.drawable.blue_star);
                ivRole.setVisibility(View.VISIBLE);
                break;
            case ELDER:
                ivRole.setImageResource(R.drawable.teal_star);
                ivRole.setVisibility(View.VISIBLE);
                break;
            case MEMBER:
                ivRole.setImageResource(R.drawable.green_star);
                ivRole.setVisibility(View.VISIBLE);
                break;
            case INVALID:
                ivRole.setVisibility(View.INVISIBLE);
                break;
        }

        // For in-game statuses, invite, join and spectate all show only when matchingServer is
        // true. For TOURNEY, ARENA and TEAM_ARENA join is always hidden, but invite and spectate
        // still follow the server match. Every other status hides all three.
        switch (account.status) {
            case CLAN_WAR:
            case CAMPGAIN_GAME:
            case TEAM_TIME_GAME:
            case TEAM_GAME:
            case FFA_TIME_GAME:
            case FFA_ULTRA_GAME:
            case ZA_GAME:
            case CTF_GAME:
            case DOMINATION_GAME:
            case PAINT_GAME:
            case FFA_GAME:
            case SURVIVAL_GAME:
            case SOCCER_GAME:
            case TEAM_DEATHMATCH_GAME:
            case SPLIT_16X_GAME:
            case X_GAME:
            case X2_GAME:
            case X3_GAME:
            case X4_GAME:
            case X5_GAME:
            case X6_GAME:
            case X7_GAME:
                ibInvite.setVisibility(matchingServer ? View.VISIBLE : View.GONE);
                ibJoin.setVisibility(matchingServer ? View.VISIBLE : View.GONE);
                ibSpectate.setVisibility(matchingServer ? View.VISIBLE : View.GONE);
                break;
            case TOURNEY:
                ibInvite.setVisibility(matchingServer ? View.VISIBLE : View.GONE);
                ibJoin.setVisibility(View.GONE);
                ibSpectate.setVisibility(matchingServer ? View.VISIBLE : View.GONE);
                break;
            case ARENA:
                ibInvite.setVisibility(matchingServer ? View.VISIBLE : View.GONE);
                ibJoin.setVisibility(View.GONE);
                ibSpectate.setVisibility(matchingServer ? View.VISIBLE : View.GONE);
                break;
            case TEAM_ARENA:
                ibInvite.setVisibility(matchingServer ? View.VISIBLE : View.GONE);
                ibJoin.setVisibility(View.GONE);
                ibSpectate.setVisibility(matchingServer ? View.VISIBLE : View.GONE);
                break;
            case CHAT_LOBBY:
            case ONLINE_UNKNOWN:
            case FFA_CLASSIC_GAME:
            case OFFLINE:
            case LOADING:
                ibInvite.setVisibility(View.GONE);
                ibJoin.setVisibility(View.GONE);
                ibSpectate.setVisibility(View.GONE);
                break;
            case UNKNOWN:
                ibInvite.setVisibility(View.GONE);
                ibJoin.setVisibility(View.GONE);
                ibSpectate.setVisibility(View.GONE);
                break;
            default:
                ibInvite.setVisibility(View.GONE);
                ibJoin.setVisibility(View.GONE);
                ibSpectate.setVisibility(View.GONE);
                break;
        }

        // This account field is what XpCurve.levelForSlow turns into the level number shown in the
        // addendum.
        long level = account.timestamp;

        // Green is set before the switch because reused rows keep their last text color. Only the
        // offline, loading and unknown cases change it afterwards, to red or white.
        tvStatus.setTextColor(Color.rgb(0, 255, 0));
        String label;
        boolean showGameType = false;
        // Subscribed accounts get the MAYHEM string and a space in front of the status label. For
        // example, a subscribed member in a public FFA_GAME shows MAYHEM FFA (Public), using the
        // localized strings.
        String mayhem = "";
        if (account.subscribed)
            mayhem = activity.getString(R.string.MAYHEM) + " ";

        switch (account.status) {
            case CAMPGAIN_GAME:
                label = activity.getString(R.string.CAMPAIGN);
                showGameType = true;
                break;
            case TEAM_TIME_GAME:
                label = activity.getString(R.string.TEAMS_TIME);
                showGameType = true;
                break;
            case TEAM_GAME:
                label = activity.getString(R.string.TEAMS);
                showGameType = true;
                break;
            case FFA_TIME_GAME:
                label = activity.getString(R.string.FFA_TIME);
                showGameType = true;
                break;
            case FFA_ULTRA_GAME:
                label = activity.getString(R.string.FFA_ULTRA);
                showGameType = true;
                break;
            case ZA_GAME:
                label = activity.getString(R.string.ZOMBIE_APOCALYPSE);
                showGameType = true;
                break;
            case CTF_GAME:
                label = activity.getString(R.string.CTF);
                showGameType = true;
                break;
            case DOMINATION_GAME:
                label = activity.getString(R.string.DOMINATION);
                showGameType = true;
                break;
            case PAINT_GAME:
                label = activity.getString(R.string.PAINT);
                showGameType = true;
                break;
            case FFA_GAME:
                label = activity.getString(R.string.FFA);
                showGameType = true;
                break;
            case SURVIVAL_GAME:
                label = activity.getString(R.string.SURVIVAL);
                showGameType = true;
                break;
            case SOCCER_GAME:
                label = activity.getString(R.string.SOCCER);
                showGameType = true;
                break;
            case TEAM_DEATHMATCH_GAME:
                label = activity.getString(R.string.TEAM_DEATHMATCH);
                showGameType = true;
                break;
            case TOURNEY:
                label = activity.getString(R.string.Tournament);
                break;
            case ARENA:
                label = activity.getString(R.string.Arena);
                break;
            case TEAM_ARENA:
                label = activity.getString(R.string.Team_Arena);
                break;
            case CHAT_LOBBY:
                label = activity.getString(R.string.Online);
                break;
            case CLAN_WAR:
                label = activity.getString(R.string.Clan_War);
                break;
            case OFFLINE:
            // FFA_CLASSIC_GAME is shown exactly like OFFLINE: red Offline text, no action buttons
            // and no location.
            case FFA_CLASSIC_GAME:
                tvStatus.setTextColor(Color.rgb(255, 0, 0));
                label = activity.getString(R.string.Offline);
                break;
            case ONLINE_UNKNOWN:
                label = activity.getString(R.string.Online);
                break;
            case LOADING:
                tvStatus.setTextColor(Color.rgb(255, 255, 255));
                label = activity.getString(R.string.Loading___);
                break;
            case SPLIT_16X_GAME:
                label = activity.getString(R.string.SPLIT_16X);
                showGameType = true;
                break;
            case X_GAME:
            case X2_GAME:
            case X3_GAME:
            case X4_GAME:
            case X5_GAME:
            case X6_GAME:
            case X7_GAME:
                label = activity.getString(R.string.EXPERIMENTAL);
                showGameType = true;
                break;
            default:
                tvStatus.setTextColor(Color.rgb(255, 0, 0));
                label = activity.getString(R.string.Unknown);
                break;
        }
        label = mayhem + label;

        // Only the ordinary game statuses set showGameType, so tournament, arena, lobby, clan war
        // and offline labels never get a bracketed game type.
        if (showGameType)
            label += " (" + getGameTypeLabel(account.gameType, account.premium) + ")";

        String sLevel = activity.getString(R.string.Level) + " " + XpCurve.levelForSlow(level);
        if (account.lastLogin != null) {
            // The last login date, in short format for the device's default locale, follows the
            // level in brackets. When lastLogin is null only the level is shown.
            sLevel += " (" + DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(account.lastLogin) + ")";
        }
        tvAddendum.setText(sLevel);
        tvStatus.setText(label);

        // The location is hidden for the same statuses that say Offline, Loading or Unknown by
        // match. Any other status, including CHAT_LOBBY and ONLINE_UNKNOWN, shows designator, rank
        // in brackets and region.
        if (account.status == PlayerAccount.Status.OFFLINE || account.status == PlayerAccount.Status.FFA_CLASSIC_GAME || account.status == PlayerAccount.Status.LOADING || account.status == PlayerAccount.Status.UNKNOWN) {
            tvLocation.setVisibility(View.GONE);
        } else {
            tvLocation.setVisibility(View.VISIBLE);
            tvLocation.setText(GameLabels.getDesignatorName(account.designator, activity.getResources()) + " (" + account.rank + ") " + GameLabels.getRegionName(account.region, activity.getResources()));
            // Green means the member is on the local player's region and designator, the same test
            // that lets invite, join and spectate appear. Red means they are elsewhere.
            tvLocation.setTextColor(matchingServer ? Color.rgb(0, 255, 0) : Color.rgb(255, 0, 0));
        }
    }

    /**
     * Premium takes priority over the game type: a premium account always reads Hidden, whatever
     * its gameType. Otherwise PUBLIC and PRIVATE get their own strings, and any other type reads
     * Unknown.
     */
    private String getGameTypeLabel(GameType gameType, boolean isPremium) {
        String label;
        if (isPremium)
            label = activity.getString(R.string.Hidden);
        else {
            switch (gameType) {
                case PUBLIC:
                    label = activity.getString(R.string.Public);
                    break;
                case PRIVATE:
                    label = activity.getString(R.string.Private);
                    break;
                default:
                    label = activity.getString(R.string.Unknown);
                    break;
            }

        }
        return label;
    }

    /**
     * The seven arrays are parallel: index j in each describes the account accountIds[j], so every
     * array needs at least accountIds.length entries. Each item's accountId is looked up among
     * them, which takes time proportional to item count times array length.
     */
    public void updateStatuses(int[] accountIds, PlayerAccount.Status[] status, GameType[] gameType, boolean[] isPremium, Region[] region, GameDesignator[] designator, short[] rank) {
        for (int i = 0; i < getCount(); i++) {
            PlayerAccount account = getItem(i);

            boolean found = false;
            for (int j = 0; j < accountIds.length; j++) {
                if (account.accountId == accountIds[j]) {
                    // Only status, game type, premium, designator, region and rank are copied.
                    // Name, role, muted and last login keep their current values.
                    account.status = status[j];
                    account.gameType = gameType[j];
                    account.premium = isPremium[j];
                    account.designator = designator[j];
                    account.region = region[j];
                    account.rank = rank[j];
                    found = true;
                    break;
                }
            }
            // A member missing from accountIds is marked OFFLINE. Its other status fields keep
            // their old values, which is harmless because updateRow hides the location and action
            // buttons for OFFLINE.
            if (!found)
                account.status = PlayerAccount.Status.OFFLINE;
        }

        Comparator<PlayerAccount> comp = new Comparator<PlayerAccount>() {
            @Override
            public int compare(PlayerAccount leftAcct, PlayerAccount rightAcct) {
                // Muted accounts, shown with the heart, sort before unmuted ones. Only the sign of
                // MAX_VALUE or MIN_VALUE matters to the sort.
                if (leftAcct.muted != rightAcct.muted)
                    return rightAcct.muted ? Integer.MAX_VALUE : Integer.MIN_VALUE;

                // Subtracting left from right puts the higher ClanRole rank first. For example,
                // ranks 5 and 2 give 2 - 5 = -3 when the rank-5 account is on the left, so it
                // stays ahead.
                int rightCompare = rightAcct.clanRole.getRank() - leftAcct.clanRole.getRank();
                if (rightCompare != 0)
                    return rightCompare;
                else {
                    // Within one role, a higher status weight comes first, using the same
                    // right-minus-left form.
                    int rightCompare2 = rightAcct.status.getWeight() - leftAcct.status.getWeight();

                    if (rightCompare2 != 0)
                        return rightCompare2;
                    else
                        return rightAcct.name.toString().compareTo(leftAcct.name.toString());
                }
            }
        };

        // The sort reorders this adapter's own items in place, so positions passed to getView
        // change.
        sort(comp);

        // Rebuilds all visible rows so the new statuses, colors and button visibility show in the
        // new order.
        notifyDataSetChanged();
    }

}
