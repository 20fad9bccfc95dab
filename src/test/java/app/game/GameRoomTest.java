package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.Bot;
import game.Player;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import net.ixvevel.ConnectRequestPacket;
import net.ixvevel.ControlPacket;
import net.ixvevel.Endpoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class GameRoomTest {
    private final List<String> heard = new ArrayList<>();

    /** The room as the single-player setup screen creates it: a timed FFA of 60 s with 4 players. */
    private GameRoom newRoom() {
        GameEventListener listener = (GameEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {GameEventListener.class}, (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                });
        return new GameRoom(listener, null, 0, "SINGLE PLAYER FFA", new byte[0], GameMode.FFA_TIME, 4, 42L, Difficulty.MEDIUM, 4,
                Visibility.PUBLIC, PlayMode.SINGLE, WorldSize.TINY, (short) 60, null, null, null, null, true, null, 0, false,
                false, ServerCapacity.X8, true, true, true, false, true, -1, false, true, false);
    }

    private static ConnectRequestPacket connectRequest(int clientId, String nick) {
        Endpoint endpoint = new Endpoint();
        endpoint.endpointId = clientId;
        ConnectRequestPacket request = new ConnectRequestPacket();
        request.data = new ClientRecord(endpoint, 0, 0, nick, new byte[0], PlayerRole.values()[0], "", 0, new byte[0], Rank.INVALID,
                new Flags(), false, "", Theme.DEFAULT, ItemEffect.NONE, new byte[0], Avatar.DEFAULT, Avatar.DEFAULT, 0.0F, EjectType.NONE, 0, 0, 0L, 0L,
                (byte) 1, 0, "", Hat.none, 0, Halo.NONE, (byte) 0, "", 0, 0, ParticleType.NONE, new byte[0]);
        return request;
    }

    @Test
    public void singlePlayerGameRunsUntilItsTimeIsUp() {
        GameRoom room = newRoom();
        room.receivePacket(connectRequest(7, "Me"));
        room.tick();
        Player me = room.findPlayerById(7);
        assertEquals("Me", me.name);
        assertTrue(me.playing);
        int bots = 0;
        for (Player player : room.players) {
            if (player instanceof Bot && player.playing) {
                bots++;
            }
        }
        assertEquals(3, bots);

        // Steering east for one second moves the cell east.
        ControlPacket control = new ControlPacket();
        control.requestId = 7;
        control.angle = 0.0F;
        control.speed = 1.0F;
        room.receivePacket(control);
        float startX = me.cells[0].targetX;
        for (int i = 0; i < 40; i++) {
            room.tick();
        }
        assertTrue(me.cells[0].targetX > startX + 10.0F);

        for (int i = 0; i < 40 * 60; i++) {
            room.tick();
        }
        assertTrue(room.ended);
        assertTrue(heard.contains("onRoomJoined"));
        assertTrue(heard.contains("onRoundEnd"));
        // The bots have been eating: some bot is heavier than it spawned.
        int best = 0;
        for (Player player : room.players) {
            if (player instanceof Bot) {
                best = Math.max(best, player.getScore());
            }
        }
        assertTrue(best > GameRoom.SPAWN_MASS);
    }

    @Test
    public void aCellEatsOnlyAClearlySmallerCellItCovers() {
        GameRoom room = newRoom();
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
        GameRoom room = newRoom();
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
