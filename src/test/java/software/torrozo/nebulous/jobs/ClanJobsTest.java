package software.torrozo.nebulous.jobs;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import app.game.GameMode;
import app.game.Rank;
import app.model.GameScreen;
import app.util.DisplayUtils;
import org.junit.Test;
import server.StandInServer;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class ClanJobsTest extends SignedInScreens {

    /** Signs in a new account with plasma, and creates a clan of that name on My clan. */
    static MainActivity leader(String email, String clan) throws Exception {
        MainActivity a = signIn(email);
        buyPlasma(a, email);
        show(a, GameScreen.MY_CLAN);
        click(a, R.id.bCreateClan);
        answer(clan, DialogInterface.BUTTON_POSITIVE);
        answer(null, DialogInterface.BUTTON_POSITIVE);
        await("clan " + clan, () -> shown(a).contains(clan + "\n"));
        return a;
    }

    @Test
    public void createClanShowsInMyClan() throws Exception {
        MainActivity a = leader("alice@example.com", "Alpha");
        String screen = shown(a);
        assertTrue(screen, screen.contains("members: 1/50"));
        assertTrue(screen, screen.contains(a.getString(R.string.LEADER)));
    }

    @Test
    public void inviteJoinPromotePermissionsBanUnbanInHistory() throws Exception {
        MainActivity a = leader("carol@example.com", "Bravo");
        MainActivity b = signIn("dave@example.com");
        String dave = "" + b.account.getAccountId();

        click(a, R.id.bInviteMember);
        answer(dave, DialogInterface.BUTTON_POSITIVE);

        show(b, GameScreen.PLAYERS_MENU);
        click(b, R.id.bClan);
        pause();
        click(b, R.id.bRefresh);
        row(b, R.id.lvList, "Bravo").findViewById(R.id.ibAccept).performClick();
        answer(null, DialogInterface.BUTTON_POSITIVE);
        show(b, GameScreen.MY_CLAN);
        await("dave in Bravo", () -> shown(b).contains("Bravo\n") && shown(b).contains("members: 2/50"));

        show(a, GameScreen.PLAYERS_MENU);
        click(a, R.id.bClan);
        row(a, R.id.lvList, "dave").findViewById(R.id.ibPromote).performClick();
        pause();
        // member permissions: dave may join clan wars but no longer start them, as the list shows when loaded again
        show(a, GameScreen.MY_CLAN);
        click(a, R.id.bSetPermissions);
        click(a, R.id.bEditUsers);
        row(a, R.id.lvList, "dave").findViewById(R.id.rbJoinCW).performClick();
        a.onBackPressed();
        click(a, R.id.bEditUsers);
        assertTrue(((RadioButton) row(a, R.id.lvList, "dave").findViewById(R.id.rbJoinCW)).isChecked());
        show(a, GameScreen.MY_CLAN);
        click(a, R.id.bRemoveMember);
        answer(dave, DialogInterface.BUTTON_POSITIVE);
        show(a, GameScreen.CLAN_BANS);
        row(a, R.id.lvClanmates, dave).findViewById(R.id.ibRemove).performClick();
        pause();

        show(a, GameScreen.VIEWING_CLAN_HISTORY);
        String by = "carol (" + a.account.getAccountId() + ") ", on = " ~ dave (" + dave + ")";
        for (String event : new String[] {"Unbanned", "Banned", "Permissions changed", "Promoted to ELDER", "Invited"})
            row(a, R.id.lvClanHistory, by + event + on);
        row(a, R.id.lvClanHistory, "dave (" + dave + ") Joined");
    }

    @Test
    public void permissionsAndRelations() throws Exception {
        MainActivity a = leader("erin@example.com", "Charlie");
        click(a, R.id.bSetPermissions);
        await("settings loaded", () -> a.findViewById(R.id.bSave).isEnabled());
        ((RadioGroup) a.findViewById(R.id.rgType)).check(R.id.rbPrivate);
        ((EditText) a.findViewById(R.id.etMinLevel)).setText("5");
        ((EditText) a.findViewById(R.id.etMaxMembers)).setText("20");
        click(a, R.id.bSave);
        await("back on My clan", () -> a.currentScreen == GameScreen.MY_CLAN && shown(a).contains("members: 1/20"));
        click(a, R.id.bSetPermissions);
        await("settings loaded", () -> a.findViewById(R.id.bSave).isEnabled());
        assertEquals(R.id.rbPrivate, ((RadioGroup) a.findViewById(R.id.rgType)).getCheckedRadioButtonId());
        assertEquals("5", ((EditText) a.findViewById(R.id.etMinLevel)).getText().toString());

        MainActivity b = leader("frank@example.com", "Delta");
        String delta = shown(b).split("ID: ")[1].split("\n")[0];
        show(a, GameScreen.CLAN_RELATIONS);
        click(a, R.id.bNewAlliance);
        answer(delta, DialogInterface.BUTTON_POSITIVE);
        row(a, R.id.lvAlliances, "Delta");
        click(a, R.id.bNewEnemy);
        answer(delta, DialogInterface.BUTTON_POSITIVE);
        row(a, R.id.lvEnemies, "Delta");
        assertEquals(0, ((ListView) a.findViewById(R.id.lvAlliances)).getAdapter().getCount());
    }

    @Test
    public void clanHouseRoomBoughtWithClanPlasma() throws Exception {
        MainActivity a = leader("gina@example.com", "Echo");
        click(a, R.id.bContribute);
        answer("1000", DialogInterface.BUTTON_POSITIVE);
        answer(null, DialogInterface.BUTTON_POSITIVE);
        show(a, GameScreen.CLAN_HOUSE);
        View room = a.findViewById(R.id.idRoom0);
        await("room priced", () -> room.findViewById(R.id.bBuyRoom).isEnabled());
        assertEquals("1,000", ((TextView) room.findViewById(R.id.tvPrice)).getText().toString());
        room.findViewById(R.id.bBuyRoom).performClick();
        answer(null, DialogInterface.BUTTON_POSITIVE);
        await("clan plasma spent", () -> "0".contentEquals(((TextView) a.findViewById(R.id.tvPlasma)).getText()));
        show(a, GameScreen.MY_CLAN);
        show(a, GameScreen.CLAN_HOUSE);
        View bought = a.findViewById(R.id.idRoom0);
        await("room owned", () -> a.getString(R.string.ENTER).contentEquals(((TextView) bought.findViewById(R.id.tvPrice)).getText()));
    }

    /** A leader in a game saves the clan house settings (players, clan, Clan house); reopened, the screen shows them. */
    @Test
    public void clanHouseSettingsSavedShowWhenReopened() throws Exception {
        MainActivity a = leader("hank@example.com", "Foxtrot");
        StandInServer games = new StandInServer(url, 27900, 27901);
        try {
            show(a, GameScreen.HOME_MENU);
            click(a, R.id.bConnect);
            answer(null, DialogInterface.BUTTON_POSITIVE);
            await("in a game", () -> a.currentScreen == GameScreen.IN_GAME);
            show(a, GameScreen.PLAYERS_MENU);
            click(a, R.id.bClan);
            click(a, R.id.bClanHouse);
            await("settings loaded", () -> a.findViewById(R.id.sGameModes).isEnabled());
            Spinner mode = a.findViewById(R.id.sGameModes);
            mode.setSelection(GameMode.freeForAllModes.indexOf(GameMode.FFA_ULTRA));
            ((Spinner) a.findViewById(R.id.sSplitPreference)).setSelection(1);
            ((Spinner) a.findViewById(R.id.sWalls)).setSelection(3);
            click(a, R.id.bSave);
            await("saved", () -> mode.isEnabled());
            a.onBackPressed();
            click(a, R.id.bClanHouse);
            await("the saved settings", () -> ((Spinner) a.findViewById(R.id.sGameModes)).getSelectedItem() == GameMode.FFA_ULTRA
                    && ((Spinner) a.findViewById(R.id.sSplitPreference)).getSelectedItemPosition() == 1
                    && ((Spinner) a.findViewById(R.id.sWalls)).getSelectedItemPosition() == 3);
        } finally {
            a.gameClient.disconnect(false);
            games.close();
        }
    }

    /**
     * Anouk, the leader, sends a line in Clan mode from a game; it shows on member Bram's chat
     * screen under the Clan tab, in her role's colour.
     */
    @Test
    public void aClanLineShowsOnTheOtherMembersClanTab() throws Exception {
        MainActivity a = leader("anouk@example.com", "Palette"), b = signIn("bram@example.com");
        show(b, GameScreen.MY_CLAN);
        click(b, R.id.bJoinClan);
        answer(shown(a).split("ID: ")[1].split("\n")[0], DialogInterface.BUTTON_POSITIVE);
        await("bram in Palette", () -> shown(b).contains("Palette\n"));
        StandInServer games = new StandInServer(url, 27900, 27901);
        try {
            for (MainActivity m : new MainActivity[] {a, b}) {
                show(m, GameScreen.HOME_MENU);
                click(m, R.id.bConnect);
                answer(null, DialogInterface.BUTTON_POSITIVE);
                await("in a game", () -> m.currentScreen == GameScreen.IN_GAME);
            }
            click(a, R.id.ibMessages);
            a.chatFragment.getView().findViewById(R.id.bAll).performClick();
            click(a, R.id.bChatMode);
            assertEquals(a.getString(R.string.Clan), ((TextView) a.findViewById(R.id.bChatMode)).getText().toString());
            ((EditText) a.findViewById(R.id.etMessageToSend)).setText("clan line from Anouk");
            click(a, R.id.ibSend);

            click(b, R.id.ibMessages);
            b.chatFragment.getView().findViewById(R.id.bClan).performClick();
            row(b, R.id.lvChat, ": clan line from Anouk");
            ListView lines = b.chatFragment.getView().findViewById(R.id.lvChat);
            Spanned line = (Spanned) lines.getAdapter().getItem(lines.getAdapter().getCount() - 1);
            ForegroundColorSpan[] text = line.getSpans(line.length() - 1, line.length(), ForegroundColorSpan.class);
            assertEquals("in her role's colour", DisplayUtils.getClanRoleColor(Rank.LEADER), text[0].getForegroundColor());
        } finally {
            a.gameClient.disconnect(false);
            b.gameClient.disconnect(false);
            games.close();
        }
    }
}
