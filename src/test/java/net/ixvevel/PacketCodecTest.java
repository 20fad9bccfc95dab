package net.ixvevel;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import app.action.EmotePacket;
import app.game.Avatar;
import app.game.Bounds;
import app.game.EjectType;
import app.game.GameMode;
import app.game.Halo;
import app.game.Hat;
import app.game.ItemEffect;
import app.game.LevelData;
import app.game.Missile;
import app.game.Mode;
import app.game.Ornament;
import app.game.ParticleType;
import app.game.Pet;
import app.game.PlayerCell;
import app.game.Rank;
import app.game.Theme;
import app.game.Visibility;
import game.Player;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import software.torrozo.nebuluous_engine.networking.JoinResult;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PacketCodecTest {

    @Test
    public void scaledValuesReadBackAsWritten() throws Exception {
        PacketWriter writer = new PacketWriter();
        writer.writeScaledFloat24(1234.5f, 0f, 10000f);
        writer.writeInt24(0xABCDEF);
        writer.writeScaledShort(-3.25f, -10f, 10f);
        writer.writeScaledFloat24(20000f, 0f, 10000f);

        PacketInputStream in = new PacketInputStream(new ByteArrayInputStream(writer.toBytes()));
        assertEquals(1234.5f, in.readScaled24(0f, 10000f), 0.01f);
        assertEquals(0xABCDEF, in.readUnsigned24());
        assertEquals(-3.25f, in.readScaledShort(-10f, 10f), 0.001f);
        // out of range clamps to the upper bound
        assertEquals(10000f, in.readScaled24(0f, 10000f), 0.01f);
    }

    @Test
    public void gameDataPlayerRecordReadsBackAsWritten() throws Exception {
        Endpoint client = new Endpoint();
        client.version = 835;
        Player player = new Player();
        player.init(client, 42, -1, 50f, 50f, GameMode.FFA, Visibility.PUBLIC, "acct", new byte[] {1, 2}, false,
                Rank.ADMIN, 0L, 0L, 3, 4, new Random(1), true);
        player.playing = true;
        player.name = "Blob";
        player.nameBytes = new byte[] {9};
        player.skin = Avatar.VALUES[5];
        player.score = 1234;
        player.petName = "Rex";
        player.hat = Hat.fromIndex(2);
        player.skinCycleSeconds = 12.5f;
        player.stats.bestScore = 999;
        player.clickMode = Mode.AUTO;

        List chunks = new GameDataPacket().encodeUpdates(7, 1000f, Collections.singletonList(player),
                Collections.emptyList(), new Missile[0], new Ornament[0], client, GameMode.FFA);
        assertEquals(1, chunks.size());
        byte[] bytes = (byte[]) chunks.get(0);
        GameDataPacket read = new GameDataPacket();
        read.decode(UdpClient.toRawPacket(bytes, bytes.length));
        assertEquals(1, read.objects.size());
        LevelData data = read.objects.get(0);
        assertEquals(3, data.id);
        assertEquals(5, data.width);
        assertEquals(1234, data.maxPlayers);
        assertEquals("Rex", data.author);
        assertEquals(player.hat.index, data.hat.index);
        assertEquals(12.5f, data.scale, 0.01f);
        assertEquals(999, data.seed);
        assertEquals(-1, data.team);
        assertEquals("acct", data.description);
        assertEquals(2, data.spawnData.length);
        assertEquals(42, data.flags);
        assertEquals("Blob", data.title);
        assertEquals(Rank.ADMIN, data.rank);
        assertEquals(Mode.AUTO, data.mode);
    }

    @Test
    public void gameDataOrnamentIdsPastAByteSignReadBackAsWritten() throws Exception {
        Ornament[] ornaments = new Ornament[300];
        for (int i = 0; i < ornaments.length; i++)
            ornaments[i] = new Ornament();
        List chunks = new GameDataPacket().encodeUpdates(7, 1000f, Collections.emptyList(), Collections.emptyList(),
                new Missile[0], ornaments, new Endpoint(), GameMode.BATTLE_ROYALE);
        int next = 0;
        for (Object chunk : chunks) {
            byte[] bytes = (byte[]) chunk;
            GameDataPacket read = new GameDataPacket();
            read.decode(UdpClient.toRawPacket(bytes, bytes.length));
            for (Bounds zone : read.zones)
                assertEquals(next++, zone.index);
        }
        assertEquals(300, next);
    }

    @Test
    public void gameDataChunkOfMoreThan127CellsReadsBackAsWritten() throws Exception {
        List<PlayerCell> cells = new ArrayList<PlayerCell>();
        for (int i = 0; i < 140; i++)
            cells.add(new PlayerCell());
        Endpoint client = new Endpoint();
        client.version = 835;
        List chunks = new GameDataPacket().encodeUpdates(7, 1000f, Collections.emptyList(), cells, new Missile[0],
                new Ornament[0], client, GameMode.BATTLE_ROYALE);
        assertEquals(1, chunks.size());
        byte[] bytes = (byte[]) chunks.get(0);
        GameDataPacket read = new GameDataPacket();
        read.decode(UdpClient.toRawPacket(bytes, bytes.length));
        assertEquals(140, read.blocks.size());
    }

    @Test
    public void emoteForAnOlderClientDeclaresTheBytesItWrites() throws Exception {
        EmotePacket emote = new EmotePacket(1, 0, 5, 7, 900);
        PacketWriter writer = new PacketWriter();
        emote.write(writer, 0f, (short) 900);
        assertEquals(emote.size, writer.length());
    }

    @Test
    public void preferencesAndJoinResultReadBackAsWritten() throws Exception {
        byte[] bytes = ClientPreferencesPacket.encode(new PacketWriter(), 3, Avatar.DEFAULT, Avatar.DEFAULT, 30f,
                EjectType.NONE, 11, 22, "Blob", Theme.DEFAULT, ItemEffect.NONE, new byte[0], 1101, (byte) 0,
                (short) 0, 0, "en", Hat.none, 0, Halo.background, 0L, "", new byte[0], Rank.ADMIN, (byte) 0,
                (short) 0, "", 0, 0, ParticleType.NONE, new byte[] {1}, 0);
        ClientPreferencesPacket prefs = new ClientPreferencesPacket();
        prefs.decode(UdpClient.toRawPacket(bytes, bytes.length));
        assertEquals(11, prefs.testArg);
        assertEquals(22, prefs.level);
        assertEquals(30f, prefs.zoomLevel, 0.01f);

        bytes = JoinResultPacket.writeSuccess(new PacketWriter(), 3, JoinResult.SUCCESS, 0, "Blob", Theme.DEFAULT,
                ItemEffect.NONE, new byte[0], (short) 0, (short) 0, 1f, (byte) 0, 0, 20, 77, null, 5, 0L, "",
                new byte[0], Rank.ADMIN, 0, 8, 0, 0, false, Mode.AUTO, 0, 0L, Pet.NONE, "", Hat.none, 0,
                Halo.background, Pet.NONE, "", 0, 0, 0, ParticleType.NONE, new byte[0]);
        JoinResultPacket join = new JoinResultPacket();
        join.decode(UdpClient.toRawPacket(bytes, bytes.length));
        assertEquals(77, join.sessionId);
        assertEquals(5, join.localId);
    }
}
