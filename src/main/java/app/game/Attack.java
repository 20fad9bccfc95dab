/*
 * Holds one attack's settings and usage counters, and its constructor normalizes the caller's
 * values against the game mode before storing them. The PP cap is forced or capped by mode id and
 * the per-kind default from GameWorld, then doubled for X15, and power is held at or below that
 * final cap. The option mask is filtered down to the options the mode allows. It is filled in when
 * missing, padded when short, and reset to the allowed set if nothing survives. Accuracy goes
 * through GameWorld.clampTimeout.
 */
package app.game;

import app.dialog.DialogHelper;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Attack {

    public final AtomicInteger hitCounter;
    public final AtomicInteger missCounter;
    public final AtomicInteger critCounter;
    public final AtomicInteger useCounter;
    public final Set tags;
    public final boolean[] flagsMask;
    public final byte tier;
    public final byte kind;
    public final boolean contact;
    public final GameMode category;
    public final int power;
    public final int maxPp;
    public boolean disabled;
    public int index;
    public String label;
    public byte[] payload;
    public short accuracy;
    public Difficulty owner;

    public Attack(int maxPp, int index, int power, byte kind, boolean contact, boolean[] flags, final GameMode category, byte tier, final String label, final byte[] payload, final short accuracy, Difficulty owner, boolean adjusted) {
        this.hitCounter = new AtomicInteger(0);
        this.missCounter = new AtomicInteger(0);
        this.critCounter = new AtomicInteger(0);
        this.useCounter = new AtomicInteger(0);
        this.tags = DialogHelper.newSet();

        // Mode ids 21 and 40 force kind 1 and a cap of 15, ignoring the caller's maxPp. Id 36
        // takes the default cap and zeroes power. Any other mode only lowers maxPp to the default
        // when it exceeds it.
        if (category.id == 21) {
            kind = 1;
            maxPp = 15;
        } else if (category.id == 36) {
            maxPp = GameWorld.defaultPp(kind, category);
            power = 0;
        } else if (category.id == 40) {
            kind = 1;
            maxPp = 15;
        } else if (maxPp > GameWorld.defaultPp(kind, category)) {
            maxPp = GameWorld.defaultPp(kind, category);
        }

        // Doubling applies to whatever cap the branches above left, so 15 becomes 30.
        if (category == GameMode.X15) {
            maxPp *= 2;
        }

        // Power is clamped against the final cap, so with a cap of 15 a power of 40 is stored as
        // 15.
        if (power > maxPp) {
            power = maxPp;
        }

        // Options the mode allows at all.
        boolean[] defaults = new boolean[23];

        if (category == GameMode.FFA_CLASSIC) {
            defaults[0] = true;
            defaults[1] = true;
            defaults[2] = true;
            defaults[3] = true;
        } else {
            Arrays.fill(defaults, true);
        }

        // Options 16 and 17 are switched off for every mode, whatever was set above.
        defaults[16] = false;
        defaults[17] = false;

        if (category == GameMode.FFA_ULTRA || category == GameMode.X12) {
            defaults[6] = false;
        }

        if (category == GameMode.X8) {
            defaults[12] = false;
        }

        // A null mask gets a mode default. X9 turns on only options 0, 4, 5, 6 and 7, and any
        // other mode turns on everything except 8, 10 and 20.
        if (flags == null) {
            flags = new boolean[23];

            if (category == GameMode.X9) {
                flags[5] = true;
                flags[0] = true;
                flags[4] = true;
                flags[6] = true;
                flags[7] = true;
            } else {
                Arrays.fill(flags, true);
                flags[10] = false;
                flags[8] = false;
                flags[20] = false;
            }
        }

        // Padding uses true, so options a short caller array did not mention start enabled and are
        // then decided by the allowed set below.
        if (flags.length < 23) {
            final boolean[] padded = new boolean[23];
            Arrays.fill(padded, true);
            System.arraycopy(flags, 0, padded, 0, flags.length);
            flags = padded;
        }

        int enabledCount = 0;

        // Each option the mode disallows is cleared and the survivors are counted. For example,
        // FFA_CLASSIC with a null mask keeps only 0 to 3, giving a count of 4.
        for (int i = 0; i < flags.length; ++i) {
            if (!defaults[i]) {
                flags[i] = false;
            }

            if (flags[i]) {
                ++enabledCount;
            }
        }

        // Falls back to the mode's defaults when nothing is left enabled.
        if (enabledCount == 0) {
            System.arraycopy(defaults, 0, flags, 0, flags.length);
        }

        this.index = index;
        this.label = label;
        this.payload = payload;
        this.power = power;
        this.kind = kind;
        this.contact = contact;
        // A caller array of 23 or more entries is cleared in place by the loop above and stored
        // here without a copy.
        this.flagsMask = flags;
        this.disabled = false;
        this.category = category;
        this.tier = tier;
        this.maxPp = maxPp;
        // Accuracy is not kept as passed in; it is routed through GameWorld.clampTimeout with the
        // mode and the adjusted flag.
        this.accuracy = GameWorld.clampTimeout(category, accuracy, adjusted);
        this.owner = owner;
    }
}
