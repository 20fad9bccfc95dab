package clan;

import software.torrozo.nebuluous_engine.clanwars.ClanWarSize;

/**
 * What a clan war of one team size allows. The sizes are 3v3, 5v5, 8v8 and 2v2 in ordinal order
 * (as clanwar.CWSize numbers them); the host's invitee list holds up to one team.
 */
public final class ClanRules {
    private static final int[] TEAM_SIZES = {3, 5, 8, 2};

    public final int teamSize;

    private ClanRules(int teamSize) {
        this.teamSize = teamSize;
    }

    public static ClanRules forRank(ClanWarSize size) {
        return new ClanRules(TEAM_SIZES[size.ordinal()]);
    }

    public static int getMaxInvitees(ClanWarSize size) {
        return forRank(size).teamSize;
    }
}
