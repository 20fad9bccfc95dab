/*
 * Holds one player's account profile as public mutable fields, each pre-set to a default such as
 * an empty description, no avatar bytes, LOADING status and rank -1, so a new account can be read
 * before its data is filled in. Two nested enums turn a relationship and a presence status into a
 * numeric weight through getWeight, which gives callers a way to order accounts.
 */
package software.torrozo.nebuluous_engine;

import java.util.Date;

public class PlayerAccount  {



    public boolean verified;
    public CharSequence name;
    public String description = "";
    /**
     * Starts as an empty array rather than null, so its length can be read without a null test.
     */
    public byte[] avatarData = new byte[0];
    public ClanRole clanRole = ClanRole.INVALID;
    public int accountId;
    public long timestamp = 0;
    public Relationship relationship = Relationship.NONE;
    public boolean muted = false;
    public PlayerAccount.Status status = PlayerAccount.Status.LOADING;
    public GameType gameType = GameType.PUBLIC;
    public Region region = Region.US_EAST;
    public GameDesignator designator = GameDesignator.INVALID;
    public short rank = -1;
    public boolean premium = false;
    public Date lastLogin = null;
    public boolean subscribed = false;
    public boolean notifications = false;
    public boolean verifiedEmail = false;

    public boolean moderator = false;
    public boolean tester = false;

    public PlayerAccount(){}

    public PlayerAccount(int accountId) {
        this.accountId = accountId;    }

    @Override
    public String toString() {
        // name has no default, so it must be assigned before an account is printed or this call
        // fails.
        return name.toString();
    }

    public enum Relationship {
        NONE,
        REQUESTED,
        PENDING,
        MUTUAL;

        /**
         * The switch maps PENDING to 3, MUTUAL to 2 and REQUESTED to 1, while NONE matches no case
         * and keeps the initial 0.
         */
        public int getWeight() {
            int w = 0;

            switch (this) {
                case PENDING:
                    w = 3;
                    break;
                case MUTUAL:
                    w = 2;
                    break;
                case REQUESTED:
                    w = 1;
                    break;
            }

            return w;
        }
    }

    public enum Status {
        LOADING,
        UNKNOWN,
        OFFLINE,
        ONLINE_UNKNOWN,
        FFA_GAME,
        FFA_CLASSIC_GAME,
        FFA_TIME_GAME,
        TEAM_GAME, //Player is in a team game
        TEAM_TIME_GAME,
        CTF_GAME,
        SURVIVAL_GAME,
        CHAT_LOBBY, //Player is in chat lobby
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
        CAMPGAIN_GAME;

        /**
         * Cached once because values() returns a fresh array on every call, so an ordinal can be
         * looked up without allocating.
         */
        public static final PlayerAccount.Status[] statuses = values();

        /**
         * Returns 3 for the listed game statuses, 2 for CHAT_LOBBY, CLAN_WAR, ARENA, TEAM_ARENA
         * and TOURNEY, and 1 for ONLINE_UNKNOWN; statuses with no case, such as LOADING, UNKNOWN
         * and OFFLINE, keep 0.
         */
        public int getWeight() {
            int w = 0;

            switch (this) {
                case CTF_GAME:
                case DOMINATION_GAME:
                case PAINT_GAME:
                case SOCCER_GAME:
                case TEAM_GAME:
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
                case CAMPGAIN_GAME:
                    w = 3;
                    break;
                case CHAT_LOBBY:
                case CLAN_WAR:
                case ARENA:
                case TEAM_ARENA:
                case TOURNEY:
                    w = 2;
                    break;
                case ONLINE_UNKNOWN:
                    w = 1;
                    break;
                 }

            return w;
        }
    }
}
