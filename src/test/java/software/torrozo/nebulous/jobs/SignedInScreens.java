package software.torrozo.nebulous.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import app.model.GameScreen;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import server.StandInAccountServer;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.NavigationAction;

/**
 * The account jobs' common ground: one stand-in account server per test class on a free port of
 * 127.0.0.1, and the running activity pointed at it and signed in through the account screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SignedInScreens {
    static StandInAccountServer server;
    static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new StandInAccountServer(port);
        server.start();
        url = "http://127.0.0.1:" + port;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Starts MainActivity as the launcher does and signs in the Google account picked on the account screen. */
    static MainActivity signIn(String email) throws Exception {
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // the setting, stored before the activity reads its settings
        started.get().getPreferences(Context.MODE_PRIVATE).edit().putString("accountServerUrl", url).commit();
        MainActivity a = started.setup().get();
        ShadowLooper.idleMainLooper();
        show(a, GameScreen.ACCOUNT_MENU);
        // the user presses the sign-in button's own button inside it
        ((ViewGroup) a.findViewById(R.id.gPlusSignIn)).getChildAt(0).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        await("sign-in of " + email, () -> a.settings.loginTicket != null && a.account.getAccountId() > 0);
        return a;
    }

    /** The test's own store purchase of 10,000 plasma, handed over as the store hands it to the app on the plasma screen; the account screen then shows the new balance. */
    static void buyPlasma(MainActivity a, String order) throws Exception {
        show(a, GameScreen.BUY_COINS_MENU);
        Purchase p = new Purchase("{\"productId\":\"plasma_10_000\",\"orderId\":\"" + order + "\",\"purchaseToken\":\"t" + order + "\"}", "");
        BillingClient.standInOwned.add(p);
        a.connectivityWatcher.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), Collections.singletonList(p));
        await("purchase of " + order + " redeemed", () -> BillingClient.standInOwned.isEmpty());
        answer(null, DialogInterface.BUTTON_POSITIVE);
        show(a, GameScreen.ACCOUNT_MENU);
        await("plasma shown", () -> a.lastSentTime.get() >= 10000);
    }

    /** The message of the dialog shown last. */
    static String shownDialog() {
        return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    /** The dialog shown last; its button which (DialogInterface.BUTTON_...) pressed after typing text into its box, if any. */
    static void answer(String text, int which) throws Exception {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("a dialog shows", d != null && d.isShowing());
        if (text != null)
            ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
        pause();
    }

    static void show(MainActivity a, GameScreen screen) throws Exception {
        a.changeState(screen, NavigationAction.ADD);
        await("screen " + screen, () -> a.currentScreen == screen);
        pause();
    }

    static void click(Activity a, int id) throws Exception {
        pause();
        await(a.getResources().getResourceEntryName(id) + " shown and enabled", () -> {
            View v = a.findViewById(id);
            return v != null && v.isShown() && v.isEnabled();
        });
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until cond holds: AccountApi answers on it after its request thread. */
    static void await(String what, BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 750 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("waited for " + what, cond.getAsBoolean());
    }

    /** AccountApi drops a repeat of a request within 100 ms. */
    static void pause() throws Exception {
        Thread.sleep(120);
        ShadowLooper.idleMainLooper();
    }

    /** A row of the list lvId that shows text, as the list's adapter makes it. */
    static View row(Activity a, int lvId, String text) throws Exception {
        pause();
        ListView list = a.findViewById(lvId);
        await("a row showing " + text, () -> find(list, text) != null);
        return find(list, text);
    }

    private static View find(ListView list, String text) {
        ShadowLooper.idleMainLooper();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder b = new StringBuilder();
            texts(row, b, false);
            if (b.toString().contains(text))
                return row;
        }
        return null;
    }

    /** The texts the screen shows, one line each, in layout order. */
    static String shown(Activity a) {
        StringBuilder b = new StringBuilder();
        texts(a.getWindow().getDecorView(), b, true);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b, boolean attached) {
        if (attached ? !v.isShown() : v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), b, attached);
    }
}
