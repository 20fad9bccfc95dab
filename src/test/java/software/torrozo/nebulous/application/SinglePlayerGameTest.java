package software.torrozo.nebulous.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import app.action.EmotePacket;
import app.game.GameClient;
import app.game.GameMode;
import app.game.GameRoom;
import app.game.GameWorld;
import app.game.Hat;
import app.game.MatchStats;
import app.model.GameScreen;
import game.Bot;
import game.Player;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;
import software.torrozo.nebulous.R;
import ui.adapter.GameModeSpinnerAdapter;

/**
 * The single-player game from the home screen: a timed FFA with the shortest round the setup
 * screen offers, played through the activity's own views and touch controller. The test thread
 * stands in for the renderer's GL thread (which does not draw under Robolectric): each frame it
 * tells the controller the view's size and ticks the world, as GameRenderer.onDrawFrame does.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayerGameTest {
    private MainActivity activity;
    private GameRoom room;
    private GameWorld world;

    /** Home: mode FFA TIME; Single player; round of 1 minute; Play; the game shows. */
    private void startGame() throws InterruptedException {
        startGame(null);
    }

    /** The same, with another mode picked on the advanced setup screen (OK) before the round's length. */
    private void startGame(GameMode advanced) throws InterruptedException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        Spinner modes = activity.findViewById(R.id.sGameModes);
        modes.setSelection(((GameModeSpinnerAdapter) modes.getAdapter()).findPosition(GameMode.FFA_TIME));
        activity.findViewById(R.id.bSinglePlayer).performClick();
        ShadowLooper.idleMainLooper();
        if (advanced != null) {
            activity.findViewById(R.id.bAdvancedSetup).performClick();
            ShadowLooper.idleMainLooper();
            View setup = activity.getFragmentManager().findFragmentByTag(AdvancedSetupFragment.TAG).getView();
            Spinner advancedModes = setup.findViewById(R.id.sGameModes);
            advancedModes.setSelection(((GameModeSpinnerAdapter) advancedModes.getAdapter()).findPosition(advanced));
            ShadowLooper.idleMainLooper();
            setup.findViewById(R.id.bOk).performClick();
            ShadowLooper.idleMainLooper();
        }
        ((Spinner) activity.findViewById(R.id.sDuration)).setSelection(0);
        ShadowLooper.idleMainLooper();
        // the connection ids of a session's 50th game or so: past the sound player's 100 slots
        activity.requestCounter.set(200);
        activity.findViewById(R.id.bPlay).performClick();
        room = activity.localRoom;
        for (int i = 0; i < 80 && activity.currentScreen != GameScreen.IN_GAME; i++)
            frame();
        assertEquals(GameScreen.IN_GAME, activity.currentScreen);
        world = activity.gameClient.getCurrentGame();
        frame();
    }

    private void frame() throws InterruptedException {
        GameFrames.frame(activity);
    }

    private void frames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++)
            frame();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A tap on one of the controller's buttons, held for a few frames. */
    private void tap(Rect button) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, button.exactCenterX(), button.exactCenterY());
        frames(3);
        touch(MotionEvent.ACTION_UP, button.exactCenterX(), button.exactCenterY());
        frames(10);
    }

    private Player roomSelf() {
        for (Player player : room.players)
            if (player.playing && !(player instanceof Bot))
                return player;
        throw new AssertionError("the local player is not in the room");
    }

    @Test
    public void aTimedRoundPlaysFromThePlayButtonToItsResults() throws Exception {
        startGame();
        Player self = world.getLocalPlayer();
        assertEquals(activity.settings.playerAlias, self.name);

        // The finger goes down on the stick and drags towards the arena's middle (the blob may
        // spawn at an edge): the blob heads there.
        float startX = self.centerX, toMiddle = startX < world.arenaSize / 2 ? 1 : -1;
        touch(MotionEvent.ACTION_DOWN, activity.gameView.getWidth() / 2f, activity.gameView.getHeight() / 2f);
        float anchorX = activity.gameNotifier.centerX, anchorY = activity.gameNotifier.centerY;
        touch(MotionEvent.ACTION_MOVE, anchorX + 200 * toMiddle, anchorY);
        frames(40);
        assertTrue((self.centerX - startX) * toMiddle > 10);
        assertTrue("the score the HUD shows", self.getScore() > 0);
        touch(MotionEvent.ACTION_UP, anchorX + 200 * toMiddle, anchorY);

        // Until the time is up; a blob that is eaten plays again from the game menu.
        while (!world.finished) {
            frame();
            if (activity.currentScreen == GameScreen.GAME_MENU && !world.spawned && !world.finished) {
                activity.findViewById(R.id.bPlay).performClick();
                frames(40);
            }
        }
        frames(5);
        assertTrue(room.ended);
        assertTrue(world.countdown <= 0);
        // The board's first slot is the room's leader by score at the end.
        Player[] leaders = room.players.clone();
        Arrays.sort(leaders);
        assertEquals(leaders[0].slotIndex, world.unitSlotIds[0]);
        int best = 0;
        for (Player player : world.players)
            if (player.playing && player != world.getLocalPlayer() && player.cellCount > 0)
                best = Math.max(best, player.getScore());
        assertTrue("a bot has grown", best > GameRoom.SPAWN_MASS);

        // The game menu shows the finished round; its session stats are in the stats database.
        if (activity.currentScreen == GameScreen.IN_GAME)
            activity.onBackPressed();
        frames(2);
        assertEquals(GameScreen.GAME_MENU, activity.currentScreen);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bContinue).getVisibility());
        MatchStats saved = activity.billingManager.getStats(GameMode.FFA_TIME);
        assertTrue(saved.sampleCount > 0);
        assertEquals(activity.settings.statsByMode.get(GameMode.FFA_TIME).totalDistance, saved.totalDistance);
    }

    /**
     * The game menu pauses the local game (room and client world) and its close button resumes
     * it; the split and eject buttons act on the blob in the room, the eject with its sound; an
     * emote from the emote grid and a game chat message (signed in) come back from the room;
     * leaving ends the room and brings the home screen back.
     */
    @Test
    public void theMenuPausesAndLeavesTheGameAndTheButtonsSplitAndEject() throws Exception {
        startGame();
        Player me = roomSelf();
        activity.onBackPressed();
        frames(3);
        assertEquals(GameScreen.GAME_MENU, activity.currentScreen);
        assertTrue(room.paused);
        assertTrue(world.paused);
        assertEquals(activity.getString(R.string.PAUSED), ((TextView) activity.findViewById(R.id.tvStatus)).getText().toString());
        float x = me.cells[0].targetX;
        frames(10);
        assertEquals(x, me.cells[0].targetX, 0.0F);

        activity.findViewById(R.id.ibClose).performClick();
        frames(3);
        assertEquals(GameScreen.IN_GAME, activity.currentScreen);
        assertFalse(room.paused);
        assertFalse(world.paused);
        assertEquals(GameClient.ConnectionState.JOINED_GAME, activity.gameClient.getConnectionState());

        me.cells[0].snapTo(100.0F);
        frames(3);
        tap(activity.gameNotifier.boostRect);
        assertEquals(2, me.cellCount);
        assertEquals(2, world.getLocalPlayer().cellCount);
        float mass = me.cells[0].getMass() + me.cells[1].getMass();
        // the eject sound loaded, at the user's media volume (Robolectric starts it at 0)
        AudioManager audio = activity.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(activity.effectRenderer, "soundPool"));
        pool.notifyResourceLoaded(R.raw.eject, true);
        tap(activity.gameNotifier.abilityRect);
        assertTrue(me.cells[0].getMass() + me.cells[1].getMass() < mass);
        for (int i = 0; i < 80 && !pool.wasResourcePlayed(R.raw.eject); i++)
            frame();
        assertTrue("the eject sound played", pool.wasResourcePlayed(R.raw.eject));

        activity.findViewById(R.id.ibEmotesRight).performClick();
        GridView grid = activity.findViewById(R.id.gvEmotes);
        grid.getAdapter().getView(4, null, grid).findViewById(R.id.ibEmote).performClick();
        boolean shown = false;
        for (int i = 0; i < 20 && !shown; i++) {
            frame();
            for (EmotePacket emote : world.emotes)
                shown |= emote.emoteId == 5 && emote.posX == me.slotIndex;
        }
        assertTrue(shown);

        activity.settings.loginTicket = "signed-in";
        activity.findViewById(R.id.ibMessages).performClick();
        ((EditText) activity.findViewById(R.id.etMessageToSend)).setText("hello bots");
        activity.findViewById(R.id.ibSend).performClick();
        frames(10);
        assertEquals("hello bots", world.getLocalPlayer().chatText);
        activity.onBackPressed();
        frames(2);
        activity.onBackPressed();
        frames(3);
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames(5);
        assertEquals(GameScreen.HOME_MENU, activity.currentScreen);
        assertNotSame(room, activity.localRoom);
    }

    /**
     * After a single-player game, recent players (game menu) list no one: neither the bots nor the
     * player, a guest, have an account (none is listed under its number in the room).
     */
    @Test
    public void recentPlayersAfterASinglePlayerGameListNoBotAndNoGuest() throws Exception {
        startGame();
        activity.onBackPressed();
        frames(2);
        activity.findViewById(R.id.ibRecentPlayers).performClick();
        frames(2);
        assertEquals(0, ((ListView) activity.findViewById(R.id.lvRecentPlayers)).getCount());
    }

    /** In a team game, the board's team rows carry the teams' scores, which rise, best first. */
    @Test
    public void aTeamGamesBoardShowsTheTeamsRisingScores() throws Exception {
        startGame(GameMode.TEAMS_TIME);
        for (int i = 0; i < 80 && world.unitSlotValues[0] == 0; i++)
            frame();
        int first = world.unitSlotValues[0];
        assertTrue(first > 0);
        for (int i = 0; i < 200 && world.unitSlotValues[0] <= first; i++)
            frame();
        assertTrue("the leading team's score rises", world.unitSlotValues[0] > first);
        for (int i = 1; i < room.teamCount; i++)
            assertTrue(world.unitSlotValues[i - 1] >= world.unitSlotValues[i]);
    }

    /**
     * Play on the game menu with a new name and another hat, Yes on "Rejoin Game?" while playing:
     * the blob goes and the player plays again in its slot under that name and look.
     */
    @Test
    public void playOnTheGameMenuWhilePlayingRejoinsUnderTheNewNameAndLook() throws Exception {
        startGame();
        Player me = roomSelf();
        me.cells[0].snapTo(100.0F);
        activity.onBackPressed();
        frames(2);
        ((EditText) activity.findViewById(R.id.etName)).setText("Zorbo Quill");
        activity.settings.blobConfig.hat = Hat.all[2];
        // (A join within a second of the last is refused with "please wait", GameClient.joinGame.)
        Thread.sleep(1000);
        assertTrue(activity.findViewById(R.id.bPlay).isEnabled());
        activity.findViewById(R.id.bPlay).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 80 && !"Zorbo Quill".equals(world.getLocalPlayer().name); i++)
            frame();
        assertEquals("Zorbo Quill", world.getLocalPlayer().name);
        assertEquals(Hat.all[2], world.getLocalPlayer().hat);
        assertEquals(me, roomSelf());
        assertTrue(me.getLargestCell().getMass() < 100.0F);
    }

    /** A flag ticked on the advanced setup screen is still ticked there the next time, and OK keeps it. */
    @Test
    public void anAdvancedSetupFlagStaysTickedWhenTheScreenOpensAgain() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.bSinglePlayer).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.bAdvancedSetup).performClick();
        ShadowLooper.idleMainLooper();
        CheckBox recombine = activity.findViewById(R.id.cbAllowRecombine);
        assertFalse(recombine.isChecked());
        recombine.performClick();
        activity.findViewById(R.id.bOk).performClick();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.bAdvancedSetup).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(((CheckBox) activity.findViewById(R.id.cbAllowRecombine)).isChecked());
        activity.findViewById(R.id.bOk).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.allowRecombine);
    }
}
