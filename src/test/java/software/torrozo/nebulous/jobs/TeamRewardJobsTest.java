package software.torrozo.nebulous.jobs;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import app.model.GameScreen;
import org.junit.Test;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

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
}
