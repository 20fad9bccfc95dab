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
