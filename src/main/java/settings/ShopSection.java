/*
 * Immutable description of one shop section: id, name, enabled flag, TeamArenaSize category, items
 * and TeamMembership theme. The items list is stored as passed, not copied, so the caller can
 * still change its contents.
 */
package settings;

import java.util.ArrayList;
import java.util.List;

import software.torrozo.nebuluous_engine.team_arenas.TeamArenaSize;
import software.torrozo.nebuluous_engine.team_arenas.TeamMembership;

public final class ShopSection {
    public final int id;
    public final String name;
    public final boolean enabled;
    public final TeamArenaSize category;
    public final List items;
    public final TeamMembership theme;

    public ShopSection(int id, String name, boolean enabled, TeamArenaSize category, ArrayList items, TeamMembership theme) {
        this.id = id;
        this.name = name;
        this.enabled = enabled;
        this.category = category;
        this.items = items;
        this.theme = theme;
    }
}
