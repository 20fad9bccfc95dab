package software.torrozo.nebulous.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import app.model.GameScreen;
import com.google.firebase.messaging.RemoteMessage;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;
import javax.microedition.khronos.opengles.GL10;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import server.StandInAccountServer;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.notifications.PushNotificationHandler;

/** Push messages through the manifest's messaging service, and the game menu's screenshot share. */
@RunWith(RobolectricTestRunner.class)
public class PushShareTest {

    private static MainActivity start(String accountServerUrl) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        if (accountServerUrl != null)
            c.get().getPreferences(Context.MODE_PRIVATE).edit().putString("accountServerUrl", accountServerUrl).commit();
        MainActivity a = c.setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static void await(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(cond.getAsBoolean());
    }

    /** A push message as the messaging service gets it: the notification block (title, body) and the data. */
    private static RemoteMessage message(String title, String body, String... data) {
        Bundle b = new Bundle();
        if (title != null) {
            b.putString("gcm.n.title", title);
            b.putString("gcm.n.body", body);
        }
        for (int i = 0; i < data.length; i += 2)
            b.putString(data[i], data[i + 1]);
        return new RemoteMessage(b);
    }

    private static String toastText(int id) {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString();
    }

    /**
     * Signed in, back on the home screen, the device's token reaches the account server (the
     * activity keeps it as sent once the server accepts it); so does a new token the messaging
     * service gets, and a pushed mail shows its toast on the running activity.
     */
    @Test
    public void pushedTokenReachesTheAccountAndMailReachesTheUser() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        StandInAccountServer server = new StandInAccountServer(port);
        server.start();
        try {
            MainActivity a = start("http://127.0.0.1:" + port);
            a.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
            ShadowLooper.idleMainLooper();
            ((ViewGroup) a.findViewById(R.id.gPlusSignIn)).getChildAt(0).performClick();
            Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
            shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "alice@example.com"));
            await(() -> a.settings.loginTicket != null);
            a.onBackPressed();
            await(() -> !a.settings.currentFBToken.isEmpty() && a.settings.currentFBToken.equals(a.settings.lastSentFBToken));
            // (AccountApi drops a repeat of a request within 100 ms)
            Thread.sleep(110);

            PushNotificationHandler service = Robolectric.buildService(PushNotificationHandler.class).create().get();
            service.onNewToken("token-1");
            await(() -> "token-1".equals(a.settings.lastSentFBToken));

            service.onMessageReceived(message("New mail", "See you in the arena", "mailID", "12", "senderName", "Ann"));
            ShadowLooper.idleMainLooper();
            assertEquals("You Have Mail from Ann!", toastText(R.id.tvNotificationTitle));
            assertEquals("See you in the arena", toastText(R.id.tvNotificationDescription));
            assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        } finally {
            server.stop();
        }
    }

    /**
     * A skin review and a clan review show their status; a message without a notification block,
     * and one whose skin status is unknown, show nothing.
     */
    @Test
    public void reviewsShowTheirStatusAndIncompleteMessagesAreIgnored() {
        MainActivity a = start(null);
        PushNotificationHandler service = Robolectric.buildService(PushNotificationHandler.class).create().get();

        service.onMessageReceived(message(null, null, "mailID", "12", "senderName", "Ann"));
        service.onMessageReceived(message("Skin", "Reviewed", "skinID", "5", "skinStatus", "NO_SUCH_STATUS"));
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getLatestToast());

        service.onMessageReceived(message("Skin", "Reviewed", "skinID", "5", "skinStatus", "APPROVED"));
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.Approved), toastText(R.id.tvNotificationTitle));
        assertEquals(a.getString(R.string.Custom_Skin_Reviewed_Notification), toastText(R.id.tvNotificationDescription));

        service.onMessageReceived(message("Clan", "Reviewed", "clanName", "Stars", "accepted", "false", "clanSkinID", "0"));
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.Rejected), toastText(R.id.tvNotificationTitle));
        assertEquals("Your request to join Stars has been reviewed.", toastText(R.id.tvNotificationDescription));
    }

    /**
     * The game menu's share button asks the renderer for a screenshot; its next frame reads the
     * pixels and shares the saved PNG through the app's file provider.
     */
    @Test
    public void shareButtonSharesTheScreenshotThroughTheFileProvider() throws Exception {
        MainActivity a = start(null);
        // a single-player game, paused in its game menu
        a.findViewById(R.id.bSinglePlayer).performClick();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.bPlay).performClick();
        await(() -> a.currentScreen == GameScreen.IN_GAME);
        a.onBackPressed();
        await(() -> a.currentScreen == GameScreen.GAME_MENU);
        a.findViewById(R.id.ibShare).performClick();
        assertTrue(a.gameView.renderer.isInitialized);

        // the GL thread's next frame takes the screenshot
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, args) -> {
            // as GL writes the pixels: at the buffer's address, its position unchanged
            if (m.getName().equals("glReadPixels"))
                for (int i = 0; i < ((ByteBuffer) args[6]).capacity(); i++)
                    ((ByteBuffer) args[6]).put(i, (byte) 0x7F);
            return null;
        });
        // the surface's size, as onSurfaceChanged keeps it
        a.gameView.renderer.viewWidth = 4;
        a.gameView.renderer.viewHeight = 3;
        a.gameView.renderer.shareScreenshot(a, gl);
        assertFalse(a.gameView.renderer.isInitialized);

        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("software.torrozo.nebulous.my.package.name.provider", uri.getAuthority());
        // the provider serves the saved screenshot under that URI
        try (Cursor c = a.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("nebulous_screenshot.png", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertTrue(c.getLong(c.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }
}
