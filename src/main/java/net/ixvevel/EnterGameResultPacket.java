package net.ixvevel;

import app.game.GameMode;
import app.game.Visibility;
import app.game.WorldSize;
import app.packet2.RawPacket;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import software.torrozo.nebuluous_engine.clanwars.ClanWarSize;
import software.torrozo.nebuluous_engine.networking.JoinResult;

/**
 * The lobby's answer to ENTER_GAME_REQUEST: on success the game the client is put into, else how
 * long to wait (waitTime) and a detail code; the code is the result's JoinResult number (result).
 */
public class EnterGameResultPacket extends Packet {
    public boolean success;
    public JoinResult result;
    public long waitTime;
    public int code;
    public int gameId;
    public String name;
    public GameMode gameMode;
    public int maxPlayers;
    public Visibility visibility;
    public WorldSize worldSize;
    public byte[] extraData;
    public boolean isSolo;
    public int spectatorCount;
    public boolean inArena;
    public boolean inClanWar;
    public boolean inTeamArena;
    public boolean customRules;
    public int scoreLimit;
    public boolean inTourney;
    public ClanWarSize clanWarSize;
    public boolean tourneyPending;
    public int maxBlobs;
    public int timeLimit;
    public boolean finished;

    public EnterGameResultPacket() {
        super(PacketType.ENTER_GAME_RESULT);
    }

    @Override
    public boolean decode(RawPacket raw) throws IOException {
        requestId = raw.requestId;
        DataInputStream in = new PacketInputStream(new ByteArrayInputStream(raw.data));
        success = in.readBoolean();
        waitTime = in.readLong();
        code = in.readInt();
        result = JoinResult.fromOrdinal((byte) code);
        if (success) {
            gameId = in.readInt();
            name = in.readUTF();
            gameMode = GameMode.fromId(in.readByte());
            maxPlayers = in.readInt();
            visibility = Visibility.VALUES[in.readByte() & 1];
            worldSize = WorldSize.fromByteOrNormal(in.readByte());
            extraData = new byte[in.readUnsignedByte()];
            in.readFully(extraData);
            isSolo = in.readBoolean();
            spectatorCount = in.readInt();
            inArena = in.readBoolean();
            inClanWar = in.readBoolean();
            inTeamArena = in.readBoolean();
            customRules = in.readBoolean();
            scoreLimit = in.readInt();
            inTourney = in.readBoolean();
            clanWarSize = ClanWarSize.fromOrdinal(in.readByte());
            tourneyPending = in.readBoolean();
            maxBlobs = in.readInt();
            timeLimit = in.readInt();
            finished = in.readBoolean();
        }
        return true;
    }
}
