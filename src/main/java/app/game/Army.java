/*
 * Tracks one participant's session state in the game: a fixed array of unit slots, the current and
 * pending look fields, score, experience and coin totals, timers packed into a status byte, and
 * per-attacker penalties. Event handlers raise counters in the shared sessionState and
 * sessionStats, grant experience through advanceTime and coins or arena points through
 * addProgress, and queue unlockable ItemType entries in pendingUnlocks. updateAwareness drains
 * that queue, records each unlock and grants its reward, and repeats while rewards queue more.
 * Geometry methods work out a bounding box over the live units to give a view centre and radius.
 * reset must run before play, because the constructor leaves the unit array empty.
 */
package app.game;

import software.torrozo.nebuluous_engine.arenas.ArenaMode;
import app.arena.ArenaSettings;
import app.dialog.StatsHelper;
import app.enums.LevelFormatter;
import app.model.Callback;
import app.packet.ByteShortPacket;
import app.packet.OpcodePacket;
import app.packet.PositiveShortInstruction;
import app.packet.VarIntPairPacket;
import app.packet2.Connection;
import app.packet2.Flags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Random;

/**
 * compareTo orders dead armies first, ranked among themselves by rankValue and then score, both
 * descending. Live armies follow, ordered by descending sortStamp.
 */
public class Army extends Circle implements Comparable {
    /**
     * Number of occupied slots in units; removeUnit keeps the counted entries at the front by
     * swapping a removed one just past them.
     */
    public int unitCount;
    public Callback callback;
    /**
     * Written by updateMorale and set to zero by decayTimers in team modes or when a unit is
     * linked.
     */
    public float boost;
    public long pausedUntil;
    public Avatar primaryAvatar;
    public boolean reported;
    public Avatar pendingPrimaryAvatar;
    public byte premiumLevel;
    public boolean kicked;
    public Avatar secondaryAvatar;
    public byte pendingPremiumLevel;
    /**
     * Running sum of every experience amount advanceTime has granted since reset.
     */
    public int totalGain;
    public Avatar pendingSecondaryAvatar;
    public int warnings;
    /**
     * Experience gained since the last break in the gain streak; advanceTime moves it into the
     * best-streak records when the streak ends.
     */
    public int xpStreak;
    public float avatarScale;
    public int reports;
    public boolean spawned;
    public float pendingAvatarScale;
    public int position;
    public boolean respawning;
    public Terrain terrain;
    public Party party;
    public int questProgress;
    public Terrain pendingTerrain;
    public Party pendingParty;
    public Emblem primaryEmblem;
    public long lastKillNanos;
    public long lastMoveNanos;
    public String primaryName;
    public long idleNanos;
    public int primaryRank;
    public long lastSpawnNanos;
    public int pendingPrimaryRank;
    public Emblem secondaryEmblem;
    public int pointsLevel;
    /**
     * Created lazily by addProgress in ARENA mode and then updated in place whenever the integer
     * part of points changes.
     */
    public ByteShortPacket pointsPacket;
    public String secondaryName;
    /**
     * Bit 0x1 of statusFlags is set exactly while this is above zero, through setTimer and
     * decayTimers.
     */
    public int timerTicks;
    public long lastSyncTime;
    public int secondaryRank;
    public int gapTicks;
    public Connection connection;
    public int pendingSecondaryRank;
    public int shieldTicks;
    public int teamIndex;
    public Trail trail;
    public Preset preset;
    /**
     * Both visible-id sets are set to null by reset.
     */
    public HashSet visibleIds;
    public Trail pendingTrail;
    public boolean questRewarded;
    public HashSet pendingVisibleIds;
    public Accessory accessory;
    public boolean guest;
    public float spectateZoom;
    public Accessory pendingAccessory;
    public float fadeIn;
    public byte lastSpectateMode;
    public byte[] decoration;
    public boolean inputLocked;
    public byte[] pendingDecoration;
    public Target target;
    public Costume costume;
    public Replay replay;
    /**
     * Mirrored by bit 0x4 of statusFlags through setLevel and decayTimers.
     */
    public int invincibleTicks;
    public Costume pendingCostume;
    public byte lastEmote;
    public long sortStamp;
    public int playerId;
    public String tag;
    public byte pendingEmote;
    public int objectiveProgress;
    public int primaryColor;
    /**
     * Experience total at which advanceTime next checks for level-ups. reset sets it to
     * Long.MAX_VALUE, which disables that check until it is given a real threshold.
     */
    public long nextThreshold;
    /**
     * Last radius from computeSize or updateView, used as the fallback when there are no units to
     * measure.
     */
    public float lastSize;
    public int primaryAvatarColor;
    public byte[] extraData;
    /**
     * Eased view radius; 0 means unset, so the next updateView takes the new size directly.
     */
    public float smoothedRadius;
    public int ownerIndex;
    public int secondaryAvatarColor;
    public int lives;
    public String nickname;
    public int secondaryColor;
    public Theme theme;
    public int pendingPrimaryColor;
    public Theme pendingTheme;
    public int pendingSecondaryColor;
    public byte nameStyle;
    public int tier;
    public byte pendingNameStyle;
    public int pendingTier;
    public ModeState modeState;
    public int originalColor;
    public float cursorX;
    public int accountLevel;
    public float cursorY;
    public int role;
    public int lastChatTick;
    public String accountName;
    public int color;
    public int lastEmoteTick;
    public byte[] accountKey;
    public int shadeColor;
    public int lastReportTick;
    public AccountInfo accountInfo;
    public boolean destroyed;
    public int lastSplitTick;
    public Faction blob;
    public int lastSpectateTick;
    public float mouseX;
    public float smoothX;
    public int lastEjectTick;
    public float mouseY;
    /**
     * Bit flags: 0x1 timer running, 0x4 invincible, 0x8 running state, and 0x20 cleared when
     * shieldTicks runs out.
     */
    public byte statusFlags;
    public int lastTargetTick;
    public float lastMouseX;
    public int pendingMultiplier;
    public int lastFeedTick;
    public float lastMouseY;
    public int multiplier;
    public int lastPingTick;
    public int score;
    public int pendingScaleMul;
    public int lastSkinTick;
    public int modeScore;
    public int scaleMul;
    public int lastNameTick;
    /**
     * Compared by advanceTime against map-scaled cutoffs to fade and then stop experience gains.
     */
    public float farmedMass;
    /**
     * Streak multiplier for experience, between 1.0 and 1.25, raised by 0.0025 on each gain that
     * comes soon after the previous one.
     */
    public float rateMultiplier;
    /**
     * Scales onHit experience. reset sets it to 0, and decayTimers raises it by 0.0025 per call up
     * to 1.0, which takes 400 calls.
     */
    public float morale;
    public byte rankValue;
    public int powerMul;
    /**
     * Number of upcoming onHit calls whose experience is forced to zero; reset sets 2.
     */
    public int graceTicks;
    public final LinkedList events = new LinkedList<>();
    public final LinkedList notifications = new LinkedList<>();
    /**
     * Maps each attacking Army to its Penalty in insertion order; onHit creates or refreshes
     * entries and decayTimers removes them once the factor is back at 1.0.
     */
    public final LinkedHashMap penalties = new LinkedHashMap<>();
    public long joinTime = 0L;
    public long sessionTime = 0L;
    public byte[] nameData = new byte[0];
    public byte[] pendingNameData = new byte[0];
    public boolean dead = false;
    public byte primarySlot;
    public byte secondarySlot;
    public byte lastMoveId;
    public float maxScale;
    public int comboTicks;
    public Army rival;
    public int lastTarget;
    /**
     * Set when the active preset's goal is met; updateAwareness then pays preset.reward once and
     * sets questRewarded.
     */
    public boolean objectiveDone;
    public int killCount;
    public int moveCount;
    public int strikeCount;
    public int coinsGained;
    public float points;
    public float blend;
    /**
     * Timer value of the last applied experience gain, compared against the next gain's timer to
     * decide whether the streak continues.
     */
    public int lastXpTick;
    /**
     * Cache for findLeader. Anything that changes which unit is largest must clear it through
     * clearLeader, removeUnit or reset, or stale results are returned.
     */
    public Player cachedLeader;
    /**
     * Round-robin cursor for selectUnit; -1 makes the first pick slot 0.
     */
    public int generation;
    public final SessionState sessionState;
    public final SessionStats sessionStats;
    public final Flags flagSet;
    public final ArrayList history;
    /**
     * ItemType entries waiting for updateAwareness to grant them; handlers skip types already in
     * stats.unlocked, and the drain loop also skips duplicates.
     */
    public final HashSet pendingUnlocks;
    /**
     * Types granted to this army since the last reset, filled by updateAwareness.
     */
    public final HashSet unlockedSet;
    public final HashSet friends;
    public final HashSet blocked;
    public final HashMap emblemMap;
    public final HashSet ignored;
    public final HashSet followers;
    public final HashSet mutedIds;
    public final HashSet invited;
    public final HashSet visited;
    public final HashSet favorites;
    public boolean crowded;
    public boolean warned;
    public boolean shown;
    public boolean muted;
    public boolean mobile;
    public boolean invisible;
    public Player[] units;

    /**
     * Sets boost, not morale. It sums min(mass, currentMass) over unremoved units, turns that into
     * a radius and scales it by 3.8 * 5 / 20 = 0.95, capped by a moveId limit. For example, a
     * radius of 20 gives 19, which is under the 27 cap for moveId 0. Against itself the result
     * drops to a fifth, and mode ids 17, 21 and 24 then adjust it further.
     */
    public void updateMorale(byte moveId, Army other, GameMode mode, int killerCount) {
        int cap;
        switch (moveId) {
            case 0:
                cap = 27;
                break;
            case 1:
                cap = 33;
                break;
            case 3:
                cap = 42;
                break;
            default:
                cap = 38;
                break;
        }
        float totalMass = 0.0F;
        Player[] list = this.units;
        for (Player unit : list) {
            if (!unit.removed) {
                // Each unit counts at the smaller of its two mass values.
                totalMass = Math.min(unit.mass, unit.currentMass) + totalMass;
            }
        }
        float value = this.boost = Math.min(StatsHelper.massToRadius(totalMass) * 3.8F * 5.0F / 20.0F, cap);
        // The 0.2 factor applies to the capped value before the mode adjustments below, so those
        // still act on the reduced boost.
        if (this == other) {
            this.boost = value * 0.2F;
        }
        byte modeId = mode.id;
        if (modeId != 17) {
            if (modeId != 21) {
                if (modeId == 24 && this.boost > 10.0F) {
                    this.boost = 10.0F;
                }
            } else if (killerCount == 3) {
                this.boost /= 2.5F;
            }
        } else {
            this.boost *= 0.5F;
        }
    }

    /**
     * Adds experience and returns the amount actually granted, or 0 without any change when ticks
     * is not positive or stats are not tracked. With apply, ticks is scaled by powerMul, scaleMul
     * and the streak multiplier and then faded by farmedMass. Without apply, as used for unlock
     * rewards, only the 10,000,000 cap below applies. It can call addProgress for level-up coins
     * and queues one level event per level crossed.
     */
    public final int advanceTime(int ticks, boolean apply, int prevTimer, byte opId, GameMode mode, byte originId) {
        if (ticks <= 0) {
            return 0;
        }
        SessionStats stats = this.sessionStats;
        if (!stats.tracking) {
            return 0;
        }
        long prevTotal = stats.xp;
        SessionState state = this.sessionState;
        if (apply) {
            // Keeps the unscaled amount, because ticks is overwritten with the scaled result.
            float scale = ticks;
            float mul = this.rateMultiplier;
            // A gain within 30 timer units of the previous one keeps the streak; the multiplier
            // read into mul before the raise is what scales this gain. CRAZY mode never raises it.
            if (prevTimer < this.lastXpTick + 30) {
                if (mul < 1.25F && mode != GameMode.CRAZY) {
                    this.rateMultiplier += 0.0025F;
                    if (this.rateMultiplier > 1.25F) {
                        this.rateMultiplier = 1.25F;
                    }
                }
            } else {
                // The streak broke, so the multiplier returns to 1.0 and the finished xpStreak is
                // recorded as a best in both state and stats before it is cleared.
                this.rateMultiplier = 1.0F;
                if (this.xpStreak > 0) {
                    if (this.xpStreak > state.bestXpStreak) {
                        state.bestXpStreak = this.xpStreak;
                    }
                    if (this.xpStreak > stats.bestXpStreak) {
                        stats.bestXpStreak = this.xpStreak;
                    }
                    this.xpStreak = 0;
                }
                mul = 1.0F;
            }
            this.lastXpTick = prevTimer;
            // Example: ticks 15, powerMul 1, scaleMul 2 and mul 1.1 give (int)(33.0) = 33.
            ticks = (int) (this.powerMul * this.scaleMul * mul * scale);
            // Past the map-scaled lower limit the gain fades out, past the upper limit it stops
            float cutoffA = 100000.0F;
            // For origins 0 to 2 both cutoffs scale with the squared ratio of that map size to the
            // base size, so the limits follow map area; other origins keep 100000 and 200000.
            if (originId == 0) {
                cutoffA = GameWorld.smallMapSize * GameWorld.smallMapSize * 100000.0F
                        / (GameWorld.baseMapSize * GameWorld.baseMapSize);
            } else if (originId == 1) {
                cutoffA = GameWorld.mediumMapSize * GameWorld.mediumMapSize * 100000.0F
                        / (GameWorld.baseMapSize * GameWorld.baseMapSize);
            } else if (originId == 2) {
                cutoffA = GameWorld.largeMapSize * GameWorld.largeMapSize * 100000.0F
                        / (GameWorld.baseMapSize * GameWorld.baseMapSize);
            }
            float cutoffB = 200000.0F;
            if (originId == 0) {
                cutoffB = GameWorld.smallMapSize * GameWorld.smallMapSize * 200000.0F
                        / (GameWorld.baseMapSize * GameWorld.baseMapSize);
            } else if (originId == 1) {
                cutoffB = GameWorld.mediumMapSize * GameWorld.mediumMapSize * 200000.0F
                        / (GameWorld.baseMapSize * GameWorld.baseMapSize);
            } else if (originId == 2) {
                cutoffB = GameWorld.largeMapSize * GameWorld.largeMapSize * 200000.0F
                        / (GameWorld.baseMapSize * GameWorld.baseMapSize);
            }
            if (this.farmedMass > cutoffA) {
                if (this.farmedMass >= cutoffB) {
                    ticks = 0;
                } else {
                    // The fraction of the way between the cutoffs goes to MathUtil.lerp between 1
                    // and 0. For example, cutoffs 100000 and 200000 with farmedMass 150000 pass
                    // 0.5.
                    ticks = (int) (MathUtil.lerp((this.farmedMass - cutoffA) / (cutoffB - cutoffA), 1.0F, 0.0F) * ticks);
                }
            }
        }
        // Caps the state total at 10,000,000 by granting only what remains, so a gain near the cap
        // is cut short rather than dropped.
        if (state.xp + (long) ticks > 10000000L) {
            ticks = (int) (10000000L - state.xp);
        }
        state.xp += (long) ticks;
        stats.xp += (long) ticks;
        this.totalGain += ticks;
        this.xpStreak += ticks;
        // Each level from just above the old level up to the new one gets one addProgress call and
        // one level event. Example: going from level 8 to 11 grants 25, 100 and 25 coins for
        // levels 9, 10 and 11, since multiples of 10 give 100.
        if (stats.xp >= this.nextThreshold) {
            int startLevel = LevelFormatter.levelOf(prevTotal);
            int endLevel = LevelFormatter.levelOf(stats.xp);
            // Moves the threshold to the start of the level after the new one, so the check stays
            // off until it is reached.
            this.nextThreshold = LevelFormatter.thresholdOf(endLevel + 1);
            for (int l = startLevel + 1; l <= endLevel; l++) {
                int bonus = (l % 10 == 0) ? 100 : 25;
                // opId is passed on as addProgress's originId, which controls its coin-unlock
                // checks.
                this.addProgress(bonus, false, false, opId, mode);
                this.events.add(new PositiveShortInstruction(l));
            }
        }
        if (this.primaryEmblem != Emblem.NONE || this.secondaryEmblem != Emblem.NONE) {
            Emblem[] list = {this.primaryEmblem, this.secondaryEmblem};
            for (Emblem emblem : list) {
                // Emblems already at level 100 receive nothing; cachedLevel is reset to -2 after
                // each xp change.
                if (emblem != Emblem.NONE && emblem.level() < 100) {
                    emblem.xp += ticks;
                    emblem.cachedLevel = -2;
                }
            }
        }
        return ticks;
    }

    /**
     * Adds coins, or arena points in ARENA mode, and returns the amount applied. With rateApplied
     * the base is multiplied by the multiplier field and doubled when primaryOrigin is set, so
     * base 1 with multiplier 3 and primaryOrigin gives 6.
     */
    public final int addProgress(int base, boolean rateApplied, boolean primaryOrigin, byte originId, GameMode mode) {
        int scaled = base;
        if (rateApplied) {
            float mapSize = GameWorld.largeMapSize;
            scaled *= (primaryOrigin ? 2 : 1) * this.multiplier;
        }
        // Arena gains go only to the fractional points total, never to coins, and bots earn half.
        if (mode == GameMode.ARENA) {
            float add = scaled;
            if (this instanceof Bot) {
                add /= 2.0F;
            }
            float previous = this.points;
            int v = (int) (this.points = previous + add);
            // The packet is written only when the integer part changes. Example: 4.5 plus a bot's
            // 0.5 gives 5.0, so v goes from 4 to 5 and the packet carries 5.
            if (v != (int) previous) {
                if (this.pointsPacket == null) {
                    this.pointsPacket = new ByteShortPacket(ownerIndex, v);
                } else {
                    this.pointsPacket.value = (short) v;
                }
            }
            return (int) add;
        }
        SessionState state = this.sessionState;
        int coins = state.coins;
        // Caps the session coin total at 100000; the long cast keeps the sum from overflowing int.
        if ((long) coins + scaled > 100000L) {
            scaled = 100000 - coins;
        }
        this.coinsGained += scaled;
        state.coins = coins + scaled;
        SessionStats stats = this.sessionStats;
        stats.coins += scaled;
        // Origin 0 never queues coin-tier unlocks; otherwise each tier's threshold is compared
        // against the stats total.
        if (originId != 0) {
            if (stats.coins >= ItemType.COINS_BRONZE.threshold && !stats.unlocked.contains(ItemType.COINS_BRONZE)) {
                this.pendingUnlocks.add(ItemType.COINS_BRONZE);
            }
            if (stats.coins >= ItemType.COINS_SILVER.threshold && !stats.unlocked.contains(ItemType.COINS_SILVER)) {
                this.pendingUnlocks.add(ItemType.COINS_SILVER);
            }
            if (stats.coins >= ItemType.COINS_GOLD.threshold && !stats.unlocked.contains(ItemType.COINS_GOLD)) {
                this.pendingUnlocks.add(ItemType.COINS_GOLD);
            }
        }
        return scaled;
    }

    /**
     * Returns a view radius from the bounding box of unremoved units, using target positions when
     * useTrailing is set and current positions plus companions otherwise. The box starts with its
     * minimum corner at startX and its maximum corner at 0, so startX works as the far bound of
     * the field. Example: units at x 100 with radius 10 and x 300 with radius 20 give x0 90 and
     * endX 320, a width of 230.
     */
    public final float computeSize(float startX, boolean useTrailing) {
        float startY;
        float endX;
        float endY;
        Companion comp;
        // With no units the view covers the whole field, centred at startX / 2 with size startX,
        // but only once fadeIn has reached 1 and blend is 0; otherwise the last size is held.
        if (this.unitCount == 0) {
            if (this.fadeIn >= 1.0F && this.blend == 0.0F) {
                float v = startX / 2.0F;
                this.x = v;
                this.y = v;
                this.targetX = v;
                this.targetY = v;
                return startX;
            }
            return this.lastSize;
        }
        Player[] list = this.units;
        float x0 = startX;
        startY = startX;
        endX = 0.0F;
        endY = 0.0F;
        for (Player unit : list) {
            if (!unit.removed) if (useTrailing) {
                float ux = unit.targetX;
                float uy = unit.targetY;
                if (ux - unit.radius < x0) {
                    x0 = ux - unit.radius;
                }
                if (ux + unit.radius > endX) {
                    endX = ux + unit.radius;
                }
                if (uy - unit.radius < startY) {
                    startY = uy - unit.radius;
                }
                if (uy + unit.radius > endY) {
                    endY = uy + unit.radius;
                }
            } else {
                float ux = unit.x;
                float uy = unit.y;
                if (ux - unit.radius < x0) {
                    x0 = ux - unit.radius;
                }
                if (ux + unit.radius > endX) {
                    endX = ux + unit.radius;
                }
                if (uy - unit.radius < startY) {
                    startY = uy - unit.radius;
                }
                if (uy + unit.radius > endY) {
                    endY = uy + unit.radius;
                }
                // Only the current-position branch widens the box for a unit's companion.
                if (unit.companion != null) {
                    comp = unit.companion;
                    if (comp.x - comp.getRadius() < x0) {
                        x0 = unit.companion.x - unit.companion.getRadius();
                    }
                    comp = unit.companion;
                    if (comp.x + comp.getRadius() > endX) {
                        endX = unit.companion.x + unit.companion.getRadius();
                    }
                    comp = unit.companion;
                    if (comp.y - comp.getRadius() < startY) {
                        startY = unit.companion.y - unit.companion.getRadius();
                    }
                    comp = unit.companion;
                    if (comp.y + comp.getRadius() > endY) {
                        endY = unit.companion.y + unit.companion.getRadius();
                    }
                }
            }
        }
        float width = endX - x0;
        float height = endY - startY;
        // Stores the result so the empty-army path can return it later.
        this.lastSize = computeRadius(width, height);
        return this.lastSize;
    }

    /**
     * Like computeSize with target positions, but it also moves targetX and targetY to the box
     * centre and eases the radius a third of the way toward the new size on each call. Example:
     * smoothed 300 and new size 420 give 300 + 120 / 3 = 340.
     */
    public final float updateView(float startX) {
        float startY;
        float endX;
        float endY;
        Player[] units = this.units;
        float x0 = startX;
        startY = startX;
        endX = 0.0F;
        endY = 0.0F;
        for (Player unit : units) {
            if (!unit.removed) {
                if (unit.targetX - unit.radius < x0) {
                    x0 = unit.targetX - unit.radius;
                }
                if (unit.targetX + unit.radius > endX) {
                    endX = unit.targetX + unit.radius;
                }
                if (unit.targetY - unit.radius < startY) {
                    startY = unit.targetY - unit.radius;
                }
                if (unit.targetY + unit.radius > endY) {
                    endY = unit.targetY + unit.radius;
                }
            }
        }
        if (this.unitCount > 0) {
            this.targetX = (x0 + endX) / 2.0F;
            this.targetY = (startY + endY) / 2.0F;
            float width = endX - x0;
            float height = endY - startY;
            float size = computeRadius(width, height);
            // A zero radius means no previous value, so it is taken directly rather than eased up
            // from 0.
            if ((double) this.smoothedRadius == 0.0D) {
                this.smoothedRadius = size;
            } else {
                this.smoothedRadius += (size - this.smoothedRadius) / 3.0F;
            }
        } else {
            if (this.fadeIn >= 1.0F && this.blend == 0.0F) {
                this.targetX = startX / 2.0F;
                this.targetY = startX / 2.0F;
                this.smoothedRadius = startX;
            } else {
                this.smoothedRadius = this.lastSize;
            }
        }
        this.lastSize = this.smoothedRadius;
        return this.smoothedRadius;
    }

    /**
     * Pads the larger box side by 85 times a factor that grows with score: 1.0 below 100, linear
     * from about 1.0 at 100 to 1.75 at 3000, and 1.75 above that. Example: score 1000 gives
     * 0.9741379 + 0.2586207 = about 1.233, a padding of about 104.8.
     */
    public final float computeRadius(float w, float h) {
        float r = Math.max(w, h);
        float ratio = this.score;
        float coef = (ratio >= 3000.0F) ? 1.75F : ((ratio >= 100.0F) ? (0.9741379F + 0.00025862068F * ratio) : 1.0F);
        return r + 85.0F * coef;
    }

    /**
     * Returns the cached leader, or scans for the unremoved unit with the largest radius and
     * caches it; on equal radii the earlier slot wins. If no unit qualifies it returns null and
     * caches nothing, so the next call scans again.
     */
    public final Player findLeader() {
        if (this.cachedLeader != null) {
            return this.cachedLeader;
        }
        for (Player unit : this.units) {
            if (!unit.removed &&
                    (this.cachedLeader == null || unit.radius > this.cachedLeader.radius)) {
                this.cachedLeader = unit;
            }
        }
        return this.cachedLeader;
    }

    /**
     * SPLIT_RUSH and MULTI_CONTROL pick units in turn; other modes always pick the leader. The
     * loop tries at most units.length slots starting after the last pick and returns the first
     * unremoved unit with currentMass of at least 20, or null if none qualifies.
     */
    public final Player selectUnit(GameMode mode) {
        if (mode != GameMode.SPLIT_RUSH && mode != GameMode.MULTI_CONTROL) {
            return findLeader();
        }
        // Cycle through the units, starting after the last one picked
        for (int i = 0; i < this.units.length; i++) {
            if (++this.generation >= this.units.length) {
                this.generation = 0;
            }
            Player unit = this.units[this.generation];
            if (unit.currentMass >= 20.0F && !unit.removed) {
                return unit;
            }
        }
        return null;
    }

    /**
     * While alive and tracking it only zeroes the score field used by the mode and returns; modes
     * 15 and 16 keep both. Otherwise ARENA takes the integer part of points, ULTRA and SELF_FEED
     * keep their counted score when tracking, and other modes sum unit masses. The block that
     * records bests, queues unlocks and checks score presets runs only when track is set, which
     * here means the army is dead.
     */
    public final void updateScore(GameMode mode, boolean track) {
        if (!this.dead && track) {
            byte modeId = mode.id;
            if (modeId != 15 && modeId != 16) {
                if (modeId != 24 && modeId != 27) {
                    this.score = 0;
                } else {
                    this.modeScore = 0;
                }
            }
            return;
        }
        SessionStats stats = this.sessionStats;
        SessionState state = this.sessionState;
        if (mode == GameMode.ARENA) {
            this.score = (int) this.points;
        } else if (!track || mode != GameMode.ULTRA && mode != GameMode.SELF_FEED) {
            if (mode != GameMode.ZOMBIE && mode != GameMode.ZOMBIE_TEAMS) {
                this.score = 0;
            } else {
                this.modeScore = 0;
            }
            for (Player unit : this.units) {
                if (!unit.removed) {
                    if (track && stats.tracking) {
                        float currentMass = unit.currentMass;
                        if (currentMass > state.maxCellMass) {
                            state.maxCellMass = (int) currentMass;
                        }
                        if (currentMass > stats.maxCellMass) {
                            stats.maxCellMass = (int) currentMass;
                        }
                    }
                    if (mode != GameMode.ZOMBIE && mode != GameMode.ZOMBIE_TEAMS) {
                        this.score = (int) (this.score + unit.mass);
                    } else {
                        this.modeScore = (int) (this.modeScore + unit.mass);
                    }
                }
            }
        }
        if (track) {
            int currentScore = this.score;
            if (currentScore > state.maxScore) {
                state.maxScore = currentScore;
            }
            if (stats.tracking) {
                if (currentScore > stats.maxScore) {
                    stats.maxScore = currentScore;
                }
                HashSet toAdd = this.pendingUnlocks;
                HashSet unlocked = stats.unlocked;
                for (Object entry : ItemType.SCORE_LIST) {
                    ItemType type = (ItemType) entry;
                    if (stats.maxScore >= type.threshold && !unlocked.contains(type)) {
                        toAdd.add(type);
                    }
                }
                // This unlock needs no deaths in the session, and the next one needs no splits and
                // no ejects.
                ItemType noDeath = ItemType.SCORE_WITHOUT_DEATH;
                if (state.maxScore >= noDeath.threshold && state.deaths == 0 && !unlocked.contains(noDeath)) {
                    toAdd.add(noDeath);
                }
                ItemType noSplit = ItemType.SCORE_WITHOUT_SPLIT;
                if (state.maxScore >= noSplit.threshold && state.splits == 0 && state.ejects == 0
                        && !unlocked.contains(noSplit)) {
                    toAdd.add(noSplit);
                }
                // Each score preset counts only in its own mode and only before the quest is
                // rewarded or completed; reset sets questRewarded to true, so nothing counts until
                // it is cleared.
                if (!this.questRewarded && !state.questComplete && !this.objectiveDone) {
                    if (this.preset.equals(Preset.FFA_SCORE) && mode == GameMode.FFA
                            && state.maxScore >= this.preset.goal) {
                        this.objectiveDone = true;
                    }
                    if (this.preset.equals(Preset.TEAMS_SCORE) && mode == GameMode.TEAMS
                            && state.maxScore >= this.preset.goal) {
                        this.objectiveDone = true;
                    }
                    if (this.preset.equals(Preset.EXPERIMENTAL_SCORE) && mode == GameMode.EXPERIMENTAL
                            && state.maxScore >= this.preset.goal) {
                        this.objectiveDone = true;
                    }
                }
            }
        }
    }

    /**
     * Prepares the army for a new session. It allocates unitSlots fresh Player objects at (x, y)
     * with size 5, sets every current and pending look field to the same default, clears the
     * collections in place and resets both session records. Cooldown ticks start negative and
     * lastSize starts at the large map size, so the empty-army view covers the map.
     */
    public final void reset(Connection connection, int playerId, int ownerIndex, float x, float y, GameMode mode,
            byte origin, String accountName, byte[] accountKey, boolean tracking, AccountInfo accountInfo,
            long joinTime, long sessionTime, int accountLevel, int unitSlots, Random random, boolean mobile,
            boolean invisible) {
        setPosition(x, y, 0.0F);
        this.units = new Player[unitSlots];
        this.cachedLeader = null;
        for (int i = 0; i < this.units.length; i++) {
            this.units[i] = new Player(connection.id, i, x, y, 5.0F, 5.0F, Player.DEFAULT_TYPE, ownerIndex);
        }
        this.connection = connection;
        this.playerId = playerId;
        this.joinTime = joinTime;
        this.sessionTime = sessionTime;
        this.rival = null;
        // Only ZOMBIE mode gets a ModeState; other modes leave it null.
        this.modeState = mode == GameMode.ZOMBIE ? new ModeState() : null;
        this.lastTarget = -1;
        this.ownerIndex = ownerIndex;
        this.nickname = "NULL";
        Theme defaultTheme = Theme.DEFAULT;
        this.theme = defaultTheme;
        this.pendingTheme = defaultTheme;
        this.nameStyle = 0;
        this.pendingNameStyle = 0;
        this.nameData = new byte[0];
        this.pendingNameData = new byte[0];
        this.accountName = accountName;
        this.accountKey = accountKey;
        this.accountInfo = accountInfo;
        Avatar defaultAvatar = Avatar.DEFAULT;
        this.primaryAvatar = defaultAvatar;
        this.secondaryAvatar = defaultAvatar;
        this.pendingPrimaryAvatar = defaultAvatar;
        this.pendingSecondaryAvatar = defaultAvatar;
        this.avatarScale = 0.0F;
        this.pendingAvatarScale = 0.0F;
        this.pendingTerrain = this.terrain = Terrain.DEFAULT;
        this.primaryColor = 0;
        this.primaryAvatarColor = 0;
        this.secondaryAvatarColor = 0;
        this.secondaryColor = 0;
        this.pendingPrimaryColor = 0;
        this.pendingSecondaryColor = 0;
        this.primaryRank = 0;
        this.secondaryRank = 0;
        this.pendingPrimaryRank = 0;
        this.pendingSecondaryRank = 0;
        this.tier = 0;
        this.pendingTier = 0;
        this.pendingDecoration = this.decoration = TimeUtil.EMPTY;
        this.pendingTrail = this.trail = Trail.NONE;
        this.pendingAccessory = this.accessory = Accessory.NONE;
        this.pendingCostume = this.costume = Costume.NONE;
        this.secondaryEmblem = this.primaryEmblem = Emblem.NONE;
        this.primarySlot = -1;
        this.secondarySlot = -1;
        this.primaryName = "";
        this.secondaryName = "";
        this.tag = "";
        this.accountLevel = accountLevel;
        // The random colour is kept both as the current and as the original colour, and shadeColor
        // is taken from it.
        int randomColor = GameWorld.randomColor(random);
        this.color = randomColor;
        this.originalColor = randomColor;
        this.role = 0;
        this.shadeColor = TimeUtil.iconOf(randomColor);
        this.visibleIds = null;
        this.pendingVisibleIds = null;
        this.dead = false;
        this.history.clear();
        this.mouseX = 0.0F;
        this.mouseY = 0.0F;
        this.lastMouseX = 0.0F;
        this.lastMouseY = 0.0F;
        this.score = 0;
        this.modeScore = 0;
        this.position = 0;
        this.unitCount = 0;
        this.boost = 0.0F;
        this.blob = null;
        this.smoothX = 0.0F;
        this.statusFlags = 0;
        this.multiplier = 1;
        this.pendingMultiplier = 1;
        this.scaleMul = 1;
        this.pendingScaleMul = 1;
        this.rateMultiplier = 1.0F;
        this.powerMul = 1;
        this.premiumLevel = 0;
        this.pendingPremiumLevel = 0;
        this.party = null;
        this.pendingParty = null;
        this.lastKillNanos = 0L;
        this.lastMoveNanos = 0L;
        this.idleNanos = 0L;
        this.lastSpawnNanos = 0L;
        this.friends.clear();
        this.blocked.clear();
        this.emblemMap.clear();
        this.ignored.clear();
        this.followers.clear();
        this.mutedIds.clear();
        this.invited.clear();
        this.visited.clear();
        this.favorites.clear();
        this.crowded = false;
        this.warned = false;
        this.shown = false;
        this.muted = false;
        this.mobile = mobile;
        this.invisible = invisible;
        this.timerTicks = 0;
        this.invincibleTicks = 0;
        this.shieldTicks = 0;
        this.gapTicks = 0;
        this.reports = 0;
        this.warnings = 0;
        this.preset = Preset.NONE;
        // Starting as rewarded disables every preset objective check until something clears it.
        this.questRewarded = true;
        this.guest = false;
        this.sessionState.reset(playerId, mode, origin, "NULL", defaultTheme, new byte[0], tracking);
        this.sessionStats.reset();
        this.fadeIn = 1.0F;
        this.sortStamp = 0L;
        this.inputLocked = false;
        this.target = null;
        this.replay = null;
        Flags flags = this.flagSet;
        flags.count = 0;
        flags.index = -1;
        flags.step = 1;
        flags.active = false;
        this.objectiveProgress = 0;
        this.lastEmote = -1;
        this.pendingEmote = -1;
        this.lastMoveId = -1;
        this.maxScale = 1.9F;
        this.comboTicks = 0;
        // Long.MAX_VALUE keeps advanceTime from running level-up checks until a real threshold is
        // set.
        this.nextThreshold = Long.MAX_VALUE;
        this.extraData = null;
        this.lives = 2;
        this.lastChatTick = -1;
        this.lastEmoteTick = -1;
        this.lastSpectateTick = -1;
        this.lastReportTick = -1;
        this.lastSplitTick = -80;
        this.lastEjectTick = -80;
        this.lastTargetTick = -6;
        this.lastFeedTick = -100;
        this.lastPingTick = -100;
        this.lastSkinTick = -200;
        this.lastNameTick = -60;
        this.penalties.clear();
        this.morale = 0.0F;
        this.lastSpectateMode = 0;
        this.graceTicks = 2;
        this.callback = null;
        this.lastSyncTime = 0L;
        this.pausedUntil = 0L;
        this.reported = false;
        this.kicked = false;
        this.moveCount = 0;
        this.strikeCount = 0;
        this.coinsGained = 0;
        this.pointsPacket = null;
        this.points = 0.0F;
        this.pointsLevel = 0;
        this.events.clear();
        this.notifications.clear();
        this.totalGain = 0;
        this.xpStreak = 0;
        this.killCount = 0;
        this.spawned = false;
        this.respawning = false;
        this.questProgress = 0;
        this.pendingUnlocks.clear();
        this.unlockedSet.clear();
        this.objectiveDone = false;
        this.generation = -1;
        this.blend = 0.0F;
        // Makes the no-unit fallback in computeSize and updateView a map-sized view.
        this.lastSize = GameWorld.largeMapSize;
        this.smoothedRadius = 0.0F;
        this.teamIndex = -1;
    }

    /**
     * findLeader never rescans while a leader is cached, so this must run after radii change.
     */
    public final void clearLeader() {
        this.cachedLeader = null;
    }

    /**
     * SANDBOX always allows the action. Otherwise every slot in use blocks it, and an unremoved
     * unit with currentMass of at least 20 is required.
     */
    public final boolean canAct(GameMode mode) {
        if (mode == GameMode.SANDBOX) {
            return true;
        }
        if (this.unitCount == this.units.length) {
            return false;
        }
        for (Player unit : this.units) {
            if (!unit.removed && unit.currentMass >= 20.0F) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same mass test as canAct, without the mode and slot checks.
     */
    public final boolean hasHealthyUnit() {
        for (Player unit : this.units) {
            if (!unit.removed && unit.currentMass >= 20.0F) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the whole slot array, not just the first unitCount entries.
     */
    public final int countAlive() {
        int count = 0;
        for (Player unit : this.units) {
            if (!unit.removed) {
                count++;
            }
        }
        return count;
    }

    public final boolean isRunning() {
        return (this.statusFlags & 0x8) != 0;
    }

    /**
     * Returns 2 or 1 only when role equals TimeUtil.codeFor(2) or TimeUtil.codeFor(4), and never
     * in a CASUAL arena or in CRAZY mode; any other case gives 0.
     */
    public final byte getRole(GameMode mode, ArenaSettings opponent) {
        if (this.role != 0) {
            if (opponent != null && opponent.mode == ArenaMode.CASUAL) return 0;
            if (mode != GameMode.CRAZY) {
                if (this.role == TimeUtil.codeFor(2)) return 2;
                if (this.role == TimeUtil.codeFor(4)) return 1;
            }
        }
        return 0;
    }

    /**
     * Queues the time-, mass-, session- and emblem-based unlocks, then grants everything in
     * pendingUnlocks and finally pays the preset reward once. It does nothing when stats are not
     * tracked. now is compared against sessionStart, lastActionTime and lastDeathTime in the same
     * units as the ItemType thresholds.
     */
    public final void updateAwareness(GameMode mode, long now, int prevTimer, byte opId, byte originId) {
        SessionStats stats = this.sessionStats;
        if (!stats.tracking) {
            return;
        }
        SessionState local = this.sessionState;
        if (!questRewarded && !local.questComplete &&
                !this.objectiveDone &&
                this.preset.equals(Preset.BLOB_SIZE) &&
                mode == GameMode.BLOB &&
                this.blob != null &&
                this.blob.size >= this.preset.goal) {
            this.objectiveDone = true;
        }
        HashSet toAdd = this.pendingUnlocks;
        HashSet unlocked = stats.unlocked;
        // The total-mass unlock is offered only to connections at protocol version 491 or later
        // and counts mass from both the stats and the state records.
        if (connection.protocolVersion >= 491 &&
                stats.massEaten + local.massEaten >= ItemType.TOTAL_MASS_EATEN.threshold
                && !unlocked.contains(ItemType.TOTAL_MASS_EATEN)) {
            toAdd.add(ItemType.TOTAL_MASS_EATEN);
        }
        if (now - local.sessionStart >= ItemType.LONG_SESSION.threshold && !unlocked.contains(ItemType.LONG_SESSION)) {
            toAdd.add(ItemType.LONG_SESSION);
        }
        if (now - local.lastActionTime >= ItemType.LONG_IDLE.threshold && !unlocked.contains(ItemType.LONG_IDLE)) {
            toAdd.add(ItemType.LONG_IDLE);
        }
        // Placement 5 reached within the quick threshold of the session start.
        if (now - local.sessionStart < ItemType.QUICK_PLACEMENT.threshold && local.placement == 5
                && !unlocked.contains(ItemType.QUICK_PLACEMENT)) {
            toAdd.add(ItemType.QUICK_PLACEMENT);
        }
        if (now - local.sessionStart < ItemType.QUICK_SCORE.threshold && local.maxScore >= 5000
                && !unlocked.contains(ItemType.QUICK_SCORE)) {
            toAdd.add(ItemType.QUICK_SCORE);
        }
        if (now - local.lastDeathTime >= ItemType.SURVIVOR.threshold && !unlocked.contains(ItemType.SURVIVOR)) {
            toAdd.add(ItemType.SURVIVOR);
        }
        // Emblem unlocks are checked only when opId is 2 and at least one emblem is equipped.
        if (opId == 2 &&
                (this.primaryEmblem != Emblem.NONE || this.secondaryEmblem != Emblem.NONE)) {
            Emblem[] list = {this.primaryEmblem, this.secondaryEmblem};
            for (Emblem emblem : list) {
                if (emblem != Emblem.NONE) {
                    if (emblem.xp >= ItemType.EMBLEM_XP_BRONZE.threshold && !unlocked.contains(ItemType.EMBLEM_XP_BRONZE)) {
                        toAdd.add(ItemType.EMBLEM_XP_BRONZE);
                    }
                    if (emblem.xp >= ItemType.EMBLEM_XP_SILVER.threshold && !unlocked.contains(ItemType.EMBLEM_XP_SILVER)) {
                        toAdd.add(ItemType.EMBLEM_XP_SILVER);
                    }
                    if (emblem.xp >= ItemType.EMBLEM_XP_GOLD.threshold && !unlocked.contains(ItemType.EMBLEM_XP_GOLD)) {
                        toAdd.add(ItemType.EMBLEM_XP_GOLD);
                    }
                    // All-emblems-maxed needs at least 78 entries in emblemMap and all of them at
                    // level 100, checked while an equipped emblem is itself at 100.
                    if (this.emblemMap.size() >= 78 && emblem.level() == 100 &&
                            !unlocked.contains(ItemType.ALL_EMBLEMS_MAXED)) {
                        boolean collected = true;
                        for (Object value : this.emblemMap.values()) {
                            if (((Emblem) value).level() < 100) {
                                collected = false;
                                break;
                            }
                        }
                        if (collected) {
                            toAdd.add(ItemType.ALL_EMBLEMS_MAXED);
                        }
                    }
                }
            }
        }
        // Unlocking rewards xp, which may unlock further entries
        while (toAdd.size() > 0) {
            // Copies and clears before granting, because advanceTime can reach addProgress, which
            // may add coin-tier unlocks to the same set while it is read. An already-unlocked type
            // is skipped, so the loop stops once no new types appear.
            ArrayList pending = new ArrayList(toAdd);
            toAdd.clear();
            for (Object o : pending) {
                ItemType type = (ItemType) o;

                if (!local.unlockedThisSession.contains(type) && !unlocked.contains(type)) {
                    this.unlockedSet.add(type);
                    unlocked.add(type);
                    local.unlockedThisSession.add(type);

                    // apply is false, so unlock rewards bypass the multipliers and the farmed-mass
                    // fade and are limited only by the total cap.
                    this.advanceTime(type.reward, false, prevTimer, opId, mode, originId);
                }
            }
        }
        // The two reward flags are set before paying, so the preset reward is paid only once even
        // if this is called again.
        if (this.objectiveDone && !this.questRewarded && !local.questComplete) {
            this.questRewarded = true;
            local.questComplete = true;
            this.advanceTime(this.preset.reward, false, prevTimer, opId, mode, originId);
        }
    }

    /**
     * Zombie modes keep their score in modeScore; all others use score.
     */
    public final int getModeScore(GameMode mode) {
        if (mode == GameMode.ZOMBIE || mode == GameMode.ZOMBIE_TEAMS) {
            return this.modeScore;
        }
        return this.score;
    }

    public final int getScore() {
        return this.score;
    }

    /**
     * Sets invincibleTicks and keeps bit 0x4 in step with it being positive.
     */
    public final void setLevel(int newLevel) {
        this.invincibleTicks = newLevel;
        if (this.invincibleTicks > 0) {
            this.statusFlags = (byte) (this.statusFlags | 0x4);
        } else {
            this.statusFlags = (byte) (this.statusFlags & 0xFFFFFFFB);
        }
    }

    /**
     * Running sets bit 0x8 with a 36000-tick timer; stopping clears it and leaves a 60-tick timer.
     */
    public final void setRunning(boolean running) {
        if (running) {
            this.statusFlags = (byte) (this.statusFlags | 0x8);
            setTimer(36000);
        } else {
            this.statusFlags = (byte) (this.statusFlags & 0xFFFFFFF7);
            setTimer(60);
        }
    }

    /**
     * Bit 0x1 follows whether the timer is positive, so a zero or negative value clears it.
     */
    public final void setTimer(int ticks) {
        this.timerTicks = ticks;
        if (this.timerTicks > 0) {
            this.statusFlags = (byte) (this.statusFlags | 0x1);
        } else {
            this.statusFlags = (byte) (this.statusFlags & 0xFFFFFFFE);
        }
    }

    /**
     * Per-tick upkeep: counts down the timers and clears their status bits as each reaches zero,
     * decays penalties, raises morale and clears boost where it does not apply. gapTicks has no
     * status bit.
     */
    public final void decayTimers(GameMode mode) {
        if (this.timerTicks > 0 && --this.timerTicks <= 0) {
            this.statusFlags = (byte) (this.statusFlags & 0xFFFFFFFE);
        }
        if (this.invincibleTicks > 0 && --this.invincibleTicks <= 0) {
            this.statusFlags = (byte) (this.statusFlags & 0xFFFFFFFB);
        }
        if (this.gapTicks > 0) {
            this.gapTicks--;
        }
        if (this.shieldTicks > 0 && --this.shieldTicks <= 0) {
            this.statusFlags = (byte) (this.statusFlags & 0xFFFFFFDF);
        }
        ArrayList completedPenaltyEntries = new ArrayList(0);
        // A penalty holds its factor while ticks count down, then loses 0.025 per call down to
        // 1.0. Example: factor 2.0 takes 60 calls of hold and 40 of decay. Entries are collected
        // first and removed after the loop, because removing during iteration of keySet would
        // throw ConcurrentModificationException.
        for (Object player : this.penalties.keySet()) {
            Penalty penalty = (Penalty) this.penalties.get(player);
            if (penalty.ticks > 0) {
                penalty.ticks--;
            } else {
                penalty.factor -= 0.025F;
                if (penalty.factor < 1.0F) {
                    penalty.factor = 1.0F;
                }
            }
            if (penalty.factor == 1.0F) {
                completedPenaltyEntries.add(player);
            }
        }
        for (Object player : completedPenaltyEntries) {
            this.penalties.remove(player);
        }
        if (this.morale < 1.0F) {
            this.morale += 0.0025F;
            if (this.morale > 1.0F) {
                this.morale = 1.0F;
            }
        }
        // Checks the counted units until the first removed one. In TEAMS or ZOMBIE_TEAMS any
        // unremoved first unit zeroes boost; elsewhere a unit with linkedIndex above -1 does.
        for (int i = 0; i < this.unitCount; i++) {
            Player unit = this.units[i];
            if (unit.removed) {
                break;
            }
            if (unit.linkedIndex > -1 || mode == GameMode.TEAMS || mode == GameMode.ZOMBIE_TEAMS) {
                this.boost = 0.0F;
                break;
            }
        }
    }

    /**
     * Always queues opcode 0 to the notifications, and with tracking records a death in both
     * records and its time, which SURVIVOR and no-death checks read.
     */
    public final void onIdle(long now) {
        this.notifications.add(new OpcodePacket(0));
        if (!this.sessionStats.tracking) {
            return;
        }
        SessionState local = this.sessionState;
        SessionStats stats = this.sessionStats;
        local.deaths++;
        stats.deaths++;
        local.lastDeathTime = now;
    }

    /**
     * Always counts the move. Untracked play, TRAINING, ZOMBIE, and strength 1 with a nonzero opId
     * stop there. Otherwise one virus and one mass are counted and 5 experience is granted, or 2
     * in team modes, before the virus unlocks and the VIRUSES preset are checked.
     */
    public final void onMove(GameMode mode, int prevTimer, byte opId, int strength, byte originId) {
        this.moveCount++;
        if (mode == GameMode.TRAINING || mode == GameMode.ZOMBIE) {
            return;
        }
        if (!sessionStats.tracking || strength == 1 && opId != 0) {
            return;
        }
        SessionState local = this.sessionState;
        SessionStats stats = this.sessionStats;
        local.virusesEaten++;
        local.massEaten++;
        stats.virusesEaten++;
        stats.massEaten++;
        this.advanceTime((mode == GameMode.TEAMS || mode == GameMode.ZOMBIE_TEAMS) ? 2 : 5, true, prevTimer, opId, mode, originId);
        if (stats.tracking && !local.questComplete && !this.questRewarded && this.preset.equals(Preset.VIRUSES)) {
            this.questProgress = local.virusesEaten;
        }
        for (ItemType item : (ArrayList<ItemType>) ItemType.VIRUS_LIST) {
            // VIRUS_NEW is offered only to protocol version 491 or later; the other virus tiers
            // always are.
            if (item != ItemType.VIRUS_NEW || connection.protocolVersion >= 491) {
                if (stats.virusesEaten >= item.threshold && !stats.unlocked.contains(item)) {
                    this.pendingUnlocks.add(item);
                }
            }
        }
        if (!this.questRewarded && !local.questComplete && !this.objectiveDone &&
                this.preset.equals(Preset.VIRUSES) &&
                local.virusesEaten >= this.preset.goal) {
            this.objectiveDone = true;
        }
    }

    /**
     * Handles a pickup identified by opId. ULTRA adds a point first, and kind 1 from a nonzero
     * origin stops there. With tracking, outside TRAINING and ZOMBIE, each pickup adds 3 mass
     * eaten and base experience (15, 10 in DOUBLE, 7 in team modes) and checks its three tiers.
     * Otherwise only counters change, plus arena points.
     */
    public final void onAttack(byte opId, GameMode mode, int prevTimer, Random random, boolean rateApplied, byte originId, int kind, byte originKind) {
        if (mode == GameMode.ULTRA) {
            this.score++;
        }
        if (kind == 1 && originId != 0) {
            return;
        }
        SessionState local = this.sessionState;
        SessionStats stats = this.sessionStats;
        if (stats.tracking && mode != GameMode.TRAINING && mode != GameMode.ZOMBIE) {
            int prevScore;
            if (mode != GameMode.TEAMS && mode != GameMode.ZOMBIE_TEAMS) {
                if (mode == GameMode.DOUBLE) {
                    prevScore = (int) (15 / 1.5F);
                } else {
                    prevScore = 15;
                }
            } else {
                prevScore = 7;
            }
            HashSet toAdd = this.pendingUnlocks;
            HashSet unlocked = stats.unlocked;
            switch (opId) {
                case 0:
                    this.strikeCount++;
                    local.speedPickups++;
                    local.massEaten += 3;
                    stats.speedPickups++;
                    stats.massEaten += 3L;
                    // originId and originKind fill advanceTime's opId and originId slots, so
                    // originKind chooses the map cutoffs.
                    this.advanceTime(prevScore, true, prevTimer, originId, mode, originKind);
                    if (stats.speedPickups >= ItemType.SPEED_PICKUPS_BRONZE.threshold && !unlocked.contains(ItemType.SPEED_PICKUPS_BRONZE)) {
                        toAdd.add(ItemType.SPEED_PICKUPS_BRONZE);
                    }
                    if (stats.speedPickups >= ItemType.SPEED_PICKUPS_SILVER.threshold && !unlocked.contains(ItemType.SPEED_PICKUPS_SILVER)) {
                        toAdd.add(ItemType.SPEED_PICKUPS_SILVER);
                    }
                    if (stats.speedPickups >= ItemType.SPEED_PICKUPS_GOLD.threshold && !unlocked.contains(ItemType.SPEED_PICKUPS_GOLD)) {
                        toAdd.add(ItemType.SPEED_PICKUPS_GOLD);
                    }
                    break;
                case 1:
                    this.strikeCount++;
                    local.shieldPickups++;
                    local.massEaten += 3;
                    stats.shieldPickups++;
                    stats.massEaten += 3L;
                    this.advanceTime(prevScore, true, prevTimer, originId, mode, originKind);
                    if (stats.shieldPickups >= ItemType.SHIELD_PICKUPS_BRONZE.threshold && !unlocked.contains(ItemType.SHIELD_PICKUPS_BRONZE)) {
                        toAdd.add(ItemType.SHIELD_PICKUPS_BRONZE);
                    }
                    if (stats.shieldPickups >= ItemType.SHIELD_PICKUPS_SILVER.threshold && !unlocked.contains(ItemType.SHIELD_PICKUPS_SILVER)) {
                        toAdd.add(ItemType.SHIELD_PICKUPS_SILVER);
                    }
                    if (stats.shieldPickups >= ItemType.SHIELD_PICKUPS_GOLD.threshold && !unlocked.contains(ItemType.SHIELD_PICKUPS_GOLD)) {
                        toAdd.add(ItemType.SHIELD_PICKUPS_GOLD);
                    }
                    break;
                case 3:
                    this.strikeCount++;
                    local.mergePickups++;
                    local.massEaten += 3;
                    stats.mergePickups++;
                    stats.massEaten += 3L;
                    this.advanceTime(prevScore, true, prevTimer, originId, mode, originKind);
                    if (stats.mergePickups >= ItemType.MERGE_PICKUPS_BRONZE.threshold && !unlocked.contains(ItemType.MERGE_PICKUPS_BRONZE)) {
                        toAdd.add(ItemType.MERGE_PICKUPS_BRONZE);
                    }
                    if (stats.mergePickups >= ItemType.MERGE_PICKUPS_SILVER.threshold && !unlocked.contains(ItemType.MERGE_PICKUPS_SILVER)) {
                        toAdd.add(ItemType.MERGE_PICKUPS_SILVER);
                    }
                    if (stats.mergePickups >= ItemType.MERGE_PICKUPS_GOLD.threshold && !unlocked.contains(ItemType.MERGE_PICKUPS_GOLD)) {
                        toAdd.add(ItemType.MERGE_PICKUPS_GOLD);
                    }
                    break;
                // Counted as a virus, with no tier checks here.
                case 4:
                    this.moveCount++;
                    local.virusesEaten++;
                    stats.virusesEaten += 1L;
                    local.massEaten += 3;
                    stats.massEaten += 3L;
                    this.advanceTime(prevScore, true, prevTimer, originId, mode, originKind);
                    break;
                // Coin pickup: one coin scaled by the multiplier, doubled when rateApplied is set,
                // plus base experience.
                case 5:
                    this.addProgress(1, true, rateApplied, originId, mode);
                    local.massEaten += 3;
                    stats.massEaten += 3L;
                    this.advanceTime(prevScore, true, prevTimer, originId, mode, originKind);
                    break;
                case 6:
                    this.strikeCount++;
                    local.freezePickups++;
                    local.massEaten += 3;
                    stats.freezePickups++;
                    stats.massEaten += 3L;
                    this.advanceTime(prevScore, true, prevTimer, originId, mode, originKind);
                    if (stats.freezePickups >= ItemType.FREEZE_PICKUPS_BRONZE.threshold && !unlocked.contains(ItemType.FREEZE_PICKUPS_BRONZE)) {
                        toAdd.add(ItemType.FREEZE_PICKUPS_BRONZE);
                    }
                    if (stats.freezePickups >= ItemType.FREEZE_PICKUPS_SILVER.threshold && !unlocked.contains(ItemType.FREEZE_PICKUPS_SILVER)) {
                        toAdd.add(ItemType.FREEZE_PICKUPS_SILVER);
                    }
                    if (stats.freezePickups >= ItemType.FREEZE_PICKUPS_GOLD.threshold && !unlocked.contains(ItemType.FREEZE_PICKUPS_GOLD)) {
                        toAdd.add(ItemType.FREEZE_PICKUPS_GOLD);
                    }
                    break;
                case 7:
                    this.strikeCount++;
                    local.magnetPickups++;
                    local.massEaten += 3;
                    stats.magnetPickups++;
                    stats.massEaten += 3L;
                    this.advanceTime(prevScore, true, prevTimer, originId, mode, originKind);
                    if (stats.magnetPickups >= ItemType.MAGNET_PICKUPS_BRONZE.threshold && !unlocked.contains(ItemType.MAGNET_PICKUPS_BRONZE)) {
                        toAdd.add(ItemType.MAGNET_PICKUPS_BRONZE);
                    }
                    if (stats.magnetPickups >= ItemType.MAGNET_PICKUPS_SILVER.threshold && !unlocked.contains(ItemType.MAGNET_PICKUPS_SILVER)) {
                        toAdd.add(ItemType.MAGNET_PICKUPS_SILVER);
                    }
                    if (stats.magnetPickups >= ItemType.MAGNET_PICKUPS_GOLD.threshold && !unlocked.contains(ItemType.MAGNET_PICKUPS_GOLD)) {
                        toAdd.add(ItemType.MAGNET_PICKUPS_GOLD);
                    }
                    break;
                case 8:
                    this.strikeCount++;
                    local.splitPickups++;
                    local.massEaten += 3;
                    stats.splitPickups++;
                    stats.massEaten += 3L;
                    this.advanceTime(prevScore, true, prevTimer, originId, mode, originKind);
                    if (stats.splitPickups >= ItemType.SPLIT_PICKUPS_BRONZE.threshold && !unlocked.contains(ItemType.SPLIT_PICKUPS_BRONZE)) {
                        toAdd.add(ItemType.SPLIT_PICKUPS_BRONZE);
                    }
                    if (stats.splitPickups >= ItemType.SPLIT_PICKUPS_SILVER.threshold && !unlocked.contains(ItemType.SPLIT_PICKUPS_SILVER)) {
                        toAdd.add(ItemType.SPLIT_PICKUPS_SILVER);
                    }
                    if (stats.splitPickups >= ItemType.SPLIT_PICKUPS_GOLD.threshold && !unlocked.contains(ItemType.SPLIT_PICKUPS_GOLD)) {
                        toAdd.add(ItemType.SPLIT_PICKUPS_GOLD);
                    }
                    break;
                case 9:
                    this.strikeCount++;
                    local.massPickups++;
                    local.massEaten += 3;
                    stats.massPickups++;
                    stats.massEaten += 3L;
                    this.advanceTime(prevScore, true, prevTimer, originId, mode, originKind);
                    if (stats.massPickups >= ItemType.MASS_PICKUPS_BRONZE.threshold && !unlocked.contains(ItemType.MASS_PICKUPS_BRONZE)) {
                        toAdd.add(ItemType.MASS_PICKUPS_BRONZE);
                    }
                    if (stats.massPickups >= ItemType.MASS_PICKUPS_SILVER.threshold && !unlocked.contains(ItemType.MASS_PICKUPS_SILVER)) {
                        toAdd.add(ItemType.MASS_PICKUPS_SILVER);
                    }
                    if (stats.massPickups >= ItemType.MASS_PICKUPS_GOLD.threshold && !unlocked.contains(ItemType.MASS_PICKUPS_GOLD)) {
                        toAdd.add(ItemType.MASS_PICKUPS_GOLD);
                    }
                    break;
                case 10:
                    this.strikeCount++;
                    local.goldPickups++;
                    local.massEaten += 3;
                    stats.goldPickups++;
                    stats.massEaten += 3L;
                    this.advanceTime(prevScore, true, prevTimer, originId, mode, originKind);
                    if (stats.goldPickups >= ItemType.GOLD_PICKUPS_BRONZE.threshold && !unlocked.contains(ItemType.GOLD_PICKUPS_BRONZE)) {
                        toAdd.add(ItemType.GOLD_PICKUPS_BRONZE);
                    }
                    if (stats.goldPickups >= ItemType.GOLD_PICKUPS_SILVER.threshold && !unlocked.contains(ItemType.GOLD_PICKUPS_SILVER)) {
                        toAdd.add(ItemType.GOLD_PICKUPS_SILVER);
                    }
                    if (stats.goldPickups >= ItemType.GOLD_PICKUPS_GOLD.threshold && !unlocked.contains(ItemType.GOLD_PICKUPS_GOLD)) {
                        toAdd.add(ItemType.GOLD_PICKUPS_GOLD);
                    }
                    // Gold pickups also pay a scaled coin after the experience and tier checks.
                    this.addProgress(1, true, rateApplied, originId, mode);
                    break;
                case 11:
                    this.strikeCount++;
                    local.pushPickups++;
                    local.massEaten += 3;
                    stats.pushPickups++;
                    stats.massEaten += 3L;
                    this.advanceTime(prevScore, true, prevTimer, originId, mode, originKind);
                    if (stats.pushPickups >= ItemType.PUSH_PICKUPS_BRONZE.threshold && !unlocked.contains(ItemType.PUSH_PICKUPS_BRONZE)) {
                        toAdd.add(ItemType.PUSH_PICKUPS_BRONZE);
                    }
                    if (stats.pushPickups >= ItemType.PUSH_PICKUPS_SILVER.threshold && !unlocked.contains(ItemType.PUSH_PICKUPS_SILVER)) {
                        toAdd.add(ItemType.PUSH_PICKUPS_SILVER);
                    }
                    if (stats.pushPickups >= ItemType.PUSH_PICKUPS_GOLD.threshold && !unlocked.contains(ItemType.PUSH_PICKUPS_GOLD)) {
                        toAdd.add(ItemType.PUSH_PICKUPS_GOLD);
                    }
                    break;
                case 12:
                    this.strikeCount++;
                    local.ghostPickups++;
                    local.massEaten += 3;
                    stats.ghostPickups++;
                    stats.massEaten += 3L;
                    this.advanceTime(prevScore, true, prevTimer, originId, mode, originKind);
                    if (stats.ghostPickups >= ItemType.GHOST_PICKUPS_BRONZE.threshold && !unlocked.contains(ItemType.GHOST_PICKUPS_BRONZE)) {
                        toAdd.add(ItemType.GHOST_PICKUPS_BRONZE);
                    }
                    if (stats.ghostPickups >= ItemType.GHOST_PICKUPS_SILVER.threshold && !unlocked.contains(ItemType.GHOST_PICKUPS_SILVER)) {
                        toAdd.add(ItemType.GHOST_PICKUPS_SILVER);
                    }
                    if (stats.ghostPickups >= ItemType.GHOST_PICKUPS_GOLD.threshold && !unlocked.contains(ItemType.GHOST_PICKUPS_GOLD)) {
                        toAdd.add(ItemType.GHOST_PICKUPS_GOLD);
                    }
                    break;
                case 13:
                    this.strikeCount++;
                    local.shrinkPickups++;
                    local.massEaten += 3;
                    stats.shrinkPickups++;
                    stats.massEaten += 3L;
                    this.advanceTime(prevScore, true, prevTimer, originId, mode, originKind);
                    if (stats.shrinkPickups >= ItemType.SHRINK_PICKUPS_BRONZE.threshold && !unlocked.contains(ItemType.SHRINK_PICKUPS_BRONZE)) {
                        toAdd.add(ItemType.SHRINK_PICKUPS_BRONZE);
                    }
                    if (stats.shrinkPickups >= ItemType.SHRINK_PICKUPS_SILVER.threshold && !unlocked.contains(ItemType.SHRINK_PICKUPS_SILVER)) {
                        toAdd.add(ItemType.SHRINK_PICKUPS_SILVER);
                    }
                    if (stats.shrinkPickups >= ItemType.SHRINK_PICKUPS_GOLD.threshold && !unlocked.contains(ItemType.SHRINK_PICKUPS_GOLD)) {
                        toAdd.add(ItemType.SHRINK_PICKUPS_GOLD);
                    }
                    break;
                case 14:
                    this.strikeCount++;
                    local.growthPickups++;
                    local.massEaten += 3;
                    stats.growthPickups++;
                    stats.massEaten += 3L;
                    this.advanceTime(prevScore, true, prevTimer, originId, mode, originKind);
                    if (stats.growthPickups >= ItemType.GROWTH_PICKUPS_BRONZE.threshold && !unlocked.contains(ItemType.GROWTH_PICKUPS_BRONZE)) {
                        toAdd.add(ItemType.GROWTH_PICKUPS_BRONZE);
                    }
                    if (stats.growthPickups >= ItemType.GROWTH_PICKUPS_SILVER.threshold && !unlocked.contains(ItemType.GROWTH_PICKUPS_SILVER)) {
                        toAdd.add(ItemType.GROWTH_PICKUPS_SILVER);
                    }
                    if (stats.growthPickups >= ItemType.GROWTH_PICKUPS_GOLD.threshold && !unlocked.contains(ItemType.GROWTH_PICKUPS_GOLD)) {
                        toAdd.add(ItemType.GROWTH_PICKUPS_GOLD);
                    }
                    break;
                case 15: {
                    // A 5% roll pays 1000 coins, otherwise 100. The event reports the amount
                    // actually applied after the coin cap, and only to protocol version 455 or
                    // later.
                    int gemTicks = (random.nextFloat() < 0.05F) ? 4 : 2;
                    int actualGems = this.addProgress(gemTicks != 2 ? gemTicks != 4 ? 0 : 1000 : 100, true, rateApplied, originId, mode);
                    if (connection.protocolVersion >= 455) {
                        this.events.add(new VarIntPairPacket(actualGems, 0));
                    }
                    break;
                }
                case 16: {
                    // A 5% roll grants 1000 experience, otherwise 250, reported with the actual
                    // amount after scaling, fade and cap.
                    int goldTicks = (random.nextFloat() < 0.05F) ? 3 : 1;
                    int actualGold = this.advanceTime(goldTicks != 1 ? goldTicks != 3 ? 0 : 1000 : 250, true, prevTimer, originId, mode, originKind);
                    if (connection.protocolVersion >= 455) {
                        this.events.add(new VarIntPairPacket(0, actualGold));
                    }
                    break;
                }
                default:
                    break;
            }
            return;
        }
        // Untracked or excluded modes only count the pickup: coins for 5, moves for 4, strikes
        // otherwise.
        if (opId == 5) {
            this.coinsGained++;
        } else if (opId == 4) {
            this.moveCount++;
        } else {
            this.strikeCount++;
        }
        // ARENA still earns points here: 1 for opIds 5 and 10, and 100 or 1000 for 15.
        if (mode == GameMode.ARENA) {
            if (opId != 5 && opId != 10) {
                if (opId == 15) {
                    int gemTicks = (random.nextFloat() < 0.05F) ? 4 : 2;
                    this.addProgress(gemTicks != 2 ? gemTicks != 4 ? 0 : 1000 : 100, false, false, originId, mode);
                }
            } else {
                this.addProgress(1, false, false, originId, mode);
            }
        }
    }

    /**
     * Always queues opcode 5 to the notifications; when tracked, delta accumulates into
     * objectiveProgress, which feeds a progress unlock in SURVIVAL, TIME_ATTACK or CAPTURE.
     */
    public final void onStep(int delta, GameMode mode) {
        this.notifications.add(new OpcodePacket(5));
        if (!this.sessionStats.tracking) {
            return;
        }
        this.objectiveProgress += delta;
        if (mode == GameMode.SURVIVAL &&
                this.objectiveProgress >= ItemType.SURVIVAL_PROGRESS.threshold && !this.sessionStats.unlocked.contains(ItemType.SURVIVAL_PROGRESS)) {
            this.pendingUnlocks.add(ItemType.SURVIVAL_PROGRESS);
        }
        if (mode == GameMode.TIME_ATTACK &&
                this.objectiveProgress >= ItemType.TIME_ATTACK_PROGRESS.threshold && !this.sessionStats.unlocked.contains(ItemType.TIME_ATTACK_PROGRESS)) {
            this.pendingUnlocks.add(ItemType.TIME_ATTACK_PROGRESS);
        }
        if (mode == GameMode.CAPTURE &&
                this.objectiveProgress >= ItemType.CAPTURE_PROGRESS.threshold && !this.sessionStats.unlocked.contains(ItemType.CAPTURE_PROGRESS)) {
            this.pendingUnlocks.add(ItemType.CAPTURE_PROGRESS);
        }
    }

    /**
     * Rewards this army for eating a unit of attacker, and bots skip everything. Repeated eats of
     * the same attacker grow its penalty factor, and experience is the eaten mass divided by the
     * factor from before this eat, then scaled by difficulty, morale and grace and capped at 2000.
     * Example: previous factor 2 and mass 500 give 250 experience and a new factor (0.002 * 500 +
     * 1) * 2 = 4.
     */
    public void onHit(Army attacker, Player unit, final long now, byte kind, Difficulty blocked, byte damage, int difficulty, GameMode mode, Random random, byte type) {
        if (this instanceof Bot) {
            return;
        }
        this.notifications.add(new OpcodePacket(10));
        // Repeated kills of the same attacker give less, decaying back over time
        Penalty existing = (Penalty) this.penalties.get(attacker);
        if (existing == null) {
            existing = new Penalty();
            this.penalties.put(attacker, existing);
        }
        float prevMultiplier = existing.factor;
        float attackValue = unit.mass;
        // Each hit restarts the 60-tick hold before decayTimers starts lowering the factor.
        existing.ticks = 60;
        existing.factor = (0.002F * attackValue + 1.0F) * prevMultiplier;
        // The factor never exceeds 30, which bounds how far experience from one attacker can
        // shrink.
        if (existing.factor > 30.0F) {
            existing.factor = 30.0F;
        }
        SessionStats stats = this.sessionStats;
        if (!stats.tracking) {
            return;
        }
        int diffScore;
        if (mode.id != 24) {
            // Mode 30 divides by both the previous factor and 1.5; mode 24 gives no experience.
            if (mode.id == 30) {
                attackValue /= prevMultiplier;
                prevMultiplier = 1.5F;
            }
            diffScore = (int) (attackValue / prevMultiplier);
        } else {
            diffScore = 0;
        }
        // Bot victims give less with damage 2, by difficulty level: half at 0, a quarter at 1 and
        // a sixth at 2 or 3. A kind-1 non-bot with playerId -1 gives a tenth.
        if (attacker instanceof Bot) {
            if (damage == 2) {
                byte level = blocked.level;
                if (level != 0) {
                    if (level != 1) {
                        if (level == 2 || level == 3) {
                            diffScore /= 6;
                        }
                    } else {
                        diffScore /= 4;
                    }
                } else {
                    diffScore /= 2;
                }
            }
        } else if (kind == 1 && attacker.playerId == -1) {
            diffScore /= 10;
        }
        diffScore = (int) (diffScore * this.morale);
        if (this.graceTicks > 0) {
            this.graceTicks--;
            diffScore = 0;
        }
        // difficulty, damage and type fill advanceTime's timer, opId and originId slots, so
        // difficulty is what the streak check compares with lastXpTick.
        this.advanceTime(diffScore <= 2000 ? diffScore : 2000, true, difficulty, damage, mode, type);
        stats.cellsEaten++;
        float eatenMass = unit.mass;
        stats.massEaten = (long) (stats.massEaten + eatenMass);
        SessionState state = this.sessionState;
        state.cellsEaten++;
        state.massEaten = (int) (state.massEaten + eatenMass);
        // A gap of 5000 or more in now since the last eat starts a new streak, so this eat counts
        // as 1.
        if (now - state.lastEatTime >= 5000L) {
            state.eatStreak = 0;
        }
        state.eatStreak++;
        state.lastEatTime = now;
        HashSet toAdd = this.pendingUnlocks;
        HashSet unlocked = stats.unlocked;
        // An eat counts toward the avatar-hunter total when either avatar slot of the attacker
        // holds LEGENDARY or MYTHIC.
        if (attacker.primaryAvatar == Avatar.LEGENDARY || attacker.primaryAvatar == Avatar.MYTHIC
                || attacker.secondaryAvatar == Avatar.LEGENDARY || attacker.secondaryAvatar == Avatar.MYTHIC) {
            int hunted = ++state.specialAvatarEats;
            if (hunted >= ItemType.AVATAR_HUNTER.threshold && !unlocked.contains(ItemType.AVATAR_HUNTER)) {
                toAdd.add(ItemType.AVATAR_HUNTER);
            }
        }
        for (ItemType item : (ArrayList<ItemType>) ItemType.STREAK_LIST) {
            if (state.eatStreak >= item.threshold && !unlocked.contains(item))
                toAdd.add(item);
        }
        for (ItemType item : (ArrayList<ItemType>) ItemType.CELLS_EATEN_LIST) {
            if (state.cellsEaten >= item.threshold && !unlocked.contains(item))
                toAdd.add(item);
        }
        if (stats.tracking && !state.questComplete && !this.questRewarded &&
                this.preset.equals(Preset.CELLS)) {
            this.questProgress = state.cellsEaten;
        }
        if (!this.questRewarded && !state.questComplete && !this.objectiveDone &&
                this.preset.equals(Preset.CELLS) &&
                state.cellsEaten >= this.preset.goal) {
            this.objectiveDone = true;
        }
    }

    /**
     * Adds a point and queues opcode 7 to the notifications; with tracking it grants 5 experience
     * for small or 10 otherwise, through the full multiplier path.
     */
    public final void onDefend(int tick, boolean small, byte originId, GameMode mode, byte mapIndex) {
        this.score++;
        this.notifications.add(new OpcodePacket(7));
        if (!this.sessionStats.tracking) {
            return;
        }
        this.advanceTime(small ? 5 : 10, true, tick, originId, mode, mapIndex);
    }

    /**
     * Queues the completion unlock for TUTORIAL or TOURNAMENT when not already held; other modes
     * add nothing.
     */
    public final void onStatus(GameMode mode) {
        if (!this.sessionStats.tracking) {
            return;
        }
        if (mode == GameMode.TUTORIAL) {
            if (!this.sessionStats.unlocked.contains(ItemType.TUTORIAL_DONE)) {
                this.pendingUnlocks.add(ItemType.TUTORIAL_DONE);
            }
        } else if (mode == GameMode.TOURNAMENT) {
            if (!this.sessionStats.unlocked.contains(ItemType.TOURNAMENT_DONE)) {
                this.pendingUnlocks.add(ItemType.TOURNAMENT_DONE);
            }
        }
    }

    /**
     * Copies another army's displayed look, scores, multipliers and timing fields onto this one,
     * including its experience total and best score. Pending fields and unit data are not copied.
     * nameData and decoration are assigned by reference, so both armies share those arrays
     * afterwards.
     */
    public final void copyFrom(Army copy, Faction[] merged) {
        // shadeColor is taken from the newly copied colour.
        this.shadeColor = TimeUtil.iconOf(this.color = copy.color);
        int blobIndex = (copy.blob != null) ? copy.blob.index : -1;
        // Binds this army's blob to the entry of `merged` at the index of copy's blob. It becomes
        // null when copy has no blob or the index is outside `merged`.
        this.blob = blobIndex >= 0 && blobIndex < merged.length ? merged[blobIndex] : null;
        this.nickname = copy.nickname;
        this.theme = copy.theme;
        this.nameStyle = copy.nameStyle;
        this.nameData = copy.nameData;
        this.decoration = copy.decoration;
        this.primaryColor = copy.primaryColor;
        this.primaryAvatarColor = copy.primaryAvatarColor;
        this.primaryAvatar = copy.primaryAvatar;
        this.secondaryAvatarColor = copy.secondaryAvatarColor;
        this.secondaryAvatar = copy.secondaryAvatar;
        this.secondaryColor = copy.secondaryColor;
        this.avatarScale = copy.avatarScale;
        this.primaryEmblem = copy.primaryEmblem;
        this.primaryName = copy.primaryName;
        this.primaryRank = copy.primaryRank;
        this.secondaryEmblem = copy.secondaryEmblem;
        this.secondaryName = copy.secondaryName;
        this.secondaryRank = copy.secondaryRank;
        this.accessory = copy.accessory;
        this.tier = copy.tier;
        this.costume = copy.costume;
        this.trail = copy.trail;
        this.terrain = copy.terrain;
        this.statusFlags = copy.statusFlags;
        this.score = copy.score;
        this.modeScore = copy.modeScore;
        this.position = copy.position;
        this.boost = copy.boost;
        this.smoothX = copy.smoothX;
        this.sessionStats.xp = copy.sessionStats.xp;
        this.sessionState.maxScore = copy.sessionState.maxScore;
        this.scaleMul = copy.scaleMul;
        this.lastMoveNanos = copy.lastMoveNanos;
        this.multiplier = copy.multiplier;
        this.lastKillNanos = copy.lastKillNanos;
        this.premiumLevel = copy.premiumLevel;
        this.idleNanos = copy.idleNanos;
        this.teamIndex = copy.teamIndex;
        this.points = copy.points;
    }

    /**
     * Marks the army both removed and destroyed.
     */
    @Override
    public final void destroy() {
        this.removed = true;
        this.destroyed = true;
    }

    /**
     * Swaps the unit at index with the last counted one and shrinks the count, so counted units
     * stay at the front. index must be below unitCount; with no counted units it does nothing. The
     * removed unit is stopped and detached, and the leader cache is dropped if it was the leader.
     */
    public final void removeUnit(int index) {
        if (this.unitCount == 0) {
            return;
        }
        Player temp = this.units[index];
        int stop = this.unitCount - 1;
        this.units[index] = this.units[stop];
        this.units[stop] = temp;
        this.unitCount--;
        temp.velocity = 0.0F;
        temp.detached = true;
        // findLeader may fill the cache here, and the check then clears it again when the removed
        // unit was chosen.
        if (temp == findLeader()) {
            this.cachedLeader = null;
        }
    }

    /**
     * Largest radius among unremoved units, or 0 when there are none.
     */
    public final float maxWidth() {
        float max = 0.0F;
        Player[] list = this.units;
        for (Player unit : list) {
            if (!unit.removed &&
                    unit.radius > max) {
                max = unit.radius;
            }
        }
        return max;
    }

    @Override
    public final int compareTo(Object object) {
        Army other = (Army) object;
        // Both dead: higher rankValue first, then higher score.
        if (this.dead && other.dead) {
            return (this.rankValue != other.rankValue) ? (other.rankValue - this.rankValue) : (other.score -
                    this.score);
        }
        // The extreme return values put a dead army before any live one.
        if (this.dead) {
            return -2147483648;
        }
        if (other.dead) {
            return Integer.MAX_VALUE;
        }
        // Both alive: the larger sortStamp comes first.
        return (this.sortStamp < other.sortStamp) ? 1 : ((this.sortStamp > other.sortStamp) ? -1 : 0);
    }

    /**
     * The final collections are created once here; reset clears them rather than replacing them,
     * so the same objects last for the army's lifetime. units stays empty until reset allocates
     * slots.
     */
    public Army() {
        Emblem none = Emblem.NONE;
        this.primarySlot = -1;
        this.secondarySlot = -1;
        this.lastMoveId = -1;
        this.maxScale = 1.9F;
        this.comboTicks = 0;
        this.rival = null;
        this.lastTarget = -1;
        this.objectiveDone = false;
        this.killCount = 0;
        this.moveCount = 0;
        this.strikeCount = 0;
        this.coinsGained = 0;
        this.points = 0.0F;
        this.blend = 0.0F;
        this.lastXpTick = 0;
        this.cachedLeader = null;
        this.generation = -1;
        this.sessionState = new SessionState(GameMode.FFA, Byte.valueOf((byte) 0), new byte[0]);
        this.sessionStats = new SessionStats();
        this.flagSet = new Flags();
        this.history = new ArrayList<>();
        this.pendingUnlocks = new HashSet<>();
        this.unlockedSet = new HashSet<>();
        this.friends = new HashSet<>();
        this.blocked = new HashSet<>();
        this.emblemMap = new HashMap<>();
        this.ignored = new HashSet<>();
        this.followers = new HashSet<>();
        this.mutedIds = new HashSet<>();
        this.invited = new HashSet<>();
        this.visited = new HashSet<>();
        this.favorites = new HashSet<>();
        this.crowded = false;
        this.warned = false;
        this.shown = false;
        this.muted = false;
        this.mobile = false;
        this.invisible = false;
        this.units = new Player[0];
    }
}
