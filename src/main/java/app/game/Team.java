/*
 * Three fixed teams with ids 0 to 2, listed in VALUES in id order and compared by reference.
 */
package app.game;

public final class Team {
    public static final Team TEAM_A = new Team((byte) 0);
    public static final Team TEAM_B = new Team((byte) 1);
    public static final Team TEAM_C = new Team((byte) 2);
    public static final Team[] VALUES = new Team[]{TEAM_A, TEAM_B, TEAM_C};

    public final byte id;

    public Team(final byte id) {
        this.id = id;
    }
}
