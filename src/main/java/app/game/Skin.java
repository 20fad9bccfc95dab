/*
 * Numbered skins with a shared empty skin, index lookup and a permission check that depends on the
 * mode.
 */
package app.game;

import java.util.Set;

public final class Skin {
    public static final Skin NONE = new Skin((byte) -1, -1);
    public static final Skin[] SKINS = new Skin[34];

    static {
        for (int i = 0; i < SKINS.length; ++i) {
            SKINS[i] = new Skin((byte) i, -2);
        }
        // Skins 0 to 24 keep value -2, while 25 to 33 get -1, the same value as NONE.
        SKINS[25].value = -1;
        SKINS[26].value = -1;
        SKINS[27].value = -1;
        SKINS[28].value = -1;
        SKINS[29].value = -1;
        SKINS[30].value = -1;
        SKINS[31].value = -1;
        SKINS[32].value = -1;
        SKINS[33].value = -1;
    }

    public final byte id;
    public int value;

    public Skin(final byte id, final int value) {
        this.id = id;
        this.value = value;
    }

    /**
     * FFA_CLASSIC rejects every skin, NONE included. Other modes allow NONE, and any other skin
     * only if set holds that same instance, since Skin has no equals.
     */
    public static boolean isAllowed(final Skin skin, final Set set, final GameMode mode) {
        if (mode == GameMode.FFA_CLASSIC) {
            return false;
        }
        return skin == NONE || set.contains(skin);
    }

    public static Skin fromIndex(final int index) {
        // Out-of-range indices such as 34 or -1 return NONE rather than throwing.
        if (index < 0 || index >= SKINS.length) {
            return NONE;
        }
        return SKINS[index];
    }
}
