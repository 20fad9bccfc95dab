package app.game;

import java.util.HashSet;
import java.util.Set;

/**
 * The December advent calendar of skins and the holiday packs items belong to. The advent day
 * is the day of December (UTC), or -1 outside December; adventDay, presentDay, sequence,
 * selectedIndex and gameMode all hold it, as the screens name it.
 */
public final class AvatarUtils {
    /** The skins the advent calendar hands out, one a day. */
    public static final Set<Avatar> adventAvatars = new HashSet<>();
    public static final Set<Avatar> specialAvatars = adventAvatars;
    /** Skins drawn with a linked seasonal effect. */
    public static final Set<Avatar> linkedKinds = SeasonManager.effects;

    public static int adventDay = -1;
    public static int presentDay = -1;
    public static int sequence = -1;
    public static int selectedIndex = -1;
    public static int gameMode = -1;
    public static boolean enabled;

    static {
        for (Avatar avatar : Avatar.VALUES)
            if (avatar.name().startsWith("ADVENT_"))
                adventAvatars.add(avatar);
        refresh();
    }

    private AvatarUtils() {
    }

    /** Makes sure the calendar is set up (it is on first use). */
    public static void init() {
        refresh();
    }

    /** Reads today's advent day anew. */
    public static void refresh() {
        SeasonManager.refreshSeason();
        adventDay = presentDay = sequence = selectedIndex = gameMode = SeasonManager.seasonDay;
        enabled = adventDay >= 0;
    }

    /** The pack an item comes in: the Halloween (TEAM_A), Christmas (TEAM_B) or Valentine's (TEAM_C) pack, or null. */
    private static Team packOf(Object item) {
        Holiday holiday = SeasonManager.seasonOf(item);
        return holiday == null ? null : Team.VALUES[holiday.ordinal()];
    }

    public static Team getPack(Avatar avatar) {
        return packOf(avatar);
    }

    public static Team getPetPack(byte petId) {
        return packOf(Pet.of(petId));
    }

    public static Team packFor(ItemType2 item) {
        return packOf(item);
    }

    public static Team packFor(Skin item) {
        return packOf(item);
    }

    public static Team packFor(Terrain item) {
        return packOf(item);
    }

    public static Team packFor(TerrainType item) {
        return packOf(item);
    }
}
