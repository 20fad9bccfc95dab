/*
 * A mutable record of flags, bytes, dates and enum-like values. Its no-argument constructor gives
 * most fields a fixed starting value, and the int constructor also sets count. count serves as the
 * key into a caller's map in lookupText, which falls back to the record's own text field.
 */
package app.game;

import java.util.Date;
import java.util.HashMap;

public final class Record {

    public int slot;
    public int count;
    public byte[] data;
    public byte[] payload;
    public byte level;
    public byte tier;
    public boolean active;
    public boolean enabled;
    public boolean visible;
    public boolean pinned;
    public boolean archived;
    public boolean deleted;
    public boolean verified;
    public boolean locked;
    public CharSequence text;
    public String title;
    public GuildRank rank;
    public long timestamp;
    public RequestState requestState;
    public Region region;
    public Temperament temperament;
    public Date createdAt;
    public Date updatedAt;
    public Date expiresAt;
    public short score;

    public Record() {
        title = "";
        // slot and score start at -1 rather than 0.
        slot = -1;
        payload = new byte[0];
        rank = GuildRank.invalid;
        timestamp = 0L;
        // data starts as the shared static TimeUtil.emptyBytes, while payload gets its own
        // empty array.
        data = TimeUtil.emptyBytes;
        requestState = RequestState.NONE;
        locked = false;
        level = 0;
        tier = 0;
        region = Region.US_EAST;
        temperament = Temperament.INVALID;
        score = -1;
        verified = false;
        createdAt = null;
        updatedAt = null;
        expiresAt = null;
        enabled = false;
        visible = false;
        pinned = false;
        archived = false;
        deleted = false;
    }

    public Record(int i) {
        this();
        count = i;
    }

    /**
     * The int count is boxed to an Integer key, so a map keyed by another number type will not
     * match. A null map, missing key or null value returns text, which the constructors leave
     * null.
     */
    public final CharSequence lookupText(HashMap map) {
        if (map != null) {
            CharSequence value = (CharSequence) map.get(count);
            if (value != null) {
                return value;
            }
        }
        return text;
    }

    @Override
    public final String toString() {
        // Uses only the text field, not the map lookup done by lookupText.
        return text.toString();
    }
}
