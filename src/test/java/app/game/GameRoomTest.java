package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.model.GameConnection;
import app.voice.ChannelType;
import app.voice.ListeningState;
import app.voice.VoiceListener;
import game.Bot;
import game.Player;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import net.ixvevel.PacketListener2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class GameRoomTest {
    private final List<String> heard = new ArrayList<>();

    /** Hears the room's and the client's events; of the game's events it keeps the kind. */
    private final GameEventListener listener = (GameEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {GameEventListener.class}, (proxy, method, args) -> {
                heard.add(method.getName().equals("onPositionUpdate") ? ((app.action.Packet) args[1]).opCode.name()
                        : method.getName());
                return null;
            });

    /** The room as the single-player setup screen creates it: a timed FFA of 60 s with 4 players. */
    private GameRoom newRoom(PacketListener2 connection) {
        return new GameRoom(listener, connection, 0, "SINGLE PLAYER FFA", new byte[0], GameMode.FFA_TIME, 4, 42L, Difficulty.MEDIUM, 4,
                Visibility.PUBLIC, PlayMode.SINGLE, WorldSize.TINY, (short) 60, null, null, null, null, true, null, 0, false,
                false, ServerCapacity.X8, true, true, true, false, true, -1, false, true, false);
    }

    private GameRoom room;
    private GameClient client;

    /**
     * The single-player game as SinglePlayerSetupFragment starts it: the room with its bots, a
     * GameConnection linked both ways (its ids drawn from the activity's counter), and
     * GameClient.startSingleGame; then the first three ticks.
     */
    private void startSinglePlayer(AtomicInteger requestCounter) {
        GameConnection connection = new GameConnection(requestCounter);
        room = newRoom(connection);
        client = new GameClient(listener, new VoiceListener() {
            public void onVoiceData(byte[] buffer, int length) {}

            public void onStateChange(ListeningState state, ChannelType type) {}
        }, false);
        connection.gameSession = room;
        connection.lobby = client;
        client.startSingleGame(GameMode.FFA_TIME, connection, 4, "SINGLE PLAYER\nFFA", WorldSize.TINY, 0, true, 0, "Me",
                Theme.DEFAULT, ItemEffect.NONE, new byte[0], Avatar.DEFAULT, Avatar.DEFAULT, 0.0F, EjectType.NONE, 0, 0,
                Pet.NONE.id, -1, "", Hat.none, 0, ServerCapacity.X8, Halo.NONE, false, Pet.NONE.id, "", 0, 0,
                ParticleType.NONE, new byte[0], false, false);
        for (int i = 0; i < 3; i++) {
            step();
        }
    }

    /** One tick of the room, one frame of the client, one frame of the client's world (the renderer ticks it). */
    private void step() {
        room.tick();
        client.run();
        client.getCurrentGame().tick();
    }

    /**
     * The single-player game: the client's world holds the room's players with their cells where
     * the room has them, the stick moves the local blob in the room, bots play, and the round ends
     * with its results at the client.
     */
    @Test
    public void singlePlayerGameRunsUntilItsTimeIsUp() {
        startSinglePlayer(new AtomicInteger(1));
        GameWorld world = client.getCurrentGame();
        Player me = room.clients.get(0);
        Player self = world.getLocalPlayer();
        assertEquals("Me", self.name);
        assertEquals(me.slotIndex, self.slotIndex);
        assertEquals(GameClient.ConnectionState.JOINED_GAME, client.getConnectionState());
        int bots = 0;
        for (Player player : room.players) {
            if (!player.playing) {
                continue;
            }
            bots += player instanceof Bot ? 1 : 0;
            Player seen = world.players[player.slotIndex];
            assertEquals(player.name, seen.name);
            assertEquals(player.cellCount, seen.cellCount);
            for (int i = 0; i < player.cellCount; i++) {
                PlayerCell2 cell = player.cells[i];
                PlayerCell2 copy = seen.cells[cell.level];
                assertEquals(cell.targetX, copy.targetX, 0.01F);
                assertEquals(cell.targetY, copy.targetY, 0.01F);
                assertEquals(cell.getMass(), copy.getMass(), 0.1F);
            }
        }
        assertEquals(3, bots);

        // The stick pushed east for one second moves the blob east in the room, and the client sees it there.
        self.inputX = 1.0F;
        float startX = me.cells[0].targetX;
        for (int i = 0; i < 40; i++) {
            step();
        }
        assertTrue(me.cells[0].targetX > startX + 10.0F);
        assertEquals(me.cells[0].targetX, self.cells[me.cells[0].level].targetX, 0.01F);

        for (int i = 0; i < 40 * 60 && !room.ended; i++) {
            step();
        }
        assertTrue(room.ended);
        assertTrue(heard.contains("onRoomJoined"));
        assertTrue(heard.contains("onRoundEnd"));
        // The client has the round's end and its results: the leader first, and the game-over event.
        assertTrue(world.finished);
        assertTrue(world.countdown <= 0);
        assertEquals(GameLoop.findLeader(room.players).slotIndex, world.unitSlotIds[0]);
        assertTrue(heard.contains("GAME_OVER"));
        // The bots have been eating: some bot is heavier than it spawned.
        int best = 0;
        for (Player player : room.players) {
            if (player instanceof Bot) {
                best = Math.max(best, player.getScore());
            }
        }
        assertTrue(best > GameRoom.SPAWN_MASS);
    }

    /**
     * A later game (the counter moved on, as after the demo game behind the home screen): the local
     * player whose last cell is eaten is dead at the client, and joining again brings it back.
     */
    @Test
    public void theLocalPlayerDiesAndJoinsAgain() {
        startSinglePlayer(new AtomicInteger(3));
        GameWorld world = client.getCurrentGame();
        Player me = room.clients.get(0);
        assertEquals(me.slotIndex, world.getLocalPlayer().slotIndex);

        me.removeCell(0);
        step();
        assertFalse(world.spawned);
        assertTrue(world.noCellsLeft);
        assertTrue(heard.contains("onLeave"));
        client.run();
        assertEquals(GameClient.ConnectionState.CONNECTED_GAME, client.getConnectionState());

        client.joinGame("Me", Theme.DEFAULT, ItemEffect.NONE, new byte[0], Avatar.DEFAULT, Avatar.DEFAULT, 0.0F,
                EjectType.NONE, 0, 0, Pet.NONE, Pet.NONE, 0, "", "", Hat.none, 0, 0, Halo.NONE, 0, ParticleType.NONE,
                new byte[0], false);
        step();
        step();
        assertTrue(me.playing);
        assertTrue(world.spawned);
        assertEquals(1, world.getLocalPlayer().cellCount);
        assertEquals(GameClient.ConnectionState.JOINED_GAME, client.getConnectionState());
    }

    /**
     * The client keeps each cell in the slot of its level, so a cell lost from the middle leaves a
     * gap there: the cells in the slots after it still move on screen.
     */
    @Test
    public void cellsAfterALostCellStillMoveAtTheClient() {
        startSinglePlayer(new AtomicInteger(1));
        Player me = room.clients.get(0);
        Player self = client.getCurrentGame().getLocalPlayer();
        me.cells[0].snapTo(400.0F);
        room.split(me);
        room.split(me);
        assertEquals(4, me.cellCount);
        me.removeCell(1);
        self.inputX = 1.0F;
        for (int i = 0; i < 20; i++) {
            step();
        }
        assertEquals(3, self.cellCount);
        for (int i = 0; i < me.cellCount; i++) {
            PlayerCell2 copy = self.cells[me.cells[i].level];
            assertEquals(copy.targetX, copy.x, 5.0F);
        }
    }

    @Test
    public void aCellEatsOnlyAClearlySmallerCellItCovers() {
        GameRoom room = newRoom(null);
        room.tick();
        Player big = room.players[1];
        Player small = room.players[2];
        big.cells[0].init(0, 0, 100.0F, 100.0F, 0.0F, 0.0F, 50.0F, big.playerId);
        small.cells[0].init(0, 0, 102.0F, 100.0F, 0.0F, 0.0F, 45.0F, small.playerId);
        room.eatCells(big, small, 0L);
        assertEquals("too close in mass to eat", 1, small.cellCount);

        small.cells[0].snapTo(20.0F);
        room.eatCells(big, small, 0L);
        assertEquals(0, small.cellCount);
        assertEquals(70.0F, big.cells[0].getMass(), 0.01F);
    }

    @Test
    public void splitHalvesEveryHeavyCellAndLeavesLightOnesWhole() {
        GameRoom room = newRoom(null);
        room.tick();
        Player bot = room.players[1];
        bot.cells[0].snapTo(15.0F);
        room.split(bot);
        assertEquals(1, bot.cellCount);

        bot.cells[0].snapTo(100.0F);
        room.split(bot);
        assertEquals(2, bot.cellCount);
        assertEquals(50.0F, bot.cells[0].getMass(), 0.01F);
        assertEquals(50.0F, bot.cells[1].getMass(), 0.01F);
        assertFalse(bot.cells[1].isStopped());
    }
}
