/*
 * Models a collectible power-up: reset picks a type with chooseType, marks it INACTIVE, clears its
 * owner, holder and location, and respawns it at defaultSize. A random pick of RNG makes timer a
 * counter that advanceType steps, with the shown type moving every ten steps through the allowed
 * types, while a timer of -1 marks a fixed type. grow and interpolate drive the drawn size and
 * position.
 */
package software.torrozo.nebuluous_engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class PowerUp extends GameObject {
    public static final float radius = GameConstants.WORLD_SIZE * 0.0035f;
    public long timer;
    public Type type;
    public State state;
    public boolean ready = true;
    public int activeTicks = 0;
    public boolean hidden = false;
    public float growth = 0f;
    public int id;
    Player owner = null;
    public Carrier holder = null;
    public PlayerCell location = null;

    public PowerUp(){size=defaultSize;}

    public PowerUp(int id, Arena arena, GameMode mode, Random rng, float rate) {
        this.init(arena, mode, rng, rate);
        this.id = id;
        size=this.defaultSize;
    }

    public void reset(Random rng, boolean iterativeStart, boolean[] powerupMap, boolean isInactive) {
        chooseType(rng, iterativeStart, powerupMap, isInactive);
        this.state = State.INACTIVE;
        ready = true;
        owner = null;
        location = null;
        activeTicks = 0;
        holder = null;

        // size is set after respawn so the power-up ends at defaultSize whatever respawn leaves.
        super.respawn(rng);
        size=defaultSize;
    }

    public void chooseType(Random rng, boolean iterativeStart, boolean[] powerupMap, boolean isInactive) {
        // Keeps each type except UNKNOWN whose ordinal is enabled in powerupMap; a null map
        // enables all, and ordinals past the map's end count as disabled.
        List<Type> types = new ArrayList<>(Type.types.length);
        for (Type type : Type.types)
            if (type != Type.UNKNOWN && (powerupMap == null || (type.ordinal() < powerupMap.length && powerupMap[type.ordinal()])))
                types.add(type);
        if (!iterativeStart) {
            types.remove(Type.RECOMBINE);
            types.remove(Type.TP);
        }
        if (!isInactive)
            types.remove(Type.RNG);
        // nothing enabled: fall back to every known type
        if (types.size() == 0) {
            types.addAll(Arrays.asList(Type.types));
            types.remove(Type.UNKNOWN);
            if (!iterativeStart) {
                types.remove(Type.RECOMBINE);
                types.remove(Type.TP);
            }
            if (!isInactive)
                types.remove(Type.RNG);
        }

        // RNG is a candidate only when isInactive is true; picking it starts the cycle at timer 0,
        // and advanceType then sets a real type at once.
        type = types.get(rng.nextInt(types.size()));
        if (type == Type.RNG)
            timer = 0;
        else
            timer = -1;
        if (timer != -1)
            advanceType(iterativeStart, powerupMap);
    }

    public void advanceType(boolean iterativeStart, boolean[] powerupMap) {
        timer++;
        // Type.types.length - 1 leaves out UNKNOWN, the last constant, so index runs 0 to 16;
        // timer 1 gives 0, FREEZE, and timer 115 gives 11, RNG, which is skipped by adding 10 to
        // reach 12, TP.
        int index = (int) (timer / 10) % (Type.types.length - 1);
        int i = 0;
        // skip types that are disabled or not allowed, giving up after one full cycle
        while (i < Type.types.length - 1) {
            if (((powerupMap != null && (index >= powerupMap.length || !powerupMap[index]))
                    || (!iterativeStart && (Type.types[index] == Type.RECOMBINE || Type.types[index] == Type.TP))) || Type.types[index] == Type.RNG) {
                timer += 10;
                index = (int) (timer / 10) % (Type.types.length - 1);
                i++;
            } else
                break;
        }
        // After a full lap of rejections index can still point at RNG, so one more step of 10
        // moves it off.
        if (Type.types[index] == Type.RNG) {
            timer += 10;
            index = (int) (timer / 10) % (Type.types.length - 1);
        }
        this.type = Type.types[index];
    }

    public void grow(float dt) {
        // Growth adds dt and is clamped at 0.6, so 0.5 plus 0.2 gives 0.6.
        if (growth < 0.6f) {
            growth += dt;
            if (growth > 0.6f)
                growth = 0.6f;
        }
    }

    @Override
    public void interpolate() {
        // snap to the target when it is far away, otherwise move halfway towards it
        if (Math.abs(drawX - x) > 72 || Math.abs(drawY - y) > 72) {
            drawX = x;
            drawY = y;
            drawSize = size;
            // A snap also restarts growth from 0, so grow replays from the new spot.
            growth = 0;
        }
        else {
            drawX += (x - drawX) / 2;
            drawY += (y - drawY) / 2;
            drawSize += (size - drawSize) / 2;
        }
    }

    @Override
    public void attach(Player p, PlayerCell c) {
        super.attach(p, c);
        // ready is set after super.attach, so the power-up is ready after attaching whatever the
        // base call changes.
        ready = true;
    }

    public enum State {
        DEAD,
        INACTIVE,
        ACTIVE;

        public static final State[] states = State.values();
    }

    public enum Type {
        FREEZE,
        POISON,
        BOMB,
        SHOCK,
        SPEED,
        SHIELD,
        RECOMBINE,
        HEAL,
        ATTRACTOR,
        HOOK,
        BLIND,
        RNG,
        TP,
        SWAP,
        PUSH,
        PHASE,
        CONFUSE,
        UNKNOWN;

        public static final Type[] types = Type.values();
    }

}
