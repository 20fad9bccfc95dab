/*
 * Base of every action packet: each subclass fixes its opcode and byte size at construction, can
 * be checked with isValid, then emits itself with write. The opcode's ordinal is the first byte
 * every subclass writes, and fromByte maps such a byte back to an OpCode.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public abstract class Packet {

    /**
     * Cached copy of values() that fromByte indexes into.
     */
    public static OpCode[] opCodes = OpCode.values();

    /**
     * Constant order is the wire numbering, so inserting or moving a constant renumbers every
     * later opcode; UNKNOWN is 0 and EAT_DOTS is 1.
     */
    public enum OpCode {

        UNKNOWN,
        EAT_DOTS,
        EAT_BLOB,
        EAT_SMBH,
        BLOB_EXPLODE,
        BLOB_LOST,
        EJECT,
        SPLIT,
        RECOMBINE,
        TIMER_WARNING,
        CTF_SCORE,
        CTF_FLAG_RETURNED,
        CTF_FLAG_STOLEN,
        CTF_FLAG_DROPPED,
        ACHIEVEMENT_EARNED,
        XP_GAINED,
        UNUSED_2(),
        XP_SET,
        DQ_SET,
        DQ_COMPLETED,
        DQ_PROGRESS,
        EAT_SERVER_BLOB,
        EAT_SPECIAL_OBJECTS,
        SO_SET,
        LEVEL_UP,
        ARENA_RANK_ACHIEVED,
        DOM_CP_LOST,
        DOM_CP_GAINED,
        UNUSED_1,
        CTF_GAINED,
        GAME_OVER,
        BLOB_STATUS,
        TELEPORT,
        SHOOT,
        CLAN_WAR_WON,
        PLASMA_REWARD,
        EMOTE,
        END_MISSION,
        XP_GAINED_2,
        EAT_CAKE,
        COIN_COUNT,
        CLEAR_EFFECTS,
        SPEED,
        TRICK,
        DESTROY_ASTEROID,
        ACCOLADE,
        INVIS,
        KILLED_BY,
        RADIATION_CLOUD,
        CHARGE,
        LP_COUNT,
        BR_BOUNDS,
        MINIMAP,
        RLGL_DEATH,
        RLGL_STATE;

        public static OpCode fromByte(byte b) {
            // Negative or too-large bytes map to UNKNOWN instead of throwing.
            if (b < 0 || b >= opCodes.length)
                return UNKNOWN;
            return opCodes[b];
        }
    }

    public final OpCode opCode;

    /**
     * Bytes the subclass's write emits, opcode included; AccoladePacket uses 2, one opcode byte
     * and one count byte.
     */
    public final int size;

    public Packet(OpCode opCode, int size) {
        this.opCode = opCode;
        this.size = size;
    }

    /**
     * Returns whether the fields fit the given counts; subclasses rename the parameters size and
     * off and check their index bytes against them.
     */
    public abstract boolean isValid(int blobCount, int specialObjCount);

    /**
     * border and gameVersion feed scaled-float writes and version-dependent fields in subclasses.
     */
    public abstract void write(PacketWriter w, float border, short gameVersion) throws IOException;
}
