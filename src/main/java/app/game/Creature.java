/*
 * A creature unit built on Army that keeps phase timers and per-difficulty stats, and can queue a
 * spawn request to the leading player. configureForLevel runs Army.initialize with a locally built
 * Endpoint. It then sets a random heading and the cooldown, duration, maxHp and regen chosen by
 * difficulty id. setState switches the Effect state and restarts phaseTimer from cooldown. onHit
 * may call queueSpawn when the attacker's countAlive returns 0.
 */
package app.game;

import app.packet.TypedSlotPacket;
import app.packet2.Endpoint;
import java.util.Random;

public final class Creature extends Army {

    /**
     * Monster ids drawn from when queueSpawn is called with true; HIGH_TABLE is used for false.
     */
    public static final int[] LOW_TABLE = {
            1, 2, 3, 4, 6, 6, 7, 8, 10, 11, 13, 16, 17, 20, 21, 27, 30, 31, 33, 35, 37, 42, 44, 46, 59, 66, 67, 668, 77, 82
    };
    public static final int[] HIGH_TABLE = {
            2, 8, 9, 12, 13, 14, 18, 19, 24, 25, 29, 30, 32, 34, 36, 38, 39, 41, 65, 71, 78, 84, 85
    };
    public int maxHp;
    public int regen;
    public int stage;
    public Effect state;
    public int cooldown;
    public int timer;
    public int duration;
    public int phaseTimer;
    public int delay;
    public int lastHp;
    public int stack;
    public SpinningBody spinner;

    public Creature() {
        stage = 1;
        timer = 0;
        duration = 0;
        phaseTimer = 0;
        delay = 0;
        lastHp = 0;
        stack = 0;
        state = Effect.EFFECT_1;
    }

    @Override
    public final void onHit(Army attacker, Player player, long timestamp, byte amount, Difficulty difficulty, byte flags, int penalty, GameMode mode, Random random, byte bonus) {
        super.onHit(attacker, player, timestamp, amount, difficulty, flags, penalty, mode, random, bonus);
        int alive = attacker.countAlive();
        // A spawn is queued only when the attacker counts zero alive, and then with probability
        // 0.1, always drawing from LOW_TABLE.
        if (alive == 0 && random.nextDouble() < 0.1) {
            queueSpawn(true, random);
        }

    }

    @Override
    public final void updateMorale(byte flags, Army attacker, GameMode mode, int amount) {
        super.updateMorale(flags, attacker, mode, amount);
        // Runs after the superclass update, so every morale change leaves lastHp equal to maxHp.
        lastHp = maxHp;
    }

    public final void configureForLevel(int index, int level, Difficulty difficulty, GameMode mode, byte gameImage,
                                        boolean isHacker, int levelTier, int propType, Random random) {
        // The Endpoint gets the unit index as both id and bytesSent and Short.MAX_VALUE as
        // version. initialize then receives an empty name, an empty byte array and a flag that is
        // true with chance 0.001.
        Endpoint restored = new Endpoint();
        restored.id = index;
        restored.bytesSent = index;
        restored.version = Short.MAX_VALUE;
        initialize(restored, -2, level, 0.0F, 0.0F, mode,
                gameImage, "", new byte[0], isHacker, GuildRank.invalid, 0L, 0L,
                levelTier, propType, random, false, random.nextFloat() < 0.001F);

        // nextFloat is in [0, 1), so the heading is uniform over [-pi, pi).
        heading = random.nextFloat() * 2.0F * 3.1415927F + -3.1415927F;
        stage = 1;
        phaseTimer = 0;
        lastHp = 0;
        state = Effect.EFFECT_1;
        // Difficulty ids 1, 2 and 3 get their own stats. Any other id falls to the default of
        // cooldown 20, duration 80, maxHp 100 and regen 20.
        switch (difficulty.id) {
            case 2:
                cooldown = 6;
                duration = 120;
                maxHp = 6;
                regen = 5;
                break;
            case 1:
                cooldown = 13;
                duration = 100;
                maxHp = 20;
                regen = 10;
                break;
            case 3:
                cooldown = 6;
                duration = 300;
                maxHp = 6;
                regen = 0;
                break;
            default:
                cooldown = 20;
                duration = 80;
                maxHp = 100;
                regen = 20;
                break;
        }
    }

    public final void queueSpawn(boolean flag, Random random) {
        int[] table = flag ? LOW_TABLE : HIGH_TABLE;
        // Nothing is queued when findLeader returns null. Otherwise one id is picked uniformly
        // from the table and added as a TypedSlotPacket to the leader's attachments.
        Player target = findLeader();
        if (target != null) {
            int roll = random.nextInt(table.length);
            int monsterId = table[roll];
            target.attachments.add(new TypedSlotPacket(unitKind, target.index, monsterId, 0, 1215));
        }
    }

    /**
     * Setting the current state again does nothing. Leaving EFFECT_2 sets delay to 30 even when
     * the phase check then refuses the change. An accepted change restarts phaseTimer at cooldown,
     * for example 6 for difficulty 2.
     */
    public final void setState(Effect next) {
        Effect current = state;
        if (current == next) {
            return;
        }
        if (current == Effect.EFFECT_2) {
            delay = 30;
        }
        // A running phase can only be interrupted by EFFECT_4.
        if (phaseTimer > 0 && next != Effect.EFFECT_4) {
            return;
        }
        state = next;
        phaseTimer = cooldown;
        timer = 0;
    }
}
