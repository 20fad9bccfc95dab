/*
 * Wi-Fi LAN lobby that lists discovered hosts and lets the player host a local game or join one by
 * a typed IP. O0 takes a multicast lock, binds a ServerListener's broadcast socket on port 27900,
 * and starts the listener's two threads plus a search thread. N0 undoes this: it stops the
 * listener, releases the lock and ends the search thread, so it assumes O0 ran first. Hosting
 * builds a GameRoom from the player's settings, links it through a PacketHandler to the game, then
 * tries to announce it on the LAN before the session starts.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.core.DeviceAdapter;
import arena.ArenaConfig;
import arena.ArenaMode;
import app.dialog.DialogHelper;
import app.game.GameMode;
import app.game.GameRoom;
import app.game.GameWorld;
import lan.LanHostAnnouncer;
import lan.ServerListener;
import lan.ServerListenerTask;
import app.ui.DialogActionListener;
import app.util.GameUtils;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import settings.PacketHandler;
import settings.PlayerSettings;
import software.torrozo.nebulous.application.MainActivity;

public class LanFragment extends ThemedFragment implements View.OnClickListener {
    public Button hostButton;
    public Button joinIpButton;
    public Button cancelButton;
    public TextView searchingText;
    public ListView hostList;
    public DeviceAdapter hostAdapter;

    /**
     * Started at the end of O0 and interrupted by N0, which then waits up to 250 ms for it to
     * finish.
     */
    public Thread searchThread;

    public static final int IDLE = 0;

    /**
     * Set by N0 just before it interrupts searchThread.
     */
    public boolean stopRequested = false;

    /**
     * Held while the screen is active so multicast packets reach the app; null when no lock has
     * been taken.
     */
    public WifiManager.MulticastLock multicastLock = null;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(software.torrozo.nebulous.R.layout.fragment_lan, container, false);
        TextView vTitle = (TextView) rootView.findViewById(software.torrozo.nebulous.R.id.tvTitle);
        vTitle.setText(A0(software.torrozo.nebulous.R.string.WIFI));

        hostButton = (Button) rootView.findViewById(software.torrozo.nebulous.R.id.bHost);
        joinIpButton = (Button) rootView.findViewById(software.torrozo.nebulous.R.id.bJoinIP);
        cancelButton = (Button) rootView.findViewById(software.torrozo.nebulous.R.id.bCancel);
        searchingText = (TextView) rootView.findViewById(software.torrozo.nebulous.R.id.tvSearching);
        hostList = (ListView) rootView.findViewById(software.torrozo.nebulous.R.id.lvHosts);

        return rootView;
    }

    @Override
    public final void N0() {
        U = true;

        // Stops the listener that O0 created, before the lock is released and the search ends.
        if (activity.spectateConnection != null)
            activity.spectateConnection.stop();

        // Exceptions from the lock are swallowed, so shutdown still goes on to stop the search
        // thread.
        try {
            if (multicastLock != null) {
                if (multicastLock.isHeld())
                    multicastLock.release();

                multicastLock = null;
            }
        } catch (Exception ignored) {}

        stopRequested = true;
        searchThread.interrupt();
        // Waits at most 250 ms; a thread still running after that is left to end on its own.
        try {searchThread.join(250);} catch (Exception ignored) {}
    }

    @Override
    public final void O0() {
        U = true;

        try {
            // A missing Wi-Fi service or a failure here leaves multicastLock null, and discovery
            // setup still goes ahead.
            WifiManager wifi = ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
            if (wifi != null) {
                multicastLock = wifi.createMulticastLock("NebMulticast");
                multicastLock.acquire();
            }
        } catch (Exception ignored) {}

        // The returned address is the one the discovery socket binds to below.
        String broadcast = MainActivity.getBroadcastAddress(null);

        // Replaces any previous spectateConnection; N0 later stops this instance.
        activity.spectateConnection = new ServerListener(activity, activity.game);
        ServerListener listener = activity.spectateConnection;
        synchronized (listener) {
            // worker threads are only started once the discovery socket is bound
            boolean bound;
            try {
                synchronized (listener.socketLock) {
                    // The socket is created unbound so that address reuse and broadcast can be
                    // enabled before bind, since these options must be set before binding to take
                    // effect.
                    listener.socket = new DatagramSocket(null);
                    listener.socket.setReuseAddress(true);
                    listener.socket.setBroadcast(true);
                    // If binding fails, the exception is caught, bound stays false and neither
                    // listener thread starts.
                    listener.socket.bind(new InetSocketAddress(broadcast, 27900));
                }
                bound = true;
            } catch (Exception ex) {
                bound = false;
            }
            if (bound) {
                // Task 0 runs as the reader thread and task 1 as the worker thread; both share
                // this listener.
                listener.readerThread = new Thread(new ServerListenerTask(listener, 0));
                listener.readerThread.start();
                listener.workerThread = new Thread(new ServerListenerTask(listener, 1));
                listener.workerThread.start();
            }
        }

        // The search thread starts whether or not the socket was bound.
        searchThread = new Thread(new BackgroundTask(2, this));
        searchThread.start();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        hostAdapter = new DeviceAdapter(3, activity);
        hostList.setAdapter(hostAdapter);
        // Item clicks on a host row go to a ClanWarClickListener tagged 5.
        hostList.setOnItemClickListener(new ClanWarClickListener(this, 5));

        hostButton.setOnClickListener(this);
        joinIpButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        String ip;
        // If the local address lookup throws, the label shows UNKNOWN in place of an IP.
        try {
            ip = GameUtils.getLocalIpAddress().getHostAddress();
        } catch (Exception ex) {
            ip = "UNKNOWN";
        }
        searchingText.setText("LAN IP: " + ip + "\n" + A0(software.torrozo.nebulous.R.string.Searching));
    }

    @Override
    public final void onClick(View view) {
        if (view == hostButton) {
            // Shares activity.requestCounter with the LAN announcer created below.
            PacketHandler packetHandler = new PacketHandler(activity.requestCounter);
            // Existing game resources are released before the new room is built.
            activity.releaseGameResources();

            PlayerSettings rs = activity.gameState;
            GameMode gameMode = rs.gameMode;

            // Custom games use the chosen wall count; otherwise the count comes from the mode, the
            // size and mayhem. The same value goes to both the room and the session.
            int staticWalls = activity.useCustomGame ? rs.wallCount : GameWorld.bonusSlots(gameMode, rs.gameSize, rs.mayhem);

            // Custom games take min and max players from the private settings; otherwise both are
            // numberPlayersSP. An ArenaConfig is passed only for a custom game with the arena
            // enabled and a mode other than NONE, and custom flags only for custom games. Outside
            // custom games the first three options are true and the fourth is false.
            activity.gameRoom = new GameRoom(activity, packetHandler, 1, A0(software.torrozo.nebulous.R.string.SINGLE_PLAYER) + GameUtils.getModeFullName(activity.gameState.gameMode, x0()),
                    new byte[0], rs.gameMode, activity.useCustomGame ? rs.minPlayersPriv : rs.numberPlayersSP, System.nanoTime(), rs.difficulty,
                    activity.useCustomGame ? rs.maxPlayersPriv : rs.numberPlayersSP, rs.gameSize, rs.gameDuration, activity.useCustomGame && activity.customArenaEnabled && rs.arenaMode != ArenaMode.NONE ? new ArenaConfig(rs.arenaMode) : null,
                    rs.mayhem, activity.useCustomGame ? activity.customGameFlags : null, staticWalls, rs.splitPreference, !activity.useCustomGame || activity.firstCustomOption,
                    !activity.useCustomGame || activity.secondCustomOption, !activity.useCustomGame || activity.thirdCustomOption, activity.useCustomGame && activity.fourthCustomOption);
            activity.gameRoom.start();
            // The packet handler routes session traffic to the new room and game traffic to
            // activity.game.
            packetHandler.sessionListener = activity.gameRoom;
            packetHandler.gameListener = activity.game;
            LanHostAnnouncer lanHost;
            // If finding the local IP or starting the announcer fails, chatListener is left null
            // and hosting continues without a LAN announcement.
            try {
                InetAddress localAddress = GameUtils.getLocalIpAddress();
                String ipAddress = localAddress.getHostAddress();

                String broadcast = MainActivity.getBroadcastAddress(localAddress);
                activity.lanHostAnnouncer = new LanHostAnnouncer(activity.requestCounter, activity.gameRoom, Build.MODEL, ipAddress, broadcast);
                activity.lanHostAnnouncer.start(activity);
                lanHost = activity.lanHostAnnouncer;
            } catch (Exception ex) {
                lanHost = null;
            }
            packetHandler.chatListener = lanHost;

            // Starts the local session with the player's alias, skins, pets, boosts and cosmetics,
            // using numberPlayersSP for the player count.
            activity.game.startSession(activity.gameState.gameMode, packetHandler, activity.gameState.numberPlayersSP, A0(software.torrozo.nebulous.R.string.WIFI) + "\n" + GameUtils.getModeNameIfVisible(activity.gameState.gameMode, false, x0()),
                    activity.gameState.gameSize, (byte) 1, activity.gameState.mayhem, staticWalls,
                    activity.gameState.playerAlias, activity.gameState.playerAliasFont, activity.gameState.playerAliasAnimation, activity.gameState.getPlayerAliasColors(),
                    activity.gameState.blobConfig.skin, activity.gameState.blobConfig.pendingSkin, activity.gameState.blobConfig.zoom, activity.gameState.blobConfig.ejectSkin, activity.getSpeedBoostTime(),
                    activity.getShieldBoostTime(), activity.gameState.getPet(1).id, activity.gameState.blobConfig.tagId, activity.gameState.getPetName(1), activity.gameState.blobConfig.hat,
                    activity.getBoostTime(1), activity.gameState.splitPreference, activity.gameState.blobConfig.halo, false, activity.gameState.getPet(2).id,
                    activity.gameState.getPetName(2), activity.getBoostTime(2), activity.getPlasmaBoostTime(), activity.gameState.blobConfig.particle, activity.gameState.levelColors, activity.gameState.spectateKillerOnDeath,
                    activity.useCustomGame && activity.fourthCustomOption);

        }
        else if (view == joinIpButton) {
        // Asks for the host IP as free text; the JOIN_IP button hands the EditText to a
        // DialogActionListener tagged 26, while CANCEL only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(A0(software.torrozo.nebulous.R.string.Specify_Host_IP));

        final EditText vIP = new EditText(activity);
        vIP.setInputType(InputType.TYPE_CLASS_TEXT);

        builder.setView(vIP);
        builder.setPositiveButton(A0(software.torrozo.nebulous.R.string.JOIN_IP), new DialogActionListener(this, 26, vIP));
        builder.setNegativeButton(A0(software.torrozo.nebulous.R.string.CANCEL), null);

        DialogHelper.showDialogWithInput(builder, vIP);
    }
        else if (view == cancelButton) {
        // Cancel leaves the screen through the activity's back handling.
        activity.onBackPressed();
    }

    }
}
