/*
 * Base for game events that carry a Type and one int value, both fixed at construction. Each
 * subclass writes its own packet encoding in write and decides in accepts whether it applies for
 * the given player and blob counts.
 */
package software.torrozo.nebuluous_engine.Events;

import java.io.IOException;

import software.torrozo.nebuluous_engine.networking.PacketBuffer;

public abstract class GameEvent
{
    public enum Type
    {
        UNKNOWN, EAT_DOTS, EAT_BLOB, EAT_SMBH, BLOB_EXPLODE, BLOB_LOST, EJECT, SPLIT, RECOMBINE, TIMER_WARNING, CTF_SCORE, CTF_FLAG_RETURNED, CTF_FLAG_STOLEN, CTF_FLAG_DROPPED,
        ACHIEVEMENT_EARNED, XP_GAINED, Status, XP_SET, DQ_SET, DQ_COMPLETED, DQ_PROGRESS, EAT_SERVER_BLOB, EAT_SPECIAL_OBJECTS, SO_SET, LEVEL_UP, ARENA_RANK_ACHIEVED, DOM_CP_LOST,
        DOM_CP_GAINED, DOM_SCORED, CTF_GAINED, GAME_OVER, BLOB_STATUS, TELEPORT, SHOOT, CLAN_WAR_WON, PLASMA_REWARD, EMOTE, END_MISSION;
    };

    /**
     * Holds one copy of Type.values(), because each values() call builds a new array; index it by
     * ordinal.
     */
    public static Type[] allTypes = Type.values();

    public final Type type;
    public final int value;

    public GameEvent(Type type, int value)
    {
        this.type = type;
        this.value = value;
    }

    public abstract void write(PacketBuffer packet) throws IOException;

    public abstract boolean accepts(int totalPlayerCount, int playerBlobs);
}
