/*
 * Decodes an arena status message from the raw payload: an int arena id, then one byte each for
 * the player state and the join result, which become enum constants.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import arena.JoinResult;
import arena.PlayerState;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ArenaStatusPacket extends Packet {

    public int arenaId;
    public PlayerState state;
    public JoinResult mode;

    public ArenaStatusPacket() {
        super(PacketType.ARENA_STATUS);
    }

    @Override
    public boolean decode(RawPacket raw) throws IOException {
        DataInputStream reader = new PacketInputStream(new ByteArrayInputStream(raw.data));

        arenaId = reader.readInt();

        byte stateId = reader.readByte();
        // A byte outside the VALUES range maps to INVALID rather than throwing; for example a byte
        // of -1, or one equal to VALUES.length, indexes INVALID's ordinal.
        stateId = (stateId < 0 || stateId >= PlayerState.VALUES.length) ? (byte) PlayerState.INVALID.ordinal()
                : stateId;
        this.state = PlayerState.VALUES[stateId];
        byte arenaGameMode = reader.readByte();
        arenaGameMode = (arenaGameMode < 0 || arenaGameMode >= JoinResult.VALUES.length)
                ? (byte) JoinResult.UNKNOWN.ordinal()
                : arenaGameMode;
        this.mode = JoinResult.VALUES[arenaGameMode];

        return true;
    }
}
