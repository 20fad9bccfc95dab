/*
 * Fixed registry of 42 numbered eject types plus a NONE sentinel, with lookup by id, a per-mode
 * allow check against a set, and a name string for each type.
 */
package app.game;

import java.util.Set;

public class EjectType
{
    public static final EjectType NONE;
    public static final EjectType[] VALUES;
    public final byte id;
    public int state;
    
    static {
        NONE = new EjectType((byte)(-1), -1);
        // The index equals the id. Ids 30 to 35 start with state -1 and the others with -2; state
        // is mutable and shared by every user of these instances.
        VALUES = new EjectType[42];
        for (int i = 0; i < EjectType.VALUES.length; ++i) {
            EjectType.VALUES[i] = new EjectType((byte)i, -2);
        }
        EjectType.VALUES[30].state = -1;
        EjectType.VALUES[31].state = -1;
        EjectType.VALUES[32].state = -1;
        EjectType.VALUES[33].state = -1;
        EjectType.VALUES[34].state = -1;
        EjectType.VALUES[35].state = -1;
    }
    
    public EjectType(final byte id, final int state) {
        super();
        this.id = id;
        this.state = state;
    }
    
    public static boolean isAllowed(final EjectType type, final Set<EjectType> set, final GameMode mode) {
        // FFA_CLASSIC rejects every type, NONE included; in other modes NONE is always allowed.
        if (mode == GameMode.FFA_CLASSIC) {
            return false;
        }
        if (type == EjectType.NONE) {
            return true;
        }
        return set.contains(type);
    }
    
    public static EjectType fromId(final int id) {
        // Out-of-range ids map to NONE, never to null.
        if (id < 0 || id >= EjectType.VALUES.length) {
            return EjectType.NONE;
        }
        return EjectType.VALUES[id];
    }
    
    @Override
    public String toString() {
        if (this == EjectType.NONE) {
            return "misc_none";
        }
        // Id 7 gives eject_7.
        return "eject_" + this.id;
    }
}
