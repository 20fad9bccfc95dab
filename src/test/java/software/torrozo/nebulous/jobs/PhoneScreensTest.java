package software.torrozo.nebulous.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import app.model.GameScreen;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * The screens on a phone of 360 by 740 dp, drawn natively: from the start, each way in is taken
 * by touches at the middle of the control on the screen (a control that another covers does not
 * get them), and every control and text each screen shows has a size and lies on the screen or in
 * a scroller.
 */
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneScreensTest extends SignedInScreens {

    @Test
    public void eachWayInFromTheStartIsTouchableOnAPhone() throws Exception {
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        started.get().getPreferences(Context.MODE_PRIVATE).edit().putString("accountServerUrl", url).commit();
        MainActivity a = started.setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(GameScreen.HOME_MENU, a.currentScreen);
        checkScreen(a, "home");

        // sign-in: the account screen, its sign-in button, the account picker's answer
        open(a, R.id.ibAccount, GameScreen.ACCOUNT_MENU);
        touch(((ViewGroup) a.findViewById(R.id.gPlusSignIn)).getChildAt(0));
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "pia@example.com"));
        await("signed in", () -> a.account.getAccountId() > 0 && a.findViewById(R.id.llSignOutBoxes).isShown());
        pause();
        checkScreen(a, "account, signed in");
        back(a, GameScreen.HOME_MENU);

        // the home screen's other ways in, each screen then back
        way(a, R.id.bSinglePlayer, GameScreen.SETTING_UP_SP);
        way(a, R.id.ibCredits, GameScreen.INFORMATION);
        way(a, R.id.ibMail, GameScreen.MAIL_LIST);
        way(a, R.id.bFreePlasma, GameScreen.FREE_JANK);

        // a tab: the leaderboards' arena board, which shows its top/my ranks buttons
        open(a, R.id.ibLeaderboards, GameScreen.LEADER_BOARDS_MENU);
        touch(a.findViewById(R.id.bArena));
        assertTrue("the arena tab shows the ranks buttons", a.findViewById(R.id.bTop_Ranks).isShown());
        checkScreen(a, "arena leaderboard");
        back(a, GameScreen.HOME_MENU);

        // the shop and one of its screens
        open(a, R.id.ibShop, GameScreen.SHOP_FRONT);
        way(a, R.id.bBuyXPBoost, GameScreen.BUY_XP_BOOST_MENU);
        back(a, GameScreen.HOME_MENU);

        // a dialog: the help link's question, answered by touch
        touch(a.findViewById(R.id.ibTaco));
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("the help dialog shows", help != null && help.isShowing());
        checkWindow(help.getWindow().getDecorView(), "help dialog");
        touch(help.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse("the help dialog's CANCEL closed it", help.isShowing());
    }

    /** Touches control, then checks the screen it opens. */
    private static void open(MainActivity a, int control, GameScreen opens) throws Exception {
        touch(a.findViewById(control));
        await(opens + " by a touch on " + a.getResources().getResourceEntryName(control), () -> a.currentScreen == opens);
        pause();
        checkScreen(a, opens.name());
    }

    /** Touches control, checks the screen it opens, then goes back. */
    private static void way(MainActivity a, int control, GameScreen opens) throws Exception {
        GameScreen from = a.currentScreen;
        open(a, control, opens);
        back(a, from);
    }

    private static void back(MainActivity a, GameScreen to) throws Exception {
        a.onBackPressed();
        await("back to " + to, () -> a.currentScreen == to);
        pause();
    }

    /** A tap as a finger gives it, at the middle of the view's place on the screen; fails where the view has no size or lies off the screen. */
    private static void touch(View v) throws Exception {
        assertNotNull("a control to touch", v);
        View root = v.getRootView();
        // a scroller brings the control into view, as a finger would scroll to it first
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        ShadowLooper.idleMainLooper();
        String name = name(v);
        assertTrue(name + " shown and enabled", v.isShown() && v.isEnabled());
        int[] at = new int[2];
        v.getLocationInWindow(at);
        assertTrue(name + " has a size", v.getWidth() > 0 && v.getHeight() > 0);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        assertTrue(name + " lies on the screen", x > 0 && y > 0 && x < root.getWidth() && y < root.getHeight());
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void checkScreen(MainActivity a, String screen) {
        checkWindow(a.getWindow().getDecorView(), screen);
    }

    /** Every shown control and text has a size, and lies inside the window unless a scroller holds it. */
    private static void checkWindow(View root, String screen) {
        check(root, root, screen);
    }

    private static void check(View v, View root, String screen) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        boolean control = v instanceof Button || v instanceof ImageButton || v instanceof CompoundButton || v instanceof EditText || v instanceof Spinner
                || (v instanceof TextView && ((TextView) v).getText().length() > 0);
        if (control) {
            assertTrue(screen + ": " + name(v) + " has a size", v.getWidth() > 0 && v.getHeight() > 0);
            if (!scrolled(v)) {
                int[] at = new int[2];
                v.getLocationInWindow(at);
                assertTrue(screen + ": " + name(v) + " lies on the screen", at[0] >= 0 && at[1] >= 0
                        && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight());
            }
        }
        if (v instanceof ViewGroup && !(v instanceof AbsListView) && !(v instanceof Spinner))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                check(((ViewGroup) v).getChildAt(i), root, screen);
    }

    private static boolean scrolled(View v) {
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent())
            if (p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof AbsListView)
                return true;
        return false;
    }

    private static String name(View v) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        try {
            return v.getResources().getResourceEntryName(v.getId()) + text;
        } catch (RuntimeException noName) {
            return v.getClass().getSimpleName() + text;
        }
    }
}
