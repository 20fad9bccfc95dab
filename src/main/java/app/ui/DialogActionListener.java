/*
 * Runs the action picked by an integer code fixed at construction, casting the stored target and
 * argument to the types that code expects. Codes 0 to 25 each have a branch. Together the branches
 * tell the server to remove clan allies, enemies, members or mail and drop them from their lists,
 * hide a lobby, start purchases and parse numbers typed into an EditText to filter lists or send
 * game commands. Others request permissions, open a link and connect to a LAN host. Any other code
 * reaches the LAN branch. A target or argument of the wrong type for its code makes the cast throw
 * ClassCastException.
 */
package app.ui;

import app.game.Avatar;
import app.game.Effect;
import app.game.Emblem;
import app.game.ItemType2;
import app.game.Record;
import app.game.ServerConnection;

import app.network.ServerMessageHandler;

import app.packet2.BasePacket;
import app.packet2.PacketBuffer;
import app.packet2.PacketWriter;

import app.core.MultiTypeArrayAdapter;

import app.dialog.StatsHelper;

import app.res.PermissionCompat;

import app.ui2.AccountFragment;
import app.ui2.AutoclickFragment;
import app.ui2.AvatarFragment;
import app.ui2.BlockedPlayersFragment;
import app.ui2.BuyClanXpBoostFragment;
import app.ui2.BuyVdayPackFragment;
import app.ui2.BuyXpBoostFragment;
import app.ui2.ClanHistoryFragment;
import app.ui2.ClanInvitesFragment;
import app.ui2.ClanmateSelectFragment;
import app.ui2.FriendSelectFragment;
import app.ui2.GameMenuFragment;
import app.ui2.LanFragment;
import app.ui2.MailListFragment;
import app.ui2.MassBoostFragment;
import app.ui2.ModMenuFragment;
import app.ui2.PlayerFragment;
import app.ui2.ShopFragment;

import settings.AccountApi;
import settings.AccountResponseHandler;
import settings.BlockedAccount;
import settings.ClanPresenter;
import settings.PlayerSummary;
import settings.ServerEntry;
import settings.SignInAndClanCallback;
import settings.ViewHelpers;

import app.lobby.LobbyInfo;

import app.lan.ServerListener;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.GameChatFragment;
import software.torrozo.nebulous.application.MainActivity;

/**
 * Dialog click listener that runs one of several actions, chosen by `action`,
 * on the target and argument supplied at construction.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Chooses the branch in onClick; each value from 0 to 25 has its own case, and every other
     * value falls to the LAN connect branch.
     */
    public final int action;
    /**
     * Owner of the action, cast per branch to a list adapter, a fragment or the MainActivity.
     */
    public final Object target;
    /**
     * Per-branch input such as a clan name, a PlayerSummary, a LobbyInfo, a mail entry, a SKU
     * string, a permissions array, a CheckBox or an EditText whose text is parsed.
     */
    public final Object argument;

    /**
     * Parameters come in the order target, action, argument; case 24 builds a listener this way
     * with code 25 for its follow-up dialog.
     */
    public DialogActionListener(final Object target, final int action, final Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Every branch returns after its work, so no case falls through into the next.
        switch (this.action) {
            case 0: {
                final ItemAdapter adapter = (ItemAdapter) this.target;
                final CharSequence clanName = (CharSequence) this.argument;
                final AccountApi networkClient = adapter.activity.networkClient;
                final String name = clanName.toString();
                // The request body maps the single key clanName to the clan's name as a String.
                final HashMap map = new HashMap<>();
                map.put("clanName", name);
                // The callback is null, so the name is removed from the list right away without
                // waiting for the server reply.
                networkClient.postRequest("RemoveClanAlly", map, 1, null);
                adapter.remove(clanName);
                adapter.notifyDataSetChanged();
                return;
            }
            case 1: {
                final ItemAdapter adapter = (ItemAdapter) this.target;
                final CharSequence clanName = (CharSequence) this.argument;
                final AccountApi networkClient = adapter.activity.networkClient;
                final String name = clanName.toString();
                final HashMap map = new HashMap<>();
                map.put("clanName", name);
                // Same flow as case 0, but the request sent is RemoveClanEnemy.
                networkClient.postRequest("RemoveClanEnemy", map, 1, null);
                adapter.remove(clanName);
                adapter.notifyDataSetChanged();
                return;
            }
            case 2: {
                final MultiTypeArrayAdapter adapter = (MultiTypeArrayAdapter) this.target;
                final PlayerSummary member = (PlayerSummary) this.argument;
                ((MainActivity) adapter.host).networkClient.removeClanMember(member.level, false);
                adapter.remove(member);
                adapter.notifyDataSetChanged();
                ((ClanInvitesFragment) (ClanPresenter) adapter.payload).loadInvites();
                return;
            }
            case 3: {
                final LobbyListAdapter adapter = (LobbyListAdapter) this.target;
                final LobbyInfo lobby = (LobbyInfo) this.argument;
                // Records the lobby key in the activity's hiddenLobbyKeys before the lobby is
                // dropped from the adapter's list.
                adapter.activity.hiddenLobbyKeys.add(lobby.key);
                // Linear search by lobby id that removes only the first match; if no id matches,
                // the list is left as it was.
                int index = 0;
                while (true) {
                    if (index >= adapter.lobbies.size()) {
                        break;
                    }
                    if (((LobbyInfo) adapter.lobbies.get(index)).id != lobby.id) {
                        ++index;
                        continue;
                    }
                    adapter.lobbies.remove(index);
                    break;
                }

                // Tells the game server about the lobby with packet type 39, carrying the lobby id
                // and the code of the activity's selected effect.
                final MainActivity activity = adapter.activity;
                final ServerConnection game = activity.game;
                final int lobbyId = lobby.id;
                final Effect effect = activity.selectedEffect;
                // Holding the game object's monitor keeps the seq and ack reads and the write
                // consistent with other code that synchronizes on the same object.
                synchronized(game) {
                    final Effect state = game.connectionState;
                    // The packet goes out only when connectionState is ACTIVE or READY; in any
                    // other state just the local list changes.
                    if(state == Effect.ACTIVE || state == Effect.READY) {
                        game.checkIdleTimeout();
                        final PacketWriter writer = new PacketWriter();
                        final PacketBuffer transport = game.transport;
                        final int seq = game.getSeq();
                        final int ack = game.getAck();

                        byte[] bytes = null;
                        boolean written = false;

                        try {
                            // Layout: header with type 39 and seq, then the lobby id as an int,
                            // the effect code as a byte, and ack as a trailing int.
                            BasePacket.writeHeader((byte) 39, seq, writer);
                            writer.writeInt(lobbyId);
                            writer.writeByte(effect.code);
                            writer.writeInt(ack);
                            written = true;
                        } catch (final Exception e) {
                            final Level level = Level.SEVERE;
                            e.toString();
                        }
                        // Bytes are taken from the writer only when every write above finished.
                        if (written) {
                            bytes = writer.toByteArray();
                        }
                        transport.writeBytes(bytes);
                    }
                }
                // Runs whether or not a packet was sent, so the removed lobby disappears from the
                // view either way.
                adapter.notifyDataSetChanged();
                return;
            }
            case 4: {
                final MailAdapter adapter = (MailAdapter) this.target;
                final ServerEntry mail = (ServerEntry) this.argument;
                // The adapter's active flag is passed along with the mail id, then the entry is
                // removed locally.
                adapter.activity.networkClient.deleteMail(adapter.active, mail.id);
                adapter.remove(mail);
                adapter.notifyDataSetChanged();
                return;
            }
            case 5: {
                final AccountFragment fragment = (AccountFragment) this.target;
                final String name = (String) this.argument;
                // Fragment branches do nothing when the fragment's activity is null.
                if(fragment.activity != null) {
                    final AccountApi networkClient = fragment.activity.networkClient;
                    // Sends SetName with the new name under the key Name; the
                    // AccountResponseHandler is built with code 2 and the same name.
                    networkClient.postRequest("SetName", AccountApi.singleEntry(name, "Name"), 1, new AccountResponseHandler(networkClient, name, 2));
                }
                return;
            }
            case 6: {
                final AvatarFragment fragment = (AvatarFragment) this.target;
                final Emblem emblem = (Emblem) this.argument;
                if(fragment.activity != null) {
                    // Starts a purchase of the PET item, passing the emblem's id and level and the
                    // fragment.
                    fragment.activity.showPurchaseProgress("PET", emblem.id, emblem.level, fragment);
                }
                return;
            }
            case 7: {
                final AvatarFragment fragment = (AvatarFragment) this.target;
                final ItemType2 item = (ItemType2) this.argument;
                // Hands off to a ServerMessageHandler built with code 8 and the chosen item, run
                // through the fragment.
                fragment.runAction(new ServerMessageHandler(fragment, 8, item));
                return;
            }
            case 8: {
                final BlockedPlayersFragment fragment = (BlockedPlayersFragment) this.target;
                final EditText input = (EditText) this.argument;
                if(fragment.activity != null) {
                    try {
                        // Non-numeric text throws NumberFormatException, which the catch below
                        // swallows, so nothing is added.
                        final int accountId = Integer.parseInt(input.getText().toString());
                        // Unknown is passed as the fallback name; a null result adds nothing to
                        // the recent players list.
                        BlockedAccount account = fragment.activity.accounts.lookupAccount(accountId, fragment.getString(R.string.Unknown), fragment.activity, true);
                        if(account != null) {
                            fragment.recentPlayersAdapter.add(account);
                            fragment.recentPlayersAdapter.notifyDataSetChanged();
                        }
                    } catch(Exception e) {
                        final Level level = Level.SEVERE;
                        e.getMessage();
                    }
                }
                return;
            }
            case 9: {
                final AutoclickFragment fragment = (AutoclickFragment) this.target;
                final String sku = (String) this.argument;
                if(fragment.activity != null) {
                    // Starts the purchase of the given SKU with 0 and -1 and no listener; cases
                    // 10, 11 and 13 do the same for their own fragments.
                    fragment.activity.showPurchaseProgress(sku, 0, -1, null);
                }
                return;
            }
            case 10: {
                final BuyClanXpBoostFragment fragment = (BuyClanXpBoostFragment) this.target;
                final String sku = (String) this.argument;
                if(fragment.activity != null) {
                    fragment.activity.showPurchaseProgress(sku, 0, -1, null);
                }
                return;
            }
            case 11: {
                final MassBoostFragment fragment = (MassBoostFragment) this.target;
                final String sku = (String) this.argument;
                if(fragment.activity != null) {
                    fragment.activity.showPurchaseProgress(sku, 0, -1, null);
                }
                return;
            }
            case 12: {
                final BuyVdayPackFragment fragment = (BuyVdayPackFragment) this.target;
                final EditText input = (EditText) this.argument;
                if(fragment.activity != null) {
                    try {
                        final String text = input.getText().toString();
                        // Empty text means no recipient (-1); otherwise the id is parsed, so
                        // typing 4821 stores 4821. Text such as abc throws, and the catch shows an
                        // error dialog without purchasing.
                        if(text.length() > 0) {
                            fragment.activity.giftRecipientId = Integer.parseInt(text);
                        }
                        else {
                            fragment.activity.giftRecipientId = -1;
                        }

                        // The recipient id stays in the activity's giftRecipientId field and is
                        // also passed to the purchase of pack_vday.
                        fragment.activity.billing.purchase(fragment.activity.giftRecipientId, "pack_vday");
                    } catch(Exception e) {
                        StatsHelper.showDialog(fragment.activity, fragment.activity.getString(R.string.ERROR), e.getMessage(), fragment.activity.getString(R.string.OK), null);
                    }
                }
                return;
            }
            case 13: {
                final BuyXpBoostFragment fragment = (BuyXpBoostFragment) this.target;
                final String sku = (String) this.argument;
                if(fragment.activity != null) {
                    fragment.activity.showPurchaseProgress(sku, 0, -1, null);
                }
                return;
            }
            case 14: {
                final ClanHistoryFragment fragment = (ClanHistoryFragment) this.target;
                final EditText input = (EditText) this.argument;
                if(fragment.activity != null) {
                    try {
                        // A valid id filters the audit log to that account; any parse failure,
                        // including empty text, resets the filter to -1 and still reloads.
                        final int accountId = Integer.parseInt(input.getText().toString());
                        fragment.filterAccountId = accountId;
                        fragment.loadAudit();
                    } catch(Exception e) {
                        fragment.filterAccountId = -1;
                        fragment.loadAudit();
                    }
                }
                return;
            }
            case 0xF: {
                final GameChatFragment fragment = (GameChatFragment) this.target;
                final EditText input = (EditText) this.argument;
                if(fragment.activity != null) {
                    try {
                        // Text outside -32768 to 32767 or not a number throws, and the team change
                        // is dropped.
                        final short team = Short.parseShort(input.getText().toString());
                        fragment.activity.game.sendTeam(team);
                    } catch(Exception e) {
                        final Level level = Level.SEVERE;
                        e.getMessage();
                    }
                }
                return;
            }
            case 0x10: {
                final GameMenuFragment fragment = (GameMenuFragment) this.target;
                final EditText input = (EditText) this.argument;
                if(fragment.activity != null) {
                    try {
                        // Parse failures are caught and the mode is left unchanged.
                        fragment.activity.game.setMode(Integer.parseInt(input.getText().toString()));
                    } catch(Exception e) {
                        final Level level = Level.SEVERE;
                        e.getMessage();
                    }
                }
                return;
            }
            case 0x11: {
                final MailListFragment fragment = (MailListFragment) this.target;
                final EditText input = (EditText) this.argument;
                if(fragment.activity != null) {
                    // The button color is read from filterText after applying, so an empty filter
                    // restores the plain button and any text turns it green.
                    fragment.mailAdapter.applyFilter(input.getText().toString());
                    int background = fragment.mailAdapter.filterText.length() > 0 ? R.drawable.button_menu_green : R.drawable.button_menu;
                    fragment.filterButton.setBackgroundResource(background);
                }
                return;
            }
            case 0x12: {
                final MainActivity activity = (MainActivity) this.target;
                final EditText input = (EditText) this.argument;
                try {
                    final AccountApi networkClient = activity.networkClient;
                    // Parse failure jumps to the catch, which shows the exception's localized
                    // message in an error dialog and sends no request.
                    final int clanId = Integer.parseInt(input.getText().toString());
                    final HashMap map = new HashMap();
                    map.put("clanID", clanId);
                    // The clan id goes in the body as a boxed Integer under clanID; the response
                    // goes to a SignInAndClanCallback built with code 12.
                    networkClient.postRequest("JoinClan", map, 1, new SignInAndClanCallback(networkClient, 12));
                } catch(Exception e) {
                    StatsHelper.showDialog(activity, activity.getString(R.string.ERROR), e.getLocalizedMessage(), activity.getString(R.string.OK), null);
                }

                return;
            }
            case 0x13: {
                final MainActivity activity = (MainActivity) this.target;
                final String[] permissions = (String[]) this.argument;
                // Sets a flag for screen 6, 13 or 37 when the request is made from one of them, so
                // the activity knows which screen asked.
                if(activity.currentScreen == 6) {
                    activity.permissionRequested6 = true;
                }

                if(activity.currentScreen == 13) {
                    activity.permissionRequested13 = true;
                }

                if(activity.currentScreen == 37) {
                    activity.permissionRequested37 = true;
                }

                // Request code 0 is used for every permission request from here.
                PermissionCompat.requestPermissions(activity, permissions, 0);
                return;
            }
            case 0x14: {
                final ModMenuFragment fragment = (ModMenuFragment) this.target;
                final EditText input = (EditText) this.argument;
                if(fragment.activity != null) {
                    try {
                        // Splits on runs of whitespace; for "12 abc 34" accounts 12 and 34 are
                        // added and abc is skipped by the inner catch. Leading spaces yield an
                        // empty first token that is skipped the same way.
                        final String[] tokens = input.getText().toString().split("\\s+");
                        final int count = tokens.length;
                        int i = 0;
                        while(i < count) {
                            final String token = tokens[i];
                            try {
                                final int accountId = Integer.parseInt(token);
                                ((List) fragment.activity.accounts.groups.get(WatcheeAdapter.selectedGroup)).add(Integer.valueOf(accountId));
                                fragment.accountAdapter.addEntry(new Record(accountId));
                            } catch(Exception e) {
                                final Level level = Level.SEVERE;
                                e.getMessage();
                            }

                            ++i;
                            continue;
                        }

                        // Account info is loaded once, after every token has been handled.
                        fragment.loadAccountInfo();
                    } catch(Exception e) {
                        final Level level = Level.SEVERE;
                        e.getMessage();
                    }
                }
                return;
            }
            case 21: {
                final PlayerFragment fragment = (PlayerFragment) this.target;
                final Avatar avatar = (Avatar) this.argument;
                if(fragment.activity != null) {
                    try {
                        // First asks the package set on the intent to view the avatar's URL; if no
                        // activity handles it, a plain VIEW intent lets any app open it, and if
                        // that also fails nothing happens.
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setPackage("com.google.android.youtube");
                        intent.setData(Uri.parse(avatar.url));
                        fragment.startActivity(intent);
                    } catch(ActivityNotFoundException e) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(avatar.url));
                            fragment.startActivity(intent);
                        } catch(ActivityNotFoundException e2) {
                        }
                    }
                }
                return;
            }
            case 22: {
                final ClanmateSelectFragment fragment = (ClanmateSelectFragment) this.target;
                final EditText input = (EditText) this.argument;
                if(fragment.activity != null) {
                    // A new search restarts at page 0 before the list is refreshed.
                    fragment.searchName = input.getText().toString();
                    fragment.page = 0;
                    fragment.refreshList();
                }
                return;
            }
            case 23: {
                final FriendSelectFragment fragment = (FriendSelectFragment) this.target;
                final EditText input = (EditText) this.argument;
                if(fragment.activity != null) {
                    // Same reset as case 22, using this fragment's searchText and pageIndex
                    // fields.
                    fragment.searchText = input.getText().toString();
                    fragment.pageIndex = 0;
                    fragment.refreshList();
                }
                return;
            }
            case 24: {
                final ShopFragment fragment = (ShopFragment) this.target;
                final CheckBox giftCheckBox = (CheckBox) this.argument;
                if(fragment.activity != null) {
                    // With gifting checked, a second dialog asks for the recipient's account id;
                    // unchecked, remove_ads is bought for the player's own account with -1.
                    if(giftCheckBox.isChecked()) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
                        builder.setTitle(fragment.getString(R.string.Specify_Account_ID));
                        final EditText accountInput = new EditText(fragment.activity);
                        // Input type 2 is the numeric class, so the keyboard offers digits.
                        accountInput.setInputType(2);
                        final TextView warningView = new TextView(fragment.activity);
                        final StringBuilder warning = new StringBuilder();
                        ViewHelpers.appendResourceName(fragment.activity, R.string.Warning, warning, "... ");
                        warning.append(fragment.activity.getString(R.string.gift_purchase_warning));
                        warningView.setText(warning.toString());
                        final LinearLayout layout = new LinearLayout(fragment.activity);
                        // Orientation 1 is vertical, putting the warning text under the input
                        // field.
                        layout.setOrientation(1);
                        layout.addView(accountInput);
                        layout.addView(warningView);
                        builder.setView(layout);
                        // Pressing OK returns to this class with code 25 and the accountInput as
                        // argument.
                        builder.setPositiveButton(fragment.getString(R.string.OK), new DialogActionListener(fragment, 25, accountInput));
                        builder.setNegativeButton(fragment.getString(R.string.CANCEL), null);
                        StatsHelper.showDialogWithInput(builder, accountInput);
                    }
                    else {
                        fragment.activity.billing.purchase(-1, "remove_ads");
                    }
                }
                return;
            }
            case 25: {
                final ShopFragment fragment = (ShopFragment) this.target;
                final EditText input = (EditText) this.argument;
                if(fragment.activity != null) {
                    try {
                        // An unparsable id is swallowed by the catch, so no purchase starts.
                        final int accountId = Integer.parseInt(input.getText().toString());
                        fragment.activity.billing.purchase(accountId, "remove_ads");
                    } catch(Exception e) {
                        final Level level = Level.SEVERE;
                        e.getMessage();
                    }
                }
                return;
            }
            default: {
                final LanFragment fragment = (LanFragment) this.target;
                final EditText input = (EditText) this.argument;
                if(fragment.activity != null) {
                    try {
                        final String host = input.getText().toString();
                        try {
                            // Resolving the host checks the typed address; a lookup failure shows
                            // its localized message in an error dialog.
                            InetAddress.getByName(host);
                        } catch(Exception e) {
                            StatsHelper.showDialog(fragment.activity, fragment.getString(R.string.ERROR), e.getLocalizedMessage(), fragment.getString(R.string.OK), null);
                        }

                        final ServerListener connection = fragment.activity.spectateConnection;
                        // No connection attempt is made when the activity has no
                        // spectateConnection.
                        if(connection != null) {
                            connection.connect(fragment.activity, host);
                        }
                    } catch(Exception e) {
                        final Level level = Level.SEVERE;
                        e.getMessage();
                    }
                }
                return;
            }
        }
    }
}
