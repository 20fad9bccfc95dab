/*
 * Defines a fixed table of item kinds, each with an id, a required slot count, a modifier, x and y
 * offsets and a basic flag, and decides whether an item may be offered. Items are found by id
 * through fromId, which indexes VALUES directly. canOffer tests for NONE by identity, so callers
 * should pass instances taken from the table.
 */
package app.game;

import java.util.Set;

public final class ItemType2 {
    // -------- Fields --------
    public final byte id;
    public final int requiredCount;
    public final float modifier, offsetX, offsetY;
    public final boolean basic;

    // -------- Constructors --------
    public ItemType2(byte id, int requiredCount) {
        // Only this form sets basic to true; in VALUES it is used for ids 0x08 and 0x0b alone.
        this(id, requiredCount, 0f, 0f, 0f, true);
    }

    /**
     * The count comes last here, unlike the other forms, so (0f, 0f, 9f, 60) gives modifier 0,
     * offsetX 0, offsetY 9 and requiredCount 60.
     */
    public ItemType2(byte id, float modifier, float offsetX, float offsetY, int requiredCount) {
        this(id, requiredCount, modifier, offsetX, offsetY, false);
    }

    /**
     * Leaves modifier at 0 and basic false; NONE is built with this form.
     */
    public ItemType2(byte id, int requiredCount, float offsetX, float offsetY) {
        this(id, requiredCount, 0f, offsetX, offsetY, false);
    }

    public ItemType2(byte id, int requiredCount, float modifier, float offsetX, float offsetY, boolean basic) {
        this.id = id;
        this.requiredCount = requiredCount;
        this.modifier = modifier;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.basic = basic;
    }

    /**
     * The checks run in order: FFA_CLASSIC refuses everything, even NONE; NONE is then always
     * allowed; an item with a positive required count passes once the slot set holds that many
     * entries; otherwise membership in itemsWithLimit decides.
     */
    public static boolean canOffer(ItemType2 item, Set<?> currentSlots, Set<?> itemsWithLimit, GameMode game) {
        if (game == GameMode.FFA_CLASSIC) return false;

        // NONE is always valid
        if (item == NONE) return true;

        int slots = currentSlots.size();

        // With requiredCount 10, ten or more slots pass. A count of 0, as ids 0x2a to 0x32 have,
        // never passes here, so those items can be offered only through itemsWithLimit.
        if (slots >= item.requiredCount && item.requiredCount > 0) return true;

        return itemsWithLimit.contains(item);
    }

    /**
     * Must stay declared above VALUES: static fields initialise in textual order, and VALUES takes
     * NONE as its first element.
     */
    public static final ItemType2 NONE = new ItemType2((byte) 0, 0, 0f, 0f);

    /**
     * Entries are listed in id order, so each element's index equals its id, from 0 to 0x32, and
     * fromId relies on this.
     */
    public static final ItemType2[] VALUES = new ItemType2[]{
            NONE,
            new ItemType2((byte) 0x01, 10, 0f, 0f),
            new ItemType2((byte) 0x02, 15, 0f, 0f),
            new ItemType2((byte) 0x03, 20, 0f, 0f),
            new ItemType2((byte) 0x04, 25, 0f, 0f),
            new ItemType2((byte) 0x05, 35, 0f, 0f),
            new ItemType2((byte) 0x06, 40, 0f, 0f),
            new ItemType2((byte) 0x07, 45, 0f, 0f),
            new ItemType2((byte) 0x08, 55),
            new ItemType2((byte) 0x09, 0f, 0f, 9f, 60),
            new ItemType2((byte) 0x0a, 3f, 0f, 0f, 65),
            new ItemType2((byte) 0x0b, 50),
            new ItemType2((byte) 0x0c, 30, 0f, 9f),
            new ItemType2((byte) 0x0d, 75, -6f, 0f),
            new ItemType2((byte) 0x0e, 33, 0f, 0f),
            new ItemType2((byte) 0x0f, 70, 3f, 9f),
            new ItemType2((byte) 0x10, 28, 0f, 0f),
            new ItemType2((byte) 0x11, -9f, 4.5f, 0f, 66),
            new ItemType2((byte) 0x12, 80, 6f, 3f),
            new ItemType2((byte) 0x13, 0f, 0f, -6f, 85),
            new ItemType2((byte) 0x14, 0f, 0f, -9f, 48),
            new ItemType2((byte) 0x15, 0f, 0f, 6f, 52),
            new ItemType2((byte) 0x16, 3f, 0f, 0f, 62),
            new ItemType2((byte) 0x17, 27, 0f, 0f),
            new ItemType2((byte) 0x18, 12, 0f, 0f),
            new ItemType2((byte) 0x19, 17, 0f, 0f),
            new ItemType2((byte) 0x1a, 23, 0f, 0f),
            new ItemType2((byte) 0x1b, 0f, 3f, 0f, 57),
            new ItemType2((byte) 0x1c, 43, 0f, 0f),
            new ItemType2((byte) 0x1d, 90, -6f, 0f),
            new ItemType2((byte) 0x1e, 13, 0f, 0f),
            new ItemType2((byte) 0x1f, 14, 0f, 0f),
            new ItemType2((byte) 0x20, 37, 0f, 0f),
            new ItemType2((byte) 0x21, 46, 0f, 0f),
            new ItemType2((byte) 0x22, 34, 0f, 0f),
            new ItemType2((byte) 0x23, 11, 0f, 0f),
            new ItemType2((byte) 0x24, -3f, 0f, 0f, 51),
            new ItemType2((byte) 0x25, 3f, 0f, 0f, 61),
            new ItemType2((byte) 0x26, 72, 0f, -9f),
            new ItemType2((byte) 0x27, 41, 6f, 0f),
            new ItemType2((byte) 0x28, 16, 0f, 0f),
            new ItemType2((byte) 0x29, 49, 0f, 0f),
            new ItemType2((byte) 0x2a, 0, 0f, 0f),
            new ItemType2((byte) 0x2b, 0, 0f, 0f),
            new ItemType2((byte) 0x2c, 0, 0f, 0f),
            new ItemType2((byte) 0x2d, 0, 0f, 0f),
            new ItemType2((byte) 0x2e, 0, 0f, 0f),
            new ItemType2((byte) 0x2f, -0.5f, 0f, 0f, 0),
            new ItemType2((byte) 0x30, 0, 0f, 0f),
            new ItemType2((byte) 0x31, 0, 0f, 0f),
            new ItemType2((byte) 0x32, 0, 0f, 0f),
    };

    public static ItemType2 fromId(int id) {
        // Negative or too-large ids, such as 51, fall back to NONE instead of throwing.
        if (id < 0 || id >= VALUES.length) {
            return NONE;
        }
        return VALUES[id];
    }
}
