/*
 * Runs the Wi-Fi play screen, which can host a local game, list LAN hosts found by discovery, or
 * join one by list tap or by typed address. onResume takes a multicast lock, creates a fresh
 * lanClient, starts discovery and starts a background thread that copies the discovered servers
 * into the list on the UI thread every 250 ms. onPause undoes these steps in order: it stops
 * discovery, releases the lock, and stops the thread. The host button builds a GameRoom, starts
 * it, wires it into a GameConnection together with the lobby client and a LAN relay, and then
 * starts the single game.
 */
package app.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.model.GameConnection;
import app.net.HostEntry;
import app.net.GameClient;
import app.dialog.DialogHelper;
import app.util.DisplayUtils;

import arena.Match;
import arena.ValidationStatus;

import app.game.GameLoop;
import app.game.GameMode;
import app.game.GameRoom;
import app.game.PlayMode;
import app.game.Visibility;

import logging.Logger;

import ui.adapter.LanHostAdapter;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.BaseGameFragment;
import software.torrozo.nebulous.application.MainActivity;

/**
 * Screen for Wi-Fi play: it hosts a local game, lists LAN hosts found by discovery, and joins one
 * by list tap or by typed address. With advanced setup, most room settings come from the
 * activity's advanced-setup state instead of the single-player settings.
 */
public class LanFragment extends BaseGameFragment implements View.OnClickListener
{
    public static final String CLASS_NAME = LanFragment.class.getName();
    
    Button hostButton;
    Button joinIpButton;
    Button cancelButton;
    TextView searchingText;
    ListView hostList;
    LanHostAdapter hostAdapter;
    
    /**
     * Set to false before the poll thread starts and true in onPause, which ends pollHostListLoop
     * on its next check.
     */
    private boolean stopped = false;
    /**
     * Replaced on every onResume, so onPause interrupts only the thread of the latest resume.
     */
    private Thread searchThread;
    /**
     * Set only while resumed; null when Wi-Fi is unavailable or when creating the lock throws.
     */
    private WifiManager.MulticastLock multicastLock = null;

    /**
     * Without advanced setup this is always true; with it, it follows allowClick. The next three
     * helpers follow the same pattern.
     */
    private boolean isClickAllowed() {
        return !activity.advancedSetupEnabled || activity.allowClick;
    }

    private boolean isMassBoostAllowed() {
        return !activity.advancedSetupEnabled || activity.allowMassBoost;
    }

    private boolean isRecombineAllowed() {
        return !activity.advancedSetupEnabled || activity.allowRecombine;
    }

    /**
     * Returns null unless advanced setup and arena practice are on and a valid arena mode is set,
     * so the room gets an arena match only in that case.
     */
    private Match buildPendingArena() {
        if (!activity.advancedSetupEnabled) return null;
        if (!activity.arenaPractice) return null;
        if (activity.settings.arenaMode == arena.GameMode.INVALID) return null;
        return new Match(1, "NULL", null, activity.settings.arenaMode, activity.settings.mayhem, activity.settings.gameSize, true, ValidationStatus.IN_PROGRESS, true);
    }

    /**
     * Without advanced setup, min and max both equal numberPlayersSP. For example, 4 single-player
     * slots give a room with exactly 4 players.
     */
    private int getMaxPlayers() {
        return activity.advancedSetupEnabled ? activity.settings.maxPlayersPriv : activity.settings.numberPlayersSP;
    }

    private int getMinPlayers() {
        return activity.advancedSetupEnabled ? activity.settings.minPlayersPriv : activity.settings.numberPlayersSP;
    }

    /**
     * Enabled power-ups are passed only with advanced setup; otherwise the room gets null.
     */
    private boolean[] getEnabledPowerUps() {
        return activity.advancedSetupEnabled ? activity.enabledPowerUps : null;
    }

    /**
     * Uses the same rule as isClickAllowed: rainbow holes are always on unless advanced setup
     * turns them off.
     */
    private boolean hasRainbowHoles() {
        return !activity.advancedSetupEnabled || activity.rainbowHoles;
    }

    private void joinHostByAddress(EditText ipEdit, DialogInterface d, int which) {
        if (activity == null) return;
        try {
            String data = ipEdit.getText().toString();
            try {
                // getByName throws for input it cannot parse or resolve. The exception's localized
                // message becomes the alert text.
                if (InetAddress.getByName(data) == null)
                    throw new RuntimeException("Invalid format.");
            } catch (Exception e) {
                DialogHelper.showAlert(activity, getString(R.string.ERROR), e.getLocalizedMessage(), getString(R.string.OK));
                return;
            }
            // A failed address check shows the alert and returns before the connect call below.
            GameClient panel = activity.lanClient;
            if (panel != null) {
                // Uses the same port 27900 that onResume passes to startDiscovery.
                panel.connect2(activity, data, 27900);
            }
        } catch (Exception e) {
            // Any other failure while reading the field or connecting is only logged, and the
            // dialog still closes.
            Logger.d(Level.SEVERE, e.getMessage(), e);
        }
    }

    private void updateHostList(List<HostEntry> entries) {
        // Called only on the UI thread via runOnUiThread, because the adapter backs a ListView.
        hostAdapter.syncItems(entries);
    }

    // Refreshes the host list from the discovered servers until the fragment is paused.
    private void pollHostListLoop() {
        while (!stopped) {
            MainActivity mainActivity = activity;
            if (mainActivity != null) {
                GameClient panel = mainActivity.lanClient;
                if (panel != null) {
                    // The copy is taken on the polling thread, so the lambda hands the UI thread a
                    // fixed snapshot rather than the live map values.
                    final List<HostEntry> entries = new ArrayList<>(panel.discoveredServers.values());
                    mainActivity.runOnUiThread(() -> updateHostList(entries));
                }
            }
            // If onPause interrupts the sleep, the exception is printed. Because stopped is
            // already true by then, the loop exits.
            try { Thread.sleep(250); } catch (InterruptedException e) { e.printStackTrace(); }
        }
    }

    private void onHostItemClick(AdapterView<?> parent, View v, int position, long id) {
        HostEntry selected = hostAdapter.getItem(position);
        joinHost(selected);
    }

    /**
     * Does nothing when no lanClient exists. A list tap connects to the entry's address on port
     * 27900.
     */
    public void joinHost(HostEntry host) {
        GameClient panel = activity.lanClient;
        if (panel != null) panel.connect2(activity, host.address, 27900);
    }

    @Override
    public void onClick(View v)
    {
        // The three checks are separate ifs, but a single view can match only one of them.
        if (v == hostButton)
        {
            GameConnection session = new GameConnection(activity.requestCounter);
            // Networking is stopped before the new room and relay are created.
            activity.stopNetworking();
            GameMode mode = activity.settings.gameMode;
            // With advanced setup the wall count is taken as set; otherwise it is computed from
            // mode, game size and mayhem. The same value goes to both the room and
            // startSingleGame.
            int walls = activity.advancedSetupEnabled ? activity.settings.wallCount : GameLoop.bonusSlots(mode, activity.settings.gameSize, activity.settings.mayhem);
            // The spectate flag passed to startSingleGame is true only when advanced setup is on
            // and allowRecombine is set.
            boolean spectate = activity.advancedSetupEnabled && activity.allowRecombine;
            GameRoom room = new GameRoom(activity, session, 1, getString(R.string.SINGLE_PLAYER) + DisplayUtils.getGameModeName(activity.settings.gameMode, getResources()), new byte[0], mode, getMinPlayers(), System.nanoTime(), activity.settings.difficulty, getMaxPlayers(), Visibility.PUBLIC, PlayMode.SINGLE, activity.settings.gameSize, activity.settings.gameDuration, null, buildPendingArena(), null, null, activity.settings.mayhem, getEnabledPowerUps(), walls, false, false, activity.settings.splitPreference, isClickAllowed(), isMassBoostAllowed(), hasRainbowHoles(), false, true, -1, false, true, isRecombineAllowed());
            activity.localRoom = room;
            // The room is started before session.gameSession is assigned, and both assignments
            // happen before startSingleGame receives the session.
            activity.localRoom.start();
            session.gameSession = activity.localRoom;
            session.lobby = activity.gameClient;
            session.relay = activity.startLanHost();

            activity.gameClient.startSingleGame(activity.settings.gameMode, session, activity.settings.numberPlayersSP, getString(R.string.WIFI) + "\n" + DisplayUtils.getGameModeShortNameOrEmpty(activity.settings.gameMode, false, getResources()), activity.settings.gameSize, 1, activity.settings.mayhem, walls, activity.settings.playerAlias, activity.settings.playerAliasFont, activity.settings.playerAliasAnimation, activity.settings.getPlayerAliasColors(), activity.settings.blobConfig.avatar, activity.settings.blobConfig.avatar2, activity.settings.blobConfig.multiskinPeriod, activity.settings.blobConfig.ejectSkin, activity.getCustomSkinId(), activity.getCustomSkin2Id(), activity.settings.getPet(1).id, activity.settings.getBlobColor(),
                    activity.settings.getPetName(1), activity.settings.blobConfig.hat, activity.getCustomPetId(1), activity.settings.splitPreference, activity.settings.blobConfig.halo, false, activity.settings.getPet(2).id, activity.settings.getPetName(2), activity.getCustomPetId(2), activity.getCustomParticleId(), activity.settings.blobConfig.particle, activity.settings.levelColors, activity.settings.spectateKillerOnDeath, spectate);
        }
        if (v == joinIpButton)
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(getString(R.string.Specify_Host_IP));
            final EditText ipEdit = new EditText(activity);
            ipEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            alert.setView(ipEdit);
            alert.setPositiveButton(getString(R.string.JOIN_IP), (d, which) -> this.joinHostByAddress(ipEdit, d, which));
            alert.setNegativeButton(getString(R.string.CANCEL), null);
            AlertDialog dialog = alert.create();
            // The window is kept non-focusable until it is shown so that the activity's system UI
            // visibility can be copied onto it. Focus is then restored so the EditText can take
            // input.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // Forces the soft keyboard up for the address field.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.show();
            dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        if (v == cancelButton)
        {
            activity.onBackPressed();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only finds views here; adapters and listeners are attached in onViewCreated once the
        // view exists.
        View rootView = inflater.inflate(R.layout.fragment_lan, container, false);

        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.WIFI));
        hostButton = rootView.findViewById(R.id.bHost);
        joinIpButton = rootView.findViewById(R.id.bJoinIP);
        cancelButton = rootView.findViewById(R.id.bCancel);
        searchingText = rootView.findViewById(R.id.tvSearching);
        hostList = rootView.findViewById(R.id.lvHosts);
        return rootView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        GameClient panel = activity.lanClient;
        // Discovery stops before the poll thread ends, so the last polls see no new servers.
        if (panel != null) panel.stopDiscovery();
        try {
            if (multicastLock != null) {
                // Released only if held, because acquire may never have run when wifi was null or
                // threw.
                if (multicastLock.isHeld()) multicastLock.release();
                multicastLock = null;
            }
        } catch (Exception efile) {
            Logger.d(Level.SEVERE, efile.getMessage(), efile);
        }
        stopped = true;
        // stopped is set before interrupt so that a loop woken from sleep exits instead of polling
        // again.
        searchThread.interrupt();
        // Waits at most 250 ms, about one poll period. Any exception is ignored.
        try { searchThread.join(250); } catch (Exception e) {}
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try {
            WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
            if (wifi != null) {
                // A multicast lock lets the Wi-Fi interface receive multicast packets while
                // discovery runs.
                multicastLock = wifi.createMulticastLock("NebMulticast");
                multicastLock.acquire();
            }
        } catch (Exception efile) {
            Logger.d(Level.SEVERE, efile.getMessage(), efile);
        }
        String hostIp = activity.getHostAddressString(null);
        // Each resume replaces lanClient with a new client tied to the lobby gameClient, so
        // discovered servers start empty.
        activity.lanClient = new GameClient(activity, activity.gameClient);
        activity.lanClient.startDiscovery(hostIp, 27900);
        stopped = false;
        searchThread = new Thread(() -> this.pollHostListLoop());
        searchThread.start();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);
        hostAdapter = new LanHostAdapter(activity);
        hostList.setAdapter(hostAdapter);
        hostList.setOnItemClickListener((parent, view, position, id) -> onHostItemClick(parent, view, position, id));
        
        hostButton.setOnClickListener(this);
        joinIpButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        String ipString;
        // Any failure, including a null address, shows UNKNOWN instead of an IP.
        try { ipString = DisplayUtils.getLocalIpAddress().getHostAddress(); } catch (Exception e) { ipString = "UNKNOWN"; }
        searchingText.setText("LAN IP: " + ipString + "\n" + getString(R.string.Searching));
    }
}
