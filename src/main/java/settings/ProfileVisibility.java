/*
 * Enum-like class with three fixed instances, each pairing a byte code with a text label, plus a
 * lookup from label to instance. toString returns the label, so an instance round-trips through
 * fromLabel.
 */
package settings;

public final class ProfileVisibility
{
    public static final ProfileVisibility PUBLIC;
    public static final ProfileVisibility CLAN_AND_FRIENDS;
    public static final ProfileVisibility FRIENDS;
    public static final ProfileVisibility[] VALUES;
    public final byte code;
    public final String label;

    public ProfileVisibility(byte code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Linear, case-sensitive search over VALUES; an unknown or null label returns null rather than
     * a default.
     */
    public static ProfileVisibility fromLabel(String label) {
        ProfileVisibility[] values = VALUES;

        for(ProfileVisibility v : values) {
            if(v.label.equals(label)) {
                return v;
            }
        }

        return null;
    }

    @Override
    public final String toString() {
        return this.label;
    }

    static {
        PUBLIC = new ProfileVisibility((byte)0, "PUBLIC");
        CLAN_AND_FRIENDS = new ProfileVisibility((byte)1, "CLAN_AND_FRIENDS");
        FRIENDS = new ProfileVisibility((byte)2, "FRIENDS");
        // VALUES is built after the three constants, so it holds no null entries.
        VALUES = new ProfileVisibility[]{PUBLIC, CLAN_AND_FRIENDS, FRIENDS};
    }
}
