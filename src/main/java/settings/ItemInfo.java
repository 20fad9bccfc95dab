/*
 * Immutable holder pairing an int id and a name with a TeamMembership value, all fixed at
 * construction.
 */
package settings;

import software.torrozo.nebuluous_engine.team_arenas.TeamMembership;

public final class ItemInfo {
    public final int id;
    public final String name;
    public final TeamMembership value;

    public ItemInfo(int id, String name, TeamMembership value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }
}
