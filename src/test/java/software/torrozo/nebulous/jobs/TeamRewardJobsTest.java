package software.torrozo.nebulous.jobs;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import app.model.GameScreen;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.Test;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import server.StandInServer;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.NavigationAction;

public class TeamRewardJobsTest extends SignedInScreens {

    @Test
    public void teamCreatedManagedAndSelected() throws Exception {
        MainActivity a = signIn("helen@example.com");
        buyPlasma(a, "helen");
        MainActivity b = signIn("ivan@example.com");

        show(a, GameScreen.MANAGING_TEAMS);
        click(a, R.id.bCreate);
        await("team price", () -> a.findViewById(R.id.bCreate) != null && a.currentScreen == GameScreen.CREATING_ARENA_TEAM && a.findViewById(R.id.bCreate).isEnabled());
        ((EditText) a.findViewById(R.id.etName)).setText("Foxes");
        click(a, R.id.bCreate);
        answer(null, DialogInterface.BUTTON_POSITIVE);
        await("back to the teams", () -> a.currentScreen == GameScreen.MANAGING_TEAMS);
        row(a, R.id.lvTeams, "Foxes\n2v2 MAYHEM\nhelen\n---");

        // ivan's profile: invite him, picking the team from those with a free place
        a.viewedAccountId = b.account.getAccountId();
        show(a, GameScreen.PLAYER_MENU);
        click(a, R.id.bTeamInvite);
        await("team selection", () -> a.currentScreen == GameScreen.SELECTING_ARENA_TEAM);
        row(a, R.id.lvTeams, "Foxes\n2v2 MAYHEM\nhelen");
        ((ListView) a.findViewById(R.id.lvTeams)).performItemClick(null, 0, 0);
        show(a, GameScreen.MANAGING_TEAMS);
        row(a, R.id.lvTeams, "ivan (" + a.getString(R.string.Invited) + ")");

        show(b, GameScreen.MANAGING_TEAMS);
        row(b, R.id.lvTeams, "Foxes").findViewById(R.id.ibAccept).performClick();
        row(b, R.id.lvTeams, "Foxes\n2v2 MAYHEM\nhelen\nivan");
    }

    @Test
    public void freeRewardsCheckInAndWheel() throws Exception {
        MainActivity a = signIn("judy@example.com");
        show(a, GameScreen.FREE_JANK);
        TextView plasma = a.findViewById(R.id.tvPlasma);
        await("daily reward", () -> "50".contentEquals(plasma.getText()));
        click(a, R.id.bWheel);
        await("a spin to take", () -> a.findViewById(R.id.bSpin).isEnabled());
        click(a, R.id.bSpin);
        TextView next = a.findViewById(R.id.tvNextSpin);
        // the day's free spin taken: the next one is a countdown
        await("spin over", () -> next.getText().toString().matches(".*\\d+:\\d+:\\d+"));
        String won = ((TextView) a.findViewById(R.id.tvReward)).getText().toString().replace(a.getString(R.string.Reward) + ":", "").trim();
        show(a, GameScreen.FREE_JANK);
        int expected = 50 + (won.isEmpty() ? 0 : Integer.parseInt(won));
        await("plasma with the prize", () -> ("" + expected).contentEquals(((TextView) a.findViewById(R.id.tvPlasma)).getText()));
    }

    /**
     * With 10,000 plasma, in an online game: Players, Arena, Solo, Enter opens the arena setup. A
     * mode picked on its spinner (tapped, then a row) shows the price; Enter bought puts the
     * player in that mode's queue. The arena history opened in the game starts from the game's
     * mayhem.
     */
    @Test
    public void arenaModePickedShowsItsPriceAndEnterQueues() throws Exception {
        MainActivity a = signIn("olga@example.com");
        buyPlasma(a, "olga");
        StandInServer games = new StandInServer(url, 27900, 27901);
        try {
            show(a, GameScreen.HOME_MENU);
            click(a, R.id.bConnect);
            answer(null, DialogInterface.BUTTON_POSITIVE);
            await("in a game", () -> a.currentScreen == GameScreen.IN_GAME);
            a.onBackPressed();
            click(a, R.id.ibPlayers);
            click(a, R.id.bArena);
            click(a, R.id.bArenaSolo);
            click(a, R.id.bSpecialAction);
            await("the arena setup", () -> a.currentScreen == GameScreen.SETTING_UP_ARENA);
            TextView price = a.findViewById(R.id.tvArenaPrice);
            // 1v1 Ultra, then 1v1 again: each pick asks the price once
            for (int mode : new int[] { 2, 1 }) {
                click(a, R.id.sArenaMode);
                ListView rows = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
                rows.performItemClick(null, mode, mode);
                await("the price of the mode picked", () -> a.settings.arenaMode == arena.GameMode.VALUES[mode + 1] && "100".contentEquals(price.getText()));
            }
            click(a, R.id.bEnter);
            assertTrue(shownDialog(), shownDialog().endsWith("\n" + a.getString(R.string.Cost_) + " 100 Plasma"));
            ShadowToast.reset();
            answer(null, DialogInterface.BUTTON_POSITIVE);
            row(a, R.id.lvList, a.getString(R.string.Searching) + " " + a.getString(R.string._1v1));
            assertEquals("no error toast", 0, ShadowToast.shownToastCount());
            show(a, GameScreen.VIEWING_ARENA_HISTORY);
            assertTrue(a.settings.mayhem && ((CheckBox) a.findViewById(R.id.cbMayhem)).isChecked());
        } finally {
            a.gameClient.disconnect(false);
            games.close();
        }
    }

    /** The tourney screen left before the server tells its prices: the late answer fails nowhere. */
    @Test
    public void tourneyLeftBeforeItsPricesCome() throws Exception {
        MainActivity a = signIn("kate@example.com");
        StringBuilder thrown = new StringBuilder();
        Handler errors = new Handler() {
            @Override public void publish(LogRecord r) { if (r.getThrown() != null) thrown.append(r.getThrown()).append('\n'); }
            @Override public void flush() {}
            @Override public void close() {}
        };
        Logger.getLogger("nebulous").addHandler(errors);
        try {
            // the server (its answers are made holding it) answers once the screen is left
            synchronized (server) {
                a.changeState(GameScreen.TOURNEY, NavigationAction.ADD);
                ShadowLooper.idleMainLooper();
                a.onBackPressed();
                ShadowLooper.idleMainLooper();
                assertEquals(GameScreen.ACCOUNT_MENU, a.currentScreen);
            }
            pause();
            pause();
            assertEquals("", thrown.toString());
        } finally {
            Logger.getLogger("nebulous").removeHandler(errors);
        }
    }
}
