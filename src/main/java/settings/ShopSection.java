package settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field is final, but items is the caller's list, not a copy. Later changes to that list
 * show here.
 */
public final class ShopSection {
    public final int id;
    public final String name;
    public final boolean enabled;
    public final enums.TeamArenaSize category;
    public final List items;
    public final enums.InviteStatus theme;

    public ShopSection(int id, String name, boolean enabled, enums.TeamArenaSize category, ArrayList items, enums.InviteStatus theme) {
        this.id = id;
        this.name = name;
        this.enabled = enabled;
        this.category = category;
        this.items = items;
        this.theme = theme;
    }
}
