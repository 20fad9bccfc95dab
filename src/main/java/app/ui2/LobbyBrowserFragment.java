/*
 * Runs the lobby browser screen. A single list view switches its adapter, buttons and paging
 * controls between private games, chat, friends, clan invites, clan members, clan join requests,
 * clan war and arena, according to activity.lobbyType. A click sets lobbyType or pageIndex, then
 * calls updateMenuState to reconfigure the controls and clamp paging, then refreshList to clear
 * the active adapter and request the current page from the network client or game connection. Most
 * results come back through listener callbacks that hand their data to small task objects posted
 * with runOnUiThread. onResume registers this fragment with the activity's and game's listener
 * lists, and onPause removes it and cancels both timers.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import app.account.AccountListener;
import app.account.AccountSettings;
import app.chat.ChatListener;
import app.clan.ClanListener;
import app.config.GameSettingsListener;
import app.dialog.StatsHelper;
import app.game.BattleEngine;
import app.game.BufferFiller;
import app.game.ConnectionListener;
import app.game.Effect;
import app.game.ElementType;
import app.game.GuildRank;
import app.game.TimeUtil;
import app.game.PresenceStatus;
import app.game.Region;
import app.game.SessionStats;
import app.game.Temperament;
import app.lobby.LobbyList;
import app.net.RequestCallback;
import app.ui.ArenaAdapter;
import app.ui.ClanMemberAdapter;
import app.ui.ClanWarAdapter;
import app.ui.FriendListAdapter;
import app.ui.ItemAdapter;
import app.ui.LobbyListAdapter;
import app.ui.TeamArenaAdapter;
import app.util.GameUtils;
import app.widget.AccountIdTextWatcher;
import app.widget.ClanModeSelectListener;
import settings.PlayerStatsListener;
import software.torrozo.nebulous.R;

public class LobbyBrowserFragment extends ThemedFragment implements View.OnClickListener, BufferFiller, LobbyList, ConnectionListener, RadioGroup.OnCheckedChangeListener, AccountListener,
        ClanListener, ChatListener, PlayerStatsListener, GameSettingsListener, View.OnLongClickListener {

    /**
     * Selects the arena list: 1 shows the solo list and requests, 2 shows the team list. It is
     * static, so the choice persists across instances of this fragment.
     */
    public static int arenaMode = 1;
    /**
     * Zero-based page shared by every view. It is static, and onCreateView resets it to 0 unless
     * the current view is friends or clan members, so only those two keep their page when the view
     * is rebuilt.
     */
    public static int pageIndex = 0;
    /**
     * When set, the next onResume clears it and posts ActionRunnable(this, 0) to the main looper
     * instead of calling refreshList directly.
     */
    public static boolean pendingRefresh = false;
    public RadioGroup rgStatus;
    public EditText etName;
    public CheckBox cbShowAll, cbFriendRequests, cbFriendInvites;
    public Spinner sClanMode;
    public Button bArenaSolo, bArenaTeam, bTourney, bBattleRoyale, bFilter, bClanHouse;
    public ImageButton ibNameColors;
    public LinearLayout llButtonsArenaType, llName, llMain;
    public View panel1, panel2, panel3;
    public Button mainMenuButton, createButton, joinButton, chatButton, friendsButton, clanButton, clanWarButton, arenaButton, privateGamesButton;
    public LobbyListAdapter adapterRoom;
    public FriendListAdapter adapterFriends;
    public ClanMemberAdapter adapterClanMemebers;
    public ArenaAdapter adapterArenaSolo;
    public TeamArenaAdapter adapterArenaTeam;
    public LinearLayout landscapeColumn = null;
    public TextView tvLoading, tvPageCount, tvFriendCount;
    public ImageButton ibSearch, prevButton, nextButton;
    public ListView lvLobbies;
    /**
     * Guards refreshTimer while refreshList cancels and replaces it.
     */
    public final Object lock1 = new Object();
    /**
     * Guards countdownTimer in startCountdown and stopCountdown.
     */
    public final Object lock2 = new Object();
    /**
     * Totals used by a long press on the next button to jump to page total / 100. For example,
     * friendTotal 250 jumps to page 2.
     */
    public int friendTotal, lobbyTotal;
    /**
     * Highest allowed zero-based pageIndex. updateMenuState sets it for each view, with
     * Integer.MAX_VALUE for open-ended lists, and uses it to clamp pageIndex.
     */
    public int maxPage = 0;
    public ItemAdapter itemAdapterClanMembers;
    public ItemAdapter itemAdapterClanInvites;
    public ClanWarAdapter adapterPrivateGames;
    public Timer refreshTimer, countdownTimer;
    /**
     * Search filter sent with friend and clan member requests. When it is non-empty,
     * updateMenuState shows the search button in green.
     */
    public String searchString = "";

    /**
     * Ignores the result once the fragment has no activity. Otherwise it packages the page of
     * parallel room arrays and the paging numbers into a ListRefreshTask that runs on the UI
     * thread.
     */
    @Override
    public final void onLobbiesReceived(int numTotal, int skip, int batchSize, final String lobbyName, final ArrayList arrRoomId, final ArrayList arrRoomName,
                                  final ArrayList arrMinLevel, final ArrayList arrSpots, final ArrayList arrNumOnline, final Effect lobbyType, final boolean notify) {
        if (activity == null)
            return;

        activity.runOnUiThread(new ListRefreshTask(this, lobbyType, numTotal, lobbyName, skip, notify, arrMinLevel, arrRoomId, arrRoomName, arrSpots, arrNumOnline, batchSize, 0));
    }

    @Override
    public final void onFriendsReceived(int total, final ArrayList arrFriends, final Effect lobbyType, final boolean notify) {
        if (activity == null)
            return;

        activity.runOnUiThread(new AdapterUpdater(this, lobbyType, total, notify, arrFriends, 0));
    }

    /**
     * Cleans the alias typed in etName with TimeUtil.sanitize, re-renders it with the player's
     * alias colors and font, then checks the text now in the field with TimeUtil.isValid. It
     * returns false, showing both a message and a field error, when detached or invalid. On
     * success it stores the alias in gameState.playerAlias. Chat creation and private or chat
     * joins call it before sending anything.
     */
    public final boolean validateName() {
        if (activity == null)
            return false;

        // Clears any earlier error first, so a corrected name does not keep showing a stale error
        // mark.
        etName.setError(null);
        final String str = TimeUtil.sanitize(etName.getText().toString());
        etName.setText(GameUtils.createTypefaceSpannable(str, activity.gameState.getPlayerAliasColors(), activity.gameState.playerAliasFont, activity));
        // Re-read after setText so the check and the stored alias use exactly the plain text now
        // shown, not the string before it was re-rendered.
        final String sName = etName.getText().toString();

        if (!TimeUtil.isValid(sName)) {

            activity.showMessage(0, getString(R.string.Name_Invalid_) + " (" + sName + ")");
            etName.setError(getString(R.string.Name_Invalid_));
            return false;
        }

        activity.gameState.playerAlias = sName;
        return true;
    }

    /**
     * Shows the loading label, clears the adapter of the current view and requests page pageIndex.
     * Friends and clan members page by 100 rows, arena and clan war by 10, and room lists by
     * activity.pageSize. For example, pageIndex 2 asks friends for offset 200 and count 100, and
     * asks the arena for offset 20. Call updateMenuState first, because it may change lobbyType
     * and sets the maxPage shown here.
     */
    public final void refreshList() {
        tvLoading.setVisibility(View.VISIBLE);

        if (activity.lobbyType == Effect.FRIENDS) {
            // The label is 1-based over maxPage + 1 pages. For example, pageIndex 0 with maxPage
            // 19 shows "1/20".
            tvPageCount.setText(pageIndex + 1 + "/" + (maxPage + 1));
            adapterFriends.clear();

            // The adapter receives this page's first row offset and the page size of 100 before
            // the request is sent.
            adapterFriends.sortOrder = pageIndex * 100;
            adapterFriends.rowState = 100;

            adapterFriends.notifyDataSetChanged();
            activity.networkClient.getFriends(pageIndex * 100, 100, searchString, activity.showAllEnabled, activity.friendRequestsEnabled, new FriendListCallback(this));
        } else if (activity.lobbyType == Effect.CLAN_INVITES) {
            tvPageCount.setText(pageIndex + 1 + "/" + (maxPage + 1));
            // Clan invites and join requests are fetched by named request with no offset, so
            // pageIndex only affects the label for these two views.
            itemAdapterClanInvites.clear();
            itemAdapterClanInvites.notifyDataSetChanged();
            activity.networkClient.postRequest("GetClanInvites", null, 1, new RequestCallback(0, new FriendListCallback(this)));
        } else if (activity.lobbyType == Effect.CLAN_JOIN_REQUESTS) {
            tvPageCount.setText(pageIndex + 1 + "/" + (maxPage + 1));
            itemAdapterClanMembers.clear();
            itemAdapterClanMembers.notifyDataSetChanged();
            activity.networkClient.postRequest("GetClanJoinRequests", null, 1, new RequestCallback(5, new FriendListCallback(this)));
        } else if (activity.lobbyType == Effect.CLAN_MEMBERS) {
            tvPageCount.setText(pageIndex + 1 + "/" + (maxPage + 1));
            adapterClanMemebers.clear();
            adapterClanMemebers.notifyDataSetChanged();
            // Member requests are scoped to the player's own clan name and carry the 100-row
            // offset and the search filter.
            activity.networkClient.getClanMembers(activity.gameState.clanName, pageIndex * 100, searchString, new FriendListCallback(this));
        } else if (activity.lobbyType == Effect.ARENA) {
            adapterArenaSolo.clear();
            adapterArenaSolo.notifyDataSetChanged();
            adapterArenaTeam.clear();
            adapterArenaTeam.notifyDataSetChanged();

            tvPageCount.setText(pageIndex + 1 + "");
            // Solo and team arena lists use different game calls, both with a 10-row offset. For
            // example, page 3 sends 30.
            if (arenaMode == 1)
                activity.game.sendSlot(pageIndex * 10);
            else
                activity.game.sendPing(pageIndex * 10);
        } else if (activity.lobbyType == Effect.CLAN_WAR) {
            adapterPrivateGames.clear();
            adapterPrivateGames.notifyDataSetChanged();
            tvPageCount.setText(pageIndex + 1 + "");
            // Clan war requests also carry the show-all flag kept in sync with cbShowAll.
            activity.game.sendSlotFlag(pageIndex * 10, activity.gameState.showAllClanWars);
        } else {
            tvPageCount.setText(pageIndex + 1 + "");
            // Room lists send every active filter. The skip-recent flag is true only when
            // game.recentIds holds this account's id and skipRecent is set; updateMenuState colors
            // bFilter using the same test.
            activity.game.sendRoomOptions(pageIndex * activity.pageSize, activity.pageSize, activity.lobbyType, activity.gameModeFilter, activity.regionFilter, activity.rankedFilter, activity.minLevelFilter,
                    activity.maxLevelFilter, activity.splitFilter, activity.hideFullFilter, activity.hideLockedFilter,
                    (activity.game.recentIds.contains(activity.networkClient.getAccountId()) && activity.skipRecent), activity.showOnlyFriendsFilter);
        }

        // Disables the view-switch buttons while the request is outstanding. onResume is one place
        // that re-enables them.
        privateGamesButton.setEnabled(false);
        chatButton.setEnabled(false);
        friendsButton.setEnabled(false);
        clanButton.setEnabled(false);
        clanWarButton.setEnabled(false);
        arenaButton.setEnabled(false);
        bTourney.setEnabled(false);
        bBattleRoyale.setEnabled(false);
        bArenaSolo.setEnabled(false);
        bArenaTeam.setEnabled(false);

        // Cancelling any pending timer first means a burst of refreshes leaves a single
        // UiPostTask(this, 0), which fires 250 ms after the latest call.
        synchronized (lock1) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            refreshTimer = new Timer();
            refreshTimer.schedule(new UiPostTask(this, 0), 250);
        }
        // Only clan war and arena start the one-second countdown. Other views leave any running
        // countdown alone.
        if (activity.lobbyType == Effect.CLAN_WAR || activity.lobbyType == Effect.ARENA)
            startCountdown();
    }

    /**
     * Maps the clan spinner position to a clan view: 1 gives invites, 2 gives join requests, and
     * anything else gives members. Without a clan it always picks CLAN_MEMBERS, which
     * updateMenuState then rewrites to CLAN_INVITES. For example, no clan with choice 2 ends on
     * invites.
     */
    public final void selectLobbyType(final int choice) {
        if (activity.gameState.clanName == null)
            activity.lobbyType = Effect.CLAN_MEMBERS;
        else if (choice == 1)
            activity.lobbyType = Effect.CLAN_INVITES;
        else if (choice == 2)
            activity.lobbyType = Effect.CLAN_JOIN_REQUESTS;
        else
            activity.lobbyType = Effect.CLAN_MEMBERS;
    }

    /**
     * Stops any running countdown first, so at most one countdown timer exists. It then runs
     * UiPostTask(this, 1) every 1000 ms, starting after 1000 ms. Calling stopCountdown inside the
     * lock works because Java monitors are reentrant.
     */
    public final void startCountdown() {
        synchronized (lock2) {
            stopCountdown();

            countdownTimer = new Timer();
            countdownTimer.scheduleAtFixedRate(new UiPostTask(this, 1), 1000, 1000);
        }
    }

    /**
     * Does nothing when no countdown is running, so repeated calls, as from onPause, are harmless.
     */
    public final void stopCountdown() {
        synchronized (lock2) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
        }
    }

    @Override
    public final void fillArrays(int[] roomIds, byte[] roomStates, byte[] roomModes, boolean[] canRejoin, Region[] regions, Temperament[] botTemperaments, short[] cellCounts) {

        if (activity == null)
            return;
        activity.runOnUiThread(new ViewUpdater(this, roomIds, roomStates, roomModes, canRejoin, regions, botTemperaments, cellCounts, 0));
    }

    @Override
    public final void onConnectionStatus(int status) {
        if (activity == null)
            return;
        activity.runOnUiThread(new DeferredUpdate(this, status, 0));
    }

    @Override
    public final void onConnectionChanged(boolean connected) {
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == rgStatus) {
            PresenceStatus oldStatus = activity.gameState.desiredStatus;
            if (checkedId == R.id.rbOnline)
                activity.gameState.desiredStatus = PresenceStatus.ONLINE;
            else if (checkedId == R.id.rbHidden)
                activity.gameState.desiredStatus = PresenceStatus.HIDDEN;
            else if (checkedId == R.id.rbOffline)
                activity.gameState.desiredStatus = PresenceStatus.APPEAR_OFFLINE;

            if (oldStatus != activity.gameState.desiredStatus)
                activity.game.sendMode(activity.gameState.desiredStatus);

            activity.gameState.savePreferences(activity.getPreferences(Context.MODE_PRIVATE).edit());
        }
    }

    @Override
    public final void onClick(View v) {

        // Steps forward and then clamps to 0..maxPage. For example, with maxPage 19 on page 19 it
        // goes to 20 and back to 19, so the list just reloads the last page.
        if (v == nextButton) {
            ++pageIndex;
            if (pageIndex > maxPage)
                pageIndex = maxPage;
            if (pageIndex < 0)
                pageIndex = 0;

            // updateMenuState runs before refreshList because it fixes maxPage and may replace
            // lobbyType, both of which refreshList reads.
            updateMenuState();
            refreshList();

        } else if (v == prevButton) {
            // Same clamp as next. From page 0 it goes to -1 and back to 0.
            --pageIndex;

            if (pageIndex > maxPage)
                pageIndex = maxPage;
            if (pageIndex < 0)
                pageIndex = 0;

            updateMenuState();
            refreshList();

        } else if (v == ibSearch) {
            // The search dialog pre-fills the current filter, selects all of it for quick
            // replacement and caps input at 16 characters. The OK button is handled by
            // NameDialogClickListener mode 0.
            AlertDialog.Builder ad = new AlertDialog.Builder(activity);
            ad.setTitle(getString(R.string.Player_Name) + " / " + getString(R.string.Account_ID));
            final EditText input = new EditText(activity);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(16)});
            input.setText(searchString);
            input.setSelection(0, input.getText().toString().length());
            ad.setView(input);
            ad.setPositiveButton(getString(R.string.OK), new NameDialogClickListener(this, input, 0));
            ad.setNegativeButton(getString(R.string.CANCEL), null);

            StatsHelper.showDialogWithInput(ad, input);


            updateMenuState();
            refreshList();
        } else if (v == mainMenuButton) {
            activity.onBackPressed();
        } else if (v == createButton) {
            // Case numbers are Effect ids; the inline labels give the view each stands for.
            // Private games and arena need a login ticket, otherwise showSignedInInfo is called.
            // In the friends and clan views, create is labeled REFRESH by updateMenuState and
            // simply reloads the list.
            switch (activity.lobbyType.id) {
                case 2: // private games
                    if (activity.gameState.loginTicket == null)
                        activity.showSignedInInfo();
                    else
                        activity.sendRequest((byte) 14, (byte) 1);
                    break;
                case 3: // chat
                    if (!validateName())
                        return;
                    activity.sendRequest((byte) 15, (byte) 1);
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    refreshList();
                    break;
                case 8: // clan war
                    activity.sendRequest((byte) 25, (byte) 1);
                    break;
                case 9: // arena
                    if (activity.gameState.loginTicket == null)
                        activity.showSignedInInfo();
                    else if (LobbyBrowserFragment.arenaMode == 1)
                        activity.sendRequest((byte) 31, (byte) 1);
                    else {
                        // Team arena sets SelectTeamFragment.mode to 1 before sending its request.
                        SelectTeamFragment.mode = 1;
                        activity.sendRequest((byte) 33, (byte) 1);
                    }
                    break;
                default:
                    break;
            }
        } else if (v == joinButton) {

            // Dialog cases return at once and skip the refresh at the end. Only the clan invites,
            // arena and default cases fall through to updateMenuState and refreshList.
            switch (activity.lobbyType.id) {
                case 2: // private games
                case 3: // chat
                {
                    // The alias is validated before the lobby name is asked for, so an invalid
                    // name never opens the dialog.
                    if (!validateName())
                        return;

                    final AlertDialog.Builder ad = new AlertDialog.Builder(activity);
                    ad.setTitle(getString(R.string.Lobby_Name));
                    final EditText input = new EditText(activity);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    ad.setView(input);

                    // The three join dialogs share NameDialogClickListener and differ only by its
                    // mode number: 1 here, 2 for friends and 3 for clan members or join requests.
                    ad.setPositiveButton(getResources().getString(R.string.OK), new NameDialogClickListener(this, input, 1));
                    ad.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogActionListener(this, 0));

                    StatsHelper.showDialogWithInput(ad, input);

                    return;
                }
                case 4: // friends
                {
                    AlertDialog.Builder ad = new AlertDialog.Builder(activity);
                    ad.setTitle(getString(R.string.Specify_Account_ID));
                    final EditText input = new EditText(activity);
                    // Numeric keyboard, since the dialog asks for an account id.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ad.setView(input);
                    ad.setPositiveButton(getString(R.string.OK), new NameDialogClickListener(this, input, 2));
                    ad.setNegativeButton(getString(R.string.CANCEL), null);

                    StatsHelper.showDialogWithInput(ad, input);

                    return;
                }
                case 5: // clan invites
                    activity.joinClan();
                    break;
                case 6: // clan members
                case 7: // clan join requests
                {
                    AlertDialog.Builder ad = new AlertDialog.Builder(activity);
                    ad.setTitle(getString(R.string.Specify_Account_ID));
                    final EditText input = new EditText(activity);
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ad.setView(input);
                    ad.setPositiveButton(getString(R.string.OK), new NameDialogClickListener(this, input, 3));
                    ad.setNegativeButton(getString(R.string.CANCEL), null);

                    StatsHelper.showDialogWithInput(ad, input);

                    return;
                }
                case 9: // arena
                    if (activity.gameState.loginTicket == null)
                        activity.showSignedInInfo();
                    else
                        activity.sendRequest((byte) 34, (byte) 0);
                    break;
                default:
                    break;
            }

            updateMenuState();
            refreshList();

        } else if (v == privateGamesButton) {
            // Switching views resets to the first page before the menu is rebuilt.
            pageIndex = 0;
            activity.lobbyType = Effect.PRIVATE_GAMES;

            updateMenuState();
            refreshList();
        } else if (v == chatButton) {
            // Without a login the view does not change, but the current view is still rebuilt and
            // reloaded. The friends and clan buttons below work the same way.
            if (activity.gameState.loginTicket == null)
                activity.showSignedInInfo();
            else {
                pageIndex = 0;
                activity.lobbyType = Effect.CHAT;
            }

            updateMenuState();
            refreshList();
        } else if (v == friendsButton) {
            if (activity.gameState.loginTicket == null)
                activity.showSignedInInfo();
            else {
                pageIndex = 0;
                activity.lobbyType = Effect.FRIENDS;
            }

            updateMenuState();
            refreshList();
        } else if (v == clanButton) {
            if (activity.gameState.loginTicket == null)
                activity.showSignedInInfo();
            else {
                pageIndex = 0;
                // The clan view is chosen from the spinner's current position instead of being
                // fixed.
                selectLobbyType(sClanMode.getSelectedItemPosition());
            }

            updateMenuState();
            refreshList();
        } else if (v == clanWarButton) {
            pageIndex = 0;
            activity.lobbyType = Effect.CLAN_WAR;

            updateMenuState();
            refreshList();
        } else if (v == arenaButton) {
            pageIndex = 0;
            activity.lobbyType = Effect.ARENA;

            updateMenuState();
            refreshList();
        } else if (v == bArenaSolo) {
            // The solo and team buttons set the arena mode and force the arena view but keep
            // pageIndex, which updateMenuState then clamps.
            arenaMode = 1;
            activity.lobbyType = Effect.ARENA;
            updateMenuState();
            refreshList();
        } else if (v == bArenaTeam) {
            arenaMode = 2;
            activity.lobbyType = Effect.ARENA;
            updateMenuState();
            refreshList();
        } else if (v == bTourney) {
            // These buttons only send a request code through the activity and do not change the
            // list.
            activity.sendRequest((byte) 55, (byte) 0);
        } else if (v == bBattleRoyale) {
            activity.sendRequest((byte) 77, (byte) 0);
        } else if (v == bFilter) {
            activity.sendRequest((byte) 46, (byte) 0);
        } else if (v == bClanHouse) {
            activity.sendRequest((byte) 61, (byte) 0);
        } else if (v == ibNameColors) {
            // Without a login ticket this sends request 12. With one it offers a two-button
            // dialog: the name color button maps to DialogActionListener mode 1 and the blob color
            // button to mode 2.
            if (activity.gameState.loginTicket == null)
                activity.sendRequest((byte) 12, (byte) 0);
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(getString(R.string.Choose_Menu));
                builder.setMessage(getString(R.string.Choose_Menu));
                builder.setNegativeButton(getString(R.string.NAME_COLOR), new DialogActionListener(this, 1));
                builder.setPositiveButton(getString(R.string.BLOB_COLOR), new DialogActionListener(this, 2));
                builder.show();
            }
        }

    }

    @Override
    public final boolean onLongClick(View v) {
        if (v == nextButton) {

            if (activity.lobbyType == Effect.FRIENDS)
                pageIndex = friendTotal / 100;
            else
                pageIndex = lobbyTotal / 100;

            updateMenuState();
            refreshList();

            return true;
        } else if (v == prevButton) {
            pageIndex = 0;

            updateMenuState();
            refreshList();

            return true;
        }
        return false;
    }

    /**
     * Only in solo arena mode, and only for buttons already visible, create and join are enabled
     * exactly when the status is ARENA_SOLO_WAITING or ARENA_SOLO_ENDED. The adapter always gets
     * the user id and status and redraws.
     */
    public final void updateArenaSoloList(int currentUserId, Effect status) {
        if (LobbyBrowserFragment.arenaMode == 1) {
            if (createButton.getVisibility() == View.VISIBLE)
                createButton.setEnabled(status == Effect.ARENA_SOLO_WAITING || status == Effect.ARENA_SOLO_ENDED);

            if (joinButton.getVisibility() == View.VISIBLE)
                joinButton.setEnabled(status == Effect.ARENA_SOLO_WAITING || status == Effect.ARENA_SOLO_ENDED);
        }
        adapterArenaSolo.currentId = currentUserId;
        adapterArenaSolo.statusFilter = status;
        adapterArenaSolo.notifyDataSetChanged();
    }

    /**
     * Outside the clan war view, or when a button is hidden, the buttons are left as they are.
     * Otherwise they are enabled only when the id is -1; for example, 42 disables both.
     */
    public final void updatePrivateGamesList(int m_currentUserId) {
        if (createButton.getVisibility() == View.VISIBLE && activity.lobbyType == Effect.CLAN_WAR && createButton.getVisibility() == View.VISIBLE)
            createButton.setEnabled(m_currentUserId == -1);

        if (joinButton.getVisibility() == View.VISIBLE && activity.lobbyType == Effect.CLAN_WAR && createButton.getVisibility() == View.VISIBLE)
            joinButton.setEnabled(m_currentUserId == -1);

        adapterPrivateGames.currentUserId = m_currentUserId;
        adapterPrivateGames.notifyDataSetChanged();
    }

    /**
     * Team arena counterpart of updateArenaSoloList, using the ARENA_TEAM statuses. The stage and
     * balance arguments are stored as the adapter's currentPlayers and maxPlayers.
     */
    public final void updateArenaTeamList(int currentUserId, String currentTeamName, Effect status, int stage, int balance) {
        if (LobbyBrowserFragment.arenaMode == 2) {
            if (createButton.getVisibility() == View.VISIBLE)
                createButton.setEnabled(status == Effect.ARENA_TEAM_WAITING || status == Effect.ARENA_TEAM_ENDED);

            if (joinButton.getVisibility() == View.VISIBLE)
                joinButton.setEnabled(status == Effect.ARENA_TEAM_WAITING || status == Effect.ARENA_TEAM_ENDED);
        }
        adapterArenaTeam.status = status;
        adapterArenaTeam.currentPlayers = stage;
        adapterArenaTeam.maxPlayers = balance;
        adapterArenaTeam.notifyDataSetChanged();
    }


    @Override
    public final void onClanListReceived(int total, ArrayList clans) {
        if (activity == null)
            return;
        activity.runOnUiThread(new ActionRunnable2(this, clans, total, 3));
    }

    /**
     * First resets every control to hidden, disabled or unselected, then shows only what the
     * current view needs, attaches that view's adapter and sets maxPage. It ends by clamping
     * pageIndex and enabling prev and next from the result. Any change to lobbyType or pageIndex
     * should pass through here before refreshList.
     */
    public final void updateMenuState() {
        // Members and join requests need a clan, so without one both fall back to the invites
        // view.
        if (activity.gameState.clanName == null &&
                (activity.lobbyType == Effect.CLAN_MEMBERS || activity.lobbyType == Effect.CLAN_JOIN_REQUESTS))
            activity.lobbyType = Effect.CLAN_INVITES;

        chatButton.setBackgroundResource(R.drawable.menu_background_unselected);
        privateGamesButton.setBackgroundResource(R.drawable.menu_background_unselected);
        friendsButton.setBackgroundResource(R.drawable.menu_background_unselected);
        clanButton.setBackgroundResource(R.drawable.menu_background_unselected);
        clanWarButton.setBackgroundResource(R.drawable.menu_background_unselected);
        arenaButton.setBackgroundResource(R.drawable.menu_background_unselected);
        bArenaSolo.setBackgroundResource(R.drawable.menu_background_unselected);
        bArenaTeam.setBackgroundResource(R.drawable.menu_background_unselected);
        bTourney.setBackgroundResource(R.drawable.menu_background_unselected);
        bBattleRoyale.setBackgroundResource(R.drawable.menu_background_unselected);

        llButtonsArenaType.setVisibility(View.GONE);
        createButton.setVisibility(View.GONE);
        createButton.setEnabled(false);
        joinButton.setVisibility(View.GONE);
        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        tvPageCount.setVisibility(View.GONE);
        tvPageCount.setText("");
        tvFriendCount.setVisibility(View.GONE);
        tvFriendCount.setText("");
        ibSearch.setVisibility(View.GONE);
        rgStatus.setVisibility(View.GONE);
        llName.setVisibility(View.GONE);
        cbShowAll.setVisibility(View.GONE);
        cbFriendRequests.setVisibility(View.GONE);
        cbFriendInvites.setVisibility(View.GONE);
        sClanMode.setVisibility(View.GONE);
        bClanHouse.setVisibility(View.GONE);

        // The filter button appears only for private games. It is plain when no room filter is set
        // and skip-recent is off, and green otherwise.
        bFilter.setVisibility(activity.lobbyType == Effect.PRIVATE_GAMES ? View.VISIBLE : View.GONE);
        bFilter.setBackgroundResource((activity.gameModeFilter == null && activity.regionFilter == null && activity.rankedFilter == null
                && activity.minLevelFilter == null && activity.maxLevelFilter == null && activity.splitFilter == null && activity.hideFullFilter == null
                && activity.hideLockedFilter == null && activity.showOnlyFriendsFilter == null && !(activity.game.recentIds.contains(activity.networkClient.getAccountId()) && activity.skipRecent)) ? R.drawable.button_menu : R.drawable.button_menu_green);

        switch (activity.lobbyType.id) {
            case 2: // private games
                privateGamesButton.setBackgroundResource(R.drawable.menu_background_selected);
                lvLobbies.setAdapter(adapterRoom);
                adapterRoom.notifyDataSetChanged();
                createButton.setVisibility(View.VISIBLE);
                createButton.setEnabled(true);
                createButton.setText(getString(R.string.CREATE));
                joinButton.setVisibility(View.VISIBLE);
                joinButton.setText(getString(R.string.JOIN));
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                llName.setVisibility(View.GONE);
                tvPageCount.setVisibility(View.VISIBLE);
                tvPageCount.setText("1");
                // Open-ended list: with Integer.MAX_VALUE as the limit, next stays enabled on any
                // reachable page.
                maxPage = Integer.MAX_VALUE;
                break;
            case 3: // chat
                chatButton.setBackgroundResource(R.drawable.menu_background_selected);
                lvLobbies.setAdapter(adapterRoom);
                adapterRoom.notifyDataSetChanged();
                createButton.setVisibility(View.VISIBLE);
                createButton.setEnabled(true);
                createButton.setText(getString(R.string.CREATE));
                joinButton.setVisibility(View.VISIBLE);
                joinButton.setText(getString(R.string.JOIN));
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                llName.setVisibility(View.VISIBLE);
                tvPageCount.setVisibility(View.VISIBLE);
                tvPageCount.setText("1");
                maxPage = Integer.MAX_VALUE;
                break;
            case 4: // friends
                friendsButton.setBackgroundResource(R.drawable.menu_background_selected);
                lvLobbies.setAdapter(adapterFriends);
                adapterFriends.notifyDataSetChanged();
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                ibSearch.setVisibility(View.VISIBLE);
                ibSearch.setBackgroundResource(searchString.length() != 0 ? R.drawable.button_menu_green : R.drawable.button_menu);
                tvPageCount.setVisibility(View.VISIBLE);
                // Placeholder text only; refreshList overwrites it with the real page and page
                // count.
                tvPageCount.setText("1/10");
                tvFriendCount.setVisibility(View.VISIBLE);
                // maxPage 19 allows 20 pages of 100 rows, which matches the 2000 shown here next
                // to friendTotal.
                tvFriendCount.setText(getString(R.string.Friends) + "\n" + friendTotal + "/2000");

                cbFriendRequests.setVisibility(View.VISIBLE);
                cbFriendInvites.setVisibility(View.VISIBLE);
                rgStatus.setVisibility(View.VISIBLE);
                createButton.setVisibility(View.VISIBLE);
                createButton.setEnabled(true);
                createButton.setText(getString(R.string.REFRESH));
                joinButton.setText(R.string.REQUEST_FRIEND);
                joinButton.setVisibility(View.VISIBLE);
                maxPage = 19;
                break;
            case 5: // clan invites
                clanButton.setBackgroundResource(R.drawable.menu_background_selected);
                lvLobbies.setAdapter(itemAdapterClanInvites);
                itemAdapterClanInvites.notifyDataSetChanged();
                rgStatus.setVisibility(View.VISIBLE);
                createButton.setVisibility(View.VISIBLE);
                createButton.setEnabled(true);
                createButton.setText(getString(R.string.REFRESH));
                joinButton.setText(R.string.JOIN_CLAN);
                joinButton.setVisibility(View.VISIBLE);
                sClanMode.setVisibility(View.VISIBLE);
                // With no clan, the spinner is shown but disabled, which keeps the player on
                // invites.
                sClanMode.setEnabled(activity.gameState.clanName != null);
                maxPage = 9;
                break;
            case 6: // clan members
                clanButton.setBackgroundResource(R.drawable.menu_background_selected);
                lvLobbies.setAdapter(adapterClanMemebers);
                adapterClanMemebers.notifyDataSetChanged();
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                ibSearch.setVisibility(View.VISIBLE);
                ibSearch.setBackgroundResource(searchString.length() != 0 ? R.drawable.button_menu_green : R.drawable.button_menu);
                tvPageCount.setVisibility(View.VISIBLE);
                tvPageCount.setText("1/10");
                rgStatus.setVisibility(View.VISIBLE);
                createButton.setVisibility(View.VISIBLE);
                createButton.setEnabled(true);
                createButton.setText(getString(R.string.REFRESH));
                joinButton.setText(getString(R.string.INVITE_MEMBER));
                joinButton.setVisibility(View.VISIBLE);
                bClanHouse.setVisibility(View.VISIBLE);
                sClanMode.setVisibility(View.VISIBLE);
                sClanMode.setEnabled(true);
                maxPage = 9;
                break;
            case 7: // clan join requests
                clanButton.setBackgroundResource(R.drawable.menu_background_selected);
                lvLobbies.setAdapter(itemAdapterClanMembers);
                itemAdapterClanMembers.notifyDataSetChanged();
                rgStatus.setVisibility(View.VISIBLE);
                createButton.setVisibility(View.VISIBLE);
                createButton.setEnabled(true);
                createButton.setText(getString(R.string.REFRESH));
                joinButton.setText(R.string.INVITE_MEMBER);
                joinButton.setVisibility(View.VISIBLE);
                sClanMode.setVisibility(View.VISIBLE);
                sClanMode.setEnabled(activity.gameState.clanName != null);
                maxPage = 19;
                break;
            case 8: // clan war
                clanWarButton.setBackgroundResource(R.drawable.menu_background_selected);
                lvLobbies.setAdapter(adapterPrivateGames);
                adapterPrivateGames.notifyDataSetChanged();
                createButton.setText(getString(R.string.CREATE));
                createButton.setVisibility(View.VISIBLE);
                // Starts disabled; updatePrivateGamesList enables it when the reported current
                // user id is -1.
                createButton.setEnabled(false);
                joinButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                tvPageCount.setVisibility(View.VISIBLE);
                tvPageCount.setText("1");
                cbShowAll.setVisibility(View.VISIBLE);
                maxPage = Integer.MAX_VALUE;
                break;
            case 9: // arena
            {
                arenaButton.setBackgroundResource(R.drawable.menu_background_selected);
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                tvPageCount.setVisibility(View.VISIBLE);
                tvPageCount.setText("1");
                llButtonsArenaType.setVisibility(View.VISIBLE);

                // A result of 0 shows the solo list and 1 shows the team list. Any other value
                // leaves the adapter and the create and join buttons as reset above.
                int arenaIndex = androidx.fragment.app.j1_2.f(arenaMode);
                if (arenaIndex == 0) {
                    bArenaSolo.setBackgroundResource(R.drawable.menu_background_selected);
                    lvLobbies.setAdapter(adapterArenaSolo);
                    adapterArenaSolo.notifyDataSetChanged();
                    createButton.setText(getString(R.string.ENTER));
                    createButton.setVisibility(View.VISIBLE);
                    // Disabled until updateArenaSoloList reports a waiting or ended status.
                    createButton.setEnabled(false);
                    joinButton.setVisibility(View.GONE);
                } else if (arenaIndex == 1) {
                    bArenaTeam.setBackgroundResource(R.drawable.menu_background_selected);
                    lvLobbies.setAdapter(adapterArenaTeam);
                    adapterArenaTeam.notifyDataSetChanged();
                    createButton.setText(getString(R.string.ENTER));
                    createButton.setVisibility(View.VISIBLE);
                    createButton.setEnabled(false);
                    joinButton.setVisibility(View.VISIBLE);
                    joinButton.setText(R.string.MANAGE_TEAMS);
                    // Team mode relabels join as MANAGE_TEAMS. Both buttons wait for
                    // updateArenaTeamList to enable them.
                    joinButton.setEnabled(false);
                }
                maxPage = Integer.MAX_VALUE;
                break;
            }
            default:
                break;
        }

        // Clamps after maxPage changes. For example, leaving friends on page 15 for clan invites,
        // where maxPage is 9, lands on page 9.
        if (pageIndex > maxPage)
            pageIndex = maxPage;
        if (pageIndex < 0)
            pageIndex = 0;

        // Next is enabled only below maxPage and prev only above 0, so the click clamps rarely
        // come into play.
        nextButton.setEnabled(pageIndex < maxPage);
        prevButton.setEnabled(pageIndex > 0);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lobby_browser, container, false);
        mainMenuButton = view.findViewById(R.id.bMainMenu);
        createButton = view.findViewById(R.id.bCreate);
        privateGamesButton = view.findViewById(R.id.bPrivateGames);
        chatButton = view.findViewById(R.id.bChat);
        friendsButton = view.findViewById(R.id.bFriends);
        clanButton = view.findViewById(R.id.bClan);
        clanWarButton = view.findViewById(R.id.bClanWar);
        arenaButton = view.findViewById(R.id.bArena);
        joinButton = view.findViewById(R.id.bJoin);
        etName = view.findViewById(R.id.etName);
        nextButton = view.findViewById(R.id.ibNext);
        prevButton = view.findViewById(R.id.ibPrev);
        lvLobbies = view.findViewById(R.id.lvLobbies);
        tvLoading = view.findViewById(R.id.tvLoading);
        tvPageCount = view.findViewById(R.id.tvPageCount);
        tvFriendCount = view.findViewById(R.id.tvFriendCount);
        ibSearch = view.findViewById(R.id.ibSearch);
        rgStatus = view.findViewById(R.id.rgStatus);
        cbShowAll = view.findViewById(R.id.cbShowAll);
        cbFriendRequests = view.findViewById(R.id.cbFriendRequests);
        cbFriendInvites = view.findViewById(R.id.cbFriendInvites);
        sClanMode = view.findViewById(R.id.sClanMode);
        bArenaSolo = view.findViewById(R.id.bArenaSolo);
        bArenaTeam = view.findViewById(R.id.bArenaTeam);
        bTourney = view.findViewById(R.id.bTourney);
        bBattleRoyale = view.findViewById(R.id.bBattleRoyale);
        bFilter = view.findViewById(R.id.bFilter);
        bClanHouse = view.findViewById(R.id.bClanHouse);
        ibNameColors = view.findViewById(R.id.ibNameColors);
        llButtonsArenaType = view.findViewById(R.id.llButtonsArenaType);
        llName = view.findViewById(R.id.llName);
        llMain = view.findViewById(R.id.llMain);
        panel1 = view.findViewById(R.id.panel1);
        panel2 = view.findViewById(R.id.panel2);
        panel3 = view.findViewById(R.id.panel3);

        // Only the friends and clan members views keep the static page across view creation.
        if (!(activity.lobbyType == Effect.FRIENDS || activity.lobbyType == Effect.CLAN_MEMBERS))
            pageIndex = 0;

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Status ids 0, 1 and 2 map to online, offline and hidden. The radio is checked before the
        // listener is attached further down, so this does not resend the mode or save preferences.
        switch (activity.gameState.desiredStatus.id) {
            case 0:
                rgStatus.check(R.id.rbOnline);
                break;
            case 1:
                rgStatus.check(R.id.rbOffline);
                break;
            case 2:
                rgStatus.check(R.id.rbHidden);
                break;
        }
        // Adapters are created fresh with each view, so any list data from an earlier view is
        // dropped. updateMenuState at the end attaches the one for the current view.
        adapterRoom = new LobbyListAdapter(activity, new ArrayList<>(), this);
        adapterFriends = new FriendListAdapter(activity, 1);
        adapterClanMemebers = new ClanMemberAdapter(activity, (byte) 0);
        itemAdapterClanInvites = new ItemAdapter(6, activity);
        itemAdapterClanMembers = new ItemAdapter(7, activity);
        adapterPrivateGames = new ClanWarAdapter(activity);
        adapterArenaSolo = new ArenaAdapter(activity);
        adapterArenaTeam = new TeamArenaAdapter(activity);
        nextButton.setOnClickListener(this);
        nextButton.setOnLongClickListener(this);
        prevButton.setOnClickListener(this);
        prevButton.setOnLongClickListener(this);
        ibSearch.setOnClickListener(this);
        mainMenuButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        friendsButton.setOnClickListener(this);
        clanButton.setOnClickListener(this);
        clanWarButton.setOnClickListener(this);
        arenaButton.setOnClickListener(this);
        privateGamesButton.setOnClickListener(this);
        rgStatus.setOnCheckedChangeListener(this);
        bArenaSolo.setOnClickListener(this);
        bArenaTeam.setOnClickListener(this);
        bTourney.setOnClickListener(this);
        bBattleRoyale.setOnClickListener(this);
        bFilter.setOnClickListener(this);
        bClanHouse.setOnClickListener(this);
        ibNameColors.setOnClickListener(this);

        friendsButton.setEnabled(true);
        clanButton.setEnabled(true);
        clanWarButton.setEnabled(true);
        arenaButton.setEnabled(true);
        prevButton.setEnabled(false);
        nextButton.setEnabled(true);
        tvLoading.setVisibility(View.VISIBLE);

        etName.setText(GameUtils.createTypefaceSpannable(activity.gameState.playerAlias, activity.gameState.getPlayerAliasColors(), activity.gameState.playerAliasFont, activity));
        etName.addTextChangedListener(new AccountIdTextWatcher(8, this));

        // Each checkbox gets its state before its listener is attached, so setting the initial
        // values fires no SettingToggleListener.
        cbShowAll.setChecked(activity.gameState.showAllClanWars);
        cbShowAll.setOnCheckedChangeListener(new SettingToggleListener(this, 0));
        // The activity's friend list flags start true, matching the checked boxes, because
        // refreshList passes them to getFriends.
        activity.showAllEnabled = true;

        cbFriendRequests.setChecked(true);
        cbFriendRequests.setOnCheckedChangeListener(new SettingToggleListener(this, 1));
        activity.friendRequestsEnabled = true;
        cbFriendInvites.setChecked(true);
        cbFriendInvites.setOnCheckedChangeListener(new SettingToggleListener(this, 2));

        // Copies the spinner's existing entries into a new adapter so they are drawn with
        // R.layout.spinner_item while keeping the same items and order.
        ArrayList<CharSequence> arrClanModes = new ArrayList<CharSequence>();
        for (int i = 0; i < sClanMode.getAdapter().getCount(); ++i)
            arrClanModes.add((CharSequence) sClanMode.getAdapter().getItem(i));
        sClanMode.setAdapter(new ArrayAdapter<CharSequence>(activity, R.layout.spinner_item, arrClanModes));
        // Starts on position 1 (invites, according to selectLobbyType) without a clan and position
        // 0 (members) with one.
        sClanMode.setSelection(activity.gameState.clanName == null ? 1 : 0);
        sClanMode.setOnItemSelectedListener(new ClanModeSelectListener(4, this));

        // Panels are arranged for the current orientation before updateMenuState sets up the
        // controls inside them.
        layoutPanels(getResources().getConfiguration());
        updateMenuState();
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (!activity.sessionState.isInitialized(activity))
            activity.sessionState.initialize(activity);

        if (activity.handleBackgroundReturn())
            return;

        if (activity.phase == 3) {
            if (activity.pendingTeam != null) {
                activity.applyTeam(activity.pendingTeam, -1);
                return;
            } else if (activity.ratingPromptPending)
                activity.showRatingPrompt();
        }

        // Re-enables the view-switch buttons that refreshList disables.
        privateGamesButton.setEnabled(true);
        chatButton.setEnabled(true);
        friendsButton.setEnabled(true);
        clanButton.setEnabled(true);
        clanWarButton.setEnabled(true);
        arenaButton.setEnabled(true);
        bArenaTeam.setEnabled(true);
        // Registers this fragment with each source whose callbacks it implements. onPause removes
        // it from the same lists.
        activity.lobbyChatListeners.add(this);
        activity.game.roomListeners.add(this);
        activity.game.presenceListeners.add(this);
        activity.game.memberListeners.add(this);
        activity.game.seatListeners.add(this);
        activity.game.gameStateListeners.add(this);
        activity.observers.addListener(this);

        // A pending refresh is deferred to a main-looper post instead of refreshing inline.
        if (pendingRefresh) {
            pendingRefresh = false;
            new Handler(Looper.getMainLooper()).post(new ActionRunnable(this, 0));
        } else
            refreshList();
    }

    @Override
    public final void onPause() {
        super.onPause();
        activity.lobbyChatListeners.remove(this);
        activity.game.roomListeners.remove(this);
        activity.game.presenceListeners.remove(this);
        activity.game.memberListeners.remove(this);
        activity.game.seatListeners.remove(this);
        activity.game.gameStateListeners.remove(this);
        activity.observers.removeListener(this);
        stopCountdown();

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }


    @Override
    public final void onLobbyAdded(final int roomId, final String roomName, final Effect roomMode, final int currentUsers, final int maxUsers) {
        if (activity == null)
            return;
        activity.runOnUiThread(new HistoryLoadTask(this, roomId, roomName, roomMode, currentUsers, maxUsers, 0));
    }

    @Override
    public final void onLobbyTypeChanged(int toLobbyType, Effect toRoomMode, Effect fromRoomMode) {
        if (activity == null)
            return;
        activity.runOnUiThread(new ActionRunnable2(this, toLobbyType, toRoomMode, 2));
    }

    @Override
    public final void onGameListUpdated(int total, int batchSize, int skip, int status, Effect roomMode) {
        if (activity == null)
            return;
        activity.runOnUiThread(new AdapterUpdateRunnable(this, status, roomMode, skip, total, batchSize, 0));
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layoutPanels(newConfig);
    }


    /**
     * This fragment implements these callbacks as required by its interfaces but takes no action
     * in them.
     */
    @Override
    public final void onServerMessage(BattleEngine game) {
    }


    @Override
    public final void onStatsReceived(float myRating, ArrayList accounts, ArrayList modes, ArrayList tiers, ArrayList levels, ArrayList ratings) {
    }

    @Override
    public final void onNameChanged(String name) {
    }

    @Override
    public final void onChatReceived(String message, String from, boolean whisper) {
    }

    @Override
    public final void onStatusMessage(int lineId, String alias) {
    }

    @Override
    public final void onPlayerListReceived(ArrayList names) {
        if (activity == null)
            return;
        activity.runOnUiThread(new MainThreadTask(this, 7, names));
    }

    @Override
    public final void onDisconnected() {
    }

    @Override
    public final void onAccountDetails(int accountId, int uiRating, int uiXP, int getMinRating, int uiCoins, int uiReferrals, int rewardCoins, long created, long lastLogin, String
            name, String clan, String role, String token, Date accountCreationTime, GuildRank MembershipTime, GuildRank notNow, GuildRank accountId2, boolean firstLogin,
                                 boolean notCreated, byte[] uiRating2, byte[] uiLevel, byte[] getMinRating2, ElementType[] chatLoaded) {
    }

    @Override
    public final void onStatsLoaded(SessionStats stats, AccountSettings settings, Set set1, String text1, String text2, byte[] data, boolean flag1, Set set2,
                              boolean flag2, HashSet set3, HashMap map, Set set4, Set set5, Set set6, HashSet set7,
                              boolean flag3, HashSet set8, boolean flag4) {
    }

    @Override
    public final void onPurchasesChanged(ArrayList purchases, boolean memberSince) {

    }

    @Override
    public final void onReset() {
        sClanMode.setSelection(1);
    }

    @Override
    public final void onCoinsChanged(int newValue) {
        sClanMode.setSelection(0);
    }


    @Override
    public final boolean onJoinFailed(String message, int roomId, int errorId) {
        if (activity == null)
            return false;
        activity.runOnUiThread(new DeferredUpdate(this, errorId, 1));
        return false;
    }


    /**
     * In landscape, panel1 and panel3 are stacked in a new vertical column that takes half the
     * width, and panel2 takes the other half. In portrait, the three panels are stacked with
     * panel2 filling the remaining height.
     */
    public final void layoutPanels(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The old column and llMain are emptied before re-adding, because Android's addView
            // throws when a view still has a parent.
            if (landscapeColumn != null)
                landscapeColumn.removeAllViews();
            llMain.removeAllViews();

            llMain.setOrientation(LinearLayout.HORIZONTAL);

            // A new column is built on each landscape call; the previous one was detached when
            // llMain was emptied.
            landscapeColumn = new LinearLayout(activity);
            landscapeColumn.setOrientation(LinearLayout.VERTICAL);
            landscapeColumn.addView(panel1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            landscapeColumn.addView(panel3, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            llMain.addView(landscapeColumn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            llMain.addView(panel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        } else {
            if (landscapeColumn != null)
                landscapeColumn.removeAllViews();
            llMain.removeAllViews();

            llMain.setOrientation(LinearLayout.VERTICAL);
            llMain.addView(panel1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Height 0 with weight 1 gives panel2 whatever height panel1 and panel3 leave over.
            llMain.addView(panel2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            llMain.addView(panel3, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }


}
