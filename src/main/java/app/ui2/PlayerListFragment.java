/*
 * Shows one tabbed list screen at a time: players in the current match, friends, clan invites,
 * clan members, clan join requests, clan wars and arenas. selectMenu stores the tab in the static
 * menuMode, shows only that tab's controls, picks its adapter and calls refreshPlayerList. For the
 * players tab, refreshPlayerList builds the rows from the battle engine directly; for every other
 * tab it clears the adapter and sends a request whose answer returns later through a listener
 * callback, posted to the UI thread as a runnable. onResume registers the fragment with six
 * listener collections and onPause removes it and cancels both timers, so callbacks are only
 * expected between those calls.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import app.account.AccountListener;
import app.chat.ChatListener;
import app.config.GameSettingsListener;
import app.dialog.StatsHelper;
import app.dispatch.TaskDispatcher;
import app.enums.LevelFormatter;
import app.game.Army;
import app.game.BattleEngine;
import app.game.BufferFiller;
import app.game.ConnectionListener;
import app.game.Effect;
import app.game.ElementType;
import app.game.GameMode;
import app.game.GuildRank;
import app.game.PresenceStatus;
import app.game.Record;
import app.game.Region;
import app.game.SessionStats;
import app.game.StateListener;
import app.game.Temperament;
import app.listener.ClanModeSelectListener;
import app.network.ReconnectTask;
import app.account.AccountSettings;
import app.text.StringHelper;
import app.ui.ArenaAdapter;
import app.ui.ClanMemberAdapter;
import app.ui.ClanWarAdapter;
import app.ui.FriendListAdapter;
import app.ui.ItemAdapter;
import app.ui.PlayerAdapter;
import app.ui.TeamArenaAdapter;
import app.util.GameUtils;
import settings.BinaryPayload;
import settings.PlayerStatsListener;
import software.torrozo.nebulous.R;

/**
 * Implements many listener interfaces so the activity and game object can push data into this one
 * object. Every callback that touches views first returns early when activity is null.
 */
public class PlayerListFragment extends ThemedFragment implements View.OnClickListener, BufferFiller, AdapterView.OnItemClickListener, PlayerStatsListener, ConnectionListener, RadioGroup.OnCheckedChangeListener,
        AccountListener, StateListener, ChatListener, GameSettingsListener, View.OnLongClickListener {
    /**
     * Holds one of the MENU_ constants. It is static so the chosen tab survives the fragment being
     * recreated, and 0 means none has been chosen yet, which onViewCreated turns into
     * MENU_PLAYERS.
     */
    public static int menuMode = 0;
    /**
     * Zero-based page for the paged tabs. Friends and clan members send pageIndex * 100 as the
     * offset, and arenas and clan wars send pageIndex * 10. It is static, so onCreateView and
     * selectMenu reset it where a stale page must not carry over.
     */
    public static int pageIndex = 0;
    /**
     * Set to true only by the clan wars branch of selectMenu, and cleared by selectMenu for every
     * other tab and by onPause.
     */
    public static boolean createMode = false;
    /**
     * Guards periodicTimer in startPeriodicRefresh and stopPeriodicRefresh.
     */
    public final Object refreshLock = new Object();
    /**
     * Guards delayTimer, which refreshPlayerList replaces on each call and stopDelayTimer cancels.
     */
    public final Object timerLock = new Object();
    public ListView playerList;
    public Button doneButton, playersButton, friendsButton, clanButton, refreshButton, clanWarButton, clanHouseButton,
            arenaButton, arenaSoloButton, arenaTeamButton, tourneyButton, specialActionButton, battleRoyaleButton;
    /**
     * The adapter selectMenu attached to playerList. onItemClick looks up clicked rows here, so it
     * must match the adapter the list is showing.
     */
    public ArrayAdapter currentAdapter = null;
    public PlayerAdapter playerAdapter;
    public ClanMemberAdapter clanMemberAdapter;
    public FriendListAdapter friendAdapter;
    public ClanWarAdapter clanWarAdapter;
    public ArenaAdapter arenaAdapter;
    public TeamArenaAdapter teamArenaAdapter;
    /**
     * Both are the same ItemAdapter type, built with different first arguments (6 and 7) in
     * onViewCreated.
     */
    public ItemAdapter invitesAdapter, joinRequestsAdapter;
    public TextView loadingText, pageCountText, spectatorCountText, friendCountText;
    public ImageButton nextButton, prevButton, searchButton;
    public View panel1View, panel2View, panel3View;
    public RadioGroup statusGroup;
    public CheckBox showAllCheck, friendRequestsCheck, friendInvitesCheck;
    public Spinner clanModeSpinner;
    public LinearLayout arenaTypeLayout, portraitColumn = null, mainLayout;
    /**
     * Either TYPE_SOLO or TYPE_TEAM. It is static, and it decides which arena list is requested,
     * which adapter is attached and what the refresh and special action buttons do on the arenas
     * tab.
     */
    public static int arenaType = 1;
    /**
     * Runs PeriodicRefreshTask once a second, only while the clan wars or arenas tab is shown.
     */
    public Timer periodicTimer;
    /**
     * Runs a single ReconnectTask 250 ms after each refresh. It is replaced on every refresh, so
     * only the most recent one is ever pending.
     */
    public Timer delayTimer;
    /**
     * Holds the last toast so a new message cancels it instead of queueing behind it.
     */
    public Toast toast = null;
    /**
     * Highest page index the arrows allow on the current tab, set in selectMenu. It is 0 on the
     * players tab, so both arrows stay disabled, and Integer.MAX_VALUE on clan wars and arenas,
     * which means no upper limit.
     */
    public int maxPage = 0;
    /**
     * Values stored in menuMode; 0 is reserved for "not chosen yet".
     */
    private static final int MENU_PLAYERS = 1;
    private static final int MENU_FRIENDS = 2;
    private static final int MENU_CLAN_INVITES = 3;
    private static final int MENU_CLAN_MEMBERS = 4;
    private static final int MENU_CLAN_JOIN_REQUESTS = 5;
    private static final int MENU_CLAN_WARS = 6;
    private static final int MENU_ARENAS = 7;
    /**
     * Values stored in arenaType.
     */
    private static final int TYPE_SOLO = 1;
    private static final int TYPE_TEAM = 2;

    /**
     * Totals used by a long press on the next arrow to jump to the last page. For example,
     * friendCount 250 gives page 250 / 100 = 2.
     */
    public int friendCount = 0, playerCount = 0;
    /**
     * Filter text sent with friend and clan member requests. An empty string means no filter, and
     * a non-empty one makes selectMenu draw the search button green.
     */
    public String searchName = "";

    /**
     * Reloads the current tab. It hides no data until new data arrives: it shows the loading text,
     * disables the tab buttons until updateButtonStates runs again, schedules the delayed task,
     * and then fills the list or sends the tab's request. Only the players branch hides the
     * loading text itself; for the other tabs that is left to the callback runnables.
     */
    public final void refreshPlayerList() {
        // The periodic timer is stopped so it cannot fire while the list is being replaced. It is
        // restarted at the end only for clan wars and arenas.
        if (periodicTimer != null) {
            periodicTimer.cancel();
            periodicTimer = null;
        }

        loadingText.setVisibility(View.VISIBLE);

        // Tab switches are blocked while a load is in flight. updateButtonStates is the only code
        // here that enables these buttons again.
        playersButton.setEnabled(false);
        friendsButton.setEnabled(false);
        clanButton.setEnabled(false);
        clanWarButton.setEnabled(false);
        arenaButton.setEnabled(false);
        arenaSoloButton.setEnabled(false);
        arenaTeamButton.setEnabled(false);
        tourneyButton.setEnabled(false);
        battleRoyaleButton.setEnabled(false);

        // Any pending delayed task is cancelled before the new one is scheduled, all under
        // timerLock, so stopDelayTimer in onPause cannot race with this replacement.
        synchronized (timerLock) {
            stopDelayTimer();
            delayTimer = new Timer();
            delayTimer.schedule(new ReconnectTask(
                            5,
                            this),
                    250);
        }

        // The players tab needs no network request: every row comes from the engine's armies
        // already held in memory.
        if (menuMode == MENU_PLAYERS) {
            ArrayList<Record> records = new ArrayList<>();
            BattleEngine engine = activity.game.engine;
            // first pass lists the selected army, second pass all others
            for (int i = 0; i < 2; ++i) {
                for (Army army : engine.armies) {
                    // Inactive armies never appear in either pass.
                    if (!army.active)
                        continue;

                    // When selectedArmyId is -1, pass 0 keeps nothing and pass 1 keeps every
                    // active army. For example, with selected owner 42 and armies owned by 7, 42
                    // and 9, the rows come out as 42, 7, 9.
                    if ((i == 0 && !(engine.selectedArmyId != -1 && army.ownerId == engine.selectedArmyId)) ||
                            (i == 1 && engine.selectedArmyId != -1 && army.ownerId == engine.selectedArmyId))
                        continue;

                    final Record record = new Record();
                    record.level = army.level;
                    // record.count carries the owner id. onItemClick treats -2 and any other
                    // negative value as non-selectable rows.
                    record.count = army.ownerId;
                    record.title = army.title;
                    record.colorCodes = army.colorCodes;
                    record.flags = army.flags;
                    // The extra ownerId != -1 test stops an army with no owner from matching an
                    // account id of -1.
                    record.self = record.count == activity.networkClient.getAccountId() && army.ownerId != -1;
                    final SpannableString ss;
                    // The player's own row uses the alias name, colours and font from gameState
                    // instead of those stored on the army.
                    if (record.self) {
                        String aliasName = activity.gameState.playerAlias;
                        ss = GameUtils.createTypefaceSpannable(aliasName, activity.gameState.getPlayerAliasColors(), activity.gameState.playerAliasFont, activity);
                    } else
                        ss = GameUtils.createTypefaceSpannable(army.name, army.colors, army.font, activity);

                    record.text = ss;
                    record.levelLabel = LevelFormatter.format(army.levelCode);
                    record.team = army.team;
                    records.add(record);
                }
            }
            int spectatorCount = engine.spectatorCount;

            loadingText.setVisibility(View.GONE);
            // At 127 or more spectators a "+" is appended, so 130 shows as the label, then "130+";
            // below that the count is shown plainly.
            spectatorCountText.setText((spectatorCount >= 127)
                    ? StringHelper.concat(String.format("%s %d", getString(R.string.Spectators_), spectatorCount), "+")
                    : String.format("%s %d", getString(R.string.Spectators_), spectatorCount));

            playerAdapter.clear();
            // The selected owner id is handed to the adapter along with the rows, so it can tell
            // which row is selected.
            playerAdapter.selectedPlayerId = engine.selectedArmyId;
            playerAdapter.addAll(records);
            playerAdapter.notifyDataSetChanged();
        } else if (menuMode == MENU_FRIENDS) {
            friendAdapter.clear();
            // The adapter range matches the request window. For example, pageIndex 2 sets the
            // range to 200–299 and asks the server for 100 friends starting at offset 200, with
            // the search text and both checkbox flags.
            friendAdapter.rangeStart = pageIndex * 100;
            friendAdapter.rangeLength = 100;
            friendAdapter.notifyDataSetChanged();
            activity.networkClient.getFriends(pageIndex * 100, 100, searchName, activity.friendRequestsEnabled, activity.friendInvitesEnabled, new FriendsListCallback(this));
        } else if (menuMode == MENU_CLAN_INVITES) {
            invitesAdapter.clear();
            invitesAdapter.notifyDataSetChanged();
            // Invites and join requests are fetched whole, with no page offset. Both results go to
            // FriendsListCallback through a TaskDispatcher whose first argument differs (0 here, 5
            // below).
            activity.networkClient.callService("GetClanInvites", null, 1, new TaskDispatcher(0, new FriendsListCallback(this)));
        } else if (menuMode == MENU_CLAN_JOIN_REQUESTS) {
            joinRequestsAdapter.clear();
            joinRequestsAdapter.notifyDataSetChanged();
            activity.networkClient.callService("GetClanJoinRequests", null, 1, new TaskDispatcher(5, new FriendsListCallback(this)));
        } else if (menuMode == MENU_CLAN_MEMBERS) {
            clanMemberAdapter.clear();
            clanMemberAdapter.notifyDataSetChanged();
            // Clan members are paged by 100 like friends and filtered by searchName, using the
            // clan name held in gameState.
            activity.networkClient.getClanMembers(activity.gameState.clanName, pageIndex * 100, searchName, new FriendsListCallback(this));
        } else if (menuMode == MENU_ARENAS) {
            // Both arena adapters are cleared whatever the arena type, so switching between solo
            // and team never shows stale rows in the other adapter.
            arenaAdapter.clear();
            teamArenaAdapter.clear();
            arenaAdapter.notifyDataSetChanged();
            teamArenaAdapter.notifyDataSetChanged();
            if (arenaType == TYPE_SOLO)
                activity.game.requestArenaList(pageIndex * 10);
            else
                activity.game.requestTeamArenaList(pageIndex * 10);
        } else if (menuMode == MENU_CLAN_WARS) {
            clanWarAdapter.clear();
            clanWarAdapter.notifyDataSetChanged();
            // Clan wars use the same 10-per-page offset as arenas and pass the "show all"
            // preference bound to showAllCheck.
            activity.game.requestClanWarList(pageIndex * 10, activity.gameState.showAllClanWars);
        }

        // Only these two tabs refresh themselves every second; the others reload only on a user
        // action or a callback.
        if (menuMode == MENU_CLAN_WARS || menuMode == MENU_ARENAS)
            startPeriodicRefresh();
    }

    /**
     * Restarts the once-per-second PeriodicRefreshTask, first run after 1000 ms. The old timer is
     * cancelled under the same lock, so at most one periodic timer runs at a time.
     */
    public final void startPeriodicRefresh() {
        synchronized (refreshLock) {
            stopPeriodicRefresh();
            periodicTimer = new Timer();
            periodicTimer.scheduleAtFixedRate(new PeriodicRefreshTask(this), 1000, 1000);
        }
    }

    /**
     * Cancels and forgets the delayed task. Calling it when nothing is scheduled does nothing, so
     * it is safe to call repeatedly, as onPause and refreshPlayerList do.
     */
    public final void stopDelayTimer() {
        synchronized (timerLock) {
            if (delayTimer != null) {
                delayTimer.cancel();
                delayTimer = null;
            }
        }
    }

    /**
     * Same pattern as stopDelayTimer for the periodic timer. A Timer cannot be rescheduled once
     * cancelled, which is why startPeriodicRefresh always creates a new one.
     */
    public final void stopPeriodicRefresh() {
        synchronized (refreshLock) {
            if (periodicTimer != null) {
                periodicTimer.cancel();
                periodicTimer = null;
            }
        }
    }

    /**
     * Reverses every registration made in onResume and stops both timers, so no timer task or
     * listener callback reaches this fragment while it is paused. mCalled is set directly because
     * the superclass method is not called.
     */
    @Override
    public final void onPause() {
        mCalled = true;
        activity.game.bufferListeners.remove(this);
        activity.game.connectionListeners.remove(this);
        activity.observers.removeObserver(this);
        activity.chatListeners.remove(this);
        activity.game.stateListeners.remove(this);
        activity.game.settingsListeners.remove(this);
        stopDelayTimer();
        stopPeriodicRefresh();

        // createMode is tied to the clan wars tab being visible, so it is dropped when the screen
        // leaves.
        createMode = false;
    }

    /**
     * Reconnects if needed, reapplies the stored tab, and only then re-enables the buttons and
     * re-registers the listeners. updateButtonStates must run after selectMenu, because
     * selectMenu's refresh disables the tab buttons.
     */
    @Override
    public final void onResume() {
        mCalled = true;
        if (!activity.connectionHelper.isConnected(activity))
            activity.connectionHelper.connect(activity);

        // Clan tabs go through selectClanMode, so the spinner position and current clan membership
        // choose the exact clan tab instead of the stale menuMode value.
        if (menuMode != MENU_CLAN_INVITES && menuMode != MENU_CLAN_MEMBERS && menuMode != MENU_CLAN_JOIN_REQUESTS)
            selectMenu(menuMode);
        else
            selectClanMode(clanModeSpinner.getSelectedItemPosition());

        updateButtonStates();
        activity.game.bufferListeners.add(this);
        activity.game.connectionListeners.add(this);
        activity.observers.addObserver(this);
        activity.chatListeners.add(this);
        activity.game.stateListeners.add(this);
        activity.game.settingsListeners.add(this);
    }

    /**
     * Inflates the layout and binds every view field. Wiring happens in onViewCreated, which reads
     * these fields, so this method must run first.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_list, container, false);
        playerList = view.findViewById(R.id.lvList);
        doneButton = view.findViewById(R.id.bDone);
        playersButton = view.findViewById(R.id.bPlayers);
        friendsButton = view.findViewById(R.id.bFriends);
        clanButton = view.findViewById(R.id.bClan);
        refreshButton = view.findViewById(R.id.bRefresh);
        loadingText = view.findViewById(R.id.tvLoading);
        pageCountText = view.findViewById(R.id.tvPageCount);
        friendCountText = view.findViewById(R.id.tvFriendCount);
        spectatorCountText = view.findViewById(R.id.tvSpectatorCount);
        statusGroup = view.findViewById(R.id.rgStatus);
        specialActionButton = view.findViewById(R.id.bSpecialAction);
        searchButton = view.findViewById(R.id.ibSearch);
        prevButton = view.findViewById(R.id.ibPrev);
        nextButton = view.findViewById(R.id.ibNext);
        clanWarButton = view.findViewById(R.id.bClanWar);
        arenaButton = view.findViewById(R.id.bArena);
        arenaSoloButton = view.findViewById(R.id.bArenaSolo);
        arenaTeamButton = view.findViewById(R.id.bArenaTeam);
        tourneyButton = view.findViewById(R.id.bTourney);
        battleRoyaleButton = view.findViewById(R.id.bBattleRoyale);
        clanHouseButton = view.findViewById(R.id.bClanHouse);
        arenaTypeLayout = view.findViewById(R.id.llButtonsArenaType);
        showAllCheck = view.findViewById(R.id.cbShowAll);
        friendRequestsCheck = view.findViewById(R.id.cbFriendRequests);
        friendInvitesCheck = view.findViewById(R.id.cbFriendInvites);
        clanModeSpinner = view.findViewById(R.id.sClanMode);
        mainLayout = view.findViewById(R.id.llMain);
        panel1View = view.findViewById(R.id.panel1);
        panel2View = view.findViewById(R.id.panel2);
        panel3View = view.findViewById(R.id.panel3);

        // Only the friends and clan members tabs keep their page across view recreation; every
        // other tab starts again at page 0.
        if (!(menuMode == MENU_FRIENDS || menuMode == MENU_CLAN_MEMBERS))
            pageIndex = 0;
        return view;
    }

    /**
     * Builds all adapters, restores the checked state of the controls from saved preferences, and
     * attaches the listeners. onResume's selectMenu then picks the adapter to show.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        doneButton.setOnClickListener(this);

        BattleEngine engine = activity.game.engine;

        // inLobby requires a login ticket and a joinable round. That means either roundState 1 in
        // any mode other than battle royale, or roundState 0 with more than one team or X9 mode,
        // and none of the inRound, finished, ready, locked, waiting or closed flags set. It is
        // fixed when the adapter is created and is not recomputed later.
        boolean inLobby = activity.gameState.loginTicket != null
                && ((engine.roundState == 1 && engine.gameMode != GameMode.BATTLE_ROYALE)
                || (engine.roundState == 0 && (engine.teamCount > 1 || engine.gameMode == GameMode.X9)))
                && !engine.inRound && !engine.finished && !engine.ready && !engine.locked && !engine.waiting && !engine.closed;

        playerAdapter = new PlayerAdapter(activity, inLobby, true);
        friendAdapter = new FriendListAdapter(activity, 1);
        clanMemberAdapter = new ClanMemberAdapter(activity, (byte) 0);
        invitesAdapter = new ItemAdapter(6, activity);
        joinRequestsAdapter = new ItemAdapter(7, activity);
        clanWarAdapter = new ClanWarAdapter(activity);
        arenaAdapter = new ArenaAdapter(activity);
        teamArenaAdapter = new TeamArenaAdapter(activity);

        // A first visit falls back to the players tab.
        if (menuMode == 0)
            menuMode = MENU_PLAYERS;

        // Status codes 0, 1 and 2 select online, offline and hidden; any other code leaves no
        // radio button checked. The listener is attached only afterwards, so restoring the check
        // does not call onCheckedChanged and resend the status.
        switch (activity.gameState.desiredStatus.code) {
            case 0:
                statusGroup.check(R.id.rbOnline);
                break;
            case 1:
                statusGroup.check(R.id.rbOffline);
                break;
            case 2:
                statusGroup.check(R.id.rbHidden);
                break;
        }

        statusGroup.setOnCheckedChangeListener(this);
        playersButton.setOnClickListener(this);
        friendsButton.setOnClickListener(this);
        clanButton.setOnClickListener(this);
        clanWarButton.setOnClickListener(this);
        arenaButton.setOnClickListener(this);
        arenaSoloButton.setOnClickListener(this);
        arenaTeamButton.setOnClickListener(this);
        tourneyButton.setOnClickListener(this);
        battleRoyaleButton.setOnClickListener(this);
        clanHouseButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        specialActionButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnLongClickListener(this);
        nextButton.setOnLongClickListener(this);
        searchButton.setOnClickListener(this);

        // Each checkbox gets its saved state before its listener is attached, for the same reason
        // as the status group. Each listener is given its own index: 0, 1 and 2.
        showAllCheck.setChecked(activity.gameState.showAllClanWars);
        showAllCheck.setOnCheckedChangeListener(new OptionCheckListener(this, 0));

        friendRequestsCheck.setChecked(activity.friendRequestsEnabled);
        friendRequestsCheck.setOnCheckedChangeListener(new OptionCheckListener(this, 1));

        friendInvitesCheck.setChecked(activity.friendInvitesEnabled);
        friendInvitesCheck.setOnCheckedChangeListener(new OptionCheckListener(this, 2));

        // Copies the spinner's existing entries into a new adapter that uses the spinner_item
        // layout; only the row layout changes.
        ArrayList<CharSequence> adapter = new ArrayList<>();
        for (int i = 0; i < clanModeSpinner.getAdapter().getCount(); ++i)
            adapter.add((CharSequence) clanModeSpinner.getAdapter().getItem(i));
        clanModeSpinner.setAdapter(new ArrayAdapter<CharSequence>(activity, R.layout.spinner_item, adapter));

        // Starts on position 1 when the player has no clan and on position 0 when they have one.
        clanModeSpinner.setSelection(activity.gameState.clanName == null ? 1 : 0);
        clanModeSpinner.setOnItemSelectedListener(new ClanModeSelectListener(6, this));

        updateButtonStates();
        playerList.setOnItemClickListener(this);
        // Applies the panel arrangement for the current orientation; onConfigurationChanged
        // repeats this when the orientation changes.
        layoutForOrientation(getResources().getConfiguration());
    }

    /**
     * Hands the arrays to a ViewUpdater that runs on the UI thread, since views must not be
     * touched from the caller's thread.
     */
    @Override
    public final void fillArrays(final int[] skinTimes, final byte[] skinFlags, final byte[] tintIndices,
                           final boolean[] decorFlags, final Region[] regions, final Temperament[] layers,
                           final short[] zLayers) {
        if (activity == null)
            return;

        activity.runOnUiThread(new ViewUpdater(PlayerListFragment.this, skinTimes, skinFlags, tintIndices, decorFlags, regions, layers, zLayers, 2));
    }

    /**
     * Maps the checked radio button to a PresenceStatus and sends it to the game only when it
     * differs from the previous value. An unknown id leaves the status unchanged, so nothing is
     * sent in that case.
     */
    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == statusGroup) {
            final PresenceStatus oldStatus = activity.gameState.desiredStatus;
            if (checkedId == R.id.rbOnline)
                activity.gameState.desiredStatus = PresenceStatus.ONLINE;
            else if (checkedId == R.id.rbHidden)
                activity.gameState.desiredStatus = PresenceStatus.HIDDEN;
            else if (checkedId == R.id.rbOffline)
                activity.gameState.desiredStatus = PresenceStatus.APPEAR_OFFLINE;

            final PresenceStatus newStatus = activity.gameState.desiredStatus;
            if (oldStatus != newStatus)
                activity.game.setPresenceStatus(newStatus);

            // Preferences are saved even when nothing changed.
            activity.gameState.savePreferences(activity.getPreferences(Context.MODE_PRIVATE).edit());
        }
    }

    @Override
    public final void onClick(View v) {
        if (v == doneButton) {
            activity.onBackPressed();
        } else if (v == searchButton) {
            // Search dialog: input is capped at 16 characters and prefilled with the current
            // searchName, fully selected so typing replaces it. ClanIdDialogListener in mode 0
            // handles OK.
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(getString(R.string.Player_Name) + " / " + getString(R.string.Account_ID));

            final EditText editText = new EditText(activity);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            editText.setText(searchName);
            editText.setSelection(0, editText.getText().toString().length());
            alert.setView(editText);

            alert.setPositiveButton(getString(R.string.OK), new ClanIdDialogListener(PlayerListFragment.this, editText, 0));

            alert.setNegativeButton(getString(R.string.CANCEL), null);
            StatsHelper.showDialogWithInput(alert, editText);
        } else if (v == playersButton)
            selectMenu(MENU_PLAYERS);
        else if (v == friendsButton) {
            // Friends and clan tabs need a login ticket; without one, only the sign-in info is
            // shown and the tab stays unchanged.
            if (activity.gameState.loginTicket == null)
                activity.showSignedInInfo();
            else
                selectMenu(MENU_FRIENDS);
        } else if (v == clanButton) {
            if (activity.gameState.loginTicket == null)
                activity.showSignedInInfo();
            else {
                // The clan button does not choose a clan tab itself; the spinner's current
                // position decides, through selectClanMode.
                int selectedClanMode = clanModeSpinner.getSelectedItemPosition();
                selectClanMode(selectedClanMode);
            }
        } else if (v == clanWarButton)
            selectMenu(MENU_CLAN_WARS);
        else if (v == arenaButton) {
            selectMenu(MENU_ARENAS);
        } else if (v == arenaSoloButton) {
            // arenaType is set before selectMenu, because the arena branch of selectMenu reads it
            // to choose the adapter and buttons.
            arenaType = TYPE_SOLO;
            selectMenu(MENU_ARENAS);
        } else if (v == arenaTeamButton) {
            arenaType = TYPE_TEAM;
            selectMenu(MENU_ARENAS);
        } else if (v == tourneyButton) {
            // These three buttons only send fixed request codes through the activity; they do not
            // change the tab or the list.
            activity.sendRequest((byte) 55, (byte) 0);
        } else if (v == battleRoyaleButton) {
            activity.sendRequest((byte) 77, (byte) 0);
        } else if (v == clanHouseButton) {
            activity.sendRequest((byte) 61, (byte) 0);
        } else if (v == refreshButton) {
            // On the team arena tab selectMenu relabels this button MANAGE_TEAMS, so it sends a
            // request instead of reloading the list.
            if (menuMode == MENU_ARENAS && arenaType == TYPE_TEAM)
                activity.sendRequest((byte) 34, (byte) 0);
            else
                refreshPlayerList();
        } else if (v == specialActionButton) {
            // What the special action button does depends on the tab, matching the label
            // selectMenu gave it. Clan members and friends both ask for a numeric account id,
            // handled by ClanIdDialogListener in modes 1 and 2.
            if (menuMode == MENU_CLAN_MEMBERS) {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle(getString(R.string.Specify_Account_ID));
                final EditText editText = new EditText(activity);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                alert.setView(editText);

                alert.setPositiveButton(getString(R.string.OK), new ClanIdDialogListener(PlayerListFragment.this, editText, 1));

                alert.setNegativeButton(getString(R.string.CANCEL), null);
                StatsHelper.showDialogWithInput(alert, editText);
            } else if (menuMode == MENU_FRIENDS) {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle(getString(R.string.Specify_Account_ID));
                final EditText editText = new EditText(activity);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                alert.setView(editText);

                alert.setPositiveButton(getString(R.string.OK), new ClanIdDialogListener(PlayerListFragment.this, editText, 2));

                alert.setNegativeButton(getString(R.string.CANCEL), null);
                StatsHelper.showDialogWithInput(alert, editText);
            } else if (menuMode == MENU_CLAN_INVITES)
                activity.showClanIdDialog();
            else if (menuMode == MENU_CLAN_WARS)
                activity.sendRequest((byte) 25, (byte) 0);
            else if (menuMode == MENU_ARENAS) {
                // Entering an arena requires being signed in. A team arena also sets
                // SelectTeamFragment.mode to 1 before sending its request.
                if (activity.gameState.loginTicket != null) {
                    if (arenaType == TYPE_SOLO)
                        activity.sendRequest((byte) 31, (byte) 0);
                    else {
                        SelectTeamFragment.mode = 1;
                        activity.sendRequest((byte) 33, (byte) 0);
                    }
                } else
                    activity.showSignedInInfo();
            }
        } else if (v == prevButton) {
            --pageIndex;
            if (pageIndex > maxPage)
                pageIndex = maxPage;
            if (pageIndex < 0)
                pageIndex = 0;

            nextButton.setEnabled(pageIndex < maxPage);
            prevButton.setEnabled(pageIndex > 0);

            refreshPlayerList();
        } else if (v == nextButton) {
            ++pageIndex;
            if (pageIndex > maxPage)
                pageIndex = maxPage;
            if (pageIndex < 0)
                pageIndex = 0;

            nextButton.setEnabled(pageIndex < maxPage);
            prevButton.setEnabled(pageIndex > 0);

            refreshPlayerList();
        }
    }

    /**
     * Rearranges the panels when the orientation changes. mCalled is set directly as in the other
     * lifecycle overrides.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        mCalled = true;
        layoutForOrientation(newConfig);
    }

    /**
     * Rows are either Records, from the players tab, or BinaryPayloads. Any other row type is
     * ignored.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object clickedItem = currentAdapter.getItem(position);
        if (clickedItem instanceof Record) {
            Record record = (Record) clickedItem;

            // -2 must be tested before the general negative check, because it also satisfies count
            // <= -1 and would otherwise show the wrong message.
            if (record.count == -2) {
                // No toast is shown while the activity is finishing or destroyed.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (toast != null)
                        toast.cancel();
                    toast = Toast.makeText(activity, getString(R.string.This_player_is_a_bot), Toast.LENGTH_SHORT);
                    toast.show();
                }
                return;
            }

            if (record.count <= -1) {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (toast != null)
                        toast.cancel();
                    toast = Toast.makeText(activity, getString(R.string.This_player_is_not_signed_in), Toast.LENGTH_SHORT);
                    toast.show();
                }
                return;
            }

            // The selected id, coloured name and record text are stored on the activity first, and
            // then request 20 is sent.
            activity.selectedPlayerId = record.count;
            activity.selectedPlayerName = GameUtils.createColoredName(record.title, record.colorCodes,
                    activity.friendNames.contains(record.title), activity.ignoredNames.contains(record.title));
            activity.selectedPlayerRecord = record.lookupText(null);

            activity.sendRequest((byte) 20, (byte) 0);
        } else if (clickedItem instanceof BinaryPayload) {
            // Payload rows only set the selected name; selectedPlayerId keeps whatever value it
            // had before.
            BinaryPayload payload = (BinaryPayload) clickedItem;

            activity.selectedPlayerName = GameUtils.createColoredName(payload.text, payload.data,
                    activity.friendNames.contains(payload.text), activity.ignoredNames.contains(payload.text));

            activity.sendRequest((byte) 23, (byte) 0);
        }
    }

    /**
     * A long press on next jumps to count / 100, using friendCount on the friends tab and
     * playerCount elsewhere. For example, 250 gives page 2. A long press on prev jumps to page 0.
     * Returning true consumes the press, so the normal click does not also fire.
     */
    @Override
    public final boolean onLongClick(View v) {
        if (v == nextButton) {
            pageIndex = ((menuMode == MENU_FRIENDS) ? friendCount : playerCount) / 100;
            refreshPlayerList();
            nextButton.setEnabled(pageIndex < maxPage);
            prevButton.setEnabled(pageIndex > 0);
            return true;
        }

        if (v == prevButton) {
            pageIndex = 0;
            refreshPlayerList();
            nextButton.setEnabled(pageIndex < maxPage);
            prevButton.setEnabled(pageIndex > 0);
            return true;
        }

        return false;
    }

    /**
     * Bundles all the arguments into a ListRefreshTask and runs it on the UI thread.
     */
    @Override
    public final void onPlayersUpdated(int i, int total, int i3, String name, ArrayList aliases, ArrayList ids, ArrayList values, ArrayList flags, ArrayList paintJobIds, Effect bestClanId, boolean finished) {
        if (activity == null)
            return;

        activity.runOnUiThread(new ListRefreshTask(this, bestClanId, i, name, total, finished,
                values, aliases, ids, flags, paintJobIds, i3, 1));
    }

    /**
     * Posts the friend list update to the UI thread as an AdapterUpdater.
     */
    @Override
    public final void onFriendsUpdated(int i, ArrayList friendList, Effect type, boolean table) {
        if (activity == null)
            return;

        activity.runOnUiThread(new AdapterUpdater(PlayerListFragment.this, type, i, table, friendList, 1));
    }

    /**
     * Switches to a tab: it resets the page on a real change, applies the no-clan redirect, hides
     * every optional control, then shows and configures the ones for the chosen tab. Finally it
     * clamps the page, reloads and attaches the adapter.
     */
    public final void selectMenu(int mode) {
        if (menuMode != mode)
            pageIndex = 0;

        // Without a clan, the members and join-requests tabs fall back to invites. For example,
        // selectClanMode calls selectMenu(MENU_CLAN_MEMBERS) when clanName is null and ends up
        // here on MENU_CLAN_INVITES.
        if (activity.gameState.clanName == null && (mode == MENU_CLAN_MEMBERS || mode == MENU_CLAN_JOIN_REQUESTS))
            mode = MENU_CLAN_INVITES;

        menuMode = mode;

        // Every tab button goes back to the unselected background; the chosen branch below marks
        // exactly one again.
        playersButton.setBackgroundResource(R.drawable.menu_background_unselected);
        friendsButton.setBackgroundResource(R.drawable.menu_background_unselected);
        clanButton.setBackgroundResource(R.drawable.menu_background_unselected);
        clanWarButton.setBackgroundResource(R.drawable.menu_background_unselected);
        arenaButton.setBackgroundResource(R.drawable.menu_background_unselected);
        arenaSoloButton.setBackgroundResource(R.drawable.menu_background_unselected);
        arenaTeamButton.setBackgroundResource(R.drawable.menu_background_unselected);
        tourneyButton.setBackgroundResource(R.drawable.menu_background_unselected);
        battleRoyaleButton.setBackgroundResource(R.drawable.menu_background_unselected);

        // Every optional control is hidden and disabled first, so each branch below only lists
        // what its tab shows.
        arenaTypeLayout.setVisibility(View.GONE);
        pageCountText.setVisibility(View.GONE);
        friendCountText.setVisibility(View.GONE);
        spectatorCountText.setVisibility(View.GONE);
        statusGroup.setVisibility(View.GONE);
        clanHouseButton.setVisibility(View.GONE);
        specialActionButton.setVisibility(View.GONE);
        specialActionButton.setEnabled(false);
        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        showAllCheck.setVisibility(View.GONE);
        friendRequestsCheck.setVisibility(View.GONE);
        friendInvitesCheck.setVisibility(View.GONE);
        clanModeSpinner.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        refreshButton.setEnabled(false);

        PlayerListFragment.createMode = false;

        switch (androidx.fragment.app.j1_2.f(mode)) {
            // Branch that attaches playerAdapter: a refresh button and spectator count only, with
            // maxPage 0, so there is no paging.
            case 0:
                currentAdapter = playerAdapter;
                playersButton.setBackgroundResource(R.drawable.menu_background_selected);
                refreshButton.setVisibility(View.VISIBLE);
                refreshButton.setText(R.string.REFRESH);
                refreshButton.setEnabled(true);
                spectatorCountText.setVisibility(View.VISIBLE);
                spectatorCountText.setText(getString(R.string.Spectators_));
                maxPage = 0;
                break;
            case 1:
                currentAdapter = friendAdapter;
                friendsButton.setBackgroundResource(R.drawable.menu_background_selected);
                pageCountText.setVisibility(View.VISIBLE);
                pageCountText.setText("1/10");
                friendCountText.setVisibility(View.VISIBLE);
                friendCountText.setText(getString(R.string.Friends) + "\n" + friendCount + "/2000");
                searchButton.setVisibility(View.VISIBLE);
                searchButton.setBackgroundResource((searchName.length() == 0) ? R.drawable.button_menu : R.drawable.button_menu_green);
                spectatorCountText.setVisibility(View.GONE);
                friendRequestsCheck.setVisibility(View.VISIBLE);
                friendInvitesCheck.setVisibility(View.VISIBLE);
                statusGroup.setVisibility(View.VISIBLE);
                specialActionButton.setVisibility(View.VISIBLE);
                specialActionButton.setText(R.string.REQUEST_FRIEND);
                specialActionButton.setEnabled(true);
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.VISIBLE);
                refreshButton.setText(R.string.REFRESH);
                refreshButton.setEnabled(true);
                // 19 allows pages 0 to 19, which is 20 pages of 100, or up to 2000 friends,
                // matching the "/2000" in the count label.
                maxPage = 19;
                break;
            case 2:
                currentAdapter = invitesAdapter;
                clanButton.setBackgroundResource(R.drawable.menu_background_selected);
                spectatorCountText.setVisibility(View.GONE);
                statusGroup.setVisibility(View.VISIBLE);
                specialActionButton.setVisibility(View.VISIBLE);
                specialActionButton.setText(R.string.JOIN_CLAN);
                specialActionButton.setEnabled(true);
                refreshButton.setVisibility(View.VISIBLE);
                refreshButton.setText(R.string.REFRESH);
                refreshButton.setEnabled(true);
                clanModeSpinner.setVisibility(View.VISIBLE);
                // In the invites view the spinner can only be used when the player is in a clan.
                clanModeSpinner.setEnabled(activity.gameState.clanName != null);
                maxPage = 9;
                break;
            case 3:
                currentAdapter = clanMemberAdapter;
                clanButton.setBackgroundResource(R.drawable.menu_background_selected);
                spectatorCountText.setVisibility(View.GONE);
                pageCountText.setVisibility(View.VISIBLE);
                pageCountText.setText("1/10");
                searchButton.setVisibility(View.VISIBLE);
                searchButton.setBackgroundResource((searchName.length() == 0) ? R.drawable.button_menu : R.drawable.button_menu_green);
                specialActionButton.setVisibility(View.VISIBLE);
                specialActionButton.setText(R.string.INVITE_MEMBER);
                specialActionButton.setEnabled(true);
                statusGroup.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.VISIBLE);
                refreshButton.setText(R.string.REFRESH);
                refreshButton.setEnabled(true);
                clanHouseButton.setVisibility(View.VISIBLE);
                clanModeSpinner.setVisibility(View.VISIBLE);
                clanModeSpinner.setEnabled(true);
                // 9 allows 10 pages of 100 members. The clan house button is shown only in this
                // view.
                maxPage = 9;
                break;
            case 4:
                currentAdapter = joinRequestsAdapter;
                clanButton.setBackgroundResource(R.drawable.menu_background_selected);
                spectatorCountText.setVisibility(View.GONE);
                statusGroup.setVisibility(View.VISIBLE);
                specialActionButton.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
                refreshButton.setText(R.string.REFRESH);
                refreshButton.setEnabled(true);
                clanModeSpinner.setVisibility(View.VISIBLE);
                clanModeSpinner.setEnabled(activity.gameState.clanName != null);
                // Join requests are fetched whole and no arrows are shown here, so this maxPage
                // only affects the arrows' enabled state.
                maxPage = 19;
                break;
            case 5:
                currentAdapter = clanWarAdapter;
                clanWarButton.setBackgroundResource(R.drawable.menu_background_selected);
                spectatorCountText.setVisibility(View.GONE);
                pageCountText.setVisibility(View.VISIBLE);
                pageCountText.setText("1");
                specialActionButton.setVisibility(View.VISIBLE);
                specialActionButton.setText(R.string.CREATE);
                // The create button starts disabled; updateSpectatorSlot enables it later from
                // match state.
                specialActionButton.setEnabled(false);
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                showAllCheck.setVisibility(View.VISIBLE);
                PlayerListFragment.createMode = true;
                maxPage = Integer.MAX_VALUE;
                break;
            case 6:
                arenaButton.setBackgroundResource(R.drawable.menu_background_selected);
                spectatorCountText.setVisibility(View.GONE);
                pageCountText.setVisibility(View.VISIBLE);
                pageCountText.setText("1");
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                // Arena lists are paged without an upper limit, so only prev is ever disabled by
                // the page rules.
                maxPage = Integer.MAX_VALUE;
                arenaTypeLayout.setVisibility(View.VISIBLE);
                // The arena type decides the adapter. Both types start with ENTER disabled until
                // updateTeamSelection or updateClanSlot enables it.
                switch (androidx.fragment.app.j1_2.f(arenaType)) {
                    case 0:
                        arenaSoloButton.setBackgroundResource(R.drawable.menu_background_selected);
                        currentAdapter = arenaAdapter;
                        specialActionButton.setVisibility(View.VISIBLE);
                        specialActionButton.setText(R.string.ENTER);
                        specialActionButton.setEnabled(false);
                        break;
                    case 1:
                        arenaTeamButton.setBackgroundResource(R.drawable.menu_background_selected);
                        currentAdapter = teamArenaAdapter;
                        specialActionButton.setVisibility(View.VISIBLE);
                        specialActionButton.setText(R.string.ENTER);
                        specialActionButton.setEnabled(false);
                        refreshButton.setVisibility(View.VISIBLE);
                        // On team arenas the refresh button is relabelled MANAGE_TEAMS and
                        // disabled until updateClanSlot sees a state that allows it.
                        refreshButton.setText(R.string.MANAGE_TEAMS);
                        refreshButton.setEnabled(false);
                        break;
                }
                break;
        }

        // The arrow states come from the page before clamping, but for any out-of-range page they
        // match the clamped result. For example, page 15 with maxPage 9 leaves next disabled and
        // prev enabled.
        nextButton.setEnabled(pageIndex < maxPage);
        prevButton.setEnabled(pageIndex > 0);

        if (pageIndex > maxPage)
            pageIndex = maxPage;
        if (pageIndex < 0)
            pageIndex = 0;

        // The reload clears the new adapter before it is attached, so the list never briefly shows
        // the previous contents of this tab.
        refreshPlayerList();
        playerList.setAdapter(currentAdapter);
    }

    /**
     * Re-runs selectClanMode while a clan tab is shown, so the visible clan tab matches
     * gameState.clanName. Other tabs ignore this callback.
     */
    @Override
    public final void onAccountDetails(int level, int coins, int gold, int xp, int ascensionNumber, int fame,
                                 int gamesPlayed, long timeCreated, long lastLogin, String displayName,
                                 String clanName, String playerPrefixName, String bio,
                                 Date birthDate, GuildRank guildRank, GuildRank guildRank2, GuildRank guildRank3,
                                 boolean isEmailVerified, boolean loadProfile,
                                 byte[] equippedAbilitySlots, byte[] hatSlots,
                                 byte[] maskSlots, ElementType[] elementTypes) {
        if (activity == null)
            return;

        if (menuMode == MENU_CLAN_MEMBERS || menuMode == MENU_CLAN_INVITES || menuMode == MENU_CLAN_JOIN_REQUESTS)
            selectClanMode(clanModeSpinner.getSelectedItemPosition());
    }

    /**
     * Without a clan this always ends on invites, through selectMenu's redirect. With a clan,
     * position 1 means invites, 2 means join requests, and anything else, including 0 or -1 for no
     * selection, means members.
     */
    public final void selectClanMode(int clanModeId) {
        if (activity.gameState.clanName == null)
            selectMenu(MENU_CLAN_MEMBERS);
        else {
            switch (clanModeId) {
                case 1:
                    selectMenu(MENU_CLAN_INVITES);
                    break;
                case 2:
                    selectMenu(MENU_CLAN_JOIN_REQUESTS);
                    break;
                default:
                    selectMenu(MENU_CLAN_MEMBERS);
                    break;
            }
        }
    }

    /**
     * Moves the clan spinner back to position 0, which selectClanMode treats as the members view.
     */
    @Override
    public final void onCoinsChanged(int newValue) {
        if (activity == null)
            return;

        clanModeSpinner.setSelection(0);
    }

    /**
     * This screen takes no action on mode changes.
     */
    @Override
    public final void onModeChanged(int mode) {
    }

    @Override
    public final void onStatsLoaded(SessionStats stats, AccountSettings account, Set vipLevel, String friendLevel, String clanId, byte[] logo, boolean votes, Set rank, boolean isCurrentAccount, HashSet adLevel, HashMap conflictLevel, Set newFriends, Set hasName, Set allowedArenaMasks, HashSet edit, boolean ask, HashSet watch, boolean refresh) {
    }

    @Override
    public final void onAccountUpdated(BattleEngine engine) {

    }

    @Override
    public final void onNameChanged(String name) {
    }

    /**
     * Posts an ActionRunnable2 built with code 10. onRankingsUpdated uses the same runnable class
     * with code 9.
     */
    @Override
    public final void onClanInfoUpdated(int i, Effect type, Effect type2) {
        if (activity == null)
            return;

        activity.runOnUiThread(new ActionRunnable2(PlayerListFragment.this, i, type, 10));
    }

    /**
     * Reacts only when the old state was PLAYING and posts a runnable to the UI thread; every
     * other transition is ignored.
     */
    @Override
    public final void onSwap(final Effect oldType, final Effect newType) {
        if (oldType == Effect.PLAYING) {
            if (activity == null)
                return;

            activity.runOnUiThread(new androidx.activity.b_2(26, this));
        }
    }

    /**
     * A change in connection re-enables the tab buttons and recomputes the arrow states.
     */
    @Override
    public final void onConnectionChanged(boolean isConnected) {
        if (activity == null)
            return;

        updateButtonStates();
    }

    @Override
    public final void onDisconnected() {
        if (activity == null)
            return;

        updateButtonStates();
    }

    /**
     * Posts the match values to the UI thread unchanged, as an AdapterUpdateRunnable.
     */
    @Override
    public final void onMatchUpdated(int i, int i2, int i3, int i4, final Effect type) {
        if (activity == null)
            return;

        activity.runOnUiThread(new AdapterUpdateRunnable(PlayerListFragment.this, i4, type, i3, i, i2, 1));
    }

    /**
     * Posts a RefreshTask with the third argument and code 0, and returns false in every case.
     */
    @Override
    public final boolean onMessage(String name, int aliases, final int i2) {
        if (activity == null)
            return false;

        activity.runOnUiThread(new RefreshTask(PlayerListFragment.this, i2, 0));
        return false;
    }

    /**
     * Uses the same RefreshTask class as onMessage, with code 1, to carry the count.
     */
    @Override
    public final void onCountReceived(int count) {
        if (activity == null)
            return;

        activity.runOnUiThread(new RefreshTask(PlayerListFragment.this, count, 1));
    }

    @Override
    public final void onTick(int tick) {
    }

    /**
     * Moves the clan spinner to position 1, the invites entry in selectClanMode.
     */
    @Override
    public final void onReset() {
        if (activity == null)
            return;

        clanModeSpinner.setSelection(1);
    }

    @Override
    public final void onPurchasesChanged(ArrayList purchases, boolean complete) {
    }

    @Override
    public final void onSessionEvent(int msg, String text) {
    }

    @Override
    public final void onClose() {
    }

    /**
     * Posts the clan member fields to the UI thread as a HistoryLoadTask.
     */
    @Override
    public final void onClanMemberUpdated(int index, String name, Effect type, int i3, int i4) {
        if (activity == null)
            return;

        activity.runOnUiThread(new HistoryLoadTask(PlayerListFragment.this, index, name, type, i3, i4, 1));
    }

    /**
     * Counterpart of the disabling at the start of refreshPlayerList. The arrows are recomputed
     * from pageIndex and maxPage instead of being enabled blindly.
     */
    public final void updateButtonStates() {
        playersButton.setEnabled(true);
        friendsButton.setEnabled(true);
        clanButton.setEnabled(true);
        clanWarButton.setEnabled(true);
        arenaButton.setEnabled(true);
        arenaSoloButton.setEnabled(true);
        arenaTeamButton.setEnabled(true);
        tourneyButton.setEnabled(true);
        battleRoyaleButton.setEnabled(true);

        nextButton.setEnabled(pageIndex < maxPage);
        prevButton.setEnabled(pageIndex > 0);
    }

    @Override
    public final void onRankingsUpdated(int generation, ArrayList records) {
        if (activity == null)
            return;

        // Hands the ranking records to an ActionRunnable2 built with code 9 on the UI thread.
        activity.runOnUiThread(new ActionRunnable2(PlayerListFragment.this, records, generation, 9));
    }

    @Override
    public final void onChatReceived(String name, String message, boolean isPrivate) {
    }

    /**
     * The ENTER button is only updated for solo arenas while it is visible, and is enabled when
     * the status is READY or WAITING. The arena adapter is updated in every case.
     */
    public final void updateTeamSelection(int selectedTeamId, Effect currentUserStatus) {
        if (arenaType == 1 && specialActionButton.getVisibility() == View.VISIBLE)
            specialActionButton.setEnabled(currentUserStatus == Effect.READY || currentUserStatus == Effect.WAITING);

        arenaAdapter.currentId = selectedTeamId;
        arenaAdapter.statusFilter = currentUserStatus;
        arenaAdapter.notifyDataSetChanged();
    }

    /**
     * The create button, when visible, is enabled only if the player is in a clan and either no
     * spectator slot is selected (-1) or the game is IDLE. The clan war adapter always receives
     * the id.
     */
    public final void updateSpectatorSlot(final int selectedSpectatorId) {
        if (specialActionButton.getVisibility() == View.VISIBLE)
            specialActionButton.setEnabled((selectedSpectatorId == -1 || activity.game.state == Effect.IDLE) && activity.gameState.clanName != null);

        clanWarAdapter.currentUserId = selectedSpectatorId;
        clanWarAdapter.notifyDataSetChanged();
    }

    /**
     * On team arenas, both ENTER and MANAGE_TEAMS are enabled only for the STARTING and LOCKED
     * states. The team arena adapter always receives the new status and player counts.
     */
    public final void updateClanSlot(int clanIndex, String clanName, Effect connectionState, int currentPlayers, int maxPlayers) {
        if (arenaType == TYPE_TEAM) {
            if (specialActionButton.getVisibility() == View.VISIBLE)
                specialActionButton.setEnabled(connectionState == Effect.STARTING || connectionState == Effect.LOCKED);

            if (refreshButton.getVisibility() == View.VISIBLE)
                refreshButton.setEnabled(connectionState == Effect.STARTING || connectionState == Effect.LOCKED);
        }

        teamArenaAdapter.status = connectionState;
        teamArenaAdapter.currentPlayers = currentPlayers;
        teamArenaAdapter.maxPlayers = maxPlayers;
        teamArenaAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the panel layout from scratch. Landscape stacks panels 1 and 3 in a new left column
     * next to panel 2, with equal weights. Portrait stacks panels 1, 2 and 3, with panel 2 taking
     * the remaining height.
     */
    public final void layoutForOrientation(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Both containers are emptied first because addView throws if a panel still has a
            // parent from the previous arrangement.
            if (portraitColumn != null)
                portraitColumn.removeAllViews();
            mainLayout.removeAllViews();
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);
            portraitColumn = new LinearLayout(activity);
            portraitColumn.setOrientation(LinearLayout.VERTICAL);
            portraitColumn.addView(panel1View, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            portraitColumn.addView(panel3View, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mainLayout.addView(portraitColumn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            mainLayout.addView(panel2View, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        } else {
            if (portraitColumn != null)
                portraitColumn.removeAllViews();
            mainLayout.removeAllViews();
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.addView(panel1View, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mainLayout.addView(panel2View, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
            mainLayout.addView(panel3View, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Packets carry nothing this screen uses.
     */
    @Override
    public final void onPacket(Effect data) {
    }

    /**
     * Friend changes are picked up through the friend list callbacks instead; this hook does
     * nothing.
     */
    @Override
    public final void onFriendChange() {

    }
}
