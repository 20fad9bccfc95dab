package software.torrozo.nebulous.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import app.model.GameScreen;
import server.StandInAccountServer;
import software.torrozo.nebulous.R;

/** The account jobs through the running activity's screens, against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    StandInAccountServer server;
    int port;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        server = new StandInAccountServer(port);
        server.start();
        // the setting, as saved by the app, points at the stand-in
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class);
        start.get().getPreferences(Context.MODE_PRIVATE).edit().putString("accountServerUrl", "http://127.0.0.1:" + port).commit();
        activity = start.setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() { server.stop(); }

    void await(String what, BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) { Thread.sleep(20); ShadowLooper.idleMainLooper(); }
        assertTrue("waited for " + what + "; screen shows: " + shown(), cond.getAsBoolean());
        Thread.sleep(110);
    }

    String shown() { StringBuilder b = new StringBuilder(); texts(activity.getWindow().getDecorView(), b); return b.toString(); }
    static void texts(View v, StringBuilder b) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }
    /** A user's tap, at a user's pace: AccountApi drops a request to the same path within 100 ms of the last. */
    void click(View v) throws Exception { assertNotNull(v); assertTrue(v.performClick()); ShadowLooper.idleMainLooper(); Thread.sleep(110); }
    void click(int id) throws Exception { click(activity.findViewById(id)); }
    void back() throws Exception { activity.onBackPressed(); ShadowLooper.idleMainLooper(); Thread.sleep(110); }

    void signIn(String email) throws Exception {
        if (activity.currentScreen != GameScreen.ACCOUNT_MENU)
            click(R.id.ibAccount);
        // the Google button takes the tap on the button inside it
        click(((ViewGroup) activity.findViewById(R.id.gPlusSignIn)).getChildAt(0));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        String name = email.substring(0, email.indexOf('@'));
        await("signed in as " + name, () -> shown().contains(name) && activity.findViewById(R.id.bSetProfileVisibility).isEnabled());
    }

    void open(GameScreen screen) throws Exception { activity.changeState(screen, NavigationAction.ADD); ShadowLooper.idleMainLooper(); Thread.sleep(110); }
    /** As a list row does: the account to show, then the profile screen. */
    void openProfile(int accountId) throws Exception { activity.viewedAccountId = accountId; open(GameScreen.PLAYER_MENU); }
    /** Signs the one on the account screen out and the other in. */
    void switchTo(String email) throws Exception {
        open(GameScreen.ACCOUNT_MENU);
        click(R.id.bSignOut);
        signIn(email);
    }
    /** The mail list shows a new mail in bold. */
    static boolean bold(View row) {
        CharSequence subject = ((TextView) row.findViewById(R.id.tvSubject)).getText();
        return subject instanceof Spanned && ((Spanned) subject).getSpans(0, subject.length(), StyleSpan.class).length > 0;
    }
    /** The message of the dialog shown last. */
    String dialog() {
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        return shown == null ? "" : String.valueOf(shadowOf(shown).getMessage());
    }
    boolean shows(int id) { return activity.findViewById(id).isShown(); }
    String text(int id) { return ((TextView) activity.findViewById(id)).getText().toString(); }

    @Test
    public void signInAndOut() throws Exception {
        signIn("alice@example.com");
        assertEquals("Signed in as:\nalice", text(R.id.tvName));
        assertEquals("ID: 1000", text(R.id.tvAccountID));
        assertTrue(shows(R.id.bSignOut));
        assertFalse(shows(R.id.gPlusSignIn));

        click(R.id.bSignOut);
        assertEquals(activity.getString(R.string.Not_signed_in_), text(R.id.tvName));
        assertTrue(shows(R.id.gPlusSignIn));

        // the picker closed without an account: nobody is signed in
        click(((ViewGroup) activity.findViewById(R.id.gPlusSignIn)).getChildAt(0));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertTrue(dialog(), dialog().startsWith("signInResult failed code=12501"));
        assertEquals(activity.getString(R.string.Not_signed_in_), text(R.id.tvName));
        assertTrue(shows(R.id.gPlusSignIn));
    }

    @Test
    public void profileStatisticsAchievements() throws Exception {
        signIn("alice@example.com");
        ((TextView) activity.findViewById(R.id.etProfile)).setText("Hello from alice");
        click(R.id.bSaveProfile);
        await("profile saved", () -> text(R.id.etProfile).equals("Hello from alice"));
        assertEquals(activity.getString(R.string.Saved_), dialog());
        // the saved text can be coloured: a selection and the colour button open the colour screen
        ((EditText) activity.findViewById(R.id.etProfile)).setSelection(0, 5);
        click(R.id.ibColor);
        assertEquals(GameScreen.COLORING_NAME, activity.currentScreen);
        back();

        click(R.id.bStats);
        await("statistics", () -> shown().contains(activity.getString(R.string.Level) + " 1\n0 / 500 (0%)"));
        back();
        click(R.id.bAchievements);
        await("achievements", () -> shown().contains("Progress: 0 / 123 (0%)"));

        // another account sees alice's profile as she saved it
        switchTo("bob@example.com");
        openProfile(1000);
        await("alice's profile", () -> text(R.id.tvProfile).equals("Hello from alice"));
        assertEquals("alice", text(R.id.tvAccountName));
    }

    /** A note set on a player's profile is there when the app starts again after its process ended (no onDestroy). */
    @Test
    public void aProfileNoteOutlivesARestart() throws Exception {
        signIn("alice@example.com");
        switchTo("bob@example.com");
        openProfile(1000);
        await("alice's profile", () -> shows(R.id.bSetNote));
        ((TextView) activity.findViewById(R.id.etNote)).setText("met in clan wars");
        click(R.id.bSetNote);
        assertEquals(activity.getString(R.string.Saved_), dialog());
        assertEquals("met in clan wars", Robolectric.buildActivity(MainActivity.class).setup().get().settings.getNote(1000));
    }

    @Test
    public void leaderboards() throws Exception {
        signIn("alice@example.com");
        switchTo("bob@example.com");
        back();
        click(R.id.ibLeaderboards);
        click(R.id.bPlayer_XP);
        await("player XP board", () -> shown().contains("1 | alice | 0 (1) | 2 | bob | 0 (1)"));
    }

    @Test
    public void friendsBlocksRecentPlayersReport() throws Exception {
        signIn("alice@example.com");
        switchTo("bob@example.com");
        openProfile(1000);
        await("alice's profile", () -> shows(R.id.bRequestFriend));
        click(R.id.bRequestFriend);
        await("request sent", () -> activity.getString(R.string.Invitation_Sent).equals(dialog()));

        // the profile seen is a recent player; from there, a report (it names the in-game name:
        // none here), and a second one too soon
        open(GameScreen.RECENT_PLAYERS);
        assertTrue(shown(), shown().startsWith("Name: alice | "));
        click(((ListView) activity.findViewById(R.id.lvRecentPlayers)).getChildAt(0));
        await("alice's profile", () -> shows(R.id.bReport));
        for (String answer : new String[] {activity.getString(R.string.Reported) + ": ",
                activity.getString(R.string.Please_wait_a_minute_before_sending_another_report_)}) {
            click(R.id.bReport);
            ((RadioGroup) activity.findViewById(R.id.rgType)).check(R.id.rbSpam);
            ((TextView) activity.findViewById(R.id.etMessage)).setText("spam in chat");
            click(R.id.bReport);
            await(answer, () -> answer.equals(dialog()));
        }

        // alice accepts on her friends list
        switchTo("alice@example.com");
        open(GameScreen.PLAYERS_MENU);
        click(R.id.bFriends);
        await("bob's request", () -> shown().contains("bob | Account ID 1001 | " + activity.getString(R.string.New_Friend_Request)));
        click(R.id.ibAccept);
        await("friend added", () -> activity.getString(R.string.Friend_Added_).equals(dialog()));
        click(R.id.bRefresh);
        await("bob a friend", () -> shown().contains("bob | " + activity.getString(R.string.Level) + " 1 ("));

        // alice blocks bob: his mail is refused
        open(GameScreen.ACCOUNT_MENU);
        click(R.id.bBlocks);
        click(R.id.bBlock);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) shadowOf(ask).getView()).setText("1001");
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(shown(), shown().startsWith(activity.getString(R.string.Unknown) + " | 1001 | "));
        switchTo("bob@example.com");
        openProfile(1000);
        await("alice's profile", () -> shows(R.id.ibMail));
        click(R.id.ibMail);
        await("mail price", () -> activity.findViewById(R.id.bSend).isEnabled());
        ((TextView) activity.findViewById(R.id.etMessage)).setText("Hi alice");
        click(R.id.bSend);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        await("mail refused", () -> "This player doesn't accept your mail.".equals(dialog()));
    }

    @Test
    public void mail() throws Exception {
        signIn("bob@example.com");
        switchTo("alice@example.com");
        openProfile(1000);
        await("bob's profile", () -> shows(R.id.ibMail) && "bob".equals(text(R.id.tvAccountName)));
        click(R.id.ibMail);
        assertEquals("bob", text(R.id.etTo));
        await("mail price", () -> activity.findViewById(R.id.bSend).isEnabled());
        ((TextView) activity.findViewById(R.id.etSubject)).setText("Hi");
        ((TextView) activity.findViewById(R.id.etMessage)).setText("Hello Bob");
        click(R.id.bSend);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        await("mail sent", () -> activity.getString(R.string.Message_Sent_).equals(dialog()));

        switchTo("bob@example.com");
        open(GameScreen.MAIL_LIST);
        ListView list = activity.findViewById(R.id.lvMail);
        await("bob's mail", () -> shown().startsWith("[1001] alice | Hi | "));
        assertTrue(bold(list.getChildAt(0)));
        click(list.getChildAt(0));
        await("the mail", () -> shown().startsWith("[1001] alice | [1000] bob | "));
        assertEquals("Hi", text(R.id.tvSubject));
        assertEquals("Hello Bob", text(R.id.tvMessage));
        back();
        await("bob's mail, read", () -> shown().startsWith("[1001] alice | Hi | ")
                && !bold(((ListView) activity.findViewById(R.id.lvMail)).getChildAt(0)));
    }

    @Test
    public void moderatorsModMenu() throws Exception {
        // the stand-in started again, with account 1001 as its moderator
        server.stop();
        (server = new StandInAccountServer(port, 1001)).start();
        signIn("alice@example.com");
        back();
        assertFalse(shows(R.id.ibModMenu));
        switchTo("mona@example.com");
        back();
        assertTrue(shows(R.id.ibModMenu));
        click(R.id.ibModMenu);
        click(R.id.bAdd);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) shadowOf(ask).getView()).setText("1000");
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        await("alice listed", () -> shown().contains("alice | Account ID 1000"));
    }
}
