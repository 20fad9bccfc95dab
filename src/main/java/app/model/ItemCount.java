/*
 * Pairs an arena place with a count, parsed from a JSON object.
 */
package app.model;

import org.json.JSONObject;

public class ItemCount {
    public final ArenaPlace type;
    public final int count;

    public ItemCount(ArenaPlace type, int count) {
        this.type = type;
        this.count = count;
    }

    public static ItemCount fromJson(JSONObject json) {
        try {
            // Type is an ordinal into ArenaPlace; a missing key, non-integer or out-of-range index
            // yields null instead of throwing.
            return new ItemCount(ArenaPlace.values()[json.getInt("Type")], json.getInt("Count"));
        } catch (Exception e) {
            return null;
        }
    }

}
