package drawables;

import app.game.Emblem;
import app.game.ItemType2;
import app.game.ProfileIcon;
import app.game.Skin;
import app.game.Terrain;
import app.game.TerrainType;
import software.torrozo.nebulous.R;

/**
 * Resource ids the screens and loaders pick from: the direction arrows, the December present
 * pictures, the alias fonts, and the picture of each item, whose drawable is named after it.
 */
public final class BackgroundResources {

    /** The four direction arrow styles of the options screen. */
    public static final int[] DIRECTION_ARROWS = {
            R.drawable.direction_arrow_0, R.drawable.direction_arrow_1,
            R.drawable.direction_arrow_2, R.drawable.direction_arrow_3};

    /** The six present pictures of the December home screen and the advent calendar. */
    public static final int[] PRESENT_DRAWABLES = {
            R.drawable.present1, R.drawable.present2, R.drawable.present3,
            R.drawable.present4, R.drawable.present5, R.drawable.present6};
    public static final int[] seedValues = PRESENT_DRAWABLES;

    /** The alias fonts in Theme order (Theme ordinal 1 at index 0; DEFAULT has none). */
    public static final int[] fontResIds = {
            R.font.xxraytid, R.font.xtrusion, R.font.xxon, R.font.xefus, R.font.xenophobia, R.font.xenowort,
            R.font.cenobyte, R.font.nm_hero, R.font.xmas, R.font.xlines, R.font.xerox_malfunction,
            R.font.kaushan_script, R.font.great_vibes, R.font.roteflora, R.font.neverwinter, R.font.mh,
            R.font.kongtext, R.font.sucaba, R.font.ball, R.font.stars, R.font.gettheme, R.font.dephun2,
            R.font.theinterzone, R.font.alphaclown, R.font.superhet, R.font.larson, R.font.christmas,
            R.font.fire, R.font.beyno, R.font.kingthings};

    /**
     * The body pictures of each multi-body skin, by body index (IconLoader's iconSet), in the order
     * IconLoader lists the skins: each has its one picture.
     */
    public static final int[] iconSet0 = {R.drawable.level_gif1};
    public static final int[] iconSet1 = {R.drawable.level_gif2};
    public static final int[] iconSet2 = {R.drawable.level_gif3};
    public static final int[] iconSet3 = {R.drawable.level_gif4};
    public static final int[] iconSet4 = {R.drawable.level_gif5};
    public static final int[] iconSet5 = {R.drawable.level_gif6};
    public static final int[] iconSet6 = {R.drawable.level_gif7};
    public static final int[] iconSet7 = {R.drawable.level_gif8};
    public static final int[] iconSet8 = {R.drawable.level_gif9};
    public static final int[] iconSet9 = {R.drawable.level_gif10};
    public static final int[] iconSet10 = {R.drawable.level_gif11};
    public static final int[] iconSet11 = {R.drawable.pack_bloom};
    public static final int[] iconSet12 = {R.drawable.level_gif12};
    public static final int[] iconSet13 = {R.drawable.level_gif13};
    public static final int[] iconSet14 = {R.drawable.level_gif14};
    public static final int[] iconSet15 = {R.drawable.level_gif15};
    public static final int[] iconSet16 = {R.drawable.achieve_gif16};
    public static final int[] iconSet17 = {R.drawable.level_gif16};

    /** The pictures of the level skins (the profile icons named level_...), in ProfileIcon order. */
    public static final int[] levelIcons = levelPictures();

    private static int[] levelPictures() {
        int count = 0;
        for (ProfileIcon icon : ProfileIcon.values()) {
            if (icon.name().startsWith("level_")) {
                count++;
            }
        }
        int[] ids = new int[count];
        int i = 0;
        for (ProfileIcon icon : ProfileIcon.values()) {
            if (icon.name().startsWith("level_")) {
                ids[i++] = drawable(icon.name());
            }
        }
        return ids;
    }

    /** The emote pictures emote_1 to emote_90, emote n at index n - 1 (the renderer's emote icons). */
    public static final int[] abilityDrawableIds = emotePictures(90);

    private static int[] emotePictures(int count) {
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = drawable("emote_" + (i + 1));
        }
        return ids;
    }

    /** A skin icon: the drawable named after the profile icon. */
    public static int avatarIcon(ProfileIcon icon) {
        return drawable(icon.name());
    }

    /** A particle (Skin): particle_1 for id 0; NONE shows particle2. */
    public static int skinIcon(Skin skin) {
        return skin == Skin.NONE ? R.drawable.particle2 : drawable("particle_" + (skin.id + 1));
    }

    /** A pet (Emblem): pet_ and its id; NONE shows misc_none. */
    public static int emblemIcon(Emblem emblem) {
        return emblem == Emblem.NONE ? R.drawable.misc_none : drawable("pet_" + emblem.id);
    }

    /** A halo (ItemType2): halo_ and its id; NONE, the background halo, shows background_nova. */
    public static int typeIcon(ItemType2 halo) {
        return halo == ItemType2.NONE ? R.drawable.background_nova : drawable("halo_" + halo.id);
    }

    /** A hat (TerrainType): hat_1 for id 0; DEFAULT shows misc_none. */
    public static int rarityIcon(TerrainType hat) {
        return hat == TerrainType.DEFAULT ? R.drawable.misc_none : drawable("hat_" + (hat.id + 1));
    }

    /** An eject skin (Terrain): eject_ and its id; NONE shows misc_none. */
    public static int resourceFor(Terrain eject) {
        return eject == Terrain.NONE ? R.drawable.misc_none : drawable("eject_" + eject.id);
    }

    private static int drawable(String name) {
        try {
            return R.drawable.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no drawable " + name, e);
        }
    }

    private BackgroundResources() {
    }
}
