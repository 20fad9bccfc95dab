/*
 * Fixed registry of 34 numbered particle types plus a NONE sentinel, with lookup by id, a per-mode
 * allow check against a set, and a one-based name string for each type.
 */
package app.game;

import java.util.Set;

public class ParticleType
{
    public static final ParticleType NONE;
    public static final ParticleType[] VALUES;
    public final byte id;
    public int state;
    
    static {
        NONE = new ParticleType((byte)(-1), -1);
        // The index equals the id. Ids 25 to 33 start with state -1 and the others with -2; state
        // is mutable and shared by every user of these instances.
        VALUES = new ParticleType[34];
        for (int i = 0; i < ParticleType.VALUES.length; ++i) {
            ParticleType.VALUES[i] = new ParticleType((byte)i, -2);
        }
        ParticleType.VALUES[25].state = -1;
        ParticleType.VALUES[26].state = -1;
        ParticleType.VALUES[27].state = -1;
        ParticleType.VALUES[28].state = -1;
        ParticleType.VALUES[29].state = -1;
        ParticleType.VALUES[30].state = -1;
        ParticleType.VALUES[31].state = -1;
        ParticleType.VALUES[32].state = -1;
        ParticleType.VALUES[33].state = -1;
    }
    
    public ParticleType(final byte id, final int state) {
        super();
        this.id = id;
        this.state = state;
    }
    
    public static boolean isAllowed(final ParticleType type, final Set<ParticleType> set, final GameMode mode) {
        // FFA_CLASSIC rejects every type, NONE included; in other modes NONE is always allowed and
        // the others must be in the set.
        if (mode == GameMode.FFA_CLASSIC) {
            return false;
        }
        if (type == ParticleType.NONE) {
            return true;
        }
        return set.contains(type);
    }
    
    public static ParticleType fromId(final int id) {
        // Out-of-range ids map to NONE, never to null.
        if (id < 0 || id >= ParticleType.VALUES.length) {
            return ParticleType.NONE;
        }
        return ParticleType.VALUES[id];
    }
    
    @Override
    public String toString() {
        if (this == ParticleType.NONE) {
            return "particle2";
        }
        // Names are one-based: id 0 gives particle_1 and id 33 gives particle_34.
        return "particle_" + (this.id + 1);
    }
}
