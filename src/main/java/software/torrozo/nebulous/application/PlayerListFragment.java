/*
 * Shows a tabbed list screen over the current game: players in the current game, friends, clan
 * members, invites and join requests, clan wars, and solo or team arenas. selectTab binds the
 * adapter for a tab to the ListView, shows that tab's controls and calls refreshList. refreshList
 * fills the players tab at once from the current GameWorld; every other tab sends a request, and
 * its reply comes back through a method reference or one of the listener callbacks this class
 * implements. Those replies are dropped or ignored for display when the user has since moved to
 * another tab. The static currentTab, page, arenaMode and clanWarActive outlive each fragment
 * instance. onResume registers this object with the activity's and game client's listener
 * collections and onPause removes it; the clan war and arena tabs also poll once a second while
 * they are shown.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import software.torrozo.nebulous.R;

import app.model.GameListener;
import app.model.GameScreen;
import app.model.ImageData;
import app.model.PurchaseRecord;
import app.util.DisplayUtils;
import logging.Logger;

import arena.Match;
import arena.JoinResult;
import arena.MatchListener;
import arena.PlayerInfo;
import arena.PlayerState;

import software.torrozo.nebuluous_engine.clanwars.ClanWarStatus;
import software.torrozo.nebuluous_engine.clanwars.ClanWarControlEvent;
import clan.ClanMember;
import clanwar.ClanWarListener;
import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import software.torrozo.nebuluous_engine.clanwars.ClanWarSize;

import software.torrozo.nebuluous_engine.team_arenas.TeamArenaSize;
import software.torrozo.nebuluous_engine.team_arenas.ArenaTeam;
import teamarena.PlayerEntry;
import teamarena.TeamArenaListener;
import teamarena.TeamEntry;

import app.game.Avatar;
import app.game.EjectType;
import app.game.Flavor;
import app.game.GameClient;
import app.game.GameCallbacks;
import app.game.GameLoop;
import app.game.GameMode;
import app.game.GameWorld;
import app.game.Halo;
import app.game.Hat;
import app.game.Matcher;
import app.game.MatchStats;
import app.game.ParticleType;
import app.game.Pet;
import app.game.PlayerRecord;
import game.Player;
import app.game.PresenceStatus;
import app.game.Rank;
import app.game.Region;
import app.game.ServerListing;
import app.game.SnapshotListener;
import app.game.Theme;
import app.game.Visibility;
import app.game.XpCurve;

import ui.adapter.ArenaAdapter;
import ui.adapter.ClanInvitationAdapter2;
import ui.adapter.ClanMemberAdapter;
import ui.adapter.ClanRequestAdapter;
import ui.adapter.ClanWarAdapter;
import ui.adapter.FriendListAdapter;
import ui.adapter.PlayerListAdapter;
import ui.adapter.TeamArenaAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

/**
 * One instance serves as the listener for many event sources, so onResume can add this same object
 * to every collection. Callbacks that change views or adapters are reposted through
 * activity.runOnUiThread, and each checks activity for null before doing so.
 */
public class PlayerListFragment extends BaseGameFragment implements View.OnClickListener, SnapshotListener, AdapterView.OnItemClickListener, GameListener, Matcher, RadioGroup.OnCheckedChangeListener, ClanWarListener, GameCallbacks, MatchListener, TeamArenaListener, View.OnLongClickListener {


    /**
     * The three CLAN_* values share the single clan button; the clan mode spinner picks among them
     * through selectClanTab.
     */
    public enum PlayerListTab {PLAYERS, FRIENDS, CLAN_INVITES, CLAN_MEMBERS, CLAN_REQUESTS, CLAN_WAR, ARENA}

    /**
     * Decides which adapter the ARENA tab binds and whether it asks for the solo or the team arena
     * list.
     */
    public enum ArenaMode {SOLO, TEAM}

    /**
     * Static, so the last tab survives when the view is rebuilt. It is null on first use, and
     * onViewCreated sets it to PLAYERS.
     */
    public static PlayerListTab currentTab;
    public static final String TAG = PlayerListFragment.class.getName();
    ListView list;
    Button doneButton;
    Button playersButton;
    Button friendsButton;
    Button clanButton;
    Button specialActionButton;
    Button refreshButton;
    Button clanWarButton;
    Button arenaButton;

    Button arenaSoloButton;
    Button arenaTeamButton;
    Button tourneyButton;
    Button battleRoyaleButton;
    ImageButton searchButton;
    LinearLayout arenaTypeLayout;
    TextView loadingText;
    TextView friendCountText;
    TextView pageCountText;
    TextView spectatorCountText;
    RadioGroup statusGroup;
    CheckBox showAllCheck;
    CheckBox friendRequestsCheck;
    CheckBox friendInvitesCheck;
    Spinner clanModeSpinner;
    Button clanHouseButton;
    ImageButton prevButton, nextButton;
    /**
     * Set true only by the CLAN_WAR case of selectTab. Every selectTab call clears it before the
     * switch, and onPause clears it as well.
     */
    public static boolean clanWarActive = false;
    /**
     * Static like currentTab, so a return to the ARENA tab reopens the same mode. Only the solo
     * and team buttons change it.
     */
    public static ArenaMode arenaMode = ArenaMode.SOLO;

    /**
     * Held while refreshTimer is created or cancelled through startRefreshTimer and
     * cancelRefreshTimer.
     */
    private final Object refreshLock = new Object();
    /**
     * Held while enableTimer is replaced or cancelled.
     */
    private final Object enableLock = new Object();

    /**
     * Repeating timer that polls the clan war or arena list. It is null when no polling is
     * running.
     */
    private Timer refreshTimer;
    /**
     * One-shot timer that re-enables the tab buttons 250 ms after refreshList disables them.
     */
    private Timer enableTimer;
    /**
     * The adapter currently bound to the ListView. onItemClick reads the tapped row from it, and
     * every case of selectTab sets it.
     */
    ArrayAdapter currentAdapter = null;
    /**
     * Holds the last row toast so the next tap can cancel it. This keeps messages from queueing
     * behind each other.
     */
    private Toast lastToast = null;
    /**
     * Zero-based page index, shared by all tabs and kept across instances because it is static. It
     * goes back to 0 when the tab changes. Each remote request turns it into an offset, for
     * example page * 100 for friends.
     */
    private static int page = 0;
    /**
     * Highest page the nav buttons allow for the current tab. CLAN_WAR and ARENA set
     * Integer.MAX_VALUE, so next stays enabled there.
     */
    private int maxPage = 0;
    /**
     * Totals from the last friend and clan member replies. A long press on next uses them to jump
     * to the last page.
     */
    private int friendTotal = 0;
    private int clanMemberTotal = 0;
    /**
     * Name or account id filter sent with the friend and clan member requests. When it is not
     * empty, the search button is drawn green.
     */
    private String searchName = "";

    PlayerListAdapter playerAdapter;
    FriendListAdapter friendAdapter;
    ClanMemberAdapter clanMemberAdapter;
    ClanWarAdapter clanWarAdapter;
    ArenaAdapter arenaSoloAdapter;
    TeamArenaAdapter arenaTeamAdapter;

    ClanInvitationAdapter2 clanInviteAdapter;
    ClanRequestAdapter clanRequestAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views here. All listeners and adapters are attached in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_player_list, container, false);

        list = view.findViewById(R.id.lvList);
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

        // A rebuilt view keeps its paging position only on the two tabs that page through sizeable
        // server lists. Every other tab starts from page 0.
        if (currentTab != PlayerListTab.FRIENDS && currentTab != PlayerListTab.CLAN_MEMBERS)
            page = 0;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        doneButton.setOnClickListener(this);

        // The current game decides, once per view, whether the player list may offer invites.
        GameWorld gw = activity.gameClient.getCurrentGame();
        // Invites need a login ticket and either a private game that is not battle royale, or a
        // public game with maxPlayers above 1 or in X9 mode. The game must also be clear of ended,
        // paused, full, fullScreen, showTimer and readyFlag. For example, a public one-player game
        // in another mode gives false. The value is fixed when the adapter is built, so later game
        // changes show only after the view is recreated.
        boolean canInvite = (activity.settings.loginTicket != null) && ((gw.visibility == Visibility.PRIVATE &&
                gw.gameMode != GameMode.BATTLE_ROYALE) || (gw.visibility == Visibility.PUBLIC && (gw.maxPlayers > 1 ||
                gw.gameMode == GameMode.X9)))
                && !gw.ended && !gw.paused && !gw.full && !gw.fullScreen && !gw.showTimer && !gw.readyFlag;
        // Every tab gets its own adapter, made once per view. Switching tabs only rebinds the list
        // and never rebuilds these.
        playerAdapter = new PlayerListAdapter(activity, canInvite, true);
        friendAdapter = new FriendListAdapter(activity, FriendListAdapter.Mode.MANAGING);
        clanMemberAdapter = new ClanMemberAdapter(activity, ClanMemberAdapter.ViewMode.MANAGING);
        clanInviteAdapter = new ClanInvitationAdapter2(activity);
        clanRequestAdapter = new ClanRequestAdapter(activity);

        clanWarAdapter = new ClanWarAdapter(activity);

        arenaSoloAdapter = new ArenaAdapter(activity);
        arenaTeamAdapter = new TeamArenaAdapter(activity);

        if (currentTab == null)
            currentTab = PlayerListTab.PLAYERS;

        // The status radio is pre-checked before its listener is attached at the next step, so
        // this initial check does not run onCheckedChanged or send a presence update. If the saved
        // status is none of the three, no button is checked.
        if (activity.settings.desiredStatus == PresenceStatus.APPEAR_OFFLINE)
            statusGroup.check(R.id.rbOffline);
        else if (activity.settings.desiredStatus == PresenceStatus.HIDDEN)
            statusGroup.check(R.id.rbHidden);
        else if (activity.settings.desiredStatus == PresenceStatus.ONLINE)
            statusGroup.check(R.id.rbOnline);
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
        // Long presses jump to the first or last page; see onLongClick.
        prevButton.setOnLongClickListener(this);
        nextButton.setOnLongClickListener(this);
        searchButton.setOnClickListener(this);
        // The saved value is applied before the listener is attached, so it does not cause a
        // refresh. Each later toggle stores the value and asks for the list again.
        showAllCheck.setChecked(activity.settings.showAllClanWars);
        showAllCheck.setOnCheckedChangeListener((compoundButton, b) -> {
            activity.settings.showAllClanWars = b;
            refreshList();
        });
        // This box mirrors activity.musicEnabled, and the next one mirrors activity.musicEnabled2.
        // refreshList passes both flags to requestFriends.
        friendRequestsCheck.setChecked(activity.musicEnabled);
        friendRequestsCheck.setOnCheckedChangeListener((compoundButton, b) -> {
            activity.musicEnabled = b;
            refreshList();
        });
        friendInvitesCheck.setChecked(activity.musicEnabled2);
        friendInvitesCheck.setOnCheckedChangeListener((compoundButton, b) -> {
            activity.musicEnabled2 = b;
            refreshList();
        });

        // Copies the spinner's items from the layout into a new ArrayAdapter that uses the
        // spinner_item row layout. Order is kept, so positions 0 to 2 still match the cases in
        // selectClanTab.
        List<CharSequence> list = new ArrayList<>();
        for (int i = 0; i < clanModeSpinner.getAdapter().getCount(); i++)
            list.add((CharSequence) clanModeSpinner.getAdapter().getItem(i));

        clanModeSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, list));
        // Starts on position 0, which selectClanTab maps to members, when the player has a clan.
        // Otherwise it starts on position 1, mapped to invites.
        clanModeSpinner.setSelection(activity.settings.clanName != null ? 0 : 1);
        clanModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every spinner change goes straight to the matching clan tab, so picking an item
                // switches the list.
                selectClanTab(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Sets the tab buttons' starting enabled state and the prev/next buttons from page and
        // maxPage.
        enableButtons();
        this.list.setOnItemClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Dispatch is by view identity. Any view not listed here does nothing.
        if (v == doneButton)
            activity.onBackPressed();
        else if (v == searchButton) {

            // The search dialog sets searchName, which the friends and clan members requests use.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.Player_Name) + " / " + getString(R.string.Account_ID));
            final EditText edittext = new EditText(activity);
            edittext.setInputType(InputType.TYPE_CLASS_TEXT);
            // Input is capped at 16 characters. The current filter is filled in and fully
            // selected, so typing replaces it.
            edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            edittext.setText(searchName);
            edittext.setSelection(0, edittext.getText().toString().length());
            builder.setView(edittext);

            builder.setPositiveButton(getString(R.string.OK), (dialog, whichButton) -> {
                // The dialog can outlive the fragment's attachment; with no activity the input is
                // thrown away.
                if (activity == null)
                    return;

                // selectTab redraws the search button from the new searchName and, as the tab is
                // unchanged, keeps page as it is. The refreshList call after it sends the request
                // again with the new filter.
                searchName = edittext.getText().toString();
                selectTab(currentTab);
                refreshList();
            });

            builder.setNegativeButton(getString(R.string.CANCEL), null);

            AlertDialog dialog2 = builder.create();
            // The window is shown non-focusable, takes the activity's system UI visibility flags,
            // then is made focusable so the text field can take input. This order lets the dialog
            // adopt the activity's system UI mode before it gains focus.
            dialog2.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog2.show();
            dialog2.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            dialog2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else if (v == playersButton)
            selectTab(PlayerListTab.PLAYERS);
        else if (v == friendsButton) {
            // The friends and clan tabs need an account. Without a login ticket the sign-in dialog
            // opens and the tab stays as it was.
            if (activity.settings.loginTicket == null)
                activity.showSignInDialog();
            else
                selectTab(PlayerListTab.FRIENDS);
        } else if (v == clanButton) {
            if (activity.settings.loginTicket == null) {
                activity.showSignInDialog();
            } else {
                // The clan button reopens whichever clan sub-tab the spinner now shows.
                selectClanTab(clanModeSpinner.getSelectedItemPosition());
            }
        } else if (v == clanWarButton) {
            selectTab(PlayerListTab.CLAN_WAR);
        } else if (v == arenaButton) {
            selectTab(PlayerListTab.ARENA);
        } else if (v == arenaSoloButton) {
            // arenaMode must be set before selectTab, because the ARENA case reads it to pick the
            // adapter and the buttons.
            arenaMode = ArenaMode.SOLO;
            selectTab(PlayerListTab.ARENA);
        } else if (v == arenaTeamButton) {
            arenaMode = ArenaMode.TEAM;
            selectTab(PlayerListTab.ARENA);
        } else if (v == tourneyButton) {
            activity.changeState(GameScreen.TOURNEY, NavigationAction.ADD);
        } else if (v == battleRoyaleButton)
            activity.changeState(GameScreen.BATTLE_ROYALE, NavigationAction.ADD);
        else if (v == clanHouseButton)
            activity.changeState(GameScreen.CLAN_HOUSE, NavigationAction.ADD);
        else if (v == refreshButton) {
            // In team arena mode selectTab relabels this button MANAGE_TEAMS, so here it opens
            // team management instead of refreshing.
            if (currentTab == PlayerListTab.ARENA && arenaMode == ArenaMode.TEAM)
                activity.changeState(GameScreen.MANAGING_TEAMS, NavigationAction.ADD);
            else
                refreshList();
        } else if (v == specialActionButton) {
            // The special action button means something different on each tab. PLAYERS and
            // CLAN_REQUESTS hide it, so they have no branch.
            if (currentTab == PlayerListTab.FRIENDS) {
                showSignInDialogForAccountId();
            } else if (currentTab == PlayerListTab.CLAN_MEMBERS) {
                showClanInviteDialog();
            } else if (currentTab == PlayerListTab.CLAN_INVITES) {
                activity.showClanIdDialog();
            } else if (currentTab == PlayerListTab.CLAN_WAR) {
                startClanWar();
            } else if (currentTab == PlayerListTab.ARENA) {
                // Entering an arena needs an account; without one the sign-in dialog opens
                // instead.
                if (activity.settings.loginTicket != null)
                    enterArena();
                else
                    activity.showSignInDialog();
            }
        } else if (v == prevButton) {
            // The page moves first, is clamped to [0, maxPage], and only then do the nav buttons
            // and list follow. For example, pressing prev on page 0 gives -1, which clamps back to
            // 0.
            page--;
            clampPage();
            nextButton.setEnabled(page < maxPage);
            prevButton.setEnabled(page > 0);
            refreshList();
        } else if (v == nextButton) {
            page++;
            clampPage();
            nextButton.setEnabled(page < maxPage);
            prevButton.setEnabled(page > 0);
            refreshList();
        }
    }

    /**
     * Keeps page within [0, maxPage]. The upper bound is applied first, then the lower.
     */
    private void clampPage() {
        if (page > maxPage)
            page = maxPage;
        if (page < 0)
            page = 0;
    }

    /**
     * Asks for a numeric account id and sends a clan invite to it through onClanInviteIdConfirmed.
     */
    private void showClanInviteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.Specify_Account_ID));
        final EditText edittext = new EditText(activity);
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(edittext);
        builder.setPositiveButton(getString(R.string.OK), (dialog, whichButton) -> onClanInviteIdConfirmed(edittext, dialog, whichButton));
        builder.setNegativeButton(getString(R.string.CANCEL), null);

        AlertDialog dialog2 = builder.create();
        dialog2.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog2.show();
        dialog2.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        dialog2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Runs when OK is pressed. Empty or out-of-range text makes Integer.parseInt throw, and the
     * catch only logs it, so no invite is sent.
     */
    private void onClanInviteIdConfirmed(EditText edittext, DialogInterface dialog, int whichButton) {
        if (activity == null)
            return;

        try {
            int accountId = Integer.parseInt(edittext.getText().toString());
            activity.account.sendClanInvite(accountId);
        } catch (Exception ex) {
            Logger.d(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Asks for a numeric account id and sends a friend request to it through
     * onFriendRequestIdConfirmed. The dialog is set up the same way as the clan invite dialog.
     */
    private void showSignInDialogForAccountId() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.Specify_Account_ID));
        final EditText edittext = new EditText(activity);
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(edittext);
        builder.setPositiveButton(getString(R.string.OK), (dialog, whichButton) -> onFriendRequestIdConfirmed(edittext, dialog, whichButton));
        builder.setNegativeButton(getString(R.string.CANCEL), null);

        AlertDialog dialog2 = builder.create();
        dialog2.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog2.show();
        dialog2.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        dialog2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Runs when OK is pressed. A parse failure is logged, and no friend request is sent.
     */
    private void onFriendRequestIdConfirmed(EditText edittext, DialogInterface dialog, int whichButton) {
        if (activity == null)
            return;

        try {
            int accountId = Integer.parseInt(edittext.getText().toString());
            activity.account.requestFriend(accountId);
        } catch (Exception ex) {
            Logger.d(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Stops any running poll first, so a tab that was just left does not keep polling. Polling
     * restarts at the end for CLAN_WAR and ARENA.
     */
    private void refreshList() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        // The loading text stays until the reply callback for this tab hides it. The tab buttons
        // are disabled here and turned back on by scheduleEnableButtons 250 ms later.
        loadingText.setVisibility(View.VISIBLE);
        playersButton.setEnabled(false);
        friendsButton.setEnabled(false);
        clanButton.setEnabled(false);
        clanWarButton.setEnabled(false);
        arenaButton.setEnabled(false);
        arenaSoloButton.setEnabled(false);
        arenaTeamButton.setEnabled(false);
        tourneyButton.setEnabled(false);
        battleRoyaleButton.setEnabled(false);
        scheduleEnableButtons();

        // The players tab is built on the spot from the current GameWorld, with no server round
        // trip.
        if (currentTab == PlayerListTab.PLAYERS) {
            int totalPlayerCount = 0;
            List<ServerListing> list2 = new ArrayList<>();
            GameWorld gw = activity.gameClient.getCurrentGame();
            // First pass adds the own player, second pass everyone else.
            for (int step = 0; step < 2; step++)
                for (Player player : gw.players)
                    if (player.playing) {
                        // Step 0 keeps only the own player and step 1 keeps everyone else. For
                        // example, playing ids 3, 5, 7 with selfPlayerId 5 list as 5, 3, 7. With
                        // selfPlayerId -1, step 0 adds nothing and step 1 adds everyone.
                        if (step == 0 && !(gw.selfPlayerId != -1 && player.playerId == gw.selfPlayerId))
                            continue;
                        else if (step == 1 && (gw.selfPlayerId != -1 && player.playerId == gw.selfPlayerId))
                            continue;

                        // ServerListing is used as the row model. ping holds playerId, serverId
                        // holds accountId, address holds accountName, connectionState holds
                        // accountStatus and timestamp holds xp.
                        ServerListing sl = new ServerListing();
                        sl.ping = player.playerId;
                        sl.serverId = player.accountId;
                        sl.address = player.accountName;
                        sl.rawData = player.accountNameBytes;
                        sl.connectionState = player.accountStatus;
                        // Marks the row of the signed-in account. The serverId != -1 check keeps
                        // an account id of -1 from ever matching.
                        sl.flagged = sl.serverId == activity.account.getAccountId() && sl.serverId != -1;
                        // The own row uses the locally saved alias, colors and font. Other rows
                        // use the name and style that came with the player.
                        CharSequence styledText2 = sl.flagged ? DisplayUtils.getFontStyledText(activity.settings.playerAlias,
                                activity.settings.getPlayerAliasColors(), activity.settings.playerAliasFont, activity) :
                                DisplayUtils.getFontStyledText(player.name, player.nameBytes, player.nameStyle, activity);
                        sl.setName(styledText2);
                        sl.timestamp = player.accountStats.xp;
                        list2.add(sl);
                    }


            // The spectator figure comes only from gw.playerCount2. The listed players are not
            // counted in it.
            totalPlayerCount += gw.playerCount2;

            loadingText.setVisibility(View.GONE);

            String text = String.format("%s %d", getString(R.string.Spectators_), totalPlayerCount);
            // A "+" is added when the count is 127 or more.
            if (totalPlayerCount >= 127)
                text += "+";
            spectatorCountText.setText(text);

            // The admin role is set from selfPlayerId before the rows are added, and then the list
            // is redrawn.
            playerAdapter.clear();
            playerAdapter.setAdminRole(gw.selfPlayerId);
            playerAdapter.addAll(list2);
            playerAdapter.notifyDataSetChanged();

        } else if (currentTab == PlayerListTab.FRIENDS) {
            // Friends are paged 100 at a time: page 2 asks for offset 200 and count 100. The reply
            // goes to showFriends.
            friendAdapter.clear();
            friendAdapter.setSort(page * 100, 100);
            friendAdapter.notifyDataSetChanged();
            activity.account.requestFriends(page * 100, 100, searchName, activity.musicEnabled, activity.musicEnabled2, this::showFriends);
        } else if (currentTab == PlayerListTab.CLAN_INVITES) {
            clanInviteAdapter.clear();
            clanInviteAdapter.notifyDataSetChanged();
            // Invites and join requests are fetched whole, with no paging arguments.
            activity.account.requestClanInvites(this::showClanInvites);
        } else if (currentTab == PlayerListTab.CLAN_REQUESTS) {
            clanRequestAdapter.clear();
            clanRequestAdapter.notifyDataSetChanged();
            activity.account.requestClanJoinRequests(this::showClanRequests);
        } else if (currentTab == PlayerListTab.CLAN_MEMBERS) {
            clanMemberAdapter.clear();
            clanMemberAdapter.notifyDataSetChanged();
            // Clan members are paged like friends, by the saved clan name and searchName. The
            // reply goes to showClanMembers.
            activity.account.requestClanMembers(activity.settings.clanName, page * 100, 100, searchName, this::showClanMembers);
        } else if (currentTab == PlayerListTab.ARENA) {
            arenaSoloAdapter.clear();
            arenaTeamAdapter.clear();
            arenaSoloAdapter.notifyDataSetChanged();
            arenaTeamAdapter.notifyDataSetChanged();
            // Arena lists are paged 10 at a time, so page 3 asks for offset 30. Replies come
            // through onMatchUpdate or onTeamArenaList, not a method reference.
            if (arenaMode == ArenaMode.SOLO)
                activity.gameClient.requestArenaList(page * 10, 10);
            else
                activity.gameClient.requestTeamArenaList(page * 10, 10);
        } else if (currentTab == PlayerListTab.CLAN_WAR) {
            clanWarAdapter.clear();
            clanWarAdapter.notifyDataSetChanged();
            // The reply comes through onClanWarList; the show-all setting widens the list.
            activity.gameClient.requestClanWarList(page * 10, 10, activity.settings.showAllClanWars);
        }

        // Only the server-paged, live-changing tabs poll. For every other tab the timer was
        // cancelled above.
        if (currentTab == PlayerListTab.CLAN_WAR || currentTab == PlayerListTab.ARENA) {
            startRefreshTimer();
        }
    }

    /**
     * Drops the reply if the user has left the requests tab. With page 0 and maxPage 19, the
     * counter reads "1/20".
     */
    private void showClanRequests(ArrayList list) {
        if (activity == null)
            return;

        if (currentTab == PlayerListTab.CLAN_REQUESTS) {
            clanRequestAdapter.clear();
            clanRequestAdapter.addAll(list);
            clanRequestAdapter.notifyDataSetChanged();
            loadingText.setVisibility(View.GONE);

            pageCountText.setText((page + 1) + "/" + (maxPage + 1));
        }
    }

    /**
     * Stores the total for long-press paging and asks for the online status of the listed members.
     * Those statuses arrive through onSnapshot.
     */
    private void showClanMembers(ArrayList list, int total) {
        if (activity == null)
            return;

        if (currentTab == PlayerListTab.CLAN_MEMBERS) {
            clanMemberTotal = total;
            clanMemberAdapter.clear();
            clanMemberAdapter.addAll(list);
            clanMemberAdapter.notifyDataSetChanged();
            loadingText.setVisibility(View.GONE);

            if (list.size() > 0)
                activity.gameClient.requestAccountStatus(list);

            pageCountText.setText((page + 1) + "/" + (maxPage + 1));
        }
    }

    /**
     * Shows the friend count over a fixed 2000, then asks for online status only for MUTUAL
     * friends. If there are none, no status request is sent.
     */
    private void showFriends(ArrayList<ServerListing> list, int total) {
        if (activity == null)
            return;

        if (currentTab == PlayerListTab.FRIENDS) {
            friendTotal = total;
            friendCountText.setText(getString(R.string.Friends) + "\n" + friendTotal + "/2000");
            friendAdapter.clear();
            friendAdapter.addAll(list);
            friendAdapter.notifyDataSetChanged();

            List<ServerListing> payload = new ArrayList<>();
            for (ServerListing sl : list)
                if (sl.friendStatus == ServerListing.FriendStatus.MUTUAL)
                    payload.add(sl);
            loadingText.setVisibility(View.GONE);
            if (payload.size() > 0)
                activity.gameClient.requestAccountStatus(payload);

            pageCountText.setText((page + 1) + "/" + (maxPage + 1));
        }
    }

    /**
     * Like the other clan replies, it fills the list only while its own tab is showing.
     */
    private void showClanInvites(ArrayList list) {
        if (activity == null)
            return;

        if (currentTab == PlayerListTab.CLAN_INVITES) {
            clanInviteAdapter.clear();
            clanInviteAdapter.addAll(list);
            clanInviteAdapter.notifyDataSetChanged();
            loadingText.setVisibility(View.GONE);

            pageCountText.setText((page + 1) + "/" + (maxPage + 1));
        }
    }

    /**
     * page is reset only when the requested tab differs from the current one, and that check runs
     * before any redirect. A player without a clan who asks for members or requests is shown
     * invites instead.
     */
    private void selectTab(PlayerListTab tab) {
        if (currentTab != tab)
            page = 0;

        if (activity.settings.clanName == null && (tab == PlayerListTab.CLAN_MEMBERS || tab == PlayerListTab.CLAN_REQUESTS))
            tab = PlayerListTab.CLAN_INVITES;

        currentTab = tab;

        // Every control is first set back to hidden, unselected or disabled, and the switch then
        // shows what the chosen tab needs. A new control must be reset here as well, or it will
        // leak across tabs.
        playersButton.setBackgroundResource(R.drawable.menu_background_unselected);
        friendsButton.setBackgroundResource(R.drawable.menu_background_unselected);
        clanButton.setBackgroundResource(R.drawable.menu_background_unselected);
        clanWarButton.setBackgroundResource(R.drawable.menu_background_unselected);
        arenaButton.setBackgroundResource(R.drawable.menu_background_unselected);
        arenaSoloButton.setBackgroundResource(R.drawable.menu_background_unselected);
        arenaTeamButton.setBackgroundResource(R.drawable.menu_background_unselected);
        tourneyButton.setBackgroundResource(R.drawable.menu_background_unselected);
        battleRoyaleButton.setBackgroundResource(R.drawable.menu_background_unselected);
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
        // Cleared for every tab here; only the CLAN_WAR case sets it again.
        clanWarActive = false;

        switch (tab) {


            case PLAYERS:
                currentAdapter = playerAdapter;
                playersButton.setBackgroundResource(R.drawable.menu_background_selected);
                refreshButton.setVisibility(View.VISIBLE);
                refreshButton.setText(R.string.REFRESH);
                refreshButton.setEnabled(true);
                spectatorCountText.setVisibility(View.VISIBLE);
                spectatorCountText.setText(getString(R.string.Spectators_));
                // The in-game player list is a single page.
                maxPage = 0;
                break;
            case FRIENDS:
                currentAdapter = friendAdapter;
                friendsButton.setBackgroundResource(R.drawable.menu_background_selected);

                pageCountText.setVisibility(View.VISIBLE);
                // "1/10" is shown until showFriends replaces it with page + 1 over maxPage + 1.
                pageCountText.setText("1/10");

                friendCountText.setVisibility(View.VISIBLE);
                friendCountText.setText(getString(R.string.Friends) + "\n" + friendTotal + "/2000");

                searchButton.setVisibility(View.VISIBLE);
                searchButton.setBackgroundResource(searchName.length() == 0 ? R.drawable.button_menu : R.drawable.button_menu_green);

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
                // 20 pages of 100 rows each.
                maxPage = 19;

                break;
            case CLAN_INVITES:
                currentAdapter = clanInviteAdapter;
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
                // The spinner can be used only by a player with a clan. Otherwise the player stays
                // on invites.
                clanModeSpinner.setEnabled(activity.settings.clanName != null);
                maxPage = 9;
                break;
            case CLAN_REQUESTS:
                currentAdapter = clanRequestAdapter;
                clanButton.setBackgroundResource(R.drawable.menu_background_selected);
                spectatorCountText.setVisibility(View.GONE);
                statusGroup.setVisibility(View.VISIBLE);
                specialActionButton.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
                refreshButton.setText(R.string.REFRESH);
                refreshButton.setEnabled(true);
                clanModeSpinner.setVisibility(View.VISIBLE);
                clanModeSpinner.setEnabled(activity.settings.clanName != null);
                // The requests tab sets maxPage 19, but it shows no prev/next buttons.
                maxPage = 19;
                break;
            case CLAN_MEMBERS:
                currentAdapter = clanMemberAdapter;
                clanButton.setBackgroundResource(R.drawable.menu_background_selected);

                spectatorCountText.setVisibility(View.GONE);


                pageCountText.setVisibility(View.VISIBLE);
                pageCountText.setText("1/10");

                searchButton.setVisibility(View.VISIBLE);
                searchButton.setBackgroundResource(searchName.length() == 0 ? R.drawable.button_menu : R.drawable.button_menu_green);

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
                // On the members tab the spinner is always enabled, because selectTab has already
                // redirected players without a clan to invites.
                clanModeSpinner.setEnabled(true);
                maxPage = 9;

                break;
            case CLAN_WAR:
                currentAdapter = clanWarAdapter;
                clanWarButton.setBackgroundResource(R.drawable.menu_background_selected);
                spectatorCountText.setVisibility(View.GONE);
                pageCountText.setVisibility(View.VISIBLE);
                pageCountText.setText("1");

                specialActionButton.setVisibility(View.VISIBLE);
                specialActionButton.setText(R.string.CREATE);
                // CREATE starts disabled. updateClanWarState and applyClanWarStatus enable it once
                // state arrives.
                specialActionButton.setEnabled(false);

                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                showAllCheck.setVisibility(View.VISIBLE);
                clanWarActive = true;
                // With no known end, next stays enabled on every page. An empty reply is the only
                // sign of running past the last page.
                maxPage = Integer.MAX_VALUE;
                break;
            case ARENA:
                arenaButton.setBackgroundResource(R.drawable.menu_background_selected);
                spectatorCountText.setVisibility(View.GONE);
                pageCountText.setVisibility(View.VISIBLE);
                pageCountText.setText("1");
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                maxPage = Integer.MAX_VALUE;
                arenaTypeLayout.setVisibility(View.VISIBLE);

                // Both arena modes start with ENTER disabled until a state update arrives. Team
                // mode also shows the refresh button as a disabled MANAGE_TEAMS.
                switch (arenaMode) {
                    case SOLO:
                        arenaSoloButton.setBackgroundResource(R.drawable.menu_background_selected);
                        currentAdapter = arenaSoloAdapter;
                        specialActionButton.setVisibility(View.VISIBLE);
                        specialActionButton.setText(R.string.ENTER);
                        specialActionButton.setEnabled(false);
                        break;
                    case TEAM:
                        arenaTeamButton.setBackgroundResource(R.drawable.menu_background_selected);
                        currentAdapter = arenaTeamAdapter;
                        specialActionButton.setVisibility(View.VISIBLE);
                        specialActionButton.setText(R.string.ENTER);
                        specialActionButton.setEnabled(false);
                        refreshButton.setVisibility(View.VISIBLE);
                        refreshButton.setText(R.string.MANAGE_TEAMS);
                        refreshButton.setEnabled(false);
                        break;
                }
                break;
        }


        // The nav state is worked out before clampPage. refreshList then sends the request for the
        // clamped page, and the list is bound to the adapter refreshList just cleared.
        nextButton.setEnabled(page < maxPage);
        prevButton.setEnabled(page > 0);
        clampPage();

        refreshList();
        list.setAdapter(currentAdapter);
    }

    /**
     * Spinner position 0 means members, 1 invites and 2 requests; any other value falls back to
     * members. Without a clan it goes to members, which selectTab turns into invites.
     */
    private void selectClanTab(int ci) {
        if (activity.settings.clanName == null) {
            selectTab(PlayerListTab.CLAN_MEMBERS);
            return;
        }

        switch (ci) {
            case 0:
                selectTab(PlayerListTab.CLAN_MEMBERS);
                break;
            case 1:
                selectTab(PlayerListTab.CLAN_INVITES);
                break;
            case 2:
                selectTab(PlayerListTab.CLAN_REQUESTS);
                break;
            default:
                selectTab(PlayerListTab.CLAN_MEMBERS);
                break;
        }
    }

    /**
     * Polls every 1000 ms, starting 1000 ms from now, on the Timer's own thread. Any previous
     * timer is cancelled first, so only one poll runs at a time.
     */
    private void startRefreshTimer() {
        synchronized (refreshLock) {
            cancelRefreshTimer();

            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                boolean threadNamed = false;

                @Override
                public void run() {
                    // The thread is named once, on the first run, so the polling thread can be
                    // recognised.
                    if (!threadNamed) {
                        Thread.currentThread().setName("PlayerListReq");
                        threadNamed = true;
                    }
                    // The task stops itself once the fragment has no activity.
                    if (activity == null) {
                        cancel();
                        return;
                    }

                    // The static currentTab is read on every tick. If the user has left CLAN_WAR
                    // and ARENA, the task cancels itself, while the Timer object stays until
                    // cancelRefreshTimer.
                    switch (currentTab) {
                        case CLAN_WAR:
                            activity.gameClient.requestClanWarList(page * 10, 10, activity.settings.showAllClanWars);
                            break;
                        case ARENA:
                            if (arenaMode == ArenaMode.SOLO)
                                activity.gameClient.requestArenaList(page * 10, 10);
                            else
                                activity.gameClient.requestTeamArenaList(page * 10, 10);
                            break;
                        default:
                            cancel();
                            break;

                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * Solo goes straight to arena setup. Team sets the static TeamSelectFragment.mode to QUEUE
     * before the screen change, so the next screen already sees it.
     */
    private void enterArena() {
        if (arenaMode == ArenaMode.SOLO) {
            activity.changeState(GameScreen.SETTING_UP_ARENA, NavigationAction.ADD);
        } else {
            TeamSelectFragment.mode = TeamSelectFragment.SelectMode.QUEUE;
            activity.changeState(GameScreen.SELECTING_ARENA_TEAM, NavigationAction.ADD);
        }
    }

    /**
     * Clan war creation runs on its own screen, added on top of this one.
     */
    private void startClanWar() {
        activity.changeState(GameScreen.SETTING_UP_CLANWAR, NavigationAction.ADD);
    }

    /**
     * Removes this object from all six listener collections and stops both timers, so no callback
     * or poll reaches a paused fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        activity.gameClient.snapshotListeners.remove(this);
        activity.gameClient.clanWarListeners.remove(this);
        activity.pendingEvents.removeListener(this);
        activity.listeners.remove(this);
        activity.gameClient.arenaListeners.remove(this);
        activity.gameClient.teamArenaListeners.remove(this);
        cancelEnableTimer();
        cancelRefreshTimer();
        clanWarActive = false;
    }

    /**
     * Re-selecting the tab rebuilds its controls and asks for its list again. Clan tabs go through
     * the spinner position, so the right sub-tab is chosen. Listeners are added after that request
     * is sent.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (currentTab == PlayerListTab.CLAN_INVITES || currentTab == PlayerListTab.CLAN_MEMBERS || currentTab == PlayerListTab.CLAN_REQUESTS)
            selectClanTab(clanModeSpinner.getSelectedItemPosition());
        else
            selectTab(currentTab);
        enableButtons();
        activity.gameClient.snapshotListeners.add(this);
        activity.gameClient.clanWarListeners.add(this);
        activity.pendingEvents.addListener(this);
        activity.listeners.add(this);
        activity.gameClient.arenaListeners.add(this);
        activity.gameClient.teamArenaListeners.add(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row type decides the action: ServerListing rows come from the player and friend lists,
        // and ImageData rows open the clan screen.
        Object object = currentAdapter.getItem(position);

        if (object instanceof ServerListing) {
            ServerListing sl = (ServerListing) object;
            // -2 must be tested before the <= -1 branch, since -2 also meets that test. For
            // example, -2 shows the bot message, while -1 or -5 show "not signed in".
            if (sl.serverId == -2) {
                if (lastToast != null)
                    lastToast.cancel();

                lastToast = Toast.makeText(activity, getString(R.string.This_player_is_a_bot), Toast.LENGTH_SHORT);
                lastToast.show();
                return;
            } else if (sl.serverId <= -1) {
                if (lastToast != null)
                    lastToast.cancel();

                lastToast = Toast.makeText(activity, getString(R.string.This_player_is_not_signed_in), Toast.LENGTH_SHORT);
                lastToast.show();
                return;
            } else {
                // The tapped account id, the colored title and the display name are handed to the
                // activity before PLAYER_MENU opens. The display name goes in
                // activity.errorMessage.
                activity.viewedAccountId = sl.serverId;
                activity.pendingTitle = DisplayUtils.colorizeText(sl.address, sl.rawData, activity.friendNames.contains(sl.address), activity.clanNames.contains(sl.address));
                activity.errorMessage = sl.getName(null);
                activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
            }
        }
        else if (object instanceof ImageData) {
            ImageData clanInfo = (ImageData) object;
            // The title is colored by whether the name is in the activity's friend and clan name
            // sets.
            activity.pendingTitle = DisplayUtils.colorizeText(clanInfo.text, clanInfo.data, activity.friendNames.contains(clanInfo.text), activity.clanNames.contains(clanInfo.text));
            activity.changeState(GameScreen.PLAYER_CLAN, NavigationAction.ADD);
        }


    }

    /**
     * Carries online status snapshots, for example after requestAccountStatus. It is reposted to
     * the UI thread because it updates adapters.
     */
    @Override
    public void onSnapshot(int[] playerIds, ServerListing.RoomType[] roomTypes, Visibility[] visibilities, boolean[] acceptsFriends, Region[] regions, Flavor[] flavors, short[] levels) {
        if (activity == null)
            return;

        activity.runOnUiThread(() -> applyPlayerStatuses(playerIds, roomTypes, visibilities, acceptsFriends, regions, flavors, levels));
    }

    /**
     * The parallel arrays are handed to whichever status-showing tab is current. Any other tab
     * ignores them.
     */
    private void applyPlayerStatuses(int[] playerIds, ServerListing.RoomType[] roomTypes, Visibility[] visibilities, boolean[] acceptsFriends, Region[] regions, Flavor[] flavors, short[] levels) {
        if (activity == null)
            return;

        if (currentTab == PlayerListTab.FRIENDS)
            friendAdapter.applyStatuses(playerIds, roomTypes, visibilities, acceptsFriends, regions, flavors, levels);
        else if (currentTab == PlayerListTab.CLAN_MEMBERS)
            clanMemberAdapter.refreshStatuses(playerIds, roomTypes, visibilities, acceptsFriends, regions, flavors, levels);
    }

    /**
     * Any boolean change turns the tab buttons back on at once and recomputes the nav buttons.
     */
    @Override
    public void onBooleanChanged(boolean value) {
        enableButtons();
    }

    @Override
    public void onCountdown(int count) {

    }

    @Override
    public void onPurchases(List<PurchaseRecord> records) {

    }

    /**
     * Joining a game connection, CONNECTED_GAME, closes this screen on the UI thread.
     */
    @Override
    public void onStatusChanged(GameClient.ConnectionState newState, GameClient.ConnectionState lastState) {
        if (newState == GameClient.ConnectionState.CONNECTED_GAME) {
            if (activity == null)
                return;

            activity.runOnUiThread(() -> goBack());
        }
    }

    @Override
    public void onRoleChanged(GameClient.ConnectionState state) {

    }

    @Override
    public void onSettingsUpdate(MatchStats matchStats, PlayerRecord playerRecord, Set<Avatar> avatars, String clanName, String battleRoyaleInfo, byte[] battleRoyaleInfoBytes, int altLevel, long xp, int altRank, long clanWarMMR, boolean premium, Set<EjectType> overrideEjects, boolean tutorialCompleted, Set<Integer> specialSkins, Map<Byte, Pet> perks, Set<Hat> altHats, Set<ParticleType> particleTypes, Set<Halo> halos, Set<Integer> badges, boolean isPremium, Set<Integer> hatIds, int battleRoyaleRank, boolean battleRoyaleWeeklyContinent) {

    }

    @Override
    public void onTextMessage(String source, boolean whisperAllowed, String message) {

    }

    /**
     * Rechecks activity, because the posted runnable may run after the fragment has detached.
     */
    private void goBack() {
        if (activity == null)
            return;

        activity.onBackPressed();
    }

    /**
     * Turns the tab and nav buttons back on without reloading the list.
     */
    @Override
    public void onReset() {
        if (activity == null)
            return;

        enableButtons();
    }

    /**
     * Moves the spinner to position 0, members. When that changes the selection, the spinner's
     * listener switches the clan tab.
     */
    @Override
    public void onDataReceived(String clanName, byte[] clanInfoBytes, Rank rank, int flags) {
        if (activity == null)
            return;

        clanModeSpinner.setSelection(0);
    }

    /**
     * While a clan tab is showing, it is re-applied from the spinner position, so a change in clan
     * membership redirects it as needed. Other tabs are left alone.
     */
    @Override
    public void onGameStateUpdate(String serverCode, byte[] serverCodeBytes, String region, String name, byte[] nameBytes, Theme[] allowedThemes, int gameMode, int maxPlayers, long msRemaining, Rank requiredRank, long requiredXp, int maxPlayers2, boolean joinEnabled, Rank playerRank, int playerXp, String clanName, int teamId, int plyId, String socialToken, byte[] communityRankData, Date ts, Rank publicRank, int publicXp) {
        if (activity == null)
            return;

        if (currentTab == PlayerListTab.CLAN_MEMBERS || currentTab == PlayerListTab.CLAN_INVITES || currentTab == PlayerListTab.CLAN_REQUESTS)
            selectClanTab(clanModeSpinner.getSelectedItemPosition());
    }

    @Override
    public void onProgress(int progress) {
    }

    /**
     * Moves the spinner to position 1, invites.
     */
    @Override
    public void onUpdate() {
        if (activity == null)
            return;

        clanModeSpinner.setSelection(1);
    }

    @Override
    public void onConnected2() {

    }

    @Override
    public void onClosed() {

    }

    @Override
    public void onClanWarNotification(GameWorld gl) {

    }

    /**
     * Always returns false. Before that it only schedules a friend list redraw, passing clanTag as
     * the id to compare.
     */
    @Override
    public boolean matches(int searchPlayerId, int clanTag, String title) {
        if (activity == null)
            return false;

        activity.runOnUiThread(() -> refreshFriendRow(clanTag));
        return false;
    }

    /**
     * Redraws the friend rows only when the id passed in equals the signed-in account id.
     */
    private void refreshFriendRow(int teamId) {

        if (activity == null)
            return;

        if (teamId == activity.account.getAccountId())
            friendAdapter.notifyDataSetChanged();
    }

    /**
     * Only the solo arena state is used; joinResult is ignored.
     */
    @Override
    public void onPlayerUpdate(int status, PlayerState playerState, JoinResult joinResult) {
        if (activity == null)
            return;

        activity.runOnUiThread(() -> onArenaStateChanged(status, playerState));
    }

    /**
     * Reposts the clan war page to the UI thread together with its status.
     */
    @Override
    public void onClanWarList(List<ClanMember> list, int status) {
        if (activity == null)
            return;

        activity.runOnUiThread(() -> showClanWarList(list, status));
    }

    /**
     * Fills the adapter whatever tab is showing, but hides the loading text only on CLAN_WAR. The
     * page counter shows no total, since the number of pages is unknown.
     */
    private void showClanWarList(List<ClanMember> list, int status) {
        if (activity == null)
            return;

        clanWarAdapter.clear();
        clanWarAdapter.addAll(list);
        updateClanWarState(status);

        pageCountText.setText((page + 1) + "");
        if (currentTab == PlayerListTab.CLAN_WAR)
            loadingText.setVisibility(View.GONE);
    }

    @Override
    public void onClanWarUpdate(ClanWarStatus state, int first, int second, int third, int currentId) {
        if (activity == null)
            return;

        // The arguments are reordered for applyClanWarStatus, and applyClanWarStatus reorders them
        // again when it calls updateWarStatus.
        activity.runOnUiThread(() -> applyClanWarStatus(currentId, state, third, first, second));
    }

    /**
     * CREATE is enabled only when there is no current war (currentId -1) or the war is COMPLETE,
     * and the player has a clan. For example, currentId 42 with an active war leaves it disabled.
     */
    private void applyClanWarStatus(int currentId, ClanWarStatus state, int third, int first, int second) {
        if (activity == null)
            return;

        if (currentTab == PlayerListTab.CLAN_WAR && specialActionButton.getVisibility() == View.VISIBLE) {
            specialActionButton.setEnabled((currentId == -1 || state == ClanWarStatus.COMPLETE) && activity.settings.clanName != null);
        }

        clanWarAdapter.setCurrentPlayerId(currentId);
        clanWarAdapter.updateWarStatus(third, state, first, second);
        clanWarAdapter.notifyDataSetChanged();
    }

    /**
     * Only the status of a control event is used, through updateClanWarState.
     */
    @Override
    public void onClanWarControl(ClanWarControlEvent action, ClanWarMode mode, ClanWarSize size, int status) {
        if (activity == null)
            return;

        activity.runOnUiThread(() -> onClanWarStateChanged(status));
    }

    private void onClanWarStateChanged(int status) {
        if (activity == null)
            return;

        updateClanWarState(status);
    }

    /**
     * The status is passed on as showArenaList's info argument.
     */
    @Override
    public void onMatchUpdate(List<PlayerInfo> list, int status, PlayerState playerState, boolean bool) {
        if (activity == null)
            return;

        activity.runOnUiThread(() -> showArenaList(playerState, status, bool, list));
    }

    /**
     * Rechecks activity on the UI thread before updating solo arena state.
     */
    private void onArenaStateChanged(int status, PlayerState playerState) {

        if (activity == null)
            return;

        updateArenaSoloState(status, playerState);
    }

    /**
     * The parallel name, level, id, bot and party lists are handed as they are to
     * showArenaTeamList on the UI thread.
     */
    @Override
    public void onTeamArenaList(int memberSlots, String type, ArenaTeam.Status arenaState, int status, int info, boolean ready, List<String> names, List<TeamArenaSize> levels, List<Integer> ids, List<Boolean> bots, List<Integer> parties) {
        if (activity == null)
            return;

        activity.runOnUiThread(() -> showArenaTeamList(arenaState, memberSlots, type, status, info, ready, ids, names, levels, bots, parties));
    }

    /**
     * State-only update, without rows, for the team arena.
     */
    @Override
    public void onTeamArenaUpdate(int memberSlots, String type, ArenaTeam.Status arenaState, int status, int info) {
        if (activity == null)
            return;

        activity.runOnUiThread(() -> onArenaTeamStateChanged(memberSlots, type, arenaState, status, info));
    }

    private void onArenaTeamStateChanged(int memberSlots, String type, ArenaTeam.Status arenaState, int status, int info) {
        if (activity == null)
            return;

        updateArenaTeamState(memberSlots, type, arenaState, status, info);
    }

    @Override
    public void onTeamArenaStatus(List<Integer> ids, List<ArenaTeam.Status> states, List<Byte> flags) {

    }

    /**
     * Rebuilds the solo arena rows from scratch on each reply.
     */
    private void showArenaList(PlayerState playerState, int info, boolean bool, List<PlayerInfo> list) {
        if (activity == null)
            return;

        arenaSoloAdapter.clear();

        // While the player is searching, validating, competing or done, a row for the player's own
        // search is added first. Its label joins the search state name and the solo mode name.
        if (playerState == PlayerState.SEARCHING || playerState == PlayerState.VALIDATING || playerState == PlayerState.COMPETEING || playerState == PlayerState.DONE)
            arenaSoloAdapter.add(new PlayerInfo(1, 1, info, Match.boardSizeOf(activity.settings.arenaMode), activity.settings.arenaMode, DisplayUtils.getSearchStateName(playerState, getResources()) + " " + DisplayUtils.getSoloModeName(activity.settings.arenaMode, getResources()), new byte[0], bool, 0));
        arenaSoloAdapter.addAll(list);
        // After the rows are added, the ENTER button and adapter state are updated.
        updateArenaSoloState(info, playerState);

        pageCountText.setText((page + 1) + "");
        if (currentTab == PlayerListTab.ARENA)
            loadingText.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the team arena rows from scratch on each reply.
     */
    private void showArenaTeamList(ArenaTeam.Status state, int memberSlots, String type, int status, int info, boolean ready, List<Integer> ids, List<String> names, List<TeamArenaSize> levels, List<Boolean> bots, List<Integer> parties) {
        if (activity == null)
            return;

        arenaTeamAdapter.clear();

        // A status row for the player's own team comes first while the team is SEARCHING or
        // FORMING.
        if (state == ArenaTeam.Status.SEARCHING || state == ArenaTeam.Status.FORMING)
            arenaTeamAdapter.add(new PlayerEntry(memberSlots, type, state, status, info, ready));
        // The size of ids drives the loop. names, levels, bots and parties must each be at least
        // that long, or get(i) throws.
        for (int i = 0; i < ids.size(); i++)
            arenaTeamAdapter.add(new TeamEntry(ids.get(i), names.get(i), levels.get(i), bots.get(i), parties.get(i)));

        updateArenaTeamState(memberSlots, type, state, status, info);

        pageCountText.setText((page + 1) + "");
        if (currentTab == PlayerListTab.ARENA)
            loadingText.setVisibility(View.GONE);
    }

    /**
     * In solo mode, ENTER is enabled only when the state is INVALID or DONE. The adapter gets the
     * state whatever the mode.
     */
    private void updateArenaSoloState(int status, PlayerState playerState) {
        if (arenaMode == ArenaMode.SOLO) {
            if (specialActionButton.getVisibility() == View.VISIBLE) {
                specialActionButton.setEnabled(playerState == PlayerState.INVALID || playerState == PlayerState.DONE);
            }
        }

        arenaSoloAdapter.updateState(status, playerState);
    }

    /**
     * The visibility check keeps this from enabling a button that selectTab hid. It can be called
     * while CLAN_WAR is not showing.
     */
    private void updateClanWarState(int status) {
        if (specialActionButton.getVisibility() == View.VISIBLE) {
            // Uses the game client's stored clanWarStatus to tell whether the previous campaign is
            // COMPLETE.
            specialActionButton.setEnabled((status == -1 || activity.gameClient.clanWarStatus == ClanWarStatus.COMPLETE) && activity.settings.clanName != null);
        }

        // The status also becomes the adapter's current id before the list is redrawn.
        clanWarAdapter.setCurrentPlayerId(status);
        clanWarAdapter.notifyDataSetChanged();
    }

    /**
     * In team mode, ENTER and MANAGE_TEAMS are enabled only for INVALID or DONE, so teams cannot
     * be changed during a search or match.
     */
    private void updateArenaTeamState(int memberSlots, String tag, ArenaTeam.Status playerState, int id, int status) {
        if (arenaMode == ArenaMode.TEAM) {
            if (specialActionButton.getVisibility() == View.VISIBLE) {
                specialActionButton.setEnabled(playerState == ArenaTeam.Status.INVALID || playerState == ArenaTeam.Status.DONE);
            }
            if (refreshButton.getVisibility() == View.VISIBLE) {
                refreshButton.setEnabled(playerState == ArenaTeam.Status.INVALID || playerState == ArenaTeam.Status.DONE);
            }
        }

        arenaTeamAdapter.updateTeam(memberSlots, tag, playerState, id, status);
    }

    /**
     * Maps the checked radio id to a presence status and sends it only if it changed. An unknown
     * id leaves the status as it was. The settings are saved to the activity's private preferences
     * each time.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (radioGroup == statusGroup) {
            PresenceStatus oldPres = activity.settings.desiredStatus;

            if (checkedId == R.id.rbOffline)
                activity.settings.desiredStatus = PresenceStatus.APPEAR_OFFLINE;
            else if (checkedId == R.id.rbHidden)
                activity.settings.desiredStatus = PresenceStatus.HIDDEN;
            else if (checkedId == R.id.rbOnline)
                activity.settings.desiredStatus = PresenceStatus.ONLINE;

            if (oldPres != activity.settings.desiredStatus)
                activity.gameClient.sendPresence(activity.settings.desiredStatus);

            activity.settings.save(activity.getPreferences(Context.MODE_PRIVATE).edit());
        }
    }

    @Override
    public void onIntChanged(String name, int value) {

    }

    @Override
    public void onFlagChanged(String name, boolean value) {

    }

    /**
     * Re-enables every tab button at once and works out the prev/next state from page and maxPage.
     */
    private void enableButtons() {
        playersButton.setEnabled(true);
        friendsButton.setEnabled(true);
        clanButton.setEnabled(true);
        clanWarButton.setEnabled(true);
        arenaButton.setEnabled(true);
        arenaSoloButton.setEnabled(true);
        arenaTeamButton.setEnabled(true);
        tourneyButton.setEnabled(true);
        battleRoyaleButton.setEnabled(true);

        nextButton.setEnabled(page < maxPage);
        prevButton.setEnabled(page > 0);
    }

    /**
     * Replaces any pending re-enable with a new one-shot task 250 ms away. Repeated refreshes keep
     * pushing the re-enable back.
     */
    private void scheduleEnableButtons() {
        synchronized (enableLock) {
            cancelEnableTimer();
            enableTimer = new Timer();
            enableTimer.schedule(new TimerTask() {
                // Runs on the UI thread. It touches only the tab buttons and leaves prev/next as
                // they are.
                private void updateButtons() {
                    if (activity == null)
                        return;

                    playersButton.setEnabled(true);
                    friendsButton.setEnabled(true);
                    clanButton.setEnabled(true);
                    clanWarButton.setEnabled(true);

                    arenaButton.setEnabled(true);
                    arenaSoloButton.setEnabled(true);
                    arenaTeamButton.setEnabled(true);

                    tourneyButton.setEnabled(true);
                    battleRoyaleButton.setEnabled(true);
                }

                @Override
                public void run() {
                    // Activity is checked both on the timer thread and again on the UI thread,
                    // since the fragment can detach in between.
                    if (activity == null)
                        return;

                    activity.runOnUiThread(this::updateButtons);
                }
            }, 250);
        }
    }

    /**
     * Safe to call when no timer is pending; the field is cleared so a later check sees no timer.
     */
    private void cancelEnableTimer() {
        synchronized (enableLock) {
            if (enableTimer != null) {
                enableTimer.cancel();
                enableTimer = null;
            }
        }
    }

    /**
     * Also used by onPause and startRefreshTimer. The field is cleared under the same lock.
     */
    private void cancelRefreshTimer() {
        synchronized (refreshLock) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == nextButton) {
            // Jumps to the page of the last row: friendTotal 250 gives page 2, which covers rows
            // 200 to 249. Tabs other than FRIENDS use clanMemberTotal.
            page = (currentTab == PlayerListTab.FRIENDS ? friendTotal : clanMemberTotal) / 100;
            refreshList();
            nextButton.setEnabled(page < maxPage);
            prevButton.setEnabled(page > 0);
            return true;
        } else if (v == prevButton) {
            // Long press on prev goes straight back to the first page.
            page = 0;
            refreshList();
            nextButton.setEnabled(page < maxPage);
            prevButton.setEnabled(page > 0);
            return true;
        }

        return false;
    }
}
