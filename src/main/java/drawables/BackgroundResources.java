package drawables;

import software.torrozo.nebulous.R;

/** Resource ids the screens pick from: the December present pictures and the alias fonts. */
public final class BackgroundResources {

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

    private BackgroundResources() {
    }
}
