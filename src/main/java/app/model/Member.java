package app.model;

import software.torrozo.nebuluous_engine.team_arenas.TeamMembership;

/** A player on an arena team: account id (-1 for an empty place), name and membership. */
public class Member {
    public final int id;
    public final String name;
    /** INVITED until the player accepts, then MEMBER, or OWNER for the team's creator. */
    public final TeamMembership avatar;

    public Member(int id, String name, TeamMembership membership) {
        this.id = id;
        this.name = name;
        this.avatar = membership;
    }
}
