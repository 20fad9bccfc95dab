package app.model;

import java.util.List;

import software.torrozo.nebuluous_engine.team_arenas.TeamArenaSize;
import software.torrozo.nebuluous_engine.team_arenas.TeamMembership;

/** An arena team: id, name, whether it plays mayhem, its size, its members and this player's membership. */
public class Clan {
    public final int id;
    public final String name;
    /** Mayhem team. */
    public final boolean isPublic;
    public final TeamArenaSize region;
    public final List<Member> members;
    /** This player's membership of the team. */
    public final TeamMembership leader;

    public Clan(int id, String name, boolean mayhem, TeamArenaSize size, List<Member> members, TeamMembership membership) {
        this.id = id;
        this.name = name;
        this.isPublic = mayhem;
        this.region = size;
        this.members = members;
        this.leader = membership;
    }
}
