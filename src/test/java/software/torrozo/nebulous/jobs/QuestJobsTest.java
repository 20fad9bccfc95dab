package software.torrozo.nebulous.jobs;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import app.game.Avatar;
import app.game.ConnectMode;
import app.game.Difficulty;
import app.game.EjectType;
import app.game.GameClient;
import app.game.GameEventListener;
import app.game.GameMode;
import app.game.Halo;
import app.game.Hat;
import app.game.ItemEffect;
import app.game.ParticleType;
import app.game.PresenceStatus;
import app.game.ServerCapacity;
import app.game.Theme;
import app.game.WinCondition;
import app.game.WorldSize;
import app.model.GameModeText;
import app.model.GameScreen;
import app.voice.VoiceListener;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import server.StandInServer;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.NavigationAction;
import software.torrozo.nebuluous_engine.lobbies.LobbyType;

/** Daily quests, with the stand-in game server (HomeFragment's ports 27900/27901) beside the account stand-in. */
public class QuestJobsTest extends SignedInScreens {

    /** Runs the main looper and, as the renderer's frames do, ticks the client's world until cond holds. */
    static void play(MainActivity a, String what, BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            synchronized (a.gameClient.lock) {
                a.gameClient.getCurrentGame().tick();
            }
        }
        assertTrue("waited for " + what, cond.getAsBoolean());
    }

    /**
     * Watching an online game (alice's private game), the player opens the daily quest from the
     * game menu: the game server told the game the account's quest, and the screen shows it as
     * the account service agrees. A randomize bought there draws another quest, which the game is
     * told again and the screen shows, for 50 plasma less.
     */
    @Test
    public void dailyQuestShownAndRandomized() throws Exception {
        MainActivity a = signIn("kate@example.com");
        buyPlasma(a, "kate");
        StandInServer games = new StandInServer(url, 27900, 27901);
        Object nobody = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { GameEventListener.class, VoiceListener.class },
                (proxy, method, args) -> method.getReturnType().isPrimitive() && method.getReturnType() != void.class
                        ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null);
        GameClient alice = new GameClient((GameEventListener) nobody, (VoiceListener) nobody, false);
        try {
            a.changeState(GameScreen.HOME_MENU, NavigationAction.CLEAR);
            click(a, R.id.bFindGroup);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            play(a, "the lobby browser", () -> a.currentScreen == GameScreen.LOBBY_BROWSER_MENU);
            alice.startScheduler();
            Thread.sleep(100);
            alice.connect("127.0.0.1", 27901, GameMode.FFA, ConnectMode.FIND_GROUP, 10, -1, "", PresenceStatus.ONLINE, "", false,
                    "Alice", Theme.DEFAULT, ItemEffect.NONE, new byte[0], Avatar.DEFAULT, Avatar.DEFAULT, 0.0F, EjectType.NONE, 0, 0,
                    (byte) 0, (byte) 0, 0, "", "", Hat.none, 0, 0, Halo.NONE, 0, ParticleType.NONE, new byte[0], false);
            play(a, "alice connected", () -> alice.getConnectionState() == GameClient.ConnectionState.CONNECTED_LOBBIES);
            alice.createLobby("alices game", false, 4, 2, "Alice", Theme.DEFAULT, new byte[0], GameMode.FFA, Difficulty.EASY,
                    LobbyType.PRIVATE_GAME, "", WorldSize.TINY, 15.65F, (short) 100, (short) 300, false, 0, null, arena.GameMode.INVALID,
                    ServerCapacity.X8, true, true, false, false, false, true);
            play(a, "alice in her game", () -> alice.getConnectionState() == GameClient.ConnectionState.JOINED_GAME);
            click(a, R.id.bPrivateGames);
            ListView list = a.findViewById(R.id.lvLobbies);
            play(a, "the private game listed", () -> list.getAdapter().getCount() == 1);
            list.getAdapter().getView(0, null, list).findViewById(R.id.ibSpectate).performClick();
            play(a, "the game menu, watching", () -> a.currentScreen == GameScreen.GAME_MENU);

            click(a, R.id.ibDQ);
            play(a, "the quest and its randomize", () -> a.findViewById(R.id.bRandomize).isEnabled());
            WinCondition quest = a.gameClient.getCurrentGame().winCondition;
            assertNotEquals(WinCondition.NONE, quest);
            String description = GameModeText.describeGameMode(quest, a.getResources());
            assertTrue(shown(a), shown(a).contains(description + "\nXP: " + quest.goal + "\nINCOMPLETE\n"));
            assertTrue(shown(a), shown(a).startsWith("50\n"));

            click(a, R.id.bRandomize);
            answer(null, DialogInterface.BUTTON_POSITIVE);
            play(a, "another quest", () -> a.findViewById(R.id.bRandomize).isEnabled());
            WinCondition drawn = a.gameClient.getCurrentGame().winCondition;
            assertNotEquals(quest, drawn);
            assertTrue(shown(a), shown(a).contains(GameModeText.describeGameMode(drawn, a.getResources()) + "\nXP: " + drawn.goal));
            assertTrue(shown(a), shown(a).contains("\n9,950\n"));
        } finally {
            a.gameClient.disconnect(false);
            alice.dispose();
            games.close();
        }
    }
}
