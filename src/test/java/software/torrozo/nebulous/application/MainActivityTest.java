package software.torrozo.nebulous.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import app.model.GameScreen;
import app.screens.ArenaHistoryFragment;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import server.StandInAccountServer;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.views.GameView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** MainActivity as the start starts it: from the manifest's launcher intent. */
    private static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The menu fragment that the screen switch put in the activity's fragment frame, null when
     * the frame holds none (a fragment still being removed is not one it holds).
     */
    private static Fragment shownFragment(MainActivity activity) {
        for (Fragment fragment : activity.getFragmentManager().getFragments())
            if (fragment.getId() == R.id.flFragment && fragment.isAdded() && !fragment.isRemoving())
                return fragment;
        return null;
    }

    /** Runs the main looper until the condition holds (answers of the account server come on it). */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void startShowsTheHomeScreenWithItsButtons() {
        MainActivity activity = start();

        assertEquals(GameScreen.HOME_MENU, activity.currentScreen);
        Fragment home = shownFragment(activity);
        assertTrue(home instanceof HomeFragment);
        assertTrue(home.isResumed());
        for (int id : new int[] {R.id.bConnect, R.id.bFindGroup, R.id.bSinglePlayer, R.id.ibLeaderboards, R.id.ibShop,
                R.id.ibAccount, R.id.ibCredits}) {
            ImageButton button = home.getView().findViewById(id);
            assertTrue(button.isShown());
            assertTrue(button.isEnabled());
            assertTrue(button.hasOnClickListeners());
            assertNotNull("a button that shows what it is", button.getDrawable());
        }
        assertTrue(((TextView) home.getView().findViewById(R.id.bFreePlasma)).getText().length() > 0);
    }

    /**
     * Every screen of MainActivity.changeState's switch, entered from the home screen as the
     * program enters it, with what the program hands the screen first, and signed in (through
     * the account screen, against the stand-in account server) as the account screens expect:
     * its fragment is created and resumed, its layout shows, and each view the fragment keeps
     * was found in it.
     */
    @Test
    public void everyScreenOfTheSwitchOpensFromTheHomeScreen() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        StandInAccountServer server = new StandInAccountServer(port);
        server.start();
        try {
            MainActivity activity = start();
            activity.settings.accountServerUrl = "http://127.0.0.1:" + port;
            signIn(activity);
            int me = activity.account.getAccountId();
            // the device has Bluetooth on, and the location permissions its search asks for
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);

            for (GameScreen screen : GameScreen.values()) {
                if (SwitchMaps.GAME_SCREEN[screen.ordinal()] == 0)
                    continue;
                activity.changeState(GameScreen.HOME_MENU, NavigationAction.CLEAR);
                ShadowLooper.idleMainLooper();
                Fragment before = shownFragment(activity);
                enter(activity, screen, me);
                assertEquals(screen, activity.currentScreen);
                Fragment fragment = shownFragment(activity);
                switch (screen) {
                    case CONNECTING_GAME:
                    case CONNECTING_LOBBIES:
                    case RECONNECTING:
                    case JOINING_LOBBY:
                    case JOINING_GAME:
                        // these keep the screen below and show what is going on
                        assertEquals(before, fragment);
                        assertTrue(activity.findViewById(R.id.tvStatus).isShown());
                        break;
                    case IN_GAME:
                        assertNull(fragment);
                        assertTrue(activity.gameView.isShown());
                        break;
                    default:
                        assertNotNull(screen.name(), fragment);
                        if (screen != GameScreen.HOME_MENU)
                            assertNotSame(screen.name(), before, fragment);
                        assertTrue(screen.name(), fragment.isResumed() && fragment.getView().isShown());
                        assertViewsBound(screen, fragment);
                }
                if (screen == GameScreen.FRIEND_CHAT)
                    assertEquals("the chat of the friend whose row opened it", me, fragment.getArguments().getInt("friendID"));
            }
        } finally {
            server.stop();
            GameView.primarySkin = null;
            ArenaHistoryFragment.seasonFilter = -1;
        }
    }

    /** Signs in on the account screen: its Google button, and the account the sign-in screen hands back. */
    private static void signIn(MainActivity activity) throws InterruptedException {
        activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
        ShadowLooper.idleMainLooper();
        ((ViewGroup) activity.findViewById(R.id.gPlusSignIn)).getChildAt(0).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "alice@example.com"));
        idleUntil(() -> activity.settings.loginTicket != null);
        assertNotNull(activity.settings.loginTicket);
    }

    /** Goes from the home screen to the screen the way the program does. */
    private static void enter(MainActivity activity, GameScreen screen, int me) throws InterruptedException {
        switch (screen) {
            case VIEWING_STATS:
            case VIEWING_ACHIEVEMENTS:
            case PLAYER_MENU:
            case FRIEND_CHAT:
                // the account screen's buttons, a player's or a friend's row name the account shown
                activity.viewedAccountId = me;
                activity.pendingTitle = "";
                break;
            case VIEWING_ARENA_HISTORY:
                ArenaHistoryFragment.seasonFilter = me;
                break;
            case IN_GAME:
            case GAME_MENU:
                // a single-player game, from its setup screen's Play; the game's menu from there
                activity.changeState(GameScreen.SETTING_UP_SP, NavigationAction.ADD);
                ShadowLooper.idleMainLooper();
                activity.findViewById(R.id.bPlay).performClick();
                idleUntil(() -> activity.currentScreen == GameScreen.IN_GAME);
                if (screen == GameScreen.IN_GAME)
                    return;
                break;
            case UPLOAD_PREVIEW:
                // the skin upload screen's Upload button, once the skin maker has left a skin
                GameView.primarySkin = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                activity.changeState(GameScreen.MANAGING_CUSTOM_SKINS, NavigationAction.ADD);
                ShadowLooper.idleMainLooper();
                SkinUploadFragment uploads = (SkinUploadFragment) shownFragment(activity);
                idleUntil(() -> uploads.uploadButtons[0] != null && uploads.uploadButtons[0].isEnabled());
                uploads.uploadButtons[0].performClick();
                ShadowLooper.idleMainLooper();
                return;
        }
        activity.changeState(screen, NavigationAction.ADD);
        // the screen's first answers from the account server come while it shows
        long until = System.currentTimeMillis() + 150;
        idleUntil(() -> System.currentTimeMillis() > until);
    }

    /** Each view the fragment keeps (its View fields, its bases' too) was found in its layout. */
    private static void assertViewsBound(GameScreen screen, Fragment fragment) throws IllegalAccessException {
        for (Class<?> type = fragment.getClass(); type != Fragment.class; type = type.getSuperclass())
            for (Field field : type.getDeclaredFields())
                if (View.class.isAssignableFrom(field.getType()) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    assertNotNull(screen + ": " + type.getSimpleName() + "." + field.getName(), field.get(fragment));
                }
    }
}
