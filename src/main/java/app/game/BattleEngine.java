/*
 * Mirrors a networked match on the client and turns server traffic into world state that can be
 * drawn and interpolated. Each synchronized tick runs four steps in order. It clears the queues
 * kept for one tick and sends a pending stats request, then decodes queued frames into messages
 * and applies them to units, blobs, lanes, bullets, obstacles and other bodies. Next it advances
 * timers, round and respawn state, and last it interpolates every live body toward its latest
 * target. The local player's unit is held in activeUnit and is only swapped under the engine lock.
 * Static pending values set elsewhere are applied once, on the local player's next spawn.
 */
package app.game;

import software.torrozo.nebuluous_engine.GameType;
import android.app.Activity;

import app.enums.LevelFormatter;
import app.mathutil.Angles;
import app.state.ActionState;
import app.packet.ByteBoolPacket;
import app.packet.ByteCoordsPacket;
import app.packet.ByteFlagInstruction;
import app.packet.ByteIdPacket;
import app.packet.ByteIndexPacket;
import app.packet.ByteOperandInstruction;
import app.packet.BytePairPacket;
import app.packet.ByteRangeInstruction;
import app.packet.ByteShortPacket;
import app.packet.ByteSlotPacket;
import app.packet.DualBytePacket;
import app.packet.FlaggedPairPacket;
import app.packet.IdCountValuePacket;
import app.packet.Instruction;
import app.packet.ItemSlotPacket;
import app.packet.ModeCountPacket;
import app.packet.OctetFloatPacket;
import app.packet.OpcodePacket;
import app.packet.PairInstruction;
import app.packet.PositiveShortInstruction;
import app.packet.PowerUpPacket;
import app.packet.ScaledCountPacket;
import app.packet.SelectSlotPacket;
import app.packet.SetCoordsPacket;
import app.packet.SetIndexPacket;
import app.packet.ShortActionPacket;
import app.packet.ShortIdPacket;
import app.packet.ShortOperandInstruction;
import app.packet.ShortValuePacket;
import app.packet.StateFlagPacket;
import app.packet.TimestampedPacket;
import app.packet.TripleBytePacket;
import app.packet.TypedSlotPacket;
import app.packet.VarIntPairPacket;
import app.packet2.BasePacket;
import app.packet2.CharacterInfoPacket;
import app.packet2.CoordinatePacket;
import app.packet2.CountPacket;
import app.packet2.Endpoint;
import app.packet2.Frame;
import app.packet2.FrameCursor;
import app.packet2.LevelInfo;
import app.packet2.MapChunkPacket;
import app.packet2.PacketBuffer;
import app.packet2.PacketWriter;
import app.packet2.PointData;
import app.packet2.RegistrationMessage;
import app.packet2.SpawnLayoutMessage;
import app.packet2.StatsPacket;
import app.packet2.UnitUpdatePacket;
import app.packet2.WorldUpdatePacket;
import clanwar.CWSize;
import app.ui2.GameUpdateTask;
import app.ui2.UiTask;
import app.dialog.DialogHelper;
import settings.FlagEntry;
import settings.GameMode;
import settings.Pair;
import settings.ResultEntry;
import software.torrozo.nebulous.application.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

/**
 * Extends GameWorld, which supplies the unit, body, zone and grid arrays used throughout. Many
 * public fields here are per-tick scratch state that flushOutgoingBuffers resets and
 * processMessages fills again, so they only reflect the current tick.
 */
public final class BattleEngine extends GameWorld {
    /**
     * Static, so the count covers every engine in the process. The constructor increments it, and
     * updateTick increments updateCount once per tick.
     */
    public static final AtomicInteger createdCount = new AtomicInteger(0);
    public static final AtomicInteger updateCount = new AtomicInteger(0);
    /**
     * A value of -1 means nothing is pending. applySpawn reads each of these with getAndSet(-1)
     * when the local player's own unit spawns, so a value set from another thread applies to
     * exactly one spawn and then clears.
     */
    public static final AtomicInteger pendingAvatar = new AtomicInteger(-1);
    public static final AtomicInteger pendingEmblemA = new AtomicInteger(-1);
    public static final AtomicInteger pendingEmblemB = new AtomicInteger(-1);
    public static final AtomicInteger pendingTerrainType = new AtomicInteger(-1);
    public static final AtomicInteger pendingSkin = new AtomicInteger(-1);
    public static final AtomicInteger pendingTerrain = new AtomicInteger(-1);
    public static final AtomicInteger pendingItemType = new AtomicInteger(-1);
    public static final AtomicInteger pendingFrame = new AtomicInteger(-1);
    public static final AtomicInteger pendingCount = new AtomicInteger(-1);
    public static final AtomicInteger pendingSlot = new AtomicInteger(-1);
    public static final AtomicInteger pendingUnitId = new AtomicInteger(-1);
    /**
     * Set to zero at the start of each tick in flushOutgoingBuffers, then summed from the amounts
     * of opcode 38 events applied during the same tick.
     */
    public int hitTotal;
    /**
     * Eased a third of the way toward their targets each updateTick. For example, smoothedMinY 0
     * with boundMinY 90 becomes 30, then 50, then about 56.7, and so on.
     */
    public float smoothedZoom;
    public float smoothedMinY;
    public float smoothedMaxX;
    public float smoothedMaxY;
    public float smoothedMinX;
    /**
     * Recomputed at the top of every updateTick from the time-left values. While true, it clears
     * round counters, lanes and grid cells.
     */
    public boolean resetPending;
    /**
     * The five queues are emptied at the start of each tick and refilled while messages are
     * applied. pendingHitQueue gets lanes from frame updates, pendingEffectQueue gets bullets,
     * pendingProjectileQueue gets obstacles, pendingDamageQueue gets blobs that reappeared, and
     * pendingHealQueue gets opcode 36 packets. Duplicates are possible because these are lists.
     */
    public final LinkedList pendingHitQueue = new LinkedList<>();
    public final LinkedList pendingEffectQueue = new LinkedList<>();
    public final LinkedList pendingProjectileQueue = new LinkedList<>();
    public final LinkedList pendingDamageQueue = new LinkedList<>();
    public final LinkedList pendingHealQueue = new LinkedList<>();
    public final AtomicInteger unitIdCounter = new AtomicInteger(0);
    /**
     * A value of -1 means no resize is pending. Any other value makes flushOutgoingBuffers rebuild
     * every unit's blob array to that length on the engine thread.
     */
    public final AtomicInteger pendingUnitCount = new AtomicInteger(-1);
    /**
     * Holds the reference from the latest message of type 105. It is an atomic reference so other
     * threads can read it without the engine lock.
     */
    public final AtomicReference pendingTargetRef = new AtomicReference<>(null);
    /**
     * Holds grid cells. updateTick zeroes each cell's progress and then empties the set every
     * tick, and it is passed to collectCoveredCells in paint mode. damagedUnitSet gathers blobs
     * named by opcode 6 and is cleared each tick.
     */
    public final LinkedHashSet visibleUnitSet = new LinkedHashSet<>();
    public final HashSet damagedUnitSet = new HashSet<>();
    /**
     * A value of -1 means no camera target. The field is set by targetOppositeSide and by opcode
     * 47 events.
     */
    public int cameraTargetIndex = -1;
    public int roundState = 0;
    public boolean syncedFlag = false;
    public int lastSlot = 0;
    /**
     * Server clock state. Opcode 17, or a local spawn whose xp field is non-negative, sets these
     * values, and opcode 38 then advances serverTickMillis by each event's amount.
     */
    public long serverTickMillis = 0L;
    public int serverKind = 0;
    public long serverStartTime = 0L;
    public int serverMode = 0;
    /**
     * Seconds of screen shake left, counted down in updateTick and clamped at zero. Opcode 31 with
     * flags 1024 sets it to 4, and opcode 41 clears it.
     */
    public float shakeTime = 0.0F;
    public boolean shakeActive = false;
    public float timeScale = 1.0F;
    public ShortValuePacket lastShortInstruction = null;
    /**
     * Running totals for the local unit. Opcode 45 adds to C, and opcode 22 adds to A for kind 5
     * and to B for the other counted kinds. All three reset to zero on a round reset and on some
     * local spawns.
     */
    public int accumulatedC = 0;
    public int accumulatedA = 0;
    public int accumulatedB = 0;
    /**
     * Starts at -1, so the first counted opcode 22 event always counts as a change of status and
     * restarts accumulatedB.
     */
    public byte lastStatus = -1;
    /**
     * Absolute end times on the currentTime scale, each made by adding an event's duration to the
     * time at which the event was applied.
     */
    public long cooldownEnd = 0L;
    public long linkEnd = 0L;
    /**
     * Seconds since the previous tick, set in tick(). Every timer and interpolation step in
     * updateTick and updateEffects reads this value.
     */
    public float frameDeltaSeconds = 0.0F;
    /**
     * Set by message 109 and stamped with the time it was received in milliseconds. updateTick
     * drops it once more than 1500 ms have passed.
     */
    public SpawnLayoutMessage spawnLayout = null;
    public boolean zoneChanged = false;
    public byte pendingCode = 0;
    public long nextEventTime = Long.MAX_VALUE;
    public boolean allowCameraTarget = true;
    public long lastTickTime = 0L;
    public boolean overlayVisible = false;
    public boolean detailsVisible = false;
    /**
     * tick() schedules this task at a fixed rate on scheduler2 the first time it runs. stop()
     * shuts the scheduler down.
     */
    public final SyncTask syncer = new SyncTask(this);
    public ScheduledExecutorService scheduler2 = null;
    /**
     * Chooses the sync period: 25 ms for a replay and 50 ms otherwise.
     */
    public final boolean isReplay;
    /**
     * Five round slots copied from each round-info message. The ids start at -1, and slot 0's id
     * also becomes localRank.
     */
    public final int[] unitSlotIds = new int[5];
    public final int[] unitSlotValues = new int[5];
    /**
     * The unit the local view follows. It starts as a blank placeholder centered on the map, and
     * every reassignment happens inside a synchronized block or method so the synchronized readers
     * see a finished swap.
     */
    public Army activeUnit;
    public boolean inRound = false;
    /**
     * A value of -1 means not started. It counts down from 1 second to 0 after the local unit
     * loses all blobs, and crossing one third of a second posts the end-of-round UI task.
     */
    public float victoryTimer = -1.0F;
    public boolean victoryAnnounced = false;
    public int localRank = -1;
    /**
     * Copied from each frame update. In range means a unit index, -2 means the leader, and -1
     * means no selection.
     */
    public int selectedUnitIndex = -1;
    public long lastBuffTime = 0L;
    public long lastPulseTime = 0L;
    public long lastStatsSent = 0L;
    public long lastCameraTime = 0L;
    public long lastHitTime = 0L;
    public long lastSpawnTime = 0L;
    public long lastPingTime = 0L;
    public long lastStatusTime = 0L;
    /**
     * Becomes true once a server clock arrives. Opcode 38 events are ignored until then.
     */
    public boolean hasInitialState = false;
    public Quest currentBuffState = Quest.NONE;
    /**
     * The number shown for the current quest. It mirrors the score, a team slot value or a quest
     * goal, depending on the quest and the mode.
     */
    public int displayCount = 0;
    public int assistCount = 0;
    public boolean presetEnabled = true;
    public boolean mirrorMode = false;
    public boolean arenaMode = false;
    public boolean challengeMode = false;
    public boolean teamMode = false;
    public boolean timedMode = false;
    public CWSize currentSkillState = CWSize.DEFAULT;
    public int roundSpeed = 0;
    public final PacketBuffer clock;
    public long nextSyncTime = 0L;
    public long phaseStartTime = 0L;
    /**
     * Both start at 32767. updateTick compares the new time left against them to detect a
     * restarted round, and refreshes them at the end of the tick.
     */
    public short lastPositiveTimeLeft = 32767;
    public short previousTimeLeft = 32767;
    /**
     * Refreshed each updateTick from the active unit, so other threads can read a recent value
     * without walking the blobs.
     */
    public boolean hasHealthyUnit = false;
    public boolean canActFlag = false;
    public byte pendingTier = 0;
    public final AtomicBoolean pendingFlagA = new AtomicBoolean(false);
    public final AtomicBoolean pendingFlagB = new AtomicBoolean(false);
    public final AtomicBoolean pendingFlagC = new AtomicBoolean(false);
    public final AtomicBoolean pendingFlagD = new AtomicBoolean(false);
    public final AtomicBoolean pendingFlagE = new AtomicBoolean(false);
    public final AtomicBoolean pendingFlagF = new AtomicBoolean(false);
    public final AtomicBoolean pendingFlagG = new AtomicBoolean(false);
    public final AtomicBoolean pendingFlagH = new AtomicBoolean(false);
    /**
     * flushOutgoingBuffers consumes pendingFlagI with getAndSet(false). While the unit is not in a
     * round, it causes one stats request to be sent.
     */
    public final AtomicBoolean pendingFlagI = new AtomicBoolean(false);

    /**
     * Sets up an empty client-side world: a placeholder active unit, bodies parked at positions
     * that mark them unused, slot ids set to -1, and each obstacle given its initial kind. Live
     * data arrives later through processMessages.
     */
    public BattleEngine(GameEventListener listener, PacketBuffer clock, GameType mode, int roomId, byte sizeSetting,
            byte speedSetting, String roomName, byte[] roomNameBytes, int hostId, byte rules, boolean hidden, int seed,
            int regionId, boolean isReplay, int minLevel, boolean ranked) {
        super(listener, 60, mode, roomId, sizeSetting, speedSetting, 0L, roomName, roomNameBytes, (short) 32767, rules,
                hidden, seed, null, 0, hostId, (short) 32767, SessionType.DEFAULT, regionId, false, minLevel, ranked);
        this.isReplay = isReplay;
        this.events = new ArrayList<>();
        Army unit;
        // A blank unit at the map center stands in until the server spawns the local player, so
        // code that reads activeUnit always has an object.
        this.activeUnit = unit = new Army();
        Endpoint endpoint = new Endpoint();
        float center;
        float centerY = center = this.cellSize / 2.0F;
        unit.initialize(endpoint, -1, -1, center, centerY, GameType.STANDARD, (byte) 0, "", new byte[0], false,
                GuildRank.NONE, 0L, 0L, -8355712, this.blobsPerPlayer, this.random, false, false);
        this.clock = clock;
        // The frame cursor is a static on WorldUpdatePacket, shared by every engine, so each new
        // engine rewinds it before any frame is decoded.
        FrameCursor cursor = WorldUpdatePacket.CURSOR;
        cursor.position = 0;
        cursor.index = -1;
        cursor.step = 1;
        cursor.finished = false;

        // Each prop is parked at (-1, -1) and told its own array position, which later code uses
        // as its id.
        for (int i = 0; i < this.props.length; i++) {
            Bullet bullet = this.props[i];
            bullet.reset(-1.0F, -1.0F, Bullet.SIZE);
            bullet.index = (short) i;
        }

        // Bots and orbiters are parked at minus the large world size on both axes, which puts them
        // outside the map until an update moves them.
        float hiddenOffset = GameWorld.LARGE_SIZE;
        for (int i = 0; i < this.bots.length; i++) {
            SpinningBody bot = this.bots[i];
            bot.setup(i, -hiddenOffset, -hiddenOffset, 0.0F, 0.0F, (byte) 0, 15.65F);
        }

        for (int i = 0; i < this.orbiters.length; i++) {
            Circle orbiter = this.orbiters[i];
            orbiter.reset(-hiddenOffset, -hiddenOffset, Orbiter.MAX_RADIUS);
        }

        Arrays.fill(this.unitSlotIds, -1);

        // The first obstacles, up to the outer count for the layout, get kind 4 and the rest get
        // kind 5. For example, with an outer count of 3, indices 0 to 2 get 4 and index 3 onward
        // get 5.
        for (int i = 0; i < this.obstacles.length; i++) {
            TimedEffect obstacle = this.obstacles[i];
            int kind = i < GameWorld.getOuterCount(this.obstacleLayout) ? 4 : 5;
            obstacle.setup((byte) kind, -1.0F, -1.0F, (byte) i, this.random);
        }

        createdCount.incrementAndGet();
    }

    /**
     * Decodes then applies. Each frame on frameQueue becomes a packet through BasePacket.create
     * and decode, and is appended to messageQueue. Once frameQueue is empty, messageQueue is
     * drained and each message is dispatched by type. Frames that arrive while messages are being
     * applied wait for the next call.
     */
    public final void processMessages() {
        while (true) {
            Frame frame = (Frame) this.frameQueue.poll();
            ConcurrentLinkedQueue inbox = this.messageQueue;
            if (frame == null) {
                while (true) {
                    BasePacket message = (BasePacket) inbox.poll();
                    // Returns only when both queues were found empty in turn. That makes this the
                    // single exit of the loop.
                    if (message == null) {
                        return;
                    }
                    byte type = message.type;
                    // The try covers one message at a time, so a bad message is skipped and the
                    // rest of the queue is still handled.
                    try {
                        switch (type) {
                            // Type 7 clears the matching unit's account and blob count. If no unit
                            // has that account id, nothing happens.
                            case 7: {
                                Army unit = this.getUnitById(((CountPacket) message).accountId);
                                if (unit != null) {
                                    unit.blobCount = 0;
                                    unit.accountId = -1;
                                }
                                break;
                            }
                            case 8:
                                this.applyUnitStatus((RegistrationMessage) message);
                                break;
                            case 11:
                                this.applySpawn((CharacterInfoPacket) message);
                                break;
                            case 15:
                                this.applyUnitState((LevelInfo) message);
                                break;
                            case 20:
                                this.applyRoundInfo((UnitUpdatePacket) message);
                                break;
                            case 22:
                                this.applyFrameUpdate((WorldUpdatePacket) message);
                                break;
                            case 75:
                                this.applyWorldSnapshot((MapChunkPacket) message);
                                break;
                            // Type 92 records the active unit's stats under the current mode and
                            // sub-mode, with its name and clan bytes.
                            case 92: {
                                Army unit = this.activeUnit;
                                unit.stats.record(unit.accountId, this.mode, this.subMode, unit.displayName,
                                        unit.nameBytes, unit.clanBytes, this.localGame);
                                break;
                            }
                            case 96: {
                                // An index outside the unit array means no spectated unit. This
                                // covers both -1 and values that are too large.
                                int index = ((CoordinatePacket) message).spectateIndex;
                                if (index >= 0 && index < this.units.length) {
                                    this.activeUnit.spectatedUnit = this.units[index];
                                } else {
                                    this.activeUnit.spectatedUnit = null;
                                }
                                break;
                            }
                            case 105:
                                this.pendingTargetRef.set(((StatsPacket) message).targetRef);
                                break;
                            case 109: {
                                // The receive time uses nanoTime divided by one million, which
                                // gives milliseconds on the same scale as the expiry check in
                                // updateTick.
                                SpawnLayoutMessage layout = this.spawnLayout = (SpawnLayoutMessage) message;
                                layout.receivedAt = System.nanoTime() / 1000000L;
                                break;
                            }
                            default: {
                                Level level = Level.SEVERE;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Level level = Level.SEVERE;
                        String.format("Failed to handle message %s", Byte.valueOf(type));
                    }
                }
            }

            try {
                BasePacket message = BasePacket.create(frame.type);
                Objects.requireNonNull(message);
                // A frame that decodes to false is dropped without being queued, and the loop
                // moves on to the next frame.
                if (!message.decode(frame)) {
                    continue;
                }
                inbox.add(message);
            } catch (Exception e) {
                Level level = Level.SEVERE;
            }
        }
    }

    /**
     * Synchronized so it reads activeUnit and selectedUnitIndex together. It is true only when a
     * unit is selected and that unit is not already the active one.
     */
    public final synchronized boolean hasPendingSelection() {
        int index = this.selectedUnitIndex;
        return index != -1 && index != this.activeUnit.index;
    }

    /**
     * Overwrites a unit's identity, cosmetics and group data from a type 15 message. The unit
     * index is used without a range check, so it must come from the sender within range.
     */
    public final void applyUnitState(LevelInfo info) {
        Army unit = this.units[info.unitIndex];
        unit.displayName = info.displayName;
        unit.nameBytes = info.nameBytes;
        unit.clanName = info.clanName;
        unit.clanBytes = info.clanBytes;
        unit.avatar = info.avatar;
        unit.secondaryAvatar = info.secondaryAvatar;
        unit.avatarSwapPeriod = info.avatarSwapPeriod;
        unit.ejectStyle = info.ejectStyle;
        unit.terrainType = info.terrainType;
        unit.itemType = info.itemType;
        unit.emblemA = Emblem.withScaledAmount(info.emblemAId, info.emblemAAmount);
        unit.emblemB = Emblem.withScaledAmount(info.emblemBId, info.emblemBAmount);
        unit.emblemALevel = info.emblemALevel;
        unit.emblemBLevel = info.emblemBLevel;
        unit.color = info.color;
        // The dark shade is derived from the color just copied. Recomputing it here keeps the pair
        // consistent whenever the color changes.
        unit.darkColor = TimeUtil.darkerColor(unit.color);
        unit.frameId = info.frameId;
        unit.frameData = info.frameData;
        unit.badgeId = info.badgeId;
        unit.slotId = info.slotId;
        unit.skinId = info.skinId;
        unit.accessoryId = info.accessoryId;
        unit.effectId = info.effectId;
        unit.accountId = info.accountId;
        unit.profile.xp = info.xp;
        unit.groupId = info.groupId;
        unit.groupRole = info.groupRole;
        unit.groupFlags = info.groupFlags;
    }

    /**
     * Updates the name and, optionally, a chat line on every unit whose account matches. A message
     * account of -1 or below matches nothing, so unassigned units with account -1 are never
     * touched.
     */
    public final void applyUnitStatus(RegistrationMessage message) {
        for (Army unit : this.units) {
            int accountId = unit.accountId;
            int messageAccountId = message.accountId;
            if (accountId == messageAccountId && messageAccountId > -1) {
                unit.displayName = message.displayName;
                unit.nameBytes = message.nameBytes;
                unit.clanBytes = message.clanBytes;
                if (message.hasChat) {
                    String chat = message.chatMessage;
                    // Chat is cut to at most 32 characters. For example, a 40-character message
                    // keeps its first 32, and a 10-character message is kept whole.
                    unit.chatMessage = chat.substring(0, Math.min(32, chat.length()));
                    unit.chatTime = this.currentTime;
                }
            }
        }
    }

    /**
     * Applies a full snapshot in four passes: players, lanes, bullets and obstacles. Each pass
     * skips entries whose index is negative or past the end of its array, so a partial or
     * oversized list cannot write outside the arrays.
     */
    public final void applyWorldSnapshot(MapChunkPacket chunk) {
        for (RoomInfo info : (ArrayList<RoomInfo>) chunk.players) {
            int index = info.index;
            if (index >= 0) {
                Army[] units = this.units;
                if (index >= units.length) {
                    continue;
                }
                Army unit = units[index];
                unit.displayName = info.displayName;
                unit.nameBytes = info.nameBytes;
                unit.clanName = info.clanName;
                unit.clanBytes = info.clanBytes;
                unit.avatar = Avatar.fromId(info.avatarId);
                unit.secondaryAvatar = Avatar.fromId(info.secondaryAvatarId);
                unit.avatarSwapPeriod = info.avatarSwapPeriod;
                unit.ejectStyle = info.ejectStyle;
                unit.terrainType = info.terrainType;
                unit.itemType = info.itemType;
                unit.emblemA = Emblem.withScaledAmount(info.emblemAId, info.emblemAAmount);
                unit.emblemB = Emblem.withScaledAmount(info.emblemBId, info.emblemBAmount);
                unit.emblemALevel = info.emblemALevel;
                unit.emblemBLevel = info.emblemBLevel;
                unit.frameId = info.frameId;
                unit.frameData = info.frameData;
                unit.badgeId = info.badgeId;
                unit.slotId = info.slotId;
                unit.skinId = info.skinId;
                unit.accessoryId = info.accessoryId;
                unit.effectId = info.effectId;
                unit.boostC = info.boostC;
                unit.color = info.color;
                unit.darkColor = TimeUtil.darkerColor(unit.color);
                unit.accountId = info.accountId;
                unit.groupId = info.groupId;
                unit.groupRole = info.groupRole;
                unit.groupFlags = info.groupFlags;
                unit.level = info.level;
                byte zoneIndex = info.zoneIndex;
                // A zone index outside 0 to zoneCount-1 leaves the unit with no zone rather than
                // keeping the previous one.
                if (zoneIndex >= 0 && zoneIndex < this.zoneCount) {
                    unit.zone = this.zones[zoneIndex];
                    continue;
                }
                unit.zone = null;
            }
        }

        for (Placement placement : (ArrayList<Placement>) chunk.lanes) {
            int index = placement.index;
            if (index >= 0) {
                Lane[] lanes = this.lanes;
                if (index >= lanes.length) {
                    continue;
                }
                Lane lane = lanes[index];
                // Position and target are set to the same point, so the lane starts at rest there
                // instead of gliding from wherever it was before.
                float laneX = lane.x = placement.x;
                float laneY = lane.y = placement.y;
                lane.targetX = laneX;
                lane.targetY = laneY;
                lane.setMass(placement.mass);
                // Snapshot lanes start unowned and active, with the default style, no boost and
                // the fixed neutral colors that applyFrameUpdate also uses for unowned lanes.
                lane.ownerIndex = -1;
                lane.state = ActionState.ACTIVE;
                lane.style = Terrain.DEFAULT;
                lane.boost = 0;
                lane.color = -8355712;
                lane.darkColor = -6250336;
            }
        }

        for (PointData point : (ArrayList<PointData>) chunk.bullets) {
            int index = point.index;
            if (index >= 0) {
                Bullet[] props = this.props;
                if (index >= props.length) {
                    continue;
                }
                Circle bullet = props[index];
                bullet.targetX = point.x;
                bullet.targetY = point.y;
                // Only the bullet's target moves here. Queuing it marks it as changed this tick
                // for the code that reads pendingEffectQueue.
                this.pendingEffectQueue.add(bullet);
            }
        }

        for (Spot spot : (ArrayList<Spot>) chunk.obstacles) {
            int index = spot.index;
            if (index >= 0) {
                TimedEffect[] obstacles = this.obstacles;
                if (index >= obstacles.length) {
                    continue;
                }
                TimedEffect obstacle = obstacles[index];
                byte type = spot.type;
                // Types outside 0 to 16 fall back to 4, the same fallback used by frame updates
                // and opcode 22.
                if (type < 0 || type >= 17) {
                    type = 4;
                }
                obstacle.setup(type, spot.x, spot.y, (byte) index, this.random);
            }
        }
    }

    /**
     * Applies one server frame. It picks the focus unit for score and events, then updates lanes,
     * bullets, obstacles, markers, spawners, bots, orbiters, guards, pulses, grid cells and unit
     * blobs in that order. Finally it detects whether the active unit just lost all its blobs. A
     * frame flagged invalid changes nothing.
     */
    public final void applyFrameUpdate(WorldUpdatePacket update) {
        if (update.invalid) {
            Level level = Level.SEVERE;
            return;
        }
        byte selected = update.selectedIndex;
        this.selectedUnitIndex = selected;
        this.cellSize = update.mapSize;
        int playerCount = this.playerCount;
        GameType mode = this.mode;
        Army[] units = this.units;
        Army focus;
        // The focus is the selected unit when the index is in range, the leader when it is -2, and
        // otherwise the active unit. For example, selected 3 with 6 players uses unit 3, and
        // selected -1 falls back to activeUnit.
        if (selected >= 0 && selected < playerCount) {
            focus = units[selected];
            // In duels the camera follows the matching unit on the other side
            if (mode == GameType.DUEL && this.inRound && Math.abs(selected - this.activeUnit.index) == playerCount / 2) {
                // For example, with 4 players, active index 0 and selected index 2, the difference
                // is 2, which equals 4/2, so unit 2 becomes active. It keeps the previous unit's
                // view scale and speed, so the zoom does not jump.
                int index = this.selectedUnitIndex;
                synchronized (this) {
                    if (index >= 0) {
                        Army[] current = this.units;
                        if (index < current.length) {
                            Army previous = this.activeUnit;
                            float viewScale = previous.viewScale;
                            float viewSpeed = previous.viewSpeed;
                            Army next = current[index];
                            this.activeUnit = next;
                            next.viewScale = viewScale;
                            next.viewSpeed = viewSpeed;
                        }
                    }
                }
            }
        } else if (selected == -2) {
            focus = GameWorld.pickLeader(units);
        } else {
            focus = null;
        }
        if (focus == null) {
            focus = this.activeUnit;
        }
        // Score, rank position and status code always land on the focus unit, never directly on
        // the selected index, so the -2 and out-of-range cases still have a target.
        focus.score = update.score;
        focus.rankPosition = update.rankPosition;
        focus.statusCode = update.statusCode;
        // The focus position is captured before any event runs. It is passed to every event as its
        // default source position.
        float focusX = focus.x;
        float focusY = focus.y;
        for (int i = 0; i < update.eventCount; i++) {
            this.applyEvent(update.events[i], focusX, focusY, this.selectedUnitIndex);
        }

        LinkedList movedLanes = this.pendingHitQueue;
        ActionState active = ActionState.ACTIVE;
        Lane[] lanes = this.lanes;
        // Each listed lane takes its owner, position and angle. The previous target is saved first
        // so readers can compare the old and new targets.
        for (int i = 0; i < update.laneCount; i++) {
            byte id = update.laneIds[i];
            if (id >= 0 && id < lanes.length) {
                Lane lane = lanes[id];
                byte ownerIndex = update.laneOwners[i];
                Army owner;
                if (ownerIndex >= 0 && ownerIndex < playerCount) {
                    owner = units[ownerIndex];
                } else {
                    owner = null;
                }
                float laneX = update.laneX[i];
                float laneY = update.laneY[i];
                float angle = update.laneAngle[i];
                float mass = update.laneMass[i];
                lane.previousTargetX = lane.targetX;
                lane.previousTargetY = lane.targetY;
                lane.ownerIndex = ownerIndex;
                lane.x = laneX;
                lane.y = laneY;
                lane.angle = angle;
                if (owner != null) {
                    lane.style = owner.ejectStyle;
                    lane.boost = owner.boostC;
                    Zone zone = owner.zone;
                    // In the listed team modes, a lane whose owner has a zone takes the zone's
                    // colors. In any other mode, or when the owner has no zone, it takes the
                    // owner's own colors.
                    if (mode != GameType.TEAMS && mode != GameType.TEAM_SHIELD && mode != GameType.TEAMS_TIMED
                            && mode != GameType.TEAM_ROUNDS && mode != GameType.TEAM_SURVIVAL
                            && mode != GameType.TEAM_CAPTURE && mode != GameType.TEAM_PAINT
                            && mode != GameType.TEAM_ZONES && mode != GameType.TEAM_DEATHMATCH
                            && mode != GameType.TEAM_ARENA && mode != GameType.TEAM_ROYALE
                            || zone == null) {
                        lane.color = owner.color;
                        lane.darkColor = owner.darkColor;
                    } else {
                        lane.color = zone.color;
                        lane.darkColor = zone.darkColor;
                    }
                } else {
                    lane.style = Terrain.DEFAULT;
                    lane.boost = 0;
                    lane.color = -8355712;
                    lane.darkColor = -6250336;
                }
                // A positive mass replaces the old one, and negative infinity marks the lane
                // inactive. Zero or any other negative value keeps the previous mass and leaves
                // the lane active.
                if (mass > 0.0F) {
                    lane.setMass(mass);
                }
                if (mass == Float.NEGATIVE_INFINITY) {
                    lane.state = ActionState.INACTIVE;
                } else {
                    lane.state = active;
                }
                // The target equals the reported position and all velocities and progress are
                // zeroed. The lane therefore rests exactly where the server put it until a later
                // move is applied.
                lane.targetX = laneX;
                lane.targetY = laneY;
                lane.previousRadius = lane.radius;
                lane.velocityX = 0.0F;
                lane.velocityY = 0.0F;
                lane.radiusSpeed = 0.0F;
                lane.lerpProgress = 0.0F;
                movedLanes.add(lane);
            }
        }

        // Move entries only set a new target to glide toward. A lane not currently active is
        // queued again here, which can put the same lane in the list twice.
        for (int i = 0; i < update.laneMoveCount; i++) {
            byte id = update.laneMoveIds[i];
            if (id >= 0 && id < lanes.length) {
                Lane lane = lanes[id];
                if (lane.state != active) {
                    movedLanes.add(lane);
                }
                lane.moveTo(update.laneMoveX[i], update.laneMoveY[i]);
            }
        }

        for (int i = 0; i < update.bulletCount; i++) {
            short id = update.bulletIds[i];
            // Bullet ids are checked against propCount, the number of props in use, rather than
            // the full length of the props array.
            if (id >= 0 && id < this.propCount) {
                Bullet bullet = this.props[id];
                bullet.moveTo(update.bulletX[i], update.bulletY[i]);
                this.pendingEffectQueue.add(bullet);
            }
        }

        for (int i = 0; i < update.obstacleCount; i++) {
            byte id = update.obstacleIds[i];
            if (id >= 0 && id < this.obstacleCount) {
                TimedEffect obstacle = this.obstacles[id];
                byte type = update.obstacleTypes[i];
                byte kind = type >= 0 && type < 17 ? type : (byte) 4;
                float obstacleX = update.obstacleX[i];
                float obstacleY = update.obstacleY[i];
                // The previous target, type and variant are stored before being overwritten, so
                // readers of pendingProjectileQueue can see what changed.
                obstacle.previousTargetX = obstacle.targetX;
                obstacle.previousTargetY = obstacle.targetY;
                obstacle.previousType = obstacle.type;
                obstacle.previousVariant = obstacle.variant;
                obstacle.type = kind;
                obstacle.moveTo(obstacleX, obstacleY);
                // Obstacles snap straight to their new spot, so they never glide between updates.
                obstacle.snapToTarget();
                this.pendingProjectileQueue.add(obstacle);
            }
        }

        Zone neutral = this.neutralZone;
        Zone[] zones = this.zones;
        int zoneCount = this.zoneCount;
        for (int i = 0; i < update.markerCount; i++) {
            byte id = update.markerIds[i];
            TeamMarker[] markers = this.groups;
            // Id -1 addresses the first marker and gives it the neutral zone. Other ids must fit
            // both the marker array and the zone count, because the id is also used as the zone
            // index.
            if (id == -1) {
                if (markers.length != 0) {
                    TeamMarker marker = markers[0];
                    marker.moveTo(update.markerX[i], update.markerY[i]);
                    marker.zone = neutral;
                }
            } else if (id >= 0 && id < markers.length && id < zoneCount) {
                TeamMarker marker = markers[id];
                marker.moveTo(update.markerX[i], update.markerY[i]);
                marker.zone = zones[id];
            }
        }

        // Spawners are matched by their position in the update rather than by an id. Entries past
        // the spawner array are ignored, and a zone index of -1 means the neutral zone.
        for (int i = 0; i < update.spawnerCount; i++) {
            byte zoneIndex = update.spawnerZones[i];
            if (zoneIndex >= -1 && zoneIndex < zoneCount) {
                Spawner[] spawners = this.spawners;
                if (i < spawners.length) {
                    Zone zone = zoneIndex > -1 ? zones[zoneIndex] : neutral;
                    Spawner spawner = spawners[i];
                    float spawnerX = update.spawnerX[i];
                    float spawnerY = update.spawnerY[i];
                    float radius = update.spawnerRadius[i];
                    float strength = update.spawnerStrength[i];
                    float size = this.cellSize;
                    spawner.zone = zone;
                    spawner.moveTo(spawnerX, spawnerY);
                    spawner.radius = radius;
                    float growth = radius - spawner.previousRadius;
                    // The growth rate is spread over one 0.05 second update. For example, a radius
                    // that grows from 25 to 30 gives 5 / 0.05 = 100 units per second.
                    spawner.radiusSpeed = growth / (50 / 1000.0F);
                    spawner.lerpProgress = 0.0F;
                    spawner.strength = strength;
                    // The level is (radius - 15) divided by one twelfth of the cell size, times
                    // 10, truncated to an int and raised to at least 1. For example, with cell
                    // size 1200 and radius 45: (30 / 100) * 10 = 3. Any radius at or below 15
                    // yields 1.
                    if ((spawner.level = (int) ((radius - 15.0F) / (size * 0.083333336F) * 10.0F)) < 1) {
                        spawner.level = 1;
                    }
                }
            }
        }

        for (int i = 0; i < update.botCount; i++) {
            byte id = update.botIds[i];
            if (id >= 0) {
                SpinningBody[] bots = this.bots;
                if (id < bots.length) {
                    SpinningBody bot = bots[id];
                    // Fade rate is 0.3 while the local unit has blobs on the field and 0.6
                    // otherwise.
                    float fadeRate = this.activeUnit.blobCount > 0 ? 0.3F : 0.6F;
                    float botX = update.botX[i];
                    float botY = update.botY[i];
                    float radius = update.botRadius[i];
                    byte kind = update.botKinds[i];
                    // Kinds outside 0 to 3 fall back to 0.
                    if (kind < 0 || kind >= 4) {
                        kind = 0;
                    }
                    bot.kind = kind;
                    bot.moveTo(botX, botY);
                    bot.radius = radius;
                    float growth = radius - bot.previousRadius;
                    bot.radiusSpeed = growth / (50 / 1000.0F);
                    bot.lerpProgress = 0.0F;
                    // Bots at or below this radius snap to their target instead of interpolating
                    // toward it.
                    if (radius <= 2.3475F) {
                        bot.snapToTarget();
                    }
                    bot.setFadeRate(fadeRate);
                }
            }
        }

        for (int i = 0; i < update.orbiterCount; i++) {
            byte id = update.orbiterIds[i];
            if (id >= 0) {
                Orbiter[] orbiters = this.orbiters;
                if (id < orbiters.length) {
                    Orbiter orbiter = orbiters[id];
                    float orbiterX = update.orbiterX[i];
                    // An x of exactly 0 gives a fade rate of 0. Otherwise the rate follows the
                    // same rule used for bots.
                    float fadeRate = orbiterX == 0.0F ? 0.0F : this.activeUnit.blobCount > 0 ? 0.3F : 0.6F;
                    float orbiterY = update.orbiterY[i];
                    float radius = update.orbiterRadius[i];
                    int activeState = update.orbiterFlags[i] ? 1 : 0;
                    orbiter.moveTo(orbiterX, orbiterY);
                    orbiter.radius = radius;
                    float growth = radius - orbiter.previousRadius;
                    orbiter.radiusSpeed = growth / (50 / 1000.0F);
                    orbiter.lerpProgress = 0.0F;
                    orbiter.active = activeState;
                    // An active orbiter snaps to its reported spot, and an inactive one keeps
                    // interpolating.
                    if (activeState > 0) {
                        orbiter.snapToTarget();
                    }
                    orbiter.setFadeRate(fadeRate);
                }
            }
        }

        for (int i = 0; i < update.guardCount; i++) {
            byte id = update.guardIds[i];
            if (id >= 0) {
                Wanderer2[] guards = this.guards;
                if (id < guards.length) {
                    Wanderer2 guard = guards[id];
                    float fadeRate = this.activeUnit.blobCount > 0 ? 0.3F : 0.6F;
                    float guardX = update.guardX[i];
                    float guardY = update.guardY[i];
                    byte typeId = update.guardTypes[i];
                    // Ids outside the known table fall back to NONE for the type and to IDLE for
                    // the state, so the guard always holds a valid enum value.
                    WandererType type = typeId >= 0 && typeId < 24 ? WandererType.VALUES[typeId] : WandererType.NONE;
                    byte stateId = update.guardStates[i];
                    WandererState state = stateId >= 0 && stateId < 3 ? WandererState.VALUES[stateId]
                            : WandererState.IDLE;
                    guard.moveTo(guardX, guardY);
                    guard.type = type;
                    guard.state = state;
                    guard.setFadeRate(fadeRate);
                }
            }
        }

        for (int i = 0; i < update.pulseCount; i++) {
            byte id = update.pulseIds[i];
            if (id >= 0) {
                Pulse[] pulses = this.pulses;
                if (id < pulses.length) {
                    Pulse pulse = pulses[id];
                    float startX = update.pulseStartX[i];
                    float startY = update.pulseStartY[i];
                    float endX = update.pulseEndX[i];
                    float endY = update.pulseEndY[i];
                    float oldStartX = pulse.startX;
                    float startDeltaX = oldStartX - startX;
                    float oldStartY = pulse.startY;
                    float startDeltaY = oldStartY - startY;
                    float oldEndX = pulse.endX;
                    float endDeltaX = oldEndX - endX;
                    float oldEndY = pulse.endY;
                    float endDeltaY = oldEndY - endY;
                    float crossStartX = oldStartX - endX;
                    float crossStartY = oldStartY - endY;
                    float crossEndX = oldEndX - startX;
                    float crossEndY = oldEndY - startY;
                    // Swap the endpoints when that keeps them closer to their previous positions
                    if (crossEndY * crossEndY + (crossEndX * crossEndX + (crossStartY * crossStartY
                            + crossStartX * crossStartX)) < endDeltaY * endDeltaY + (endDeltaX * endDeltaX
                            + (startDeltaY * startDeltaY + startDeltaX * startDeltaX))) {
                        // For example, with an old start of (0,0), an old end of (10,0) and a new
                        // pair reported as start (10,0) and end (0,0): keeping the order gives
                        // squared distances of 100 + 100 = 200, while swapping gives 0. The pair
                        // is swapped, so neither endpoint visibly jumps.
                        float swapX = endX;
                        endX = startX;
                        startX = swapX;
                        float swapY = endY;
                        endY = startY;
                        startY = swapY;
                    }
                    pulse.startX = startX;
                    pulse.startY = startY;
                    pulse.endX = endX;
                    pulse.endY = endY;
                    // Speeds are measured from the previous-position fields over one 0.05 second
                    // update. For example, a start that moved 2 units on x gets an x speed of 40
                    // per second.
                    float startMoveX = startX - pulse.previousStartX;
                    float tick = 50 / 1000.0F;
                    pulse.startXSpeed = startMoveX / tick;
                    pulse.startYSpeed = (startY - pulse.previousStartY) / tick;
                    pulse.endXSpeed = (endX - pulse.previousEndX) / tick;
                    pulse.endYSpeed = (endY - pulse.previousEndY) / tick;
                    pulse.radiusSpeed = (pulse.radius - pulse.previousRadius) / tick;
                    pulse.lerpProgress = 0.0F;
                }
            }
        }

        for (int i = 0; i < update.cellCount; i++) {
            int column = update.cellX[i];
            int row = update.cellY[i];
            byte zoneIndex = update.cellZones[i];
            if (column >= 0) {
                int gridSize = this.gridSize;
                // Cells need both coordinates within the grid and a zone index from -1 to
                // zoneCount-1, where -1 clears the zone. Accepted cells are also added to events
                // for this tick.
                if (column < gridSize && row >= 0 && row < gridSize && zoneIndex >= -1 && zoneIndex < zoneCount) {
                    Cell cell = this.grid[column][row];
                    cell.zone = zoneIndex >= 0 ? zones[zoneIndex] : null;
                    this.events.add(cell);
                }
            }
        }

        // Saved before any blob changes so the death check at the end can see whether the local
        // unit went from having blobs to having none.
        int previousBlobCount = this.activeUnit.blobCount;
        // The blob lists are flat across all units in update order. blobCounts[i] says how many
        // entries belong to unit i, and this cursor walks them in that order.
        int blobCursor = 0;
        for (int i = 0; i < update.unitCount; i++) {
            byte id = update.unitIds[i];
            if (id >= 0 && id < units.length) {
                Army unit = units[id];
                byte flags = update.unitFlags[i];
                int flashBit = flags & 0x20;
                boolean wasFlashing = flashBit != 0;
                unit.flags = flags;
                boolean isFlashing = flashBit != 0;
                if (isFlashing && !wasFlashing) {
                    unit.flashTime = 0.25F;
                } else if (!isFlashing && wasFlashing) {
                    unit.flashTime = 0.25F;
                }
                // Flag bit 2 triggers the color-cycle handler here. updateTick also gives the unit
                // a random color on every tick while the bit stays set.
                if ((flags & 2) != 0) {
                    this.onColorCycleFlag(unit);
                }
                byte blobTotal = update.blobCounts[i];
                for (int j = 0; j < blobTotal; j++) {
                    byte blobId = (Byte) update.blobIds.get(blobCursor);
                    if (blobId >= 0) {
                        Player[] blobs = unit.blobs;
                        if (blobId < blobs.length) {
                            Player blob = blobs[blobId];
                            Army active2 = this.activeUnit;
                            // The local unit's blobs fade at 3.0, while other units' blobs use 0.3
                            // or 0.6 depending on whether the local unit has blobs.
                            float fadeRate = unit == active2 ? 3.0F : active2.blobCount > 0 ? 0.3F : 0.6F;
                            float mass = (Float) update.blobMass.get(blobCursor);
                            float blobX = (Float) update.blobX.get(blobCursor);
                            float blobY = (Float) update.blobY.get(blobCursor);
                            blob.flags = (Short) update.blobFlags.get(blobCursor);
                            float deltaX = blobX - blob.x;
                            float deltaY = blobY - blob.y;
                            // Heading changes only when the blob moved more than 0.001 on some
                            // axis, so a blob standing still keeps its last facing. The angle is
                            // negated after atan2.
                            if (Math.abs(deltaX) > 0.001F || Math.abs(deltaY) > 0.001F) {
                                blob.heading = -Angles.atan2(deltaY, deltaX);
                            }
                            blob.moveTo(blobX, blobY);
                            if (mass > 0.0F) {
                                blob.setMass(mass);
                            }
                            // Growth is taken after setMass, so it reflects the radius the new
                            // mass produced.
                            float growth = blob.radius - blob.previousRadius;
                            blob.radiusSpeed = growth / (50 / 1000.0F);
                            blob.lerpProgress = 0.0F;
                            blob.setFadeRate(fadeRate);
                            // A blob that was removed and shows up again is counted back into the
                            // unit and queued as a reappearance for this tick.
                            if (blob.removed) {
                                blob.removed = false;
                                unit.blobCount++;
                                this.pendingDamageQueue.add(blob);
                            }
                            // A mass of negative infinity removes the blob. In team paint mode
                            // with paint enabled and unit flag bit 1 clear, the cells a live blob
                            // covers are added to events.
                            if (mass == Float.NEGATIVE_INFINITY) {
                                blob.markRemoved();
                                unit.blobCount--;
                            } else if (mode == GameType.TEAM_PAINT && this.paintMode != 0 && (unit.flags & 1) == 0) {
                                this.events.addAll(this.collectCoveredCells(unit, blob, this.visibleUnitSet));
                            }
                            blobCursor++;
                        }
                    }
                }
                // A unit listed with zero blobs has every blob removed and its count reset to
                // zero.
                if (blobTotal == 0) {
                    for (Player blob : unit.blobs) {
                        blob.markRemoved();
                    }
                    unit.blobCount = 0;
                }
            }
        }

        Army current = this.activeUnit;
        int blobCount = current.blobCount;
        // The unit just died: it had blobs before this frame and has none now, and no timer was
        // running. The 1 second timer starts, respawnDelay is cleared and the victory is marked
        // announced.
        if (blobCount == 0 && previousBlobCount != 0 && this.victoryTimer == -1.0F) {
            this.victoryTimer = 1.0F;
            current.respawnDelay = 0.0F;
            this.victoryAnnounced = true;
        }
        if (blobCount > 0) {
            // Any live blob resets the respawn delay to 3.5 seconds, so the countdown in
            // updateTick only runs while the unit has no blobs.
            current.respawnDelay = 3.5F;
        }
    }

    /**
     * Handles a type 11 spawn. Only status 0 with an in-range unit index is applied. Every spawn
     * updates that unit's profile. When it is the local player's own unit, it also applies pending
     * cosmetic choices, makes the unit active and restarts round state.
     */
    public final void applySpawn(CharacterInfoPacket info) {
        if (info.status == 0) {
            byte index = info.unitIndex;
            if (index >= 0) {
                Army[] units = this.units;
                if (index < units.length) {
                    Army unit = units[index];
                    unit.displayName = info.displayName;
                    unit.nameBytes = info.nameBytes;
                    unit.clanName = info.clanName;
                    unit.clanBytes = info.clanBytes;
                    unit.groupId = info.groupId;
                    unit.groupRole = info.groupRole;
                    unit.groupFlags = info.groupFlags;
                    unit.avatar = info.avatar;
                    unit.secondaryAvatar = info.secondaryAvatar;
                    unit.avatarSwapPeriod = info.avatarSwapPeriod;
                    unit.ejectStyle = Terrain.fromId(info.ejectStyleId);
                    unit.terrainType = info.terrainType;
                    unit.emblemA = Emblem.withScaledAmount(info.emblemAId, info.emblemAAmount);
                    unit.emblemB = Emblem.withScaledAmount(info.emblemBId, info.emblemBAmount);
                    unit.itemType = info.itemType;
                    unit.emblemALevel = info.emblemALevel;
                    unit.emblemBLevel = info.emblemBLevel;
                    unit.frameId = info.frameId;
                    unit.frameData = info.frameData;
                    unit.badgeId = info.badgeId;
                    unit.slotId = info.slotId;
                    unit.skinId = info.skinId;
                    unit.accessoryId = info.accessoryId;
                    unit.effectId = info.effectId;
                    unit.accountId = info.accountId;
                    unit.profile.xp = info.xp;
                    unit.boostA = info.boostA;
                    // Boost expiries come in server time and are shifted by timeOffset into local
                    // time.
                    unit.boostAExpiry = TimeUtil.toLocalTime(info.boostAExpiry, this.timeOffset);
                    unit.boostB = info.boostB;
                    unit.boostBExpiry = TimeUtil.toLocalTime(info.boostBExpiry, this.timeOffset);
                    unit.boostC = info.boostC;
                    unit.boostCExpiry = TimeUtil.toLocalTime(info.boostCExpiry, this.timeOffset);
                    long xp = info.xp;
                    // A negative xp value marks the level as unknown (-1) instead of computing
                    // one.
                    if (xp >= 0L) {
                        unit.level = LevelFormatter.levelForXp(xp);
                    } else {
                        unit.level = -1;
                    }
                    byte zoneIndex = info.zoneIndex;
                    if (zoneIndex >= 0 && zoneIndex < this.zoneCount) {
                        unit.zone = this.zones[zoneIndex];
                    } else {
                        unit.zone = null;
                    }
                    unit.color = info.color;
                    unit.darkColor = TimeUtil.darkerColor(unit.color);
                    int spectatedIndex = info.spectatedIndex;
                    Army active = this.activeUnit;
                    // If the spawned unit watches the active unit's index, the active unit records
                    // it as the unit watching it.
                    if (spectatedIndex == active.index) {
                        active.spectatedUnit = unit;
                    }
                    GameType mode = this.mode;
                    if (mode == GameType.POWER) {
                        unit.powerTime = 0.0F;
                    }
                    // Spawn of the local player's own unit
                    if (info.userId == this.clock.getUserId()
                            && (mode != GameType.DUEL || info.unitIndex < this.playerCount / 2)) {
                        // Each pending choice is read and reset in one atomic step, so it applies
                        // once. A changed avatar also zeroes the swap period, so it stops
                        // alternating with the secondary avatar.
                        int value = pendingAvatar.getAndSet(-1);
                        if (value != -1) {
                            unit.avatar = Avatar.fromId((short) value);
                            unit.avatarSwapPeriod = 0.0F;
                        }
                        value = pendingEmblemA.getAndSet(-1);
                        if (value != -1) {
                            unit.emblemA = Emblem.withScaledAmount(value, info.emblemAAmount);
                        }
                        value = pendingEmblemB.getAndSet(-1);
                        if (value != -1) {
                            unit.emblemB = Emblem.withScaledAmount(value, info.emblemBAmount);
                        }
                        value = pendingTerrainType.getAndSet(-1);
                        if (value != -1) {
                            unit.terrainType = TerrainType.fromId(value);
                        }
                        value = pendingSkin.getAndSet(-1);
                        if (value != -1) {
                            unit.skinId = Skin.fromId(value);
                        }
                        value = pendingTerrain.getAndSet(-1);
                        if (value != -1) {
                            unit.ejectStyle = Terrain.fromId(value);
                        }
                        value = pendingItemType.getAndSet(-1);
                        if (value != -1) {
                            unit.itemType = ItemType2.fromId(value);
                        }
                        value = pendingFrame.getAndSet(-1);
                        if (value != -1) {
                            unit.frameId = value;
                        }
                        value = pendingCount.getAndSet(-1);
                        if (value != -1) {
                            unit.badgeId = value;
                        }
                        value = pendingSlot.getAndSet(-1);
                        if (value != -1) {
                            unit.slotId = value;
                        }
                        value = pendingUnitId.getAndSet(-1);
                        if (value != -1) {
                            unit.accessoryId = value;
                        }
                        // The streak and the three accumulators reset when the server asks for it,
                        // when this spawn starts a new round, or when another unit is selected.
                        if (info.resetStats || !this.inRound || this.selectedUnitIndex != -1) {
                            unit.stats.streak = 0;
                            this.accumulatedA = 0;
                            this.accumulatedB = 0;
                            this.accumulatedC = 0;
                        }
                        // Makes the spawned unit active under the engine lock and carries over the
                        // view scale and speed, so the camera zoom continues smoothly.
                        int unitIndex = unit.index;
                        synchronized (this) {
                            if (unitIndex >= 0) {
                                Army[] current = this.units;
                                if (unitIndex < current.length) {
                                    Army previous = this.activeUnit;
                                    float viewScale = previous.viewScale;
                                    float viewSpeed = previous.viewSpeed;
                                    Army next = current[unitIndex];
                                    this.activeUnit = next;
                                    next.viewScale = viewScale;
                                    next.viewSpeed = viewSpeed;
                                }
                            }
                        }
                        int spectated = info.spectatedIndex;
                        if (spectated >= 0 && spectated < units.length) {
                            this.activeUnit.spectatedUnit = units[spectated];
                        } else {
                            this.activeUnit.spectatedUnit = null;
                        }
                        // Fade-in restarts from 0, the respawn delay is 3.5 seconds, and every
                        // blob's fade rate is zeroed.
                        Army current = this.activeUnit;
                        current.fadeIn = 0.0F;
                        current.respawnDelay = 3.5F;
                        for (Player blob : current.blobs) {
                            blob.setFadeRate(0.0F);
                        }
                        // Clears the quest display and victory state and stamps the phase start.
                        // updateTick waits more than 1000 ms past this stamp before it starts a
                        // victory timer on its own.
                        this.displayCount = 0;
                        this.victoryAnnounced = false;
                        this.victoryTimer = -1.0F;
                        this.phaseStartTime = this.currentTime;
                        this.inRound = true;
                        // A non-negative xp field doubles as the server clock source. Its boost
                        // fields carry the clock's kind, start time and mode, and hasInitialState
                        // is then set so opcode 38 events are accepted.
                        long startXp = info.xp;
                        if (startXp >= 0L) {
                            this.serverTickMillis = startXp;
                            this.serverKind = info.boostA;
                            this.serverStartTime = TimeUtil.toLocalTime(info.boostAExpiry, this.timeOffset);
                            this.serverMode = info.boostB;
                            this.hasInitialState = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies a type 20 round update: slot values, the unit list, time left and rank, mode flags
     * and scores. Events fire when the countdown ticks or when the round ends.
     */
    public final void applyRoundInfo(UnitUpdatePacket info) {
        this.roundPhase = info.roundPhase;
        GameType mode = this.mode;
        int[] slotIds = this.unitSlotIds;
        for (int i = 0; i < 5; i++) {
            slotIds[i] = info.slotIds[i];
            int value = info.slotValues[i];
            int[] slotValues = this.unitSlotValues;
            slotValues[i] = value;
            // In team mode with the team-score quest, the display shows the slot value whose id
            // matches the active unit's zone id.
            if (this.currentBuffState.equals(Quest.TEAM_SCORE) && mode == GameType.TEAMS) {
                Zone zone = this.activeUnit.zone;
                if (zone != null && slotIds[i] == zone.id) {
                    this.displayCount = slotValues[i];
                }
            }
        }

        // Every unit except the active one is unlisted first. Only the units named in this message
        // are listed again, each with its level and the zone whose id matches.
        Army[] units = this.units;
        for (int i = 0; i < units.length; i++) {
            if (i != this.activeUnit.index) {
                units[i].listed = false;
            }
        }

        Zone[] zones = this.zones;
        int zoneCount = this.zoneCount;
        for (int i = 0; i < info.listedCount; i++) {
            byte id = info.listedIndices[i];
            if (id >= 0 && id < units.length) {
                Army unit = units[id];
                unit.listed = true;
                unit.level = info.listedLevels[i];
                for (int j = 0; j < zoneCount; j++) {
                    Zone zone = zones[j];
                    if (zone.id == info.listedZoneIds[i]) {
                        units[id].zone = zone;
                        break;
                    }
                }
            }
        }

        short previous = this.timeLeft;
        short current = info.timeLeft;
        this.timeLeft = current;
        this.localRank = slotIds[0];
        // In team survival a negative time left overrides the rank. For example, -25 gives 0, -15
        // gives 1, and -5 keeps slot 0's id.
        if (mode == GameType.TEAM_SURVIVAL) {
            if (current <= -20) {
                this.localRank = 0;
            } else if (current <= -10) {
                this.localRank = 1;
            }
        }

        this.roundTarget = info.roundTarget;
        this.roundLimit = info.roundLimit;
        this.mirrorMode = info.mirrorMode;
        this.arenaMode = info.arenaMode;
        boolean challenge = this.challengeMode = info.challengeMode;
        boolean team = this.teamMode = info.teamMode;
        this.timedMode = info.timedMode;
        this.challengeMatch = info.challengeMatch;
        this.currentSkillState = info.skillState;
        this.roundSpeed = info.roundSpeed;
        this.bonusLevel = info.bonusLevel;
        this.bonusCount = info.bonusCount;
        // In a challenge that is neither a team match nor a local game, the two arena scores go to
        // units 0 and 1.
        if (challenge && !team && !this.localGame) {
            Army first = units[0];
            byte[] scores = info.arenaScores;
            first.arenaScore = scores[0];
            units[1].arenaScore = scores[1];
        }

        if (mode == GameType.TEAM_ZONES) {
            // Scores are copied up to the smaller of the zone count and the length of the received
            // array.
            for (int i = 0; i < Math.min(zoneCount, info.zoneScores.length); i++) {
                zones[i].score = info.zoneScores[i];
            }
        }

        // Countdown beep. It fires once per new value from 1 to 5, so going from 6 to 5 fires, and
        // 5 staying at 5 does not. The event is sent as opcode 17 from the map center.
        if (current >= 1 && current <= 5 && current != previous) {
            OpcodePacket event = new OpcodePacket(17);
            float center = this.cellSize / 2.0F;
            this.applyEvent(event, center, center, -1);
        }

        // Fires opcode 14 once when time left drops from a positive value into -5 to 0. In battle
        // royale this also sets royaleStage to 1.
        if (current >= -5 && current <= 0 && previous > 0) {
            if (mode == GameType.BATTLE_ROYALE) {
                this.royaleStage = 1;
            }
            this.applyEvent(new OpcodePacket(14), 0.0F, 0.0F, -1);
        }
    }

    /**
     * Replaces the active unit with a fresh blank unit at the map center and leaves the round. The
     * previous unit object is left untouched in the units array.
     */
    public final synchronized void resetActiveUnit() {
        Army unit = this.activeUnit = new Army();
        Endpoint endpoint = new Endpoint();
        float size = this.cellSize;
        unit.initialize(endpoint, -1, -1, size / 2.0F, size / 2.0F, GameType.STANDARD, (byte) 0, "", new byte[0], false,
                GuildRank.NONE, 0L, 0L, -8355712, this.blobsPerPlayer, this.random, false, false);
        this.inRound = false;
    }

    /**
     * Points the camera at the unit in the same position on the other half. For example, with 6
     * players, index 1 targets 4 and index 4 targets 1.
     */
    public final synchronized void targetOppositeSide() {
        int index = this.activeUnit.index;
        int playerCount = this.playerCount;
        if (index < playerCount / 2) {
            this.cameraTargetIndex = index + playerCount / 2;
        } else {
            this.cameraTargetIndex = index - playerCount / 2;
        }
        this.lastCameraTime = this.currentTime;
    }

    public final void updateTick() {
        updateCount.incrementAndGet();
        short timeLeft = this.timeLeft;
        short lastPositive = this.lastPositiveTimeLeft;
        GameType mode = this.mode;
        boolean reset;
        // A reset happens when time left rose above the last positive value, or when it returned
        // to 32767 right after ending at -5 to -1. In team rounds with a non-negative previous
        // value, a rise alone does not count. For example, 30 then 60 resets, and -3 then 32767
        // resets.
        if (timeLeft <= lastPositive || mode == GameType.TEAM_ROUNDS && this.previousTimeLeft >= 0) {
            if (timeLeft == 32767) {
                short previous = this.previousTimeLeft;
                reset = previous >= -5 && previous <= -1;
            } else {
                reset = false;
            }
        } else {
            reset = true;
        }
        this.resetPending = reset;

        Army active = this.activeUnit;
        // Units other than the selected one update their own view here. The selected unit's view
        // is not updated by this call.
        if (active.index != this.selectedUnitIndex) {
            active.updateView(mode, false);
        }
        Army current = this.activeUnit;
        // The pre-tick view scale and speed are saved so they can be compared with or blended
        // against later values.
        current.lastViewScale = current.viewScale;
        current.lastViewSpeed = current.viewSpeed;
        this.hasHealthyUnit = current.hasHealthyBlobs();
        this.canActFlag = this.activeUnit.canAct(mode);

        // Every cell touched last tick gets its progress reset before the set is emptied for
        // reuse.
        Set cells = this.visibleUnitSet;
        Iterator iterator = cells.iterator();
        while (iterator.hasNext()) {
            ((Cell) iterator.next()).progress = 0.0F;
        }
        cells.clear();

        if (this.spawnLayout != null && System.nanoTime() / 1000000L - this.spawnLayout.receivedAt > 1500L) {
            this.spawnLayout = null;
        }

        // Only the first ringCount bots are stepped, but every orbiter is.
        for (int i = 0; i < this.ringCount; i++) {
            this.bots[i].update(this.frameDeltaSeconds);
        }

        for (int i = 0; i < this.orbiters.length; i++) {
            this.orbiters[i].update(this.frameDeltaSeconds);
        }

        Army[] units = this.units;
        for (int i = 0; i < this.guardCount; i++) {
            Wanderer2 guard = this.guards[i];
            guard.update(this.frameDeltaSeconds);
            if (guard.type == WandererType.CHASER) {
                if (guard.state == WandererState.HUNTING) {
                    Player target = guard.target;
                    // A chase target is dropped when it loses flag 0x200 or is removed. A chaser
                    // that is not hunting always lets its target go.
                    if (target != null && ((target.flags & 0x200) == 0 || target.removed)) {
                        guard.target = null;
                    }
                    if (guard.target == null) {
                        // Chase the nearest live blob carrying flag 0x200
                        float guardX = guard.x;
                        float guardY = guard.y;
                        float bestDistance = Float.POSITIVE_INFINITY;
                        Player nearest = null;
                        for (Army unit : units) {
                            for (Player blob : unit.blobs) {
                                if (!blob.removed && (blob.flags & 0x200) != 0) {
                                    float deltaX = guardX - blob.x;
                                    float deltaY = guardY - blob.y;
                                    // Squared distances are compared, which ranks the blobs the
                                    // same way as true distances without taking a square root.
                                    float distance = deltaY * deltaY + deltaX * deltaX;
                                    if (distance < bestDistance) {
                                        bestDistance = distance;
                                        nearest = blob;
                                    }
                                }
                            }
                        }
                        guard.target = nearest;
                    }
                } else {
                    guard.target = null;
                }
            }
        }

        for (int i = 0; i < this.playerCount; i++) {
            Army unit = units[i];
            int blobCount = unit.blobCount;
            // A unit with no blobs is parked at the map center. Its timers and averaging below are
            // skipped unless a reset is pending.
            if (blobCount == 0) {
                unit.y = unit.x = this.cellSize / 2.0F;
            }
            if (blobCount != 0 || this.resetPending) {
                float delta = this.frameDeltaSeconds;
                boolean resetting = this.resetPending;
                Random random = this.random;
                long now = this.currentTime;
                float swapPeriod = unit.avatarSwapPeriod;
                if (swapPeriod != 0.0F) {
                    // The avatar frame toggles between 0 and 1 every period. For example, a 0.5
                    // second period gives 500 ms, and now / 500 % 2 flips every half second.
                    // Periods under 1 ms clamp to 1 ms.
                    long periodMillis = (long) (swapPeriod * 1000.0F);
                    if (periodMillis == 0L) {
                        periodMillis = 1L;
                    }
                    unit.avatarFrame = (byte) (int) (now / periodMillis % 2L);
                } else {
                    unit.avatarFrame = 0;
                }
                float flashTime = unit.flashTime;
                // Flash and shield timers count down by the frame delta and stop at zero.
                if (flashTime > 0.0F && (unit.flashTime = flashTime - delta) < 0.0F) {
                    unit.flashTime = 0.0F;
                }
                float shieldTime = unit.shieldTime;
                if (shieldTime > 0.0F && (unit.shieldTime = shieldTime - delta) < 0.0F) {
                    unit.shieldTime = 0.0F;
                }
                if (resetting) {
                    for (int j = 0; j < unit.blobCount; j++) {
                        unit.blobs[j].setFadeRate(0.0F);
                    }
                    if (mode == GameType.POWER) {
                        unit.powerTime = 0.0F;
                    }
                }
                if ((unit.flags & 2) != 0) {
                    unit.color = GameWorld.randomColor(random);
                    unit.darkColor = TimeUtil.darkerColor(unit.color);
                }
                // Each effect timer, once made positive, grows by delta up to 1.5, holds for one
                // tick, then resets to 0. For example, 1.4 + 0.2 caps at 1.5, and the next tick
                // clears it.
                if (unit.blobEffectTimer == 1.5F) {
                    unit.blobEffectTimer = 0.0F;
                }
                float blobEffect = unit.blobEffectTimer;
                if (blobEffect > 0.0F && (unit.blobEffectTimer = delta / 1.0F + blobEffect) > 1.5F) {
                    unit.blobEffectTimer = 1.5F;
                }
                if (unit.unitEffectTimer == 1.5F) {
                    unit.unitEffectTimer = 0.0F;
                }
                float unitEffect = unit.unitEffectTimer;
                if (unitEffect > 0.0F && (unit.unitEffectTimer = delta / 1.0F + unitEffect) > 1.5F) {
                    unit.unitEffectTimer = 1.5F;
                }
                // The unit position becomes the average of its live blob centers. Blobs whose mass
                // hits zero after their update are removed first. For example, blobs at (0,0) and
                // (10,4) give (5,2).
                unit.x = 0.0F;
                unit.y = 0.0F;
                for (Player blob : unit.blobs) {
                    if (!blob.removed) {
                        blob.update(delta);
                        if (blob.mass == 0.0F) {
                            blob.markRemoved();
                            unit.blobCount--;
                        } else {
                            unit.x += blob.x;
                            unit.y += blob.y;
                        }
                    }
                }
                float sumX = unit.x;
                float count = unit.blobCount;
                unit.x = sumX / count;
                unit.y /= count;
            }
            // Other units fade in over about a second while they have no blobs and snap back to 0
            // when blobs appear.
            if (unit != this.activeUnit) {
                if (unit.blobCount == 0) {
                    float fadeIn = unit.fadeIn;
                    if (fadeIn < 1.0F && (unit.fadeIn = fadeIn + this.frameDeltaSeconds) > 1.0F) {
                        unit.fadeIn = 1.0F;
                    }
                } else {
                    unit.fadeIn = 0.0F;
                }
            }
        }

        // In these three quest and mode pairs, the quest display simply mirrors the active unit's
        // score every tick.
        if (this.currentBuffState.equals(Quest.SCORE) && mode == GameType.STANDARD) {
            this.displayCount = this.activeUnit.score;
        }
        if (this.currentBuffState.equals(Quest.TIMED_SCORE) && mode == GameType.TIMED) {
            this.displayCount = this.activeUnit.score;
        }
        if (this.currentBuffState.equals(Quest.ARCADE_SCORE) && mode == GameType.ARCADE) {
            this.displayCount = this.activeUnit.score;
        }

        // While the local unit has no blobs, its respawn delay counts down. When it reaches zero,
        // the camera stops moving and the victory timer drives the end of the round.
        Army player = this.activeUnit;
        if (player.blobCount == 0) {
            float respawnDelay = player.respawnDelay;
            if (respawnDelay > 0.0F) {
                player.respawnDelay = respawnDelay - this.frameDeltaSeconds;
            }
            if (player.respawnDelay <= 0.0F) {
                player.respawnDelay = 0.0F;
                player.viewSpeed = 0.0F;
                // Starts the 1 second timer on its own if none is running, the unit is in a round,
                // and more than 1000 ms have passed since the phase started.
                if (this.victoryTimer == -1.0F && this.inRound && this.currentTime - this.phaseStartTime > 1000L) {
                    this.victoryTimer = 1.0F;
                }
                float timer = this.victoryTimer;
                // A timer that already reached 0 while time remains ends the local round.
                if (timer == 0.0F && this.timeLeft > 0) {
                    this.inRound = false;
                }
                if (timer > 0.0F) {
                    float remaining = this.victoryTimer = timer - this.frameDeltaSeconds;
                    // The UI task is posted once, on the tick that takes the timer past one third
                    // of a second. For example, 0.35 minus 0.05 gives 0.30 and fires; the next
                    // tick, from 0.30, does not.
                    if (timer > 0.33333334F && remaining <= 0.33333334F) {
                        MainActivity activity = (MainActivity) this.listener;
                        boolean arena = this.arenaMode;
                        boolean challengeMatch = this.challengeMatch;
                        boolean challenge = this.challengeMode;
                        if (this.victoryAnnounced) {
                            activity.runOnUiThread(new GameUpdateTask(activity, challenge, this, arena, challengeMatch));
                        }
                    }
                    if (this.victoryTimer < 0.0F) {
                        this.victoryTimer = 0.0F;
                    }
                }
            }
        } else {
            // Any live blob puts the unit back in the round and cancels the victory timer.
            this.inRound = true;
            this.victoryTimer = -1.0F;
            player.fadeIn = 0.0F;
        }

        Army viewed = this.activeUnit;
        // The active unit stays invisible while a respawn delay runs, unless a victory was
        // announced. Otherwise it fades in at one unit per second, capped at 1.
        if (viewed.respawnDelay != 0.0F && !this.victoryAnnounced) {
            viewed.fadeIn = 0.0F;
        } else {
            float fadeIn = viewed.fadeIn;
            if (fadeIn < 1.0F && (viewed.fadeIn = fadeIn + this.frameDeltaSeconds) > 1.0F) {
                viewed.fadeIn = 1.0F;
            }
        }

        // A detected reset clears streaks, counters and shake, deactivates every lane and clears
        // the zone and progress of every grid cell.
        if (this.resetPending) {
            viewed.stats.streak = 0;
            this.displayCount = 0;
            this.assistCount = 0;
            this.shakeTime = 0.0F;
            this.accumulatedA = 0;
            this.accumulatedB = 0;
            this.accumulatedC = 0;
            this.lastSlot = 0;
            for (int i = 0; i < this.lanes.length; i++) {
                this.lanes[i].state = ActionState.INACTIVE;
            }
            for (int column = 0; column < this.gridSize; column++) {
                for (int row = 0; row < this.gridSize; row++) {
                    Cell cell = this.grid[row][column];
                    cell.zone = null;
                    cell.progress = 0.0F;
                }
            }
        }

        // In battle royale the drawn bounds ease toward the server bounds. In the spawner modes
        // the zoom eases toward the first spawner's radius instead.
        if (mode != GameType.SPAWNER && mode != GameType.SPAWNER_TIMED) {
            if (mode == GameType.BATTLE_ROYALE) {
                this.smoothedMinY = (this.boundMinY - this.smoothedMinY) / 3.0F + this.smoothedMinY;
                this.smoothedMaxX = (this.boundMaxX - this.smoothedMaxX) / 3.0F + this.smoothedMaxX;
                this.smoothedMinX = (this.boundMinX - this.smoothedMinX) / 3.0F + this.smoothedMinX;
                this.smoothedMaxY = (this.boundMaxY - this.smoothedMaxY) / 3.0F + this.smoothedMaxY;
            }
        } else {
            float size = this.spawnerSize = this.spawners[0].radius;
            this.smoothedZoom = (size - this.smoothedZoom) / 3.0F + this.smoothedZoom;
        }

        float shake = this.shakeTime;
        if (shake > 0.0F && (this.shakeTime = shake - this.frameDeltaSeconds) < 0.0F) {
            this.shakeTime = 0.0F;
        }

        LinkedList projectiles = this.projectiles;
        if (projectiles.size() > 0) {
            Iterator projectileIterator = projectiles.iterator();
            while (projectileIterator.hasNext()) {
                // Each projectile loses the frame delta from its lifetime and is removed when that
                // reaches zero or below, using the iterator so removal during the walk is allowed.
                if ((((Projectile2) projectileIterator.next()).lifetime -= this.frameDeltaSeconds) <= 0.0F) {
                    projectileIterator.remove();
                }
            }
        }

        // This must be the last step, because the reset check at the top of the next tick compares
        // against these values.
        short latest = this.timeLeft;
        this.previousTimeLeft = latest;
        if (latest > 0) {
            this.lastPositiveTimeLeft = latest;
        }
    }

    /**
     * Moves each body part of the way toward the target set by the last server update, using this
     * frame's delta. Removed blobs, bodies without mass and inactive lanes are skipped, and every
     * zone ticks once.
     */
    public final void updateEffects() {
        float delta = this.frameDeltaSeconds;

        for (int i = 0; i < this.units.length; i++) {
            Army unit = this.units[i];
            if (unit.blobCount != 0) {
                for (Player blob : unit.blobs) {
                    if (!blob.removed) {
                        blob.interpolate(delta);
                    }
                }
            }
        }

        for (int i = 0; i < this.bots.length; i++) {
            SpinningBody bot = this.bots[i];
            if (bot.mass > 0.0F) {
                bot.interpolate(delta);
            }
        }

        for (int i = 0; i < this.orbiters.length; i++) {
            Orbiter orbiter = this.orbiters[i];
            if (orbiter.mass > 0.0F) {
                orbiter.interpolate(delta);
            }
        }

        for (int i = 0; i < this.guards.length; i++) {
            Wanderer2 guard = this.guards[i];
            if (guard.mass > 0.0F) {
                guard.interpolate(delta);
            }
        }

        for (int i = 0; i < this.pulses.length; i++) {
            this.pulses[i].interpolate(delta);
        }

        for (int i = 0; i < this.obstacles.length; i++) {
            this.obstacles[i].interpolate(delta);
        }

        for (int i = 0; i < this.groups.length; i++) {
            this.groups[i].interpolate(delta);
        }

        for (int i = 0; i < this.spawners.length; i++) {
            this.spawners[i].interpolate(delta);
        }

        for (int i = 0; i < this.zoneCount; i++) {
            this.zones[i].tick();
        }

        for (int i = 0; i < this.lanes.length; i++) {
            Lane lane = this.lanes[i];
            if (lane.state == ActionState.ACTIVE) {
                lane.interpolate(delta);
            }
        }
    }

    /**
     * Makes the unit at the index active under the engine lock. A negative or out-of-range index
     * is ignored.
     */
    public final synchronized void selectUnit(int index) {
        if (index >= 0) {
            Army[] units = this.units;
            if (index < units.length) {
                Army unit = units[index];
                float viewScale = unit.viewScale;
                float viewSpeed = unit.viewSpeed;
                this.activeUnit = unit;
                unit.viewScale = viewScale;
                unit.viewSpeed = viewSpeed;
            }
        }
    }

    /**
     * Runs one client frame under the engine lock. A finished world returns true without work. The
     * first call starts the sync scheduler. The delta is then measured. A paused world returns
     * before any update. Otherwise flush, messages, tick and effects run in that fixed order, and
     * an exception makes the call return false.
     */
    @Override
    public final synchronized boolean tick() {
        super.tick();
        if (this.finished) {
            return true;
        }
        if (this.scheduler2 == null) {
            (this.scheduler2 = Executors.newSingleThreadScheduledExecutor())
                    .scheduleAtFixedRate(this.syncer, 0L, (this.isReplay ? 25L : 50L) * 1000000L, TimeUnit.NANOSECONDS);
        }
        long now = System.nanoTime();
        float delta = (now - this.lastTickTime) / 1E09F;
        this.frameDeltaSeconds = delta;
        // A delta of zero or less, or of a second or more, is replaced by defaultDelta. A long
        // pause therefore yields one default step instead of a large jump.
        if (delta <= 0.0F || delta >= 1.0F) {
            this.frameDeltaSeconds = this.defaultDelta;
        }
        // Returning here skips the finally block, so lastTickTime keeps its old value. The first
        // tick after a long pause then sees a delta of a second or more and uses the default.
        if (this.paused) {
            return true;
        }
        try {
            // The flush must come first. It empties the per-tick queues and sets, which
            // processMessages and updateTick then fill for this frame.
            this.flushOutgoingBuffers();
            this.processMessages();
            this.updateTick();
            this.updateEffects();
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
            return false;
        } finally {
            // Updated even when an update throws, so the next delta is measured from this frame.
            this.lastTickTime = now;
        }
        return true;
    }

    /**
     * Shuts down the sync scheduler and clears it, so a later tick would start a new one, then
     * stops the base world.
     */
    @Override
    public final synchronized boolean stop(boolean force) {
        ExecutorService service = this.scheduler2;
        if (service != null) {
            service.shutdown();
            this.scheduler2 = null;
        }
        return super.stop(false);
    }

    /**
     * Prepares a new tick. Outside a round, a pending flag-I request sends a stats request for the
     * selected unit. The method then empties every per-tick queue, applies any pending blob-array
     * resize and drops each unit's cached render.
     */
    public final void flushOutgoingBuffers() {
        boolean inRound = this.inRound;
        Army[] units = this.units;
        // The flag is consumed whenever the unit is out of a round, even if no unit is selected or
        // the rate limit stops the send.
        if (!inRound && this.pendingFlagI.getAndSet(false)) {
            int selected = this.selectedUnitIndex;
            Army unit;
            if (selected >= 0 && selected < this.playerCount) {
                unit = units[selected];
            } else if (selected == -2) {
                unit = GameWorld.pickLeader(units);
            } else {
                unit = null;
            }
            if (unit != null) {
                long now = this.currentTime;
                // At most one request per 10 seconds. For example, a last send at 3000 and now
                // 12000 gives 9000, so nothing is sent. At 13000 the gap is 10000 and it sends.
                if (!(now - this.lastStatsSent < 10000.0F)) {
                    this.lastStatsSent = now;
                    PacketWriter writer = this.outgoing;
                    PacketBuffer connection = this.clock;
                    int sessionId = connection.getSessionId();
                    int unitIndex = unit.index;
                    int playerId = connection.getPlayerId();
                    boolean written;
                    try {
                        // The request is packet type 106 for this session, carrying the unit index
                        // as a byte and the player id as an int.
                        BasePacket.writeHeader((byte) 106, sessionId, writer);
                        writer.writeByte(unitIndex);
                        writer.writeInt(playerId);
                        written = true;
                    } catch (Exception e) {
                        Level level = Level.SEVERE;
                        e.toString();
                        written = false;
                    }
                    byte[] data = written ? writer.toByteArray() : null;
                    connection.send(data);
                }
            }
        }

        this.hitTotal = 0;
        this.events.clear();
        this.pendingEffectQueue.clear();
        this.pendingProjectileQueue.clear();
        this.pendingHitQueue.clear();
        this.pendingDamageQueue.clear();
        this.damagedUnitSet.clear();
        this.pendingHealQueue.clear();

        // A resize keeps the first min(old, new) blobs and fills the rest with fresh blobs. The
        // count is then rebuilt from the blobs not marked removed. For example, growing from 5 to
        // 8 copies 5 and creates 3.
        int newCount = this.pendingUnitCount.getAndSet(-1);
        if (newCount != -1) {
            Level level = Level.WARNING;
            for (Army unit : units) {
                Player[] resized = new Player[newCount];
                Player[] blobs = unit.blobs;
                System.arraycopy(blobs, 0, resized, 0, Math.min(newCount, blobs.length));
                for (int i = 0; i < newCount; i++) {
                    if (resized[i] == null) {
                        resized[i] = new Player(unit.identity.id, i, 0.0F, 0.0F, 0.0F, 0.0F, 5.0F, unit.index);
                    }
                }
                unit.blobs = resized;
                unit.blobCount = 0;
                for (int i = 0; i < newCount; i++) {
                    if (!resized[i].removed) {
                        unit.blobCount++;
                    }
                }
            }
            this.blobsPerPlayer = newCount;
        }

        // Every unit's cached render is dropped, so it is rebuilt from this tick's data.
        for (Army unit : units) {
            unit.cachedRender = null;
        }
    }

    /**
     * Applies one game event. The event is validated first, then its opcode resolves a position
     * and may change state. UI notifications and a sound follow unless a case turned notify off. x
     * and y are the listener position and eventX/eventY are the event's own position.
     */
    public final void applyEvent(Instruction event, float x, float y, int unitIndex) {
        if (!event.isValid(this.playerCount, this.blobsPerPlayer)) {
            return;
        }
        byte code = event.opcode.code;
        boolean notify = true;
        // Where the event happened; defaults to the given source position
        float eventX = x;
        float eventY = y;
        switch (code) {
            // These opcodes have no state of their own here and keep the given position. They
            // still reach the notification step.
            case 1:
            case 2:
            case 3:
            case 5:
            case 14:
            case 21:
            case 25:
            case 34:
            case 35:
            case 37:
            case 39:
            case 52:
            case 53:
                break;
            // These cases place the event at the named blob's current position.
            case 4: {
                BytePairPacket packet = (BytePairPacket) event;
                Circle blob = this.units[packet.unitIndex].blobs[packet.blobIndex];
                eventX = blob.x;
                eventY = blob.y;
                break;
            }
            // Opcode 6 restarts the unit's blob effect timer and records the blob as damaged this
            // tick.
            case 6: {
                ByteCoordsPacket packet = (ByteCoordsPacket) event;
                Army unit = this.units[packet.unitIndex];
                unit.blobEffectTimer = 0.0F;
                Circle blob = unit.blobs[packet.blobIndex];
                this.damagedUnitSet.add(blob);
                eventX = blob.x;
                eventY = blob.y;
                break;
            }
            case 7: {
                ByteIndexPacket packet = (ByteIndexPacket) event;
                Army unit = this.units[packet.unitIndex];
                unit.unitEffectTimer = 0.0F;
                eventX = unit.x;
                eventY = unit.y;
                break;
            }
            case 8: {
                SetIndexPacket packet = (SetIndexPacket) event;
                Circle unit = this.units[packet.unitIndex];
                eventX = unit.x;
                eventY = unit.y;
                break;
            }
            // Opcode 13 gives the active unit a shield of 3 seconds in team shield and 1.5 seconds
            // in team survival. Other modes leave it unchanged.
            case 13: {
                GameType mode = this.mode;
                if (mode == GameType.TEAM_SHIELD) {
                    this.activeUnit.shieldTime = 3.0F;
                }
                if (mode == GameType.TEAM_SURVIVAL) {
                    this.activeUnit.shieldTime = 1.5F;
                }
                break;
            }
            // Opcode 17 resynchronizes the server clock when xp is non-negative, resetting
            // timeScale to 1.
            case 17: {
                TimestampedPacket packet = (TimestampedPacket) event;
                long xp = packet.xp;
                if (xp >= 0L) {
                    this.serverTickMillis = xp;
                    this.serverKind = packet.kind;
                    this.serverStartTime = TimeUtil.toLocalTime(packet.startTime, this.timeOffset);
                    this.timeScale = 1.0F;
                    this.serverMode = packet.mode;
                    this.hasInitialState = true;
                }
                break;
            }
            case 18: {
                ByteBoolPacket packet = (ByteBoolPacket) event;
                // An unknown quest id falls back to NONE, so currentBuffState is never left null.
                if ((this.currentBuffState = (Quest) Quest.BY_ID.get(packet.questId)) == null) {
                    this.currentBuffState = Quest.NONE;
                }
                this.presetEnabled = packet.enabled;
                this.displayCount = 0;
                break;
            }
            case 19: {
                ByteIdPacket packet = (ByteIdPacket) event;
                if ((this.currentBuffState = (Quest) Quest.BY_ID.get(packet.questId)) == null) {
                    this.currentBuffState = Quest.NONE;
                }
                this.displayCount = this.currentBuffState.goal;
                this.presetEnabled = true;
                break;
            }
            case 20:
                this.displayCount = ((ShortIdPacket) event).count;
                break;
            // Counts toward the local totals only when the unitIndex passed in is the active unit.
            // For example, with B at 20 after type 7, another type 7 of 10 gives 30, and then type
            // 8 of 5 restarts B at 5.
            case 22: {
                ModeCountPacket packet = (ModeCountPacket) event;
                byte type = packet.type;
                byte kind;
                if (type >= 0 && type < 17) {
                    kind = type;
                } else {
                    kind = 4;
                }
                if (unitIndex == this.activeUnit.index) {
                    if (kind == 5) {
                        this.accumulatedA += packet.amount;
                    } else if (kind == 0 || kind == 1 || kind == 3 || kind >= 6 && kind <= 14) {
                        if (this.lastStatus != type) {
                            this.accumulatedB = 0;
                        }
                        this.lastStatus = type;
                        this.accumulatedB += packet.amount;
                    }
                }
                break;
            }
            case 24:
                this.lastShortInstruction = (ShortValuePacket) event;
                break;
            // Only the unit the event was passed for gets a notification. Flags equal to 1024 on
            // that unit also start a 4 second shake.
            case 31: {
                FlaggedPairPacket packet = (FlaggedPairPacket) event;
                byte packetUnit = packet.unitIndex;
                if (packetUnit == unitIndex) {
                    if (packet.flags == 1024) {
                        this.shakeTime = 4.0F;
                        this.shakeActive = true;
                    }
                    notify = true;
                } else {
                    notify = false;
                }
                Circle blob = this.units[packetUnit].blobs[packet.blobIndex];
                eventX = blob.x;
                eventY = blob.y;
                break;
            }
            case 32: {
                ByteSlotPacket packet = (ByteSlotPacket) event;
                Circle unit = this.units[packet.unitIndex];
                eventX = unit.x;
                eventY = unit.y;
                break;
            }
            case 33: {
                TripleBytePacket packet = (TripleBytePacket) event;
                Circle blob = this.units[packet.unitIndex].blobs[packet.blobIndex];
                eventX = blob.x;
                eventY = blob.y;
                break;
            }
            case 36: {
                TypedSlotPacket packet = (TypedSlotPacket) event;
                this.pendingHealQueue.add(packet);
                Circle blob = this.units[packet.unitIndex].blobs[packet.blobIndex];
                eventX = blob.x;
                eventY = blob.y;
                break;
            }
            // Ignored until a server clock exists. Otherwise the amount advances the clock and
            // hitTotal, and an amount equal to the slot marks the state as synced.
            case 38:
                if (this.hasInitialState) {
                    ScaledCountPacket packet = (ScaledCountPacket) event;
                    int amount = packet.amount;
                    int slot = packet.slot;
                    if (amount == slot) {
                        this.syncedFlag = true;
                    }
                    this.hitTotal += amount;
                    this.serverTickMillis += (long) amount;
                    this.timeScale = packet.scale;
                    this.lastSlot = slot;
                }
                break;
            case 40: {
                PowerUpPacket packet = (PowerUpPacket) event;
                Army unit = this.units[packet.unitIndex];
                unit.powerTime = packet.duration;
                eventX = unit.x;
                eventY = unit.y;
                break;
            }
            case 41:
                this.shakeTime = 0.0F;
                break;
            // Opcode 42 sets the cooldown end and opcode 46 the link end, each as the current time
            // plus the event's duration.
            case 42: {
                ShortActionPacket packet = (ShortActionPacket) event;
                this.cooldownEnd = this.currentTime + packet.duration;
                break;
            }
            case 43: {
                IdCountValuePacket packet = (IdCountValuePacket) event;
                this.assistCount += packet.count;
                break;
            }
            case 44:
                this.assistCount++;
                break;
            case 45: {
                SelectSlotPacket packet = (SelectSlotPacket) event;
                this.accumulatedC += packet.amount;
                break;
            }
            case 46: {
                ShortOperandInstruction packet = (ShortOperandInstruction) event;
                this.linkEnd = this.currentTime + packet.duration;
                break;
            }
            // Camera targets are taken only during a round, and become -1 when camera targeting is
            // disallowed.
            case 47:
                if (this.inRound) {
                    ByteRangeInstruction packet = (ByteRangeInstruction) event;
                    this.cameraTargetIndex = this.allowCameraTarget ? packet.targetIndex : -1;
                }
                break;
            // Opcode 48 adds a short-lived projectile at the given spot. push puts it at the front
            // of the list, and updateTick expires it by lifetime.
            case 48: {
                SetCoordsPacket packet = (SetCoordsPacket) event;
                Army unit = this.units[packet.unitIndex];
                float projectileX = packet.x;
                float projectileY = packet.y;
                float size = packet.size;
                Projectile2 projectile = new Projectile2(unit, projectileX, projectileY, size,
                        DialogHelper.randomRange(this.random, 3.1415927F, 2.0F));
                this.projectiles.push(projectile);
                eventX = packet.x;
                eventY = packet.y;
                break;
            }
            // Effect kind 2 bumps the blob timer and kind 1 the unit timer, each by defaultDelta.
            // This makes the timer positive, and updateTick then runs it up to 1.5 seconds.
            case 49: {
                ItemSlotPacket packet = (ItemSlotPacket) event;
                Army unit = this.units[packet.unitIndex];
                byte kind = packet.effect.kind;
                if (kind != 1) {
                    if (kind == 2) {
                        float timer = unit.blobEffectTimer;
                        unit.blobEffectTimer = this.defaultDelta / 1.0F + timer;
                    }
                } else {
                    float timer = unit.unitEffectTimer;
                    unit.unitEffectTimer = this.defaultDelta / 1.0F + timer;
                }
                eventX = unit.x;
                eventY = unit.y;
                break;
            }
            case 50:
                // Notifies only for royale stages up to 10.
                notify = (this.royaleStage = ((ByteOperandInstruction) event).stage) <= 10;
                break;
            // Stores the current and the next royale bounds. zoneChanged records whether the
            // minimum y moved. No notification is sent.
            case 51: {
                OctetFloatPacket packet = (OctetFloatPacket) event;
                float previousMinY = this.boundMinY;
                float minY = packet.minY;
                this.zoneChanged = previousMinY != minY;
                this.boundMinY = minY;
                this.boundMinX = packet.minX;
                this.boundMaxX = packet.maxX;
                this.boundMaxY = packet.maxY;
                this.nextBoundMinY = packet.nextMinY;
                this.nextBoundMinX = packet.nextMinX;
                this.nextBoundMaxX = packet.nextMaxX;
                this.nextBoundMaxY = packet.nextMaxY;
                notify = false;
                break;
            }
            // Notifies only when the arena state changes to 1. A repeated or other state stays
            // silent.
            case 54: {
                ByteFlagInstruction packet = (ByteFlagInstruction) event;
                byte state = packet.state;
                notify = false;
                if (this.arenaState != state) {
                    this.arenaState = state;
                    notify = state == 1;
                }
                break;
            }
            default:
                // Events without a position of their own are placed at the map center
                x = this.cellSize / 2.0F;
                y = x;
                eventX = x;
                eventY = y;
                break;
        }

        byte opcode = event.opcode.code;
        // Opcode 19 records the completed quest and opcode 14 shows the item dialog. Both run
        // regardless of notify, and the dialog is skipped when this engine is a GameRoom.
        if (opcode != 14) {
            if (opcode == 19) {
                ByteIdPacket packet = (ByteIdPacket) event;
                GameEventListener currentListener = this.listener;
                Quest quest = (Quest) Quest.BY_ID.get(packet.questId);
                MainActivity activity = (MainActivity) currentListener;
                activity.completedQuests.add(quest);
                activity.runOnUiThread(activity.showNotifications);
            }
        } else {
            ByteShortPacket packet = (ByteShortPacket) event;
            ArrayList list = new ArrayList<>();
            list.add((ItemType) ItemType.BY_ID.get(Short.valueOf(packet.itemId)));
            Activity activity = (MainActivity) this.listener;
            if (!((Object) this instanceof GameRoom)) {
                GameType mode = this.mode;
                activity.runOnUiThread(new androidx.emoji2.text.n_2(activity, list, mode, 6));
            }
        }

        // Turns selected opcodes into UI entries on the activity, each followed by a request to
        // show notifications on the UI thread.
        if (notify) {
            GameEventListener currentListener = this.listener;
            float score = this.activeUnit.score;
            float size = this.cellSize;
            MainActivity activity = (MainActivity) currentListener;
            byte type = event.opcode.code;
            switch (type) {
                case 24: {
                    short value = ((ShortValuePacket) event).value;
                    activity.levelUps.add((int) value);
                    activity.runOnUiThread(activity.showNotifications);
                    break;
                }
                case 25: {
                    StateFlagPacket packet = (StateFlagPacket) event;
                    if (packet.state == 1) {
                        ResultEntry entry = new ResultEntry(2, activity.currentLevel, packet.amount, this.mode);
                        activity.rewards.add(entry);
                        activity.runOnUiThread(activity.showNotifications);
                    }
                    break;
                }
                case 30:
                    // The result screen opens only if one has not been shown yet. Timed or arena
                    // games pick challenge, arena or team arena, plain battle royale picks battle
                    // royale, and any other case shows nothing.
                    if (!activity.session.resultShown) {
                        if (!this.timedMode && !this.arenaMode) {
                            if (this.mode == GameType.BATTLE_ROYALE) {
                                GameMode result = GameMode.BATTLE_ROYALE;
                                activity.runOnUiThread(new UiTask(activity, 13, result));
                            }
                        } else {
                            GameMode challenge = GameMode.CHALLENGE;
                            GameMode result = !this.challengeMatch
                                    ? this.arenaMode ? GameMode.ARENA : GameMode.TEAM_ARENA
                                    : challenge;
                            activity.runOnUiThread(new UiTask(activity, 13, result));
                        }
                    }
                    break;
                // The reward is doubled once if any unit's group is in the boosted set. The loop
                // stops at the first match. For example, 50 becomes 100, never 200.
                case 34: {
                    int amount = ((PositiveShortInstruction) event).amount;
                    for (Army unit : this.units) {
                        if (activity.boostedGroups.contains(unit.groupId)) {
                            amount *= 2;
                            break;
                        }
                    }
                    ResultEntry entry = new ResultEntry(4, amount, 1, this.mode);
                    activity.rewards.add(entry);
                    activity.runOnUiThread(activity.showNotifications);
                    break;
                }
                case 35: {
                    DualBytePacket packet = (DualBytePacket) event;
                    ResultEntry entry = new ResultEntry(5, packet.first, packet.second, this.mode);
                    activity.rewards.add(entry);
                    activity.runOnUiThread(activity.showNotifications);
                    break;
                }
                case 37: {
                    VarIntPairPacket packet = (VarIntPairPacket) event;
                    FlagEntry entry = new FlagEntry(packet.kind, packet.amount, packet.bonus, packet.total,
                            packet.flags);
                    activity.flagEntries.add(entry);
                    activity.runOnUiThread(activity.showNotifications);
                    break;
                }
                case 39: {
                    PairInstruction packet = (PairInstruction) event;
                    Pair pair = new Pair(packet.first, packet.second);
                    activity.pairs.add(pair);
                    activity.runOnUiThread(activity.showNotifications);
                    break;
                }
                case 43: {
                    IdCountValuePacket packet = (IdCountValuePacket) event;
                    if (activity.preferences.showAssists) {
                        activity.assists.add(packet);
                        activity.runOnUiThread(activity.showNotifications);
                    }
                    break;
                }
                case 17: {
                    TimestampedPacket packet = (TimestampedPacket) event;
                    activity.runOnUiThread(new androidx.emoji2.text.n_2(activity, packet, this, 7));
                    break;
                }
                case 18:
                case 19:
                    activity.questPanel.refresh();
                    break;
                default:
                    break;
            }
            // The sound plays only on screen 10 with sound effects on, not muted and not in the
            // background. It gets both positions, the active score and the cell size.
            if (activity.screen == 10 && activity.preferences.soundEffects && !activity.muted
                    && !activity.inBackground) {
                activity.soundPlayer.playEventSound(event, eventX, eventY, x, y, score, size);
            }
        }
    }

    /**
     * Reads the next long from the clock buffer given to the constructor.
     */
    public final long readClock() {
        return this.clock.readLong();
    }

    /**
     * Not synchronized, so during a swap a caller may briefly see either the old or the new unit.
     */
    public final Army getActiveUnit() {
        return this.activeUnit;
    }
}
