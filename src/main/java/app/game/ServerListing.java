/*
 * Keeps one server-list entry as public mutable fields, plus two nested enums. RoomType is decoded
 * from a byte id, and getWeight groups game rooms, the chat lobby and unknown or loading states.
 * FriendStatus gives each friendship state a rank. The display name is private and read through
 * getName, where a caller-supplied id-to-name map overrides the stored name.
 */
package app.game;

import java.util.Date;
import java.util.Map;

/**
 * Holds the info of a server entry such as ping, name, room type and status.
 */
public class ServerListing {
    public ServerListing() {

    }

    public ServerListing(int serverId) {
        this.serverId = serverId;
    }

    public static enum RoomType {
        LOADING,
        UNKNOWN,
        OFFLINE,
        ONLINE_UNKNOWN,
        FFA_GAME,
        FFA_CLASSIC_GAME,
        FFA_TIME_GAME,
        TEAM_GAME,
        TEAM_TIME_GAME,
        CTF_GAME,
        SURVIVAL_GAME,
        CHAT_LOBBY,
        SOCCER_GAME,
        CLAN_WAR,
        ARENA,
        DOMINATION_GAME,
        TEAM_ARENA,
        FFA_ULTRA_GAME,
        ZA_GAME,
        TOURNEY,
        PAINT_GAME,
        TEAM_DEATHMATCH_GAME,
        X_GAME,
        X2_GAME,
        X3_GAME,
        X4_GAME,
        X5_GAME,
        SPLIT_16X_GAME,
        X6_GAME,
        X7_GAME,
        CAMPGAIN_GAME,
        ROYALEDUO_GAME,
        X8_GAME,
        X9_GAME,
        X10_GAME,
        X11_GAME,
        X12_GAME,
        X13_GAME,
        X14_GAME,
        X15_GAME,
        X16_GAME,
        X17_GAME,
        X18_GAME,
        X19_GAME,
        CRAZY_SPLIT_GAME,
        BATTLE_ROYALE_GAME,
        X20_GAME,
        X21_GAME;

        public static final RoomType[] VALUES = RoomType.values();

        /**
         * Ids index VALUES by declaration order. Negative ids and ids past the last entry give
         * UNKNOWN; an unsigned byte above 127 arrives here as a negative id.
         */
        public static RoomType fromId(byte id) {
            if (id < 0 || id >= VALUES.length) {
                return UNKNOWN;
            }
            return VALUES[id];
        }

        /**
         * Every game room gives 3, CHAT_LOBBY 2 and ONLINE_UNKNOWN 1. LOADING, UNKNOWN and OFFLINE
         * fall to 0 through default, so a newly added RoomType weighs 0 unless it is added to a
         * case.
         */
        public int getWeight() {
            switch (this) {
                case BATTLE_ROYALE_GAME:
                case CTF_GAME:
                case DOMINATION_GAME:
                case PAINT_GAME:
                case SOCCER_GAME:
                case TEAM_GAME:
                case TEAM_ARENA:
                case CLAN_WAR:
                case ARENA:
                case SURVIVAL_GAME:
                case TEAM_TIME_GAME:
                case FFA_GAME:
                case FFA_ULTRA_GAME:
                case ZA_GAME:
                case FFA_TIME_GAME:
                case TEAM_DEATHMATCH_GAME:
                case X_GAME:
                case X2_GAME:
                case X3_GAME:
                case X4_GAME:
                case X5_GAME:
                case X6_GAME:
                case X7_GAME:
                case SPLIT_16X_GAME:
                case CRAZY_SPLIT_GAME:
                case CAMPGAIN_GAME:
                case ROYALEDUO_GAME:
                case TOURNEY:
                case X8_GAME:
                case X9_GAME:
                case X10_GAME:
                case X11_GAME:
                case X12_GAME:
                case FFA_CLASSIC_GAME:
                case X13_GAME:
                case X14_GAME:
                case X15_GAME:
                case X16_GAME:
                case X17_GAME:
                case X18_GAME:
                case X19_GAME:
                case X20_GAME:
                case X21_GAME:
                    return 3;
                case CHAT_LOBBY:
                    return 2;
                case ONLINE_UNKNOWN:
                    return 1;
                default:
                case LOADING:
                    return 0;
            }
        }
    }

    public static enum FriendStatus {
        NONE,
        REQUESTED,
        PENDING,
        MUTUAL;

        /**
         * The rank does not follow declaration order: PENDING (3) ranks above MUTUAL (2), then
         * REQUESTED (1), then NONE (0).
         */
        public int getRank() {
            switch (this) {
                case MUTUAL:
                    return 2;
                case PENDING:
                    return 3;
                case REQUESTED:
                    return 1;
                default:
                case NONE:
                    return 0;
            }
        }
    }
    /**
     * The key getName looks up in the name map.
     */
    public int serverId;
    public String address = "";
    public boolean flagged;
    public int ping = -1;
    public byte[] rawData = new byte[0];
    public Rank connectionState = Rank.INVALID;
    public long timestamp = 0L;
    public byte[] token = TimeUtil.DEFAULT_BYTES;
    public FriendStatus friendStatus = FriendStatus.NONE;
    public boolean busy = false;
    /**
     * A new entry starts as LOADING, so its getWeight is 0 until roomType is set.
     */
    public RoomType roomType = RoomType.LOADING;
    public Visibility visibility = Visibility.PUBLIC;
    public Region region = Region.US_EAST;
    public Flavor serverStatus = Flavor.INVALID;
    public short tier = -1;
    public boolean tagged = false;
    public Date createdAt = null;
    public Date updatedAt = null;
    public Date expiresAt = null;
    public boolean pinned = false;
    public boolean hidden = false;
    public boolean locked = false;
    public boolean premium = false;
    public boolean banned = false;
    public boolean muted = false;
    /**
     * Null until setName runs.
     */
    private CharSequence name;

    /**
     * Looks up serverId in the map first; a null map or a missing entry falls back to the stored
     * name, which may be null. Example: a map holding 7 to A gives A for serverId 7, and the
     * stored name for serverId 8.
     */
    public CharSequence getName(Map<Integer, String> map) {
        if (map != null) {
            CharSequence mappedName = map.get(this.serverId);
            if (mappedName != null) {
                return mappedName;
            }
        }
        return name;
    }

    public void setName(CharSequence name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Passes a null map, so only the stored name is used. setName must have run first, since a
        // null name makes this throw NullPointerException.
        return this.getName(null).toString();
    }
}
