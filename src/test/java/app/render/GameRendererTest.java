package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import app.bitmaps.ItemIconLoader;
import app.game.Avatar;
import app.game.ColoredCell;
import app.game.Difficulty;
import app.game.EjectType;
import app.game.GameLoop;
import app.game.GameMode;
import app.game.GameRoom;
import app.game.GameWorld;
import app.game.Halo;
import app.game.Hat;
import app.game.ItemEffect;
import app.game.ParticleType;
import app.game.Pet;
import app.game.PlayMode;
import app.game.PlayerCell2;
import app.game.ServerCapacity;
import app.game.Theme;
import app.game.Visibility;
import app.game.WorldSize;
import app.gl.RecordingGLES20;
import app.model.BackgroundStyle;
import app.model.GameConnection;
import app.model.GameScreen;
import game.Player;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.views.GameView;

/**
 * The renderer of the running activity's GameView, drawn frame by frame on the recording GL as
 * the GL thread would draw it (Robolectric's GL thread draws nothing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingGLES20.Gles.class, RecordingGLES20.Utils.class, RecordingGLES20.TextCanvas.class})
public class GameRendererTest {
    private static final int WIDTH = 1080;
    private static final int HEIGHT = 1920;

    private MainActivity activity;
    private GameRenderer renderer;

    @Before
    public void startTheActivityAndItsSurface() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        renderer = ((GameView) activity.findViewById(R.id.gvMain)).renderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
    }

    /**
     * One tick of the room (taken here in place of its own thread), the client's loop taking its
     * answers, and the GL thread's frame: the world applies them and is drawn.
     */
    private void step(GameRoom room) throws InterruptedException {
        room.tick();
        Thread.sleep(30);
        renderer.onDrawFrame(null);
    }

    /**
     * The single-player game as the setup screen starts it: its room with three bots, linked to
     * the activity's client through a GameConnection. A frame while it connects draws the idle
     * frame; then the room's first ticks.
     */
    private GameRoom startSinglePlayer(GameMode mode) throws InterruptedException {
        return startSinglePlayer(mode, Pet.NONE.id, Pet.NONE.id);
    }

    /** The single-player game, the player taking these two pets. */
    private GameRoom startSinglePlayer(GameMode mode, byte pet, byte secondPet) throws InterruptedException {
        activity.stopNetworking();
        GameConnection connection = new GameConnection(activity.requestCounter);
        int capacity = GameLoop.bonusSlots(mode, WorldSize.TINY, true);
        GameRoom room = activity.localRoom = new GameRoom(activity, connection, 0, "SINGLE PLAYER " + mode, new byte[0],
                mode, 4, 42L, Difficulty.MEDIUM, 4, Visibility.PUBLIC, PlayMode.SINGLE, WorldSize.TINY,
                (short) 60, null, null, null, null, true, null, capacity, false, false, ServerCapacity.X8, true, true,
                true, false, true, -1, false, true, false);
        connection.gameSession = room;
        connection.lobby = activity.gameClient;
        activity.gameClient.startSingleGame(mode, connection, 4, "SINGLE PLAYER\n" + mode, WorldSize.TINY, 0,
                true, capacity, "Me", Theme.DEFAULT, ItemEffect.NONE, new byte[0], Avatar.DEFAULT, Avatar.DEFAULT, 0.0F,
                EjectType.NONE, 0, 0, pet, -1, "", Hat.none, 0, ServerCapacity.X8, Halo.NONE, false,
                secondPet, "", 0, 0, ParticleType.NONE, new byte[0], false, false);
        renderer.onDrawFrame(null);
        for (int i = 0; i < 5; i++) {
            step(room);
        }
        return room;
    }

    /**
     * The single-player game; the local blob, grown, splits twice: one frame draws each cell in
     * view with its border at the cell's place and size as the camera shows it, and the players'
     * names.
     */
    @Test
    public void aFrameDrawsEveryCellWhereTheWorldHoldsIt() throws Exception {
        GameRoom room = startSinglePlayer(GameMode.FFA_TIME);
        GameWorld world = activity.gameClient.getCurrentGame();
        Player me = room.players[world.getLocalPlayer().slotIndex];
        me.cells[0].snapTo(100.0F);
        for (int split = 0; split < 2; split++) {
            activity.gameClient.requestSplit();
            step(room);
            step(room);
        }
        assertEquals(4, me.cellCount);
        for (int i = 0; i < 5; i++) {
            step(room);
        }

        assertTrue(drawnCellsAreTheWorldsInView(world) >= 4);
        // Names are on (the game menu's default): each player in view has its name drawn over its
        // largest cell by the label program.
        List<float[]> labels = draws(renderer.labelProgram.translateScaleLocation, 4);
        for (Player player : world.players) {
            PlayerCell2 leader = player.getLargestCell();
            if (leader != null && inView(leader, 0.0F)) {
                assertEquals(player.name, 1, count(labels, leader, -1.0F));
            }
        }
    }

    /**
     * The renderer's path with none of the player's own cells: the demo game behind the home
     * screen from its first frame, the idle frame while the single-player game connects, and the
     * game once the local player's last cell is eaten (the camera stays on the dead player): the
     * frames draw the others' cells where they are.
     */
    @Test
    public void framesWithoutTheLocalPlayersCellsDraw() throws Exception {
        assertEquals(GameScreen.HOME_MENU, activity.currentScreen);
        for (int i = 0; i < 5; i++) {
            renderer.onDrawFrame(null);
            Thread.sleep(25);
        }
        GameRoom room = startSinglePlayer(GameMode.FFA_TIME);
        GameWorld world = activity.gameClient.getCurrentGame();
        Player self = world.getLocalPlayer();
        room.players[self.slotIndex].removeCell(0);
        step(room);
        step(room);
        assertEquals(0, self.cellCount);
        assertSame(self, renderer.camera2);
        assertTrue(drawnCellsAreTheWorldsInView(world) > 0);
        // The dead player's view frames the whole world, centred on it.
        assertEquals(world.arenaSize / 2.0F, self.centerX, 0.01F);
        assertEquals(world.arenaSize / 2.0F, self.centerY, 0.01F);
        // The game border (the options' checkbox, on by default) is drawn: its edges in view are
        // lines, and there are none once the checkbox is off.
        assertTrue(lines() > 0);
        activity.settings.bordersEnabled = false;
        RecordingGLES20.clear();
        renderer.onDrawFrame(null);
        assertEquals(0, lines());
    }

    /**
     * Each mode the home screen's mode spinner offers (its main modes and, behind the folder
     * entry, the team modes), as the single-player setup starts it: the room plays some ticks and
     * the frames draw the players' cells; in team modes each of the client's players is on the
     * team the room gave it.
     */
    @Test
    public void everyOfferedModePlaysAndDrawsItsPlayers() throws Exception {
        GameMode.initModeLists();
        List<GameMode> modes = new ArrayList<>(GameMode.MAIN_MODES);
        modes.addAll(GameMode.TEAM_MODES);
        for (GameMode mode : modes) {
            GameRoom room = startSinglePlayer(mode);
            GameWorld world = activity.gameClient.getCurrentGame();
            assertEquals(mode, world.gameMode);
            assertTrue(mode.name, drawnCellsAreTheWorldsInView(world) > 0);
            for (Player player : world.players) {
                if (!player.playing)
                    continue;
                ColoredCell team = room.players[player.slotIndex].team;
                assertEquals(mode.name, team == null ? -1 : team.type, player.team == null ? -1 : player.team.type);
            }
        }
    }

    /**
     * The leaderboard (shown by default) as the room last sent its leaders: in a team mode a row
     * for each team with the room's team score, in FFA the leading players' names with their
     * scores, best first.
     */
    @Test
    public void theBoardShowsTheRoomsLeaders() throws Exception {
        String[] teamNames = {"Red Team", "Green Team", "Blue Team", "Yellow Team"};
        GameRoom room = startSinglePlayer(GameMode.TEAMS_TIME);
        // The local room keeps no team score of its own: the second team is given one.
        room.teams[1].score = 12;
        String drawn = boardAfterTheNextLeaders(room);
        ColoredCell[] teams = room.teams.clone();
        Arrays.sort(teams);
        StringBuilder rows = new StringBuilder();
        for (ColoredCell team : teams) {
            rows.append(teamNames[team.type]).append(": ").append(team.score);
        }
        assertTrue(drawn, teams.length > 1 && drawn.endsWith(rows.toString()));

        room = startSinglePlayer(GameMode.FFA_TIME);
        drawn = boardAfterTheNextLeaders(room);
        Player[] leaders = room.players.clone();
        Arrays.sort(leaders);
        rows.setLength(0);
        int shown = 0;
        for (Player player : leaders) {
            if (player.playing && shown++ < 5) {
                rows.append(player.name).append(": ").append(player.getScore());
            }
        }
        assertTrue(drawn, shown > 1 && drawn.endsWith(rows.toString()));
        // Drawn over the dark space background in white.
        assertEquals(Color.WHITE, renderer.boardRenderer.textPaint.getColor());
    }

    /**
     * On a grid theme the grid is drawn by its own program, and the world over it (food, black
     * holes, bots) by the shape program again: the grid program draws only its lines.
     */
    @Test
    public void overTheGridTheWorldIsDrawnWithTheShapeProgram() throws Exception {
        activity.settings.theme = BackgroundStyle.GRID_DARK;
        startSinglePlayer(GameMode.FFA_TIME);
        RecordingGLES20.clear();
        renderer.onDrawFrame(null);

        int grid = renderer.gridProgram.translateScaleLocation / 1000;
        int shapes = 0;
        for (float[] call : RecordingGLES20.calls) {
            if (call.length == 4 && call[0] == grid) {
                assertEquals(1.0F, call[1], 0.0F);
            }
            shapes += call.length == 4 && call[0] == renderer.batch.colorLocation / 1000 ? 1 : 0;
        }
        assertTrue(shapes > 0);
    }

    /**
     * X13 draws its bots after the black holes in the colour the theme puts over the background:
     * grey on the white grid.
     */
    @Test
    public void x13BotsAreDrawnInTheThemesColour() throws Exception {
        activity.settings.theme = BackgroundStyle.GRID_WHITE;
        startSinglePlayer(GameMode.X13);
        game.Bot bot = activity.gameClient.getCurrentGame().bots[0];
        bot.x = renderer.camera2.centerX + 10.0F;
        bot.y = renderer.camera2.centerY;
        bot.radius = 7.0F;
        RecordingGLES20.clear();
        renderer.onDrawFrame(null);

        float scale = renderer.zoom * 2.0F / HEIGHT;
        float[] transform = null;
        float[] colour = null;
        List<float[]> botColours = new ArrayList<>();
        for (float[] call : RecordingGLES20.calls) {
            if (call.length == 5 && call[0] == renderer.batch.translateScaleLocation) {
                transform = call;
            } else if (call.length == 5 && call[0] == renderer.batch.colorLocation) {
                colour = call;
            } else if (call.length == 4 && call[0] == renderer.batch.colorLocation / 1000 && transform != null
                    && Math.abs(transform[1] - 10.0F * scale) < 1e-4F && Math.abs(transform[3] - 7.0F * scale) < 1e-4F) {
                botColours.add(colour);
            }
        }
        assertEquals(1, botColours.size());
        assertEquals(95 / 255.0F, botColours.get(0)[1], 1e-6F);
    }

    /**
     * Each custom background slot falls back to the game's own for that slot: a custom primary
     * background leaves the unset second slot at its default.
     */
    @Test
    public void anUnsetSecondBackgroundKeepsItsDefault() throws Exception {
        startSinglePlayer(GameMode.FFA_TIME);
        Bitmap primary = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        GameView.customBackground = primary;
        GameView.defaultBackground2 = second;
        try {
            renderer.onDrawFrame(null);
            assertSame(primary, renderer.backgroundBitmap);
            assertSame(second, renderer.bgBitmap2);
        } finally {
            GameView.customBackground = null;
            GameView.defaultBackground2 = null;
        }
    }

    /**
     * With two pets (pets are on by default), an emote the player sends shows over the first pet:
     * the second pet, drawn after that icon, is drawn from the quad as well.
     */
    @Test
    public void petsAfterAnEmoteIconAreDrawn() throws Exception {
        GameRoom room = startSinglePlayer(GameMode.FFA_TIME, (byte) 1, (byte) 2);
        ParticleSpawner mine = renderer.cellGroups[activity.gameClient.getCurrentGame().getLocalPlayer().slotIndex];
        // Emote 5's icon, decoded as its loader does when asked.
        renderer.abilityIcons[4].update(null, false);
        // The emote shows over either pet, or both, at random: it is sent until the first has it.
        for (int i = 0; i < 20 && mine.currentStyle == null; i++) {
            activity.gameClient.setPendingLimit(5);
            step(room);
            step(room);
        }
        assertTrue(mine.currentStyle != null && mine.isLocked);
        RecordingGLES20.clear();
        renderer.onDrawFrame(null);

        for (float[] call : RecordingGLES20.calls) {
            assertTrue(call.length == 5 || call[3] > 0);
        }
    }

    /**
     * When the surface is made again (its GL context and textures gone), the renderer's picture
     * loaders of each player slot upload their picture again at their next bind.
     */
    @Test
    public void aNewSurfaceUploadsTheSlotsPicturesAgain() throws Exception {
        Bitmap picture = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        ItemIconLoader[] loaders = {renderer.labelArrayA[0], renderer.labelArrayB[0], renderer.jointArray[0],
                renderer.dotArray[0]};
        for (ItemIconLoader loader : loaders) {
            loader.setRequest(false, 0, Avatar.NONE, picture, true);
            for (int i = 0; i < 100 && !loader.bind(); i++) {
                Thread.sleep(10);
            }
        }
        renderer.onSurfaceCreated(null, null);
        for (ItemIconLoader loader : loaders) {
            RecordingGLES20.clear();
            assertTrue(loader.bind());
            assertEquals(Arrays.asList(picture), RecordingGLES20.uploads);
        }
    }

    /**
     * Ticks the room until it sends its leaders (once a second), then draws frames without
     * ticking it; returns the text the board has drawn so far, its last rows from those leaders.
     */
    private String boardAfterTheNextLeaders(GameRoom room) throws InterruptedException {
        int secondsLeft = room.secondsLeft;
        while (room.secondsLeft == secondsLeft) {
            step(room);
        }
        for (int i = 0; i < 3; i++) {
            Thread.sleep(30);
            renderer.onDrawFrame(null);
        }
        // The board's rows are drawn on the texture's own thread.
        Thread.sleep(200);
        RecordingGLES20.TextCanvas canvas = Shadow.extract(renderer.boardRenderer.canvas);
        return canvas.text.toString();
    }

    /** How many lines the recorded frame draws. */
    private static int lines() {
        int lines = 0;
        for (float[] call : RecordingGLES20.calls) {
            lines += call.length == 4 && call[1] == 1 ? 1 : 0;
        }
        return lines;
    }

    /**
     * Draws one frame and checks its cell discs (the triangle fans of the cell program, each with
     * the transform set last): for each cell in view, its outline at the cell's radius plus the
     * border and its body at the radius less the border, at the cell's place as the camera shows
     * it, the camera's point at the screen centre. Returns how many cells were drawn.
     */
    private int drawnCellsAreTheWorldsInView(GameWorld world) {
        RecordingGLES20.clear();
        renderer.onDrawFrame(null);
        List<float[]> discs = draws(renderer.borderPass.translateScaleLocation, 6);
        float dp = activity.getResources().getDisplayMetrics().density;
        int inView = 0;
        for (Player player : world.players) {
            for (PlayerCell2 cell : player.cells) {
                float radius = cell.radius * renderer.zoom;
                // The border: 0.025 of the radius (pixels) and half a dp, held to 0.5..1.5 dp.
                float border = Math.min(Math.max(0.025F * radius + 0.5F * dp, 0.5F * dp), 1.5F * dp);
                boolean shown = !cell.isStopped() && inView(cell, radius * 2.0F / HEIGHT);
                inView += shown ? 1 : 0;
                String name = player.name + "'s cell " + cell.level;
                assertEquals(name, shown ? 1 : 0, count(discs, cell, (radius + border) * 2.0F / HEIGHT));
                assertEquals(name, shown ? 1 : 0, count(discs, cell, (radius - border) * 2.0F / HEIGHT));
            }
        }
        assertEquals(2 * inView, discs.size());
        return inView;
    }

    /** Whether the cell's disc of this size (GL units) reaches into the view. */
    private boolean inView(PlayerCell2 cell, float size) {
        float scale = renderer.zoom * 2.0F / HEIGHT;
        return Math.abs(cell.x - renderer.camera2.centerX) * scale - size <= (float) WIDTH / HEIGHT
                && Math.abs(cell.y - renderer.camera2.centerY) * scale - size <= 1.0F;
    }

    /**
     * The recorded frame's draws in this GL mode by the program whose transform uniform is at
     * location, each as the transform set last: {location, x, y, width, height} in GL units.
     */
    private static List<float[]> draws(int location, int mode) {
        List<float[]> draws = new ArrayList<>();
        float[] last = null;
        for (float[] call : RecordingGLES20.calls) {
            if (call.length == 5 && call[0] == location) {
                last = call;
            } else if (call.length == 4 && call[0] == location / 1000 && call[1] == mode) {
                draws.add(last);
            }
        }
        return draws;
    }

    /** How many of the draws are centred on the cell, of this width unless it is negative. */
    private int count(List<float[]> draws, PlayerCell2 cell, float width) {
        float scale = renderer.zoom * 2.0F / HEIGHT;
        int count = 0;
        for (float[] draw : draws) {
            if (Math.abs(draw[1] - (cell.x - renderer.camera2.centerX) * scale) < 1e-4F
                    && Math.abs(draw[2] - (cell.y - renderer.camera2.centerY) * scale) < 1e-4F
                    && (width < 0.0F || Math.abs(draw[3] - width) < 1e-4F)) {
                count++;
            }
        }
        return count;
    }
}
