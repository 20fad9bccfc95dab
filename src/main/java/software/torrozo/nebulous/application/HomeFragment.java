/*
 * Builds and runs the main menu screen of the game: it wires the server and game-mode spinners, a
 * mayhem checkbox and many navigation buttons, and turns button presses into screen changes or
 * calls to activity.gameClient.connect with the player's saved settings. Android calls
 * onCreateView to inflate and look up every view, then onViewCreated to fill adapters and attach
 * listeners, then onResume to re-enable controls and register this fragment as a game listener,
 * which onPause removes again. Connection-state callbacks come back through onStatusChanged, which
 * enables or disables the whole menu together. Lobby, match and mail callbacks only switch
 * highlight colours and badges. Nearly all state lives in activity.settings and
 * activity.gameClient, shared with other screens, plus the static request-id toggle and the static
 * region-to-server map.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import software.torrozo.nebulous.R;
import app.model.AccountApi;
import app.model.GameScreen;
import app.dialog.DialogHelper;
import app.util.DisplayUtils;
import logging.Logger;
import ui.adapter.GameModeSpinnerAdapter;
import software.torrozo.nebuluous_engine.lobbies.LobbyType;
import app.game.ConnectMode;
import app.game.GameCallbacks;
import app.game.GameClient;
import app.game.GameLoop;
import app.game.GameMode;
import app.game.PlayMode;
import app.game.PurchaseSource;
import app.game.Region;
import app.game.RoomConfig;
import app.game.ScoreListener;
import app.game.SeasonManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * Main menu fragment; it is its own click listener, game callback, score listener and boolean
 * listener for mail alerts.
 */
public class HomeFragment extends BaseGameFragment implements View.OnClickListener, GameCallbacks, ScoreListener, AccountApi.BooleanListener
{
    public static final String TAG = HomeFragment.class.getName();
    /**
     * Maps each Region to the server string passed first to every connect call; the lookup key is
     * always activity.settings.region, so a region with no entry would hand null to connect. The
     * map is public, static and mutable, so any code can change it for all instances.
     */
    public static Map<Region, String> SERVER_ADDRESSES = new HashMap<>();
    /**
     * Web page link, used by getFacebookUrl as the fallback and inside the deep link for newer app
     * versions.
     */
    public static String FACEBOOK_PAGE_URL = "https://www.facebook.com/ExamplePage/posts";
    /**
     * Page name used only in the older app deep-link form built by getFacebookUrl.
     */
    public static String FACEBOOK_PAGE_NAME = "ExamplePage";

    /**
     * Shared by all instances of this fragment; it holds 0 or 1 and is picked at random at class
     * load, so the first nextRequestId result can be either value.
     */
    private static int toggle = new Random(System.nanoTime()).nextInt(2);

    ImageButton fbButton;
    LinearLayout modesLayout;
    RelativeLayout introLayout;
    CheckBox mayhemCheckBox;
    Button freePlasmaButton;
    Button arenaButton;
    Button tourneyButton;
    Button battleRoyaleButton;
    /**
     * Holds the game modes shown in gameModeSpinner; a null item stands for the collapsed
     * team-modes folder until the user opens it.
     */
    GameModeSpinnerAdapter modeAdapter;
    /**
     * These badges are public so other code can set them; onResume hides all five badges, and
     * onMatchEnded or onBooleanResult show them again.
     */
    public ImageView saleIapBadge;
    public ImageView saleOffersBadge;
    public ImageView saleInGameBadge;
    public ImageView newTacoBadge;
    public ImageView newMailBadge;
    public ImageView plasmaLeftIcon;
    public ImageView plasmaRightIcon;
    ImageView santaHatIcon;

    Spinner serverSpinner;
    Spinner gameModeSpinner;

    ImageButton connectButton;
    ImageButton findGroupButton;
    ImageButton singlePlayerButton;
    ImageButton creditsButton;
    ImageButton reconnectButton;
    ImageButton leaderboardsButton;
    ImageButton tacoButton;
    ImageButton discordButton;
    RelativeLayout mailLayout;
    ImageButton mailButton;
    ImageButton accountButton;
    ImageButton shopButton;
    ImageButton modMenuButton;
    /**
     * Mode that was selected before the team-modes folder was opened, kept so onNothingSelected
     * can restore it; null means there is nothing to restore.
     */
    private GameMode previousGameMode = null;

    /**
     * Fills SERVER_ADDRESSES once per class load, keyed by every region the server spinner can
     * offer.
     */
    static
    {
        SERVER_ADDRESSES.put(Region.US_EAST, "203.0.113.1");
        SERVER_ADDRESSES.put(Region.US_WEST, "203.0.113.2");
        SERVER_ADDRESSES.put(Region.EU, "203.0.113.3");
        SERVER_ADDRESSES.put(Region.EAST_ASIA, "203.0.113.4");
        SERVER_ADDRESSES.put(Region.SOUTH_AMERICA, "203.0.113.5");
        SERVER_ADDRESSES.put(Region.SOUTH_ASIA, "203.0.113.6");
        SERVER_ADDRESSES.put(Region.AUSTRALIA, "203.0.113.7");
        SERVER_ADDRESSES.put(Region.JAPAN, "203.0.113.8");
        SERVER_ADDRESSES.put(Region.MIDDLE_EAST, "203.0.113.9");
        SERVER_ADDRESSES.put(Region.SOUTH_AFRICA, "203.0.113.10");
    }

    /**
     * Joins the display names of the play mode and the current settings game mode with a newline,
     * giving a two-line label that connect receives as one argument.
     */
    private String buildVersionInfo(PlayMode playMode)
    {
        // Any failure while resolving either name, such as a resource lookup error, gives the
        // fixed label "Unknown" in place of a partial string.
        try
        {
            return DisplayUtils.getPlayModeName(playMode, getResources()) + "\n"
                    + DisplayUtils.getGameModeName(activity.settings.gameMode, getResources());
        }
        catch (Exception ex)
        {
            return "Unknown";
        }
    }

    /**
     * Inflates the layout and stores every view the other methods use; it must run before
     * onViewCreated and onResume, which dereference these fields without null checks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Builds the static mode lists that onViewCreated reads into the mode adapter, so this
        // call has to come before any code that reads GameMode.MAIN_MODES or TEAM_MODES.
        GameMode.initModeLists();
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        serverSpinner = view.findViewById(R.id.sServers);
        gameModeSpinner = view.findViewById(R.id.sGameModes);
        connectButton = view.findViewById(R.id.bConnect);
        findGroupButton = view.findViewById(R.id.bFindGroup);
        singlePlayerButton = view.findViewById(R.id.bSinglePlayer);
        creditsButton = view.findViewById(R.id.ibCredits);
        reconnectButton = view.findViewById(R.id.ibReconnect);
        leaderboardsButton = view.findViewById(R.id.ibLeaderboards);
        tacoButton = view.findViewById(R.id.ibTaco);
        discordButton = view.findViewById(R.id.ibDiscord);
        RelativeLayout shopLayout = view.findViewById(R.id.rlShop);
        mailLayout = view.findViewById(R.id.rlMail);
        shopButton = view.findViewById(R.id.ibShop);
        freePlasmaButton = view.findViewById(R.id.bFreePlasma);
        tourneyButton = view.findViewById(R.id.bTourney);
        battleRoyaleButton = view.findViewById(R.id.bBattleRoyale);
        arenaButton = view.findViewById(R.id.bArena);
        accountButton = view.findViewById(R.id.ibAccount);
        mailButton = view.findViewById(R.id.ibMail);
        fbButton = view.findViewById(R.id.ibFB);
        mayhemCheckBox = view.findViewById(R.id.cbMayhem);
        saleIapBadge = view.findViewById(R.id.ivSaleIAP);
        saleOffersBadge = view.findViewById(R.id.ivSaleOffers);
        saleInGameBadge = view.findViewById(R.id.ivSaleInGame);
        newTacoBadge = view.findViewById(R.id.ivNewTaco);
        newMailBadge = view.findViewById(R.id.ivNewMail);
        plasmaLeftIcon = view.findViewById(R.id.ivPlasmaL);
        plasmaRightIcon = view.findViewById(R.id.ivPlasmaR);
        modMenuButton = view.findViewById(R.id.ibModMenu);
        modesLayout = view.findViewById(R.id.llModes);
        introLayout = view.findViewById(R.id.rlIntro);
        santaHatIcon = view.findViewById(R.id.ivSantaHat);

        // Applies the current configuration right away, so layout choices that depend on it are
        // made once the views exist, without waiting for a real configuration change.
        onConfigurationChanged(getResources().getConfiguration());

        return view;
    }

    /**
     * Removes this fragment from the client's listener list so a paused menu no longer gets game
     * callbacks; onResume adds it back.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        activity.gameClient.gameListeners.remove(this);
    }

    /**
     * Puts the menu in its ready state each time it becomes visible: every control enabled, badges
     * reset, listeners registered, and the intro panel or the mode panel chosen.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // The hat shows whenever the season day is zero or more; a negative day hides it.
        santaHatIcon.setVisibility(SeasonManager.seasonDay >= 0 ? View.VISIBLE : View.GONE);

        activity.refreshClanLink();
        activity.showPoorConnectionWarning();
        activity.gameView.setBgStartTime(System.currentTimeMillis());

        // Everything is enabled first because refreshControls may have disabled the menu while a
        // connection attempt was under way.
        serverSpinner.setEnabled(true);
        gameModeSpinner.setEnabled(true);
        connectButton.setEnabled(true);
        findGroupButton.setEnabled(true);
        singlePlayerButton.setEnabled(true);
        creditsButton.setEnabled(true);
        reconnectButton.setEnabled(true);
        leaderboardsButton.setEnabled(true);
        tacoButton.setEnabled(true);
        discordButton.setEnabled(true);
        accountButton.setEnabled(true);
        mailButton.setEnabled(true);
        shopButton.setEnabled(true);
        freePlasmaButton.setEnabled(true);
        tourneyButton.setEnabled(true);
        battleRoyaleButton.setEnabled(true);
        arenaButton.setEnabled(true);
        fbButton.setEnabled(true);
        // Mayhem stays locked for the campaign mode, which onViewCreated forces to mayhem on, and
        // can only be changed while the client is disconnected or offline.
        mayhemCheckBox.setEnabled(activity.settings.gameMode != GameMode.CAMPAIGN
                && (activity.gameClient.getConnectionState() == GameClient.ConnectionState.DISCONNECTED
                || activity.gameClient.isOffline()));
        modMenuButton.setEnabled(true);
        // The mod menu button is shown only when the account id is in the client's ignoredIds set
        // and is hidden in every other case.
        modMenuButton.setVisibility(
                activity.gameClient.ignoredIds.contains(activity.account.getAccountId()) ? View.VISIBLE : View.GONE);

        activity.advancedSetupEnabled = false;

        // Registration pairs with the removal in onPause; leaving either out would drop callbacks
        // or keep them coming to a paused screen.
        activity.gameClient.gameListeners.add(this);

        // All badges start hidden on every resume; onMatchEnded and onBooleanResult later show the
        // ones that apply.
        newTacoBadge.setVisibility(View.GONE);
        saleOffersBadge.setVisibility(View.GONE);
        saleIapBadge.setVisibility(View.GONE);
        saleInGameBadge.setVisibility(View.GONE);
        newMailBadge.setVisibility(View.GONE);

        // Calendar.MONTH counts from zero, so the check against 11 picks the last month of the
        // year; only on day 25 of that month, measured in UTC, are both plasma icons replaced with
        // present images.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        int day = cal.get(Calendar.DAY_OF_MONTH);
        if (cal.get(Calendar.MONTH) == 11 && day == 25)
        {
            plasmaLeftIcon.setImageResource(R.drawable.present3);
            plasmaRightIcon.setImageResource(R.drawable.present2);
        }

        activity.fetchPushToken();

        activity.setGameListener(this);
        // The lobby callback only reads the tourney and arena event flags, which it passes on to
        // highlightButtons.
        activity.requestArenaList(this::onLobbyDataChanged);

        // The mail area appears only for a logged-in player with names enabled; in that case this
        // fragment gets the alert result back through onBooleanResult.
        if (activity.settings.loginTicket != null && activity.settings.namesEnabled)
        {
            mailLayout.setVisibility(View.VISIBLE);
            activity.account.requestMailAlerts(this);
        }
        else
            mailLayout.setVisibility(View.GONE);

        // The event dialog appears only when the settings call returns true.
        if (activity.settings.consumeWCNotification())
            DialogHelper.showDialog(activity, getString(R.string.WORLD_CUP_EVENT___),
                    getString(R.string.world_cup_event_description), getString(R.string.OK));

        // The intro panel appears once after a client update: the flag is cleared here, so the
        // next resume shows the mode panel.
        if (activity.settings.clientVersionNew)
        {
            activity.settings.clientVersionNew = false;
            modesLayout.setVisibility(View.GONE);
            introLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            modesLayout.setVisibility(View.VISIBLE);
            introLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the spinners and attaches all listeners after the view exists; the selections are set
     * before their listeners are attached so the first callbacks see matching settings.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        SeasonManager.refreshSeason();

        // Copies the server names from the spinner's first adapter into a plain list so they can
        // be shown again with the custom spinner_item layout.
        List<String> values = new ArrayList<>();

        for (int i = 0; i < serverSpinner.getAdapter().getCount(); i++)
            values.add((String) serverSpinner.getAdapter().getItem(i));

        serverSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, values));

        // The position shown is taken from region.id, and the listener below maps positions back
        // through Region.VALUES, so the spinner's entries, the ids and that array must all be in
        // the same order.
        serverSpinner.setSelection(activity.settings.region.id);

        // Android also calls this listener for the first selection after layout; setServerRegion
        // ignores it when the region has not changed.
        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (activity == null)
                    return;

                // With an ArrayAdapter the item id equals the position, so the id can index
                // Region.VALUES directly.
                final Region region = Region.VALUES[(int) id];

                setServerRegion(region);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        modeAdapter = new GameModeSpinnerAdapter(activity);
        gameModeSpinner.setAdapter(modeAdapter);

        // Main modes come first; what follows depends on whether the saved mode is one of them.
        modeAdapter.addAll(GameMode.MAIN_MODES);

        // findPosition gives -1 when the saved mode is not among the main modes.
        if (modeAdapter.findPosition(activity.settings.gameMode) != -1)
        {
            // The null item is shown as a folder entry; choosing it later expands the team modes
            // in place.
            modeAdapter.add(null); // Add the team modes folder
            gameModeSpinner.setSelection(modeAdapter.findPosition(activity.settings.gameMode));
        } else
        {
            // The selected mode is not a main mode, so list the team modes directly
            modeAdapter.addAll(GameMode.TEAM_MODES);
            // The saved mode is a team mode, so the list is expanded from the start and there is
            // no folder item to open.
            gameModeSpinner.setSelection(modeAdapter.findPosition(activity.settings.gameMode));
        }

        // Choosing the null folder item expands the team modes and reopens the dropdown; any other
        // item becomes the saved game mode and updates the mayhem checkbox.
        gameModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (activity == null)
                    return;

                // The folder item can be chosen only once per view, because it is removed here
                // before the team modes are appended.
                if (modeAdapter.getItem(position) == null)
                {
                    previousGameMode = activity.settings.gameMode;
                    // The saved mode switches to FFA_TIME while the list is open, and the old mode
                    // is kept in previousGameMode in case nothing gets picked.
                    activity.settings.gameMode = GameMode.FFA_TIME;
                    modeAdapter.remove(null);
                    modeAdapter.addAll(GameMode.TEAM_MODES);
                    // Opens the dropdown again so the newly added team modes can be picked without
                    // a second tap.
                    gameModeSpinner.performClick();
                } else
                {
                    activity.settings.gameMode = modeAdapter.getItem(position);

                    if (activity.settings.gameMode == GameMode.CAMPAIGN)
                    {
                        // Checking the box fires onMayhemToggled, which is how the forced mayhem
                        // value reaches the settings.
                        mayhemCheckBox.setChecked(true);
                        mayhemCheckBox.setEnabled(false);
                    }
                    else
                        mayhemCheckBox.setEnabled(
                                activity.gameClient.getConnectionState() == GameClient.ConnectionState.DISCONNECTED
                                        || activity.gameClient.isOffline());
                }
            }

            // When the dropdown closes with no choice after the folder was opened, the mode chosen
            // before is selected again and the stored copy is cleared.
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                if (activity == null)
                    return;

                if (previousGameMode != null)
                {
                    gameModeSpinner.setSelection(modeAdapter.getPosition(previousGameMode));
                    previousGameMode = null;
                }
            }
        });

        // Campaign always plays with mayhem, so the setting is forced to true before the checkbox
        // is filled from it.
        if (activity.settings.gameMode == GameMode.CAMPAIGN)
            activity.settings.mayhem = true;

        mayhemCheckBox.setEnabled(activity.settings.gameMode != GameMode.CAMPAIGN
                && (activity.gameClient.getConnectionState() == GameClient.ConnectionState.DISCONNECTED
                || activity.gameClient.isOffline()));
        mayhemCheckBox.setChecked(activity.settings.mayhem);
        // The listener is attached only after setChecked, so the initial check state is not
        // written back into the settings.
        mayhemCheckBox.setOnCheckedChangeListener(this::onMayhemToggled);

        // A stored game id of -1 or 0 means there is no game to rejoin; any other id shows the
        // reconnect button.
        reconnectButton.setVisibility(
                activity.gameClient.gameId != -1 && activity.gameClient.gameId != 0 ? View.VISIBLE : View.GONE);

        connectButton.setOnClickListener(this);
        findGroupButton.setOnClickListener(this);
        singlePlayerButton.setOnClickListener(this);
        creditsButton.setOnClickListener(this);
        reconnectButton.setOnClickListener(this);
        leaderboardsButton.setOnClickListener(this);
        tacoButton.setOnClickListener(this);
        discordButton.setOnClickListener(this);
        accountButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
        shopButton.setOnClickListener(this);
        freePlasmaButton.setOnClickListener(this);
        tourneyButton.setOnClickListener(this);
        battleRoyaleButton.setOnClickListener(this);
        arenaButton.setOnClickListener(this);
        modMenuButton.setOnClickListener(this);
        fbButton.setOnClickListener(this);

        // With both flags false this call changes nothing; the gold highlight comes later from
        // onLobbyDataChanged.
        highlightButtons(false, false);
    }

    /**
     * Records a newly chosen region; a repeat of the current region returns at once, which covers
     * the callback Android sends on first layout.
     */
    private void setServerRegion(final Region region)
    {
        if (region == activity.settings.region)
            return;

        // The reconnect button is hidden on a region change, and only onViewCreated shows it
        // again.
        reconnectButton.setVisibility(View.GONE);
        activity.settings.region = region;
    }

    /**
     * Only applies the gold background and blue text; a false flag leaves that button as it
     * already looks, so a highlight stays until the view is rebuilt.
     */
    private void highlightButtons(boolean specialTourneyEvent, boolean specialArenaEvent)
    {
        if (specialTourneyEvent)
        {
            tourneyButton.setBackgroundResource(R.drawable.button_menu_gold);
            tourneyButton.setTextColor(getResources().getColor(R.color.Blue));
        }

        if (specialArenaEvent)
        {
            arenaButton.setBackgroundResource(R.drawable.button_menu_gold);
            arenaButton.setTextColor(getResources().getColor(R.color.Blue));
        }
    }

    /**
     * Positive-button handler of the multiplayer warning dialog; it runs the same PLAY connect as
     * the connect button does when the warning is turned off.
     */
    private void onConnectWarningConfirmed(DialogInterface dialog, int which)
    {
        if (activity == null)
            return;

        // The arguments come from the region's server, the next alternating request id, the saved
        // mode and its team size, -1 as the game id, and the login, appearance, pet and colour
        // settings.
        activity.gameClient.connect(SERVER_ADDRESSES.get(activity.settings.region), nextRequestId(),
                activity.settings.gameMode, ConnectMode.PLAY, GameLoop.teamSizeFor(activity.settings.gameMode,
                        GameLoop.sizeForMode(activity.settings.gameMode)), -1, activity.settings.loginTicket,
                activity.settings.desiredStatus, buildVersionInfo(PlayMode.MULTI),
                activity.settings.mayhem, activity.settings.playerAlias, activity.settings.playerAliasFont,
                activity.settings.playerAliasAnimation, activity.settings.getPlayerAliasColors(),
                activity.settings.blobConfig.avatar,
                activity.settings.blobConfig.avatar2,
                activity.settings.blobConfig.multiskinPeriod,
                activity.settings.blobConfig.ejectSkin,
                activity.getCustomSkinId(), activity.getCustomSkin2Id(), activity.settings.getPet(1).id,
                activity.settings.getPet(2).id, activity.settings.getBlobColor(),
                activity.settings.getPetName(1), activity.settings.getPetName(2),
                activity.settings.blobConfig.hat, activity.getCustomPetId(1), activity.getCustomPetId(2),
                activity.settings.blobConfig.halo, activity.getCustomParticleId(),
                activity.settings.blobConfig.particle, activity.settings.levelColors, activity.isHostingGame());
    }

    /**
     * Writes the checkbox value at once, so ticking it and then pressing Cancel still hides later
     * warnings.
     */
    private void onConnectWarningCheck(CompoundButton buttonView, boolean isChecked)
    {
        if (activity == null)
            return;

        // The multiplayer warning and the find-group warning share this one flag, so hiding either
        // one hides both.
        activity.settings.dontShowFindingGroupsWarning = isChecked;
    }

    /**
     * Positive-button handler of the find-group warning; it connects in FIND_GROUP mode with the
     * same arguments as the PLAY path.
     */
    private void onFindGroupWarningConfirmed(DialogInterface dialog, int which)
    {
        if (activity == null)
            return;

        activity.gameClient.connect(SERVER_ADDRESSES.get(activity.settings.region), nextRequestId(),
                activity.settings.gameMode, ConnectMode.FIND_GROUP, GameLoop.teamSizeFor(activity.settings.gameMode,
                        GameLoop.sizeForMode(activity.settings.gameMode)), -1, activity.settings.loginTicket,
                activity.settings.desiredStatus, buildVersionInfo(PlayMode.MULTI),
                activity.settings.mayhem, activity.settings.playerAlias, activity.settings.playerAliasFont,
                activity.settings.playerAliasAnimation, activity.settings.getPlayerAliasColors(),
                activity.settings.blobConfig.avatar,
                activity.settings.blobConfig.avatar2,
                activity.settings.blobConfig.multiskinPeriod, activity.settings.blobConfig.ejectSkin,
                activity.getCustomSkinId(), activity.getCustomSkin2Id(), activity.settings.getPet(1).id,
                activity.settings.getPet(2).id, activity.settings.getBlobColor(),
                activity.settings.getPetName(1), activity.settings.getPetName(2),
                activity.settings.blobConfig.hat, activity.getCustomPetId(1), activity.getCustomPetId(2),
                activity.settings.blobConfig.halo, activity.getCustomParticleId(),
                activity.settings.blobConfig.particle, activity.settings.levelColors, activity.isHostingGame());
    }

    private void onFindGroupWarningCheck(CompoundButton buttonView, boolean isChecked)
    {
        if (activity == null)
            return;

        activity.settings.dontShowFindingGroupsWarning = isChecked;
    }

    /**
     * Dialog button handler that opens the playlist link in any app that can view it; the dialog
     * arguments are not read.
     */
    private void openYoutubePlaylist(DialogInterface dialogInterface, int x)
    {
        if (activity == null)
            return;

        try
        {
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // link; the error is logged and the menu stays as it is.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/playlist?list=EXAMPLE_PLAYLIST_ID")));
        }
        catch (ActivityNotFoundException e)
        {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Dialog button handler for the community invite link, with the same logging fallback when no
     * app can open it.
     */
    private void openDiscordInvite(DialogInterface dialogInterface, int x)
    {
        if (activity == null)
            return;

        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://discord.gg/example")));
        }
        catch (ActivityNotFoundException e)
        {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Enables the whole menu when the client is disconnected or offline and disables it during any
     * connecting or reconnecting state; any other state leaves the controls unchanged.
     */
    private void refreshControls(GameClient.ConnectionState newState)
    {
        if (activity == null)
            return;

        // The offline check wins over newState, so an offline client keeps the menu usable even
        // while a connect state is reported.
        if (newState == GameClient.ConnectionState.DISCONNECTED || activity.gameClient.isOffline())
        {
            connectButton.setEnabled(true);
            creditsButton.setEnabled(true);
            reconnectButton.setEnabled(true);
            leaderboardsButton.setEnabled(true);
            tacoButton.setEnabled(true);
            discordButton.setEnabled(true);
            findGroupButton.setEnabled(true);
            singlePlayerButton.setEnabled(true);
            freePlasmaButton.setEnabled(true);
            serverSpinner.setEnabled(true);
            gameModeSpinner.setEnabled(true);
            accountButton.setEnabled(true);
            mailButton.setEnabled(true);
            fbButton.setEnabled(true);
            shopButton.setEnabled(true);
            battleRoyaleButton.setEnabled(true);
            tourneyButton.setEnabled(true);
            arenaButton.setEnabled(true);
            // Enabled again, apart from the campaign mode, where mayhem stays fixed.
            mayhemCheckBox.setEnabled(activity.settings.gameMode != GameMode.CAMPAIGN);
            modMenuButton.setEnabled(true);
        }
        else if (newState == GameClient.ConnectionState.CONNECTING_GAME
                || newState == GameClient.ConnectionState.CONNECTING_LOBBIES
                || newState == GameClient.ConnectionState.RECONNECTING)
        {
            // Blocking every control while a connection is pending stops a second connect, a
            // region change or navigation from starting in the meantime.
            connectButton.setEnabled(false);
            creditsButton.setEnabled(false);
            reconnectButton.setEnabled(false);
            leaderboardsButton.setEnabled(false);
            tacoButton.setEnabled(false);
            discordButton.setEnabled(false);
            singlePlayerButton.setEnabled(false);
            freePlasmaButton.setEnabled(false);
            findGroupButton.setEnabled(false);
            serverSpinner.setEnabled(false);
            gameModeSpinner.setEnabled(false);
            accountButton.setEnabled(false);
            mailButton.setEnabled(false);
            fbButton.setEnabled(false);
            shopButton.setEnabled(false);
            battleRoyaleButton.setEnabled(false);
            tourneyButton.setEnabled(false);
            arenaButton.setEnabled(false);
            mayhemCheckBox.setEnabled(false);
            modMenuButton.setEnabled(false);
        }
    }

    /**
     * Method-reference target for requestArenaList; of all the lobby data it uses only the two
     * special-event flags.
     */
    private void onLobbyDataChanged(String eventId, int gameId, Map uidSet, List easyGames,
                                    List hardGames, List expertGames, int onlineCount,
                                    List pointsLeaderBoard, List highscoreLeaderBoard,
                                    boolean specialTourneyEvent, boolean specialArenaEvent)
    {
        if (activity == null)
            return;

        highlightButtons(specialTourneyEvent, specialArenaEvent);
    }

    /**
     * Keeps the mayhem setting in step with the checkbox, including the forced check made when
     * campaign is picked.
     */
    private void onMayhemToggled(CompoundButton buttonView, boolean isChecked)
    {
        if (activity == null)
            return;

        activity.settings.mayhem = isChecked;
    }

    /**
     * Shows one sale badge for each purchase source in the list, and the taco badge when hasNew is
     * true; the date is not read.
     */
    @Override
    public void onMatchEnded(List<PurchaseSource> sources, Date date, boolean hasNew)
    {
        if (activity == null)
            return;

        // An empty list changes no sale badge, and a repeated source only sets the same badge
        // visible twice.
        for (PurchaseSource source : sources)
        {
            switch (source)
            {
                case IAP:
                    saleIapBadge.setVisibility(View.VISIBLE);
                    break;

                case OFFERS:
                    saleOffersBadge.setVisibility(View.VISIBLE);
                    break;

                case INGAME:
                    saleInGameBadge.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Unlike the sale badges, the taco badge is also hidden here when hasNew is false.
        newTacoBadge.setVisibility(hasNew ? View.VISIBLE : View.GONE);
    }

    /**
     * Receives the result of requestMailAlerts made in onResume; true shows the new-mail badge and
     * false hides it.
     */
    @Override
    public void onBooleanResult(boolean result)
    {
        if (activity == null)
            return;

        newMailBadge.setVisibility(result ? View.VISIBLE : View.GONE);
    }

    // Alternates between 27900 and 27901.
    private int nextRequestId()
    {
        // Hands out the current toggle value and flips it; for example, with toggle 1 this returns
        // 27901 and leaves 0, so the next call returns 27900.
        int current = toggle;
        toggle = (current + 1) % 2;
        return current + 27900;
    }

    /**
     * These game callbacks need no menu change, so their bodies are empty.
     */
    @Override
    public void onClosed() { }

    @Override
    public void onProgress(int progress) { }

    /**
     * State callbacks may come from a thread other than the UI thread, and Android views may only
     * be changed on the UI thread, so the update is posted with runOnUiThread.
     */
    @Override
    public void onStatusChanged(GameClient.ConnectionState newState, GameClient.ConnectionState oldState)
    {
        if (activity == null)
            return;

        activity.runOnUiThread(() -> refreshControls(newState));

    }

    /**
     * Required by GameCallbacks; the menu does nothing here.
     */
    @Override
    public void onConnected2()
    {

    }

    /**
     * Chooses which link the page button opens: a deep link for the installed, enabled app, or the
     * web page otherwise.
     */
    public String getFacebookUrl(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        try
        {
            // getPackageInfo throws when the package is not installed, which sends control to the
            // catch block and its web link.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            boolean enabled = packageManager.getApplicationInfo("com.facebook.katana", 0).enabled;

            // A disabled app could not handle a deep link, so the web page is used even though the
            // app is installed.
            if (enabled)
            {
                // Versions at or above this code get the facewebmodal form that wraps the web page
                // URL; older versions get the plain page-name form.
                if (versionCode >= 3002850)
                {
                    return "fb://facewebmodal/f?href=" + FACEBOOK_PAGE_URL;
                }
                else
                {
                    return "fb://page/" + FACEBOOK_PAGE_NAME;
                }
            }

            else
            {
                return FACEBOOK_PAGE_URL;
            }
        }
        catch (Exception e)
        {
            // Any lookup failure, such as a missing package, falls back to the web page.
            return FACEBOOK_PAGE_URL;
        }
    }

    /**
     * Matches the pressed view by identity against the stored fields; each branch either changes
     * screen, opens a dialog or link, or starts a connection.
     */
    @Override
    public void onClick(View v)
    {
        if (v == accountButton)
            activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
        else if (v == mailButton)
            activity.changeState(GameScreen.MAIL_LIST, NavigationAction.ADD);
        else if (v == shopButton)
            activity.changeState(GameScreen.SHOP_FRONT, NavigationAction.ADD);
        else if (v == fbButton)
        {
            // getFacebookUrl can return a deep link, so a missing handler raises
            // ActivityNotFoundException, which is logged here.
            try
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getFacebookUrl(this.activity))));
            }
            catch (ActivityNotFoundException e)
            {
                Logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
        else if (v == freePlasmaButton)
        {
            // Without a login ticket the free-plasma screen cannot be opened, so the player is
            // sent to the account menu.
            if (activity.settings.loginTicket == null)
                activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
            else
                activity.changeState(GameScreen.FREE_JANK, NavigationAction.ADD);
        }
        else if (v == tourneyButton)
        {
            // The static flag tells LobbyBrowserFragment to open the tourney view when it resumes
            // after this FIND_GROUP connect.
            LobbyBrowserFragment.openTourneyOnResume = true;
            activity.gameClient.connect(SERVER_ADDRESSES.get(activity.settings.region), nextRequestId(),
                    activity.settings.gameMode, ConnectMode.FIND_GROUP, GameLoop.teamSizeFor(activity.settings.gameMode,
                            GameLoop.sizeForMode(activity.settings.gameMode)), -1, activity.settings.loginTicket,
                    activity.settings.desiredStatus, buildVersionInfo(PlayMode.MULTI),
                    activity.settings.mayhem, activity.settings.playerAlias, activity.settings.playerAliasFont,
                    activity.settings.playerAliasAnimation, activity.settings.getPlayerAliasColors(),
                    activity.settings.blobConfig.avatar,
                    activity.settings.blobConfig.avatar2,
                    activity.settings.blobConfig.multiskinPeriod, activity.settings.blobConfig.ejectSkin,
                    activity.getCustomSkinId(), activity.getCustomSkin2Id(), activity.settings.getPet(1).id,
                    activity.settings.getPet(2).id, activity.settings.getBlobColor(),
                    activity.settings.getPetName(1), activity.settings.getPetName(2),
                    activity.settings.blobConfig.hat, activity.getCustomPetId(1), activity.getCustomPetId(2),
                    activity.settings.blobConfig.halo, activity.getCustomParticleId(),
                    activity.settings.blobConfig.particle, activity.settings.levelColors, activity.isHostingGame());
        }
        else if (v == battleRoyaleButton)
        {
            // Same FIND_GROUP connect as the tourney button, but it sets the battle-royale flag
            // for the lobby browser.
            LobbyBrowserFragment.openBattleRoyaleOnResume = true;
            activity.gameClient.connect(SERVER_ADDRESSES.get(activity.settings.region), nextRequestId(),
                    activity.settings.gameMode, ConnectMode.FIND_GROUP,
                    GameLoop.teamSizeFor(activity.settings.gameMode, GameLoop.sizeForMode(activity.settings.gameMode)), -1,
                    activity.settings.loginTicket, activity.settings.desiredStatus, buildVersionInfo(PlayMode.MULTI),
                    activity.settings.mayhem, activity.settings.playerAlias, activity.settings.playerAliasFont,
                    activity.settings.playerAliasAnimation, activity.settings.getPlayerAliasColors(),
                    activity.settings.blobConfig.avatar,
                    activity.settings.blobConfig.avatar2, activity.settings.blobConfig.multiskinPeriod,
                    activity.settings.blobConfig.ejectSkin,
                    activity.getCustomSkinId(), activity.getCustomSkin2Id(), activity.settings.getPet(1).id,
                    activity.settings.getPet(2).id, activity.settings.getBlobColor(),
                    activity.settings.getPetName(1), activity.settings.getPetName(2),
                    activity.settings.blobConfig.hat, activity.getCustomPetId(1), activity.getCustomPetId(2),
                    activity.settings.blobConfig.halo, activity.getCustomParticleId(),
                    activity.settings.blobConfig.particle, activity.settings.levelColors, activity.isHostingGame());
        }
        else if (v == arenaButton)
        {
            // The game type, the tourney flag and the solo arena mode are all set before
            // connecting, so the lobby browser reads them when it resumes.
            activity.gameType = LobbyType.ARENA;
            LobbyBrowserFragment.openTourneyOnResume = false;
            LobbyBrowserFragment.arenaMode = LobbyBrowserFragment.ArenaMode.SOLO;
            activity.gameClient.connect(SERVER_ADDRESSES.get(activity.settings.region), nextRequestId(),
                    activity.settings.gameMode, ConnectMode.FIND_GROUP, GameLoop.teamSizeFor(activity.settings.gameMode,
                            GameLoop.sizeForMode(activity.settings.gameMode)), -1, activity.settings.loginTicket,
                    activity.settings.desiredStatus, buildVersionInfo(PlayMode.MULTI),
                    activity.settings.mayhem, activity.settings.playerAlias, activity.settings.playerAliasFont,
                    activity.settings.playerAliasAnimation, activity.settings.getPlayerAliasColors(),
                    activity.settings.blobConfig.avatar,
                    activity.settings.blobConfig.avatar2,
                    activity.settings.blobConfig.multiskinPeriod, activity.settings.blobConfig.ejectSkin,
                    activity.getCustomSkinId(), activity.getCustomSkin2Id(), activity.settings.getPet(1).id,
                    activity.settings.getPet(2).id, activity.settings.getBlobColor(),
                    activity.settings.getPetName(1), activity.settings.getPetName(2),
                    activity.settings.blobConfig.hat, activity.getCustomPetId(1), activity.getCustomPetId(2),
                    activity.settings.blobConfig.halo, activity.getCustomParticleId(),
                    activity.settings.blobConfig.particle, activity.settings.levelColors, activity.isHostingGame());
        }
        else if (v == this.connectButton)
        {
            // Timestamps are reset before either path: the immediate connect or the warning
            // dialog.
            activity.resetTimestamps();

            // With the warning turned off the connect starts right away; otherwise it starts only
            // if the dialog's OK is pressed.
            if (activity.settings.dontShowFindingGroupsWarning)
            {
                activity.gameClient.connect(SERVER_ADDRESSES.get(activity.settings.region), nextRequestId(),
                        activity.settings.gameMode, ConnectMode.PLAY, GameLoop.teamSizeFor(activity.settings.gameMode,
                                GameLoop.sizeForMode(activity.settings.gameMode)), -1, activity.settings.loginTicket,
                        activity.settings.desiredStatus, buildVersionInfo(PlayMode.MULTI),
                        activity.settings.mayhem, activity.settings.playerAlias, activity.settings.playerAliasFont,
                        activity.settings.playerAliasAnimation, activity.settings.getPlayerAliasColors(),
                        activity.settings.blobConfig.avatar,
                        activity.settings.blobConfig.avatar2,
                        activity.settings.blobConfig.multiskinPeriod,
                        activity.settings.blobConfig.ejectSkin,
                        activity.getCustomSkinId(), activity.getCustomSkin2Id(), activity.settings.getPet(1).id,
                        activity.settings.getPet(2).id, activity.settings.getBlobColor(),
                        activity.settings.getPetName(1), activity.settings.getPetName(2),
                        activity.settings.blobConfig.hat, activity.getCustomPetId(1), activity.getCustomPetId(2),
                        activity.settings.blobConfig.halo, activity.getCustomParticleId(),
                        activity.settings.blobConfig.particle, activity.settings.levelColors, activity.isHostingGame());
            }
            else
            {
                // The dialog body is built in code, a message above a don't-show-again checkbox,
                // because a standard message dialog has no checkbox.
                final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Warning))
                        .setPositiveButton(getString(R.string.OK), this::onConnectWarningConfirmed)
                        .setNegativeButton(getString(R.string.CANCEL), null);
                LinearLayout dialog = new LinearLayout(activity);
                dialog.setOrientation(LinearLayout.VERTICAL);
                TextView textView = new TextView(activity);
                textView.setTextColor(getResources().getColor(R.color.text_white));
                textView.setText(getString(R.string.Content_rating_of_the_app_may_change_when_playing_multiplayer));
                CheckBox checkBox = new CheckBox(activity);
                checkBox.setText(getString(R.string.Dont_show_again));
                checkBox.setChecked(false);
                checkBox.setOnCheckedChangeListener(this::onConnectWarningCheck);
                dialog.addView(textView);
                dialog.addView(checkBox);
                alertBuilder.setView(dialog);
                alertBuilder.create().show();
            }

            // The event is logged on every press, even when the user later cancels the warning
            // dialog.
            activity.appState.logEvent("multiplayer");
        }
        else if (v == this.findGroupButton)
        {
            // Cleared so a tourney flag left over from an earlier press does not make the lobby
            // browser open the tourney view.
            LobbyBrowserFragment.openTourneyOnResume = false;

            if (activity.settings.dontShowFindingGroupsWarning)
            {
                activity.gameClient.connect(SERVER_ADDRESSES.get(activity.settings.region), nextRequestId(),
                        activity.settings.gameMode, ConnectMode.FIND_GROUP, GameLoop.teamSizeFor(activity.settings.gameMode,
                                GameLoop.sizeForMode(activity.settings.gameMode)), -1, activity.settings.loginTicket,
                        activity.settings.desiredStatus, buildVersionInfo(PlayMode.MULTI),
                        activity.settings.mayhem, activity.settings.playerAlias, activity.settings.playerAliasFont,
                        activity.settings.playerAliasAnimation, activity.settings.getPlayerAliasColors(),
                        activity.settings.blobConfig.avatar,
                        activity.settings.blobConfig.avatar2,
                        activity.settings.blobConfig.multiskinPeriod,
                        activity.settings.blobConfig.ejectSkin,
                        activity.getCustomSkinId(), activity.getCustomSkin2Id(), activity.settings.getPet(1).id,
                        activity.settings.getPet(2).id, activity.settings.getBlobColor(),
                        activity.settings.getPetName(1), activity.settings.getPetName(2),
                        activity.settings.blobConfig.hat, activity.getCustomPetId(1), activity.getCustomPetId(2),
                        activity.settings.blobConfig.halo, activity.getCustomParticleId(),
                        activity.settings.blobConfig.particle, activity.settings.levelColors, activity.isHostingGame());
            }
            else
            {
                // Same dialog layout as the multiplayer warning, but with the find-group text and
                // the FIND_GROUP handler.
                final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Warning))
                        .setPositiveButton(getString(R.string.OK), this::onFindGroupWarningConfirmed)
                        .setNegativeButton(getString(R.string.CANCEL), null);
                LinearLayout dialog = new LinearLayout(activity);
                dialog.setOrientation(LinearLayout.VERTICAL);
                TextView textView = new TextView(activity);
                textView.setTextColor(getResources().getColor(R.color.text_white));
                textView.setText(getString(R.string.Content_rating_of_the_app_may_change_when_finding_groups_));
                CheckBox checkBox = new CheckBox(activity);
                checkBox.setText(getString(R.string.Dont_show_again));
                checkBox.setChecked(false);
                checkBox.setOnCheckedChangeListener(this::onFindGroupWarningCheck);
                dialog.addView(textView);
                dialog.addView(checkBox);
                alertBuilder.setView(dialog);
                alertBuilder.create().show();
            }

            activity.appState.logEvent("find_groups");
        }
        else if (v == this.singlePlayerButton)
        {
            // Single player only changes screen; no connect call is made here.
            activity.appState.logEvent("single_player");
            activity.changeState(GameScreen.SETTING_UP_SP, NavigationAction.ADD);
        }
        else if (v == this.creditsButton)
            activity.changeState(GameScreen.INFORMATION, NavigationAction.ADD);
        else if (v == this.reconnectButton)
        {
            // Rejoins the current game using its stored mode, limit, name and privacy flag and the
            // client's gameId, not the saved menu mode.
            activity.appState.logEvent("reconnect");
            RoomConfig currentGame = activity.gameClient.getCurrentGame();
            // The request id is the fixed 27900 here, not nextRequestId, so reconnecting does not
            // flip the shared toggle.
            activity.gameClient.connect(SERVER_ADDRESSES.get(activity.settings.region), 27900, currentGame.mode,
                    ConnectMode.RECONNECT, currentGame.limit, activity.gameClient.gameId, activity.settings.loginTicket,
                    activity.settings.desiredStatus, currentGame.name, currentGame.privateRoom, activity.settings.playerAlias,
                    activity.settings.playerAliasFont, activity.settings.playerAliasAnimation, activity.settings.getPlayerAliasColors(),
                    activity.settings.blobConfig.avatar,
                    activity.settings.blobConfig.avatar2, activity.settings.blobConfig.multiskinPeriod,
                    activity.settings.blobConfig.ejectSkin, activity.getCustomSkinId(), activity.getCustomSkin2Id(),
                    activity.settings.getPet(1).id,
                    activity.settings.getPet(2).id, activity.settings.getBlobColor(),
                    activity.settings.getPetName(1), activity.settings.getPetName(2),
                    activity.settings.blobConfig.hat, activity.getCustomPetId(1), activity.getCustomPetId(2),
                    activity.settings.blobConfig.halo, activity.getCustomParticleId(),
                    activity.settings.blobConfig.particle, activity.settings.levelColors, activity.isHostingGame());
        }
        else if (v == this.leaderboardsButton)
            activity.changeState(GameScreen.LEADER_BOARDS_MENU, NavigationAction.ADD);
        else if (v == this.tacoButton)
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.HELP))
                    .setMessage(getString(R.string.This_will_open_an_external_link__Proceed_))
                    .setPositiveButton(getString(R.string.OK), this::openYoutubePlaylist)
                    .setNegativeButton(getString(R.string.CANCEL), null).show();
        else if (v == this.discordButton)
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.DISCORD))
                    .setMessage(getString(R.string.This_will_open_an_external_link__Proceed_))
                    .setPositiveButton(getString(R.string.OK), this::openDiscordInvite)
                    .setNegativeButton(getString(R.string.CANCEL), null).show();
        else if (v == this.modMenuButton)
            activity.changeState(GameScreen.MOD_MENU, NavigationAction.ADD);
    }

    /**
     * Role and countdown events do not affect the menu, so both handlers are empty.
     */
    @Override
    public void onRoleChanged(GameClient.ConnectionState newState) { }

    @Override
    public void onCountdown(int seconds) { }
}
