package software.torrozo.nebulous.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import app.game.GameWorld;
import app.game.Hat;
import app.model.GameScreen;
import app.net.BluetoothClient;
import app.util.DisplayUtils;
import game.Player;
import net.ixvevel.ConnectionState;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import software.torrozo.nebulous.R;

/**
 * Two devices in one test, each a running MainActivity: one hosts a game from the LAN or
 * Bluetooth screen, the other finds it in that screen's list and joins. The LAN goes over this
 * machine's loopback (the lan.address setting); Bluetooth through Robolectric's sockets, the
 * joining and the accepted socket wired to each other as the radio link would. The test thread
 * ticks both client worlds, as each renderer's GL thread does.
 */
@RunWith(RobolectricTestRunner.class)
public class LanAndBluetoothGameTest {
    private MainActivity host, guest;

    private MainActivity start(String alias) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        activity.settings.playerAlias = alias;
        return activity;
    }

    private void frames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++)
            GameFrames.frame(host, guest);
    }

    /** Home, Single player, then the setup screen's Wi-Fi or Bluetooth button. */
    private void openScreen(MainActivity activity, int button) {
        activity.findViewById(R.id.bSinglePlayer).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void waitFor(MainActivity activity, GameScreen screen) throws InterruptedException {
        for (int i = 0; i < 200 && activity.currentScreen != screen; i++)
            frames(1);
        assertEquals(screen, activity.currentScreen);
    }

    /** Runs frames until cond holds (the rooms and the links run on their own threads), at most 200. */
    private void frameUntil(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++)
            frames(1);
        assertTrue(cond.getAsBoolean());
    }

    /** Taps the first entry of the screen's list of games (LAN hosts, Bluetooth devices). */
    private void joinFirstListed(MainActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.lvHosts);
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++)
            frames(1);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(activity, GameScreen.IN_GAME);
        frames(10);
    }

    private static Player named(Player[] players, String name) {
        for (Player player : players)
            if (player.playing && name.equals(player.name))
                return player;
        return null;
    }

    private void chat(MainActivity activity, String text) {
        activity.findViewById(R.id.ibMessages).performClick();
        ((EditText) activity.findViewById(R.id.etMessageToSend)).setText(text);
        activity.findViewById(R.id.ibSend).performClick();
        activity.onBackPressed();
    }

    /** Back opens the game menu, back again asks, Yes leaves. */
    private void leave(MainActivity activity) throws InterruptedException {
        activity.onBackPressed();
        frames(2);
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames(20);
    }

    /** The host hosts a game from its Wi-Fi screen; the guest opens its Wi-Fi screen. */
    private void hostOnLan() throws InterruptedException {
        host = start("Host");
        guest = start("Guest");
        openScreen(host, R.id.ibWifi);
        host.findViewById(R.id.bHost).performClick();
        waitFor(host, GameScreen.IN_GAME);

        openScreen(guest, R.id.ibWifi);
    }

    @After
    public void stopBoth() {
        host.stopNetworking();
        guest.stopNetworking();
    }

    @Test
    public void aLanGuestFindsTheHostsGamePlaysInItChatsAndLeaves() throws Exception {
        hostOnLan();
        assertTrue(((TextView) guest.findViewById(R.id.tvSearching)).getText().toString().startsWith("LAN IP: 127.0.0.1"));
        guest.settings.blobConfig.hat = Hat.all[2];
        guest.settings.blobConfig.blobColor = (byte) 0x1C;
        guest.settings.blobConfig.multiskinPeriod = 5.0F;
        joinFirstListed(guest);
        frameUntil(() -> named(host.gameClient.getCurrentGame().players, "Guest") != null
                && named(guest.gameClient.getCurrentGame().players, "Host") != null);
        GameWorld atHost = host.gameClient.getCurrentGame(), atGuest = guest.gameClient.getCurrentGame();
        assertEquals("Guest", atGuest.getLocalPlayer().name);
        // The guest's look, sent to the host's room, is its blob's in its own game.
        assertEquals(Hat.all[2], atGuest.getLocalPlayer().hat);
        assertEquals(DisplayUtils.decodeRgb332((byte) 0x1C), atGuest.getLocalPlayer().color);
        assertEquals(5.0F, atGuest.getLocalPlayer().skinCycleSeconds, 0.01F);

        // The guest's stick moves its blob in the host's room, towards the arena's middle (it may
        // spawn at an edge).
        Player inRoom = named(host.localRoom.players, "Guest");
        float x = inRoom.cells[0].targetX, toMiddle = x < host.localRoom.arenaSize / 2 ? 1 : -1;
        long now = SystemClock.uptimeMillis();
        float cx = guest.gameView.getWidth() / 2f, cy = guest.gameView.getHeight() / 2f;
        guest.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx, cy, 0));
        guest.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE,
                guest.gameNotifier.centerX + 200 * toMiddle, guest.gameNotifier.centerY, 0));
        frameUntil(() -> (inRoom.cells[0].targetX - x) * toMiddle > 5);

        // Game chat both ways.
        chat(guest, "hi host");
        chat(host, "hi guest");
        frameUntil(() -> "hi host".equals(named(atHost.players, "Guest").chatText)
                && "hi guest".equals(named(atGuest.players, "Host").chatText));

        // The guest leaves: home at the guest, gone from the host's room.
        leave(guest);
        assertEquals(GameScreen.HOME_MENU, guest.currentScreen);
        frameUntil(() -> named(host.localRoom.players, "Guest") == null);
    }

    /** Join IP with a bad address shows the error; the host that the screen lists joins after it. */
    @Test
    public void aListedLanHostJoinsAfterABadAddress() throws Exception {
        hostOnLan();
        guest.findViewById(R.id.bJoinIP).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("300.400.1.x");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(guest.getString(R.string.ERROR), shadowOf(error).getTitle().toString());
        error.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        frameUntil(() -> guest.lanClient.getConnectionState() == ConnectionState.DISCONNECTED);
        joinFirstListed(guest);
        frameUntil(() -> named(guest.gameClient.getCurrentGame().players, "Host") != null);
    }

    /** Bluetooth on and allowed, the host's device paired, then the host's and the guest's apps started. */
    private BluetoothDevice pairHostAndStartBoth() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothDevice hostDevice = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(hostDevice));
        host = start("Host");
        guest = start("Guest");
        return hostDevice;
    }

    /** A Bluetooth join that cannot connect ends the link, so the guest may try again. */
    @Test
    public void aFailedBluetoothJoinEndsTheLink() throws Exception {
        BluetoothDevice hostDevice = pairHostAndStartBoth();
        // the paired device is out of range: its socket refuses to connect
        hostDevice.createRfcommSocketToServiceRecord(DisplayUtils.APP_UUID).close();

        openScreen(guest, R.id.ibBT);
        ListView list = guest.findViewById(R.id.lvHosts);
        frameUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        BluetoothClient link = guest.bluetoothClient;
        assertEquals(ConnectionState.CONNECTING, link.getConnectionState());
        frameUntil(() -> link.getConnectionState() == ConnectionState.DISCONNECTED);
    }

    /** A second paired device tapped while the first is being joined ends the first link; the second joins. */
    @Test
    public void aSecondTappedDeviceEndsTheFirstLink() throws Exception {
        BluetoothDevice hostDevice = pairHostAndStartBoth();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(hostDevice, adapter.getRemoteDevice("00:11:22:33:44:66"))));
        openScreen(guest, R.id.ibBT);
        ListView list = guest.findViewById(R.id.lvHosts);
        frameUntil(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        BluetoothClient first = guest.bluetoothClient;
        // the second device's own socket (Robolectric's devices share one)
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        frameUntil(() -> first.getConnectionState() == ConnectionState.DISCONNECTED);
        frames(20);
        assertEquals(GameScreen.CONNECTING_GAME, guest.currentScreen);
        assertEquals(ConnectionState.CONNECTED, guest.bluetoothClient.getConnectionState());
    }

    @Test
    public void aBluetoothGuestJoinsThePairedHostAndTheHostEndsTheGame() throws Exception {
        BluetoothDevice hostDevice = pairHostAndStartBoth();
        openScreen(host, R.id.ibBT);
        host.findViewById(R.id.bHost).performClick();
        waitFor(host, GameScreen.IN_GAME);

        // The radio link: the host's server socket accepts a connected socket (as a device's
        // does), its output going into the guest's socket's input and the other way round.
        Object acceptThread = ReflectionHelpers.getField(host.bluetoothServer, "acceptThread");
        BluetoothServerSocket server = ReflectionHelpers.getField(acceptThread, "serverSocket");
        BluetoothSocket accepted = Shadow.newInstanceOf(BluetoothSocket.class);
        accepted.connect();
        BluetoothSocket joining = hostDevice.createRfcommSocketToServiceRecord(DisplayUtils.APP_UUID);
        shadowOf(joining).setOutputStream(shadowOf(accepted).getInputStreamFeeder());
        shadowOf(accepted).setOutputStream(shadowOf(joining).getInputStreamFeeder());
        ReflectionHelpers.<BlockingQueue<BluetoothSocket>>getField(shadowOf(server), "sockets").add(accepted);

        openScreen(guest, R.id.ibBT);
        joinFirstListed(guest);
        frameUntil(() -> named(host.gameClient.getCurrentGame().players, "Guest") != null
                && named(guest.gameClient.getCurrentGame().players, "Host") != null);

        // The host leaves: its game ends, and the guest's connection with it.
        leave(host);
        frameUntil(() -> host.currentScreen == GameScreen.HOME_MENU && guest.currentScreen == GameScreen.HOME_MENU);
    }
}
