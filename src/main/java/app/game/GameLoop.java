/*
 * Holds the world state and fixed-rate tick scheduling for a match. Static tables map a GameMode
 * and WorldSize to counts of teams, bots, food, spores, black holes, pellets and round times. The
 * constructor uses those tables to size and fill the entity arrays, drawing positions from one
 * Random built from the seed argument. start() gives the instance to a single-thread scheduler,
 * which calls run() and so updateFrame() once per tick period; updateFrame() times each tick()
 * against the expected frame length to record jitter. Other threads pass packets through enqueue()
 * into concurrent queues, which stop() can drain, and once stop() has been called enqueue() drops
 * packets until start() runs again.
 */
package app.game;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import logging.Logger;
import net.ixvevel.Endpoint;
import net.ixvevel.Packet;
import net.ixvevel.PacketWriter;
import app.packet2.RawPacket;
import game.Bot;
import game.Player;
import server.ServerStatus;

public abstract class GameLoop extends RoomConfig implements Runnable {
    public static final WorldSize defaultMapSize;
    /**
     * Edge length of a NORMAL world; the static initializer derives the other sizes from it as
     * fixed fractions (TINY 0.5, SMALL 0.707, LARGE 1.2).
     */
    public static final float baseSize;
    public static final float tinySize;
    public static final float smallSize;
    public static final float largeSize;
    public static final Player dummyPlayer;
    public static final Integer[] negativeIds;
    /**
     * The 32 names here are also loaded into nameSet by the static initializer, so a membership
     * test does not have to scan this array.
     */
    public static final String[] cellNames;
    public static final Flavor defaultTheme;
    public static PurchaseSource defaultFlag;
    public static Set<Integer> activeIds;
    public static final Set<String> nameSet;
    /**
     * Parser fixed to UTC and Locale.US, so the two anchor instants it parses do not depend on the
     * host's zone or locale.
     */
    private static final SimpleDateFormat dateFormat;
    /**
     * Anchor month that getSeasonFood counts elapsed months from.
     */
    private static final Calendar startCalendar;
    private static final Calendar endCalendar;
    /**
     * Spawn zone bounds used by randomSpawnPoint in BATTLE_ROYALE; while min equals max on either
     * axis the zone counts as absent and the whole arena is used.
     */
    public float zoneMaxY;
    public float zoneMinX;
    public float zoneMinY;
    public float zoneMaxX;
    public float cameraX;
    public float cameraY;
    public float cameraZoom;
    public float viewScale;
    protected Player focusedPlayer;
    public int frameCount;
    public LatencyLevel teamColor;
    public int updateCount;
    public ServerStatus serverStatus;
    /**
     * The constructor splits pellets between these two lists: the first pelletSlots entries go to
     * activePellets and the rest to inactivePellets.
     */
    public final List<Virus> activePellets;
    public final List<Virus> inactivePellets;
    /**
     * Null until set by a caller; claimTiles takes its own dirty collection as a parameter and
     * skips recording when that parameter is null.
     */
    public Collection<GridCell> dirtyTiles;
    public ParticleType2 currentFood;
    protected PacketWriter stats;
    private ScheduledExecutorService scheduler;
    /**
     * Stamps of the previous timed frame's start and end; while still zero, updateFrame skips
     * jitter reporting, so the very first frame is never flagged.
     */
    private long lastFrameStartNanos;
    private long lastFrameEndNanos;
    /**
     * Clamped to 1..32 by clampPlayerCount and passed to every Player as its cell limit.
     */
    public int cellLimit;
    final PlayMode playMode;
    /**
     * Start and end of a one-month window in the current UTC year, computed once in the
     * constructor.
     */
    public final long seasonStart;
    public final long seasonEnd;
    /**
     * logJitter feeds the shared jitter counters; logJitterDetails writes one SEVERE log line per
     * late frame.
     */
    private final boolean logJitter;
    private final boolean logJitterDetails;
    public final Random random;
    public int simSpeed;
    public boolean spectateMode;
    /**
     * arenaSize is the full edge length chosen from mapSize; currentSize starts equal to it and is
     * the inner square that X2 and ROYALEDUO spawning favour.
     */
    public float arenaSize;
    public float currentSize;
    public final Player[] players;
    public final PlayerCell[] bait;
    public final Ornament[] foods;
    public final Missile[] spores;
    public final BlackHole[] blackHoles;
    /**
     * One entry per pellet slot; the constructor sets 1 for each slot, because each slot's first
     * pellet starts active.
     */
    public final int[] pelletFlags;
    /**
     * Eight pellets per slot: pellet i belongs to slot i % pelletSlots.
     */
    public final Virus[] pellets;
    public final int teamCount;
    public final ColoredCell[] teams;
    public final ColoredCell neutralTeam;
    public final int gridSize;
    /**
     * Indexed tiles[x][y], gridSize by gridSize; the grid is 0 by 0 unless the mode is PAINT.
     */
    public final GridCell[][] tiles;
    public final int brainCount;
    public final Attachment[] brains;
    public final int botCount;
    /**
     * Sized by botSlotCount, except that X2, ROYALEDUO and X20 always get exactly one element so
     * bots[0] can be filled.
     */
    public final Bot[] bots;
    public final Attachment primaryBrain;
    public final int botSlots;
    public final PowerUpCarrier[] agents;
    public final Deque<Orb> events;
    public final int debrisCount;
    public final Segment[] debris;
    public final int sporeCount;
    public final int hazardCount;
    public final int foodLimit;
    public int tickIndex;
    /**
     * Concurrent queues so enqueue can be called from threads other than the scheduler thread that
     * runs the tick.
     */
    protected final Queue<Packet> pendingUpdates;
    protected final Queue<RawPacket> pendingEvents;
    protected GameEventListener listener;
    protected int tickCounter2;
    public long lastTickNanos;
    public long lastTickMillis;
    public short matchTime;
    /**
     * Set by stop() before anything else so enqueue rejects packets from then on; start() clears
     * it.
     */
    protected boolean stopRequested;
    protected final int tickRate;
    /**
     * Read and written only inside the synchronized start and stop, so two overlapping start calls
     * cannot create two schedulers.
     */
    private boolean running;
    public boolean paused;
    /**
     * Expected milliseconds per tick, truncated by integer division: tickRate 30 gives 33.
     */
    private final int frameMillis;
    /**
     * Seconds per tick as a float: tickRate 20 gives 0.05.
     */
    public final float frameDelta;

    /**
     * Spore count per world size; an unlisted size gets the NORMAL count of 330.
     */
    public static short sporeCountFor(WorldSize mapSize) {
        switch (mapSize) {
            case SMALL: {
                return 252;
            }
            case NORMAL: {
                return 330;
            }
            case LARGE: {
                return 504;
            }
            case TINY: {
                return 168;
            }
        }
        return 330;
    }

    /**
     * Number of Bot slots per mode and size: DOMINATION and X scale with size, X13, CAMPAIGN and
     * X20 always get one, and every other mode gets none.
     */
    private static int botSlotCount(GameMode mode, WorldSize mapSize) {
        switch (mode) {
            case DOMINATION: {
                switch (mapSize) {
                    case LARGE: {
                        return 4;
                    }
                    case NORMAL: {
                        return 3;
                    }
                    case SMALL:
                    case TINY: {
                        return 2;
                    }
                    default: {
                        return 0;
                    }
                }
            }
            case X: {
                switch (mapSize) {
                    case LARGE: {
                        return 4;
                    }
                    case NORMAL:
                    case SMALL:
                    case TINY: {
                        return 2;
                    }
                    default: {
                        return 0;
                    }
                }
            }
            case X13:
            case CAMPAIGN:
            case X20: {
                return 1;
            }
            default: {
                break;
            }
        }
        return 0;
    }

    /**
     * PAINT, and X15 on an unlisted size, break out to the generic table at the end. BATTLE_ROYALE
     * falls back to 5 rather than 0 for an unlisted size, and CAMPAIGN (and CAMPAIGN_2) is 5 on every size.
     */
    public static int teamSizeFor(GameMode mode, WorldSize mapSize) {
        switch (mode) {
            case SOCCER:
            case X20: {
                switch (mapSize) {
                    case LARGE: {
                        return 18;
                    }
                    case NORMAL: {
                        return 14;
                    }
                    case SMALL: {
                        return 10;
                    }
                    case TINY: {
                        return 6;
                    }
                    default: {
                        return 0;
                    }
                }
            }
            case CTF:
            case TEAMS_TIME:
            case TEAM_DEATHMATCH:
            case ZA: {
                switch (mapSize) {
                    case LARGE: {
                        return 24;
                    }
                    case NORMAL: {
                        return 20;
                    }
                    case SMALL: {
                        return 14;
                    }
                    case TINY: {
                        return 6;
                    }
                    default: {
                        return 0;
                    }
                }
            }
            case DOMINATION:
            case TEAMS: {
                switch (mapSize) {
                    case LARGE:
                    case NORMAL: {
                        return 21;
                    }
                    case SMALL: {
                        return 14;
                    }
                    case TINY: {
                        return 6;
                    }
                    default: {
                        return 0;
                    }
                }
            }
            case X:
            case X2:
            case ROYALEDUO:
            case X13:
            case X17:
            case FFA:
            case FFA_ULTRA:
            case X12:
            case FFA_CLASSIC:
            case FFA_TIME:
            case SURVIVAL:
            case X3:
            case X4:
            case X5:
            case X7:
            case X8:
            case X9:
            case X10:
            case X11:
            case X14:
            case X16:
            case SPLIT_16X:
            case CRAZY_SPLIT:
            case MEGA_SPLIT:
            case X18:
            case X19:
            case X21: {
                switch (mapSize) {
                    case LARGE: {
                        return 32;
                    }
                    case NORMAL: {
                        return 21;
                    }
                    case SMALL: {
                        return 14;
                    }
                    case TINY: {
                        return 6;
                    }
                    default: {
                        return 0;
                    }
                }
            }
            case CAMPAIGN:
            case CAMPAIGN_2: {
                return 5;
            }
            case PAINT: {
                break;
            }
            case BATTLE_ROYALE: {
                switch (mapSize) {
                    case LARGE:
                    case NORMAL: {
                        return 100;
                    }
                    case SMALL: {
                        return 16;
                    }
                    case TINY: {
                        return 8;
                    }
                    default: {
                        return 5;
                    }
                }
            }
            case X15: {
                switch (mapSize) {
                    case LARGE: {
                        return 16;
                    }
                    case NORMAL: {
                        return 11;
                    }
                    case SMALL: {
                        return 7;
                    }
                    case TINY: {
                        return 3;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case X6: {
                switch (mapSize) {
                    case LARGE: {
                        return 21;
                    }
                    case NORMAL: {
                        return 18;
                    }
                    case SMALL: {
                        return 10;
                    }
                    case TINY: {
                        return 6;
                    }
                    default: {
                        return 0;
                    }
                }
            }
            default: {
                return 0;
            }
        }
        // Generic table reached only through a break above: PAINT on NORMAL yields 18, and X15 on
        // an unlisted size yields 0 here.
        switch (mapSize) {
            case LARGE: {
                return 20;
            }
            case NORMAL: {
                return 18;
            }
            case SMALL: {
                return 12;
            }
            case TINY: {
                return 6;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Ranked rules are checked first, then special, then the unranked table, so a ranked special
     * FFA_ULTRA gets 240, not 90.
     */
    public static short defaultRoundTime(GameMode mode, boolean ranked, boolean special) {
        if (ranked) {
            switch (mode) {
                case FFA_ULTRA: {
                    return 240;
                }
                case SURVIVAL: {
                    return 360;
                }
                default: {
                    return 300;
                }
            }
        }
        if (special) {
            switch (mode) {
                case FFA_ULTRA: {
                    return 90;
                }
                default: {
                    return 300;
                }
            }
        }
        // cases are raw GameMode ordinals
        int ordinal = mode.ordinal();
        // The nested default switches form one lookup: an ordinal not matched at any level returns
        // Short.MAX_VALUE, while 3, 12, 27 and 33 break out to the 300 at the end.
        switch (ordinal) {
            case 6: {
                return 300;
            }
            case 14:
            case 22:
            case 38: {
                return 360;
            }
            case 37: {
                return 300;
            }
            case 3:
            case 12:
            case 27:
            case 33: {
                break;
            }
            case 10: {
                return 180;
            }
            case 36: {
                return 600;
            }
            default: {
                switch (ordinal) {
                    case 1:
                    case 15: {
                        return 300;
                    }
                    case 5: {
                        return 360;
                    }
                    default: {
                        switch (ordinal) {
                            case 23: {
                                return 900;
                            }
                            case 24: {
                                return 600;
                            }
                            case 25: {
                                return 300;
                            }
                            default: {
                                return Short.MAX_VALUE;
                            }
                        }
                    }
                }
            }
        }
        return 300;
    }

    /**
     * Only FFA_ULTRA and X18 get bonus slots; sizeBonus is passed to bonusFor as its special flag,
     * so it must be true for a nonzero result.
     */
    public static int bonusSlots(GameMode mode, WorldSize mapSize, boolean sizeBonus) {
        switch (mode) {
            case FFA_ULTRA:
            case X18: {
                return bonusFor(mapSize, sizeBonus);
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * LARGE falls through to the 32 after the switch; an unlisted size gets 0.
     */
    public static int capacityFor(WorldSize size) {
        switch (size) {
            default: {
                return 0;
            }
            case TINY: {
                return 4;
            }
            case SMALL: {
                return 8;
            }
            case NORMAL: {
                return 16;
            }
            case LARGE: 
        }
        return 32;
    }

    /**
     * SOCCER gets one brain and CTF gets one per team; other modes get none.
     */
    private static int brainCountFor(GameMode mode, WorldSize mapSize) {
        switch (mode) {
            case SOCCER: {
                return 1;
            }
            case CTF: {
                return GameLoop.teamCountFor(mode, mapSize);
            }
        }
        return 0;
    }

    /**
     * tickRate must be nonzero: 1000 / tickRate is integer division and throws for zero. The steps
     * below depend on order: arenaSize must be set before players and spawns, currentFood before
     * foods, teams before CTF brains and X bots, and neutralTeam before SOCCER brains and agents.
     */
    public GameLoop(GameEventListener listener, int tickRate, GameMode mode, int maxPlayers, Visibility visibility, WorldSize mapSize, long seed, String matchName, byte[] hash, short matchTime, PlayMode playMode, boolean hardcore, int debrisCount, boolean[] sizeBonus, boolean special, int matchSize, int roundTime, short team, Difficulty botDifficulty, Terrain obstacles, int maxSplits, boolean jitterEnabled, boolean jitterVerbose, boolean jitterDebug, boolean jitterLog, int maxTicks, boolean allowSplits) {
        super(maxPlayers, roundTime, matchSize, mapSize, hardcore, sizeBonus, special, mode, visibility, matchName, hash, team, botDifficulty, jitterEnabled, jitterVerbose, false);
        this.focusedPlayer = null;
        this.frameCount = 0;
        this.teamColor = LatencyLevel.GREEN;
        this.updateCount = 0;
        this.serverStatus = ServerStatus.UNKNOWN;
        this.activePellets = new LinkedList<Virus>();
        this.inactivePellets = new LinkedList<Virus>();
        this.dirtyTiles = null;
        this.currentFood = GameLoop.getSeasonFood();
        this.stats = new PacketWriter();
        this.scheduler = null;
        this.lastFrameStartNanos = 0L;
        this.lastFrameEndNanos = 0L;
        this.cellLimit = GameLoop.clampPlayerCount(maxSplits);
        this.logJitter = jitterDebug;
        this.logJitterDetails = jitterLog;
        this.simSpeed = maxTicks;
        this.spectateMode = allowSplits;
        // Calendar fields 5 and 2 are DAY_OF_MONTH and the zero-based MONTH, so this takes the
        // first day of month index 4 in the current UTC year, keeping the current time of day.
        Calendar utcNow = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utcNow.set(5, 1);
        utcNow.set(2, 4);
        this.seasonStart = utcNow.getTimeInMillis();
        // Same day and time one month later, month index 5, which closes the window.
        utcNow.set(2, 5);
        this.seasonEnd = utcNow.getTimeInMillis();
        this.frameDelta = 1.0f / (float)tickRate;
        this.frameMillis = 1000 / tickRate;
        this.playMode = playMode;
        this.random = new Random(seed);
        // An unlisted size falls back to the NORMAL edge length.
        switch (this.mapSize) {
            case LARGE: {
                this.arenaSize = largeSize;
                break;
            }
            case NORMAL: {
                this.arenaSize = baseSize;
                break;
            }
            case SMALL: {
                this.arenaSize = smallSize;
                break;
            }
            case TINY: {
                this.arenaSize = tinySize;
                break;
            }
            default: {
                this.arenaSize = baseSize;
                break;
            }
        }
        this.currentSize = this.arenaSize;
        // Every slot up to limit gets a Player in advance, placed at the arena centre with id -1,
        // an empty name and its slot index, so slots exist before anyone joins.
        this.players = new Player[this.limit];
        for (int i = 0; i < this.limit; ++i) {
            this.players[i] = new Player();
            this.players[i].init(new Endpoint(), -1, i, this.arenaSize / 2.0f, this.arenaSize / 2.0f, mode, visibility, "", new byte[0], false, Rank.INVALID, 0L, 0L, i, this.cellLimit, this.random, false);
        }
        this.bait = new PlayerCell[92];
        for (int i = 0; i < this.bait.length; ++i) {
            this.bait[i] = new PlayerCell();
            this.bait[i].initialize(i, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        }
        // Example: NORMAL outside SINGLE play gives 16 + 16 = 32 foods; indices 0..15 get the
        // season food and 16..31 get COIN, while X10 makes every entry COIN.
        this.foods = new Ornament[GameLoop.foodCount(this.mapSize, playMode, mode)];
        for (int i = 0; i < this.foods.length; ++i) {
            this.foods[i] = new Ornament();
            // The margin keeps each food at least 3.5 units from the spawn area's edge; during
            // construction the BATTLE_ROYALE zone is still 0 by 0, so spawns use the whole arena.
            Point spot = this.randomSpawnPoint(3.5f);
            this.foods[i].configure(i < GameLoop.slotsFor(this.mapSize) && this.mode != GameMode.X10 ? this.currentFood : ParticleType2.COIN, spot.posX, spot.posY, (byte)i, this.random);
        }
        this.spores = new Missile[GameLoop.sporeCountFor(this.mapSize)];
        for (int i = 0; i < this.spores.length; ++i) {
            this.spores[i] = new Missile();
            Point spot = this.randomSpawnPoint(Missile.HALF_SIZE);
            this.spores[i].spawn(spot.posX, spot.posY, (short)i);
        }
        // The constructor passes hardcore as the ranked flag and false as special, so teleport
        // holes exist only in hardcore rooms outside X8.
        int superMassive = GameLoop.superMassiveCount(mode, this.mapSize, hardcore, false);
        int teleportCount = GameLoop.teleportHoleCount(this.mapSize, hardcore, false, mode);
        this.blackHoles = new BlackHole[GameLoop.blackHoleCount(this.mapSize, mode)];
        for (int i = 0; i < this.blackHoles.length; ++i) {
            this.blackHoles[i] = new BlackHole();
            // Random heading in [0, 2π); the hole's velocity is that heading scaled to length
            // 3.3333333.
            float angle = this.random.nextFloat() * 3.1415927f * 2.0f;
            BlackHole.HoleType holeType = BlackHole.HoleType.NORMAL;
            // The first superMassive holes are SUPERMASSIVE, the next teleportCount are TELEPORT,
            // and the rest are NORMAL; for example a hardcore FFA on NORMAL has 10 holes, giving
            // 6, 2 and 2.
            if (i < superMassive) {
                holeType = BlackHole.HoleType.SUPERMASSIVE;
            } else if (i < superMassive + teleportCount) {
                holeType = BlackHole.HoleType.TELEPORT;
            }
            Point spot = this.randomSpawnPoint(15.65f);
            this.blackHoles[i].spawn(i, spot.posX, spot.posY, MathUtil.cosine(angle) * 3.3333333f, MathUtil.sine(angle) * 3.3333333f, holeType, 1.0E-4f);
        }
        // Nonzero only for X12; a count of 0 leaves both arrays empty, so the i % pelletSlots
        // below never runs with a zero divisor.
        int pelletSlots = GameLoop.pelletCount(this.mapSize, mode);
        this.pelletFlags = new int[pelletSlots];
        this.pellets = new Virus[pelletSlots * 8];
        for (int i = 0; i < this.pellets.length; ++i) {
            float angle = this.random.nextFloat() * 3.1415927f * 2.0f;
            Point spot = this.randomSpawnPoint(Virus.MAX_SIZE);
            // Each pellet moves at speed 8 along a random heading. Example: X12 on NORMAL has 8
            // slots and 64 pellets, and pellet 17 joins slot 1.
            this.pellets[i] = new Virus(i, i % pelletSlots, spot.posX, spot.posY, MathUtil.cosine(angle) * 8.0f, MathUtil.sine(angle) * 8.0f);
            // Only the first pellet of each slot starts active and is flagged; the remaining seven
            // per slot wait in inactivePellets.
            if (i < pelletSlots) {
                this.activePellets.add(this.pellets[i]);
                this.pelletFlags[i] = 1;
                continue;
            }
            this.inactivePellets.add(this.pellets[i]);
        }
        this.teamCount = GameLoop.teamCountFor(mode, this.mapSize);
        // A second call with the same inputs, so the length always equals teamCount.
        this.teams = new ColoredCell[GameLoop.teamCountFor(mode, this.mapSize)];
        this.neutralTeam = new ColoredCell("Neutral", -1, this.arenaSize, mode);
        for (int i = 0; i < this.teamCount; ++i) {
            this.teams[i] = new ColoredCell();
        }
        // teamCountFor returns only 0, 2, 3 or 4, so whenever there are teams both index 0 and
        // index 1 exist.
        if (this.teamCount > 0) {
            this.teams[0].init("Red Team", 0, this.arenaSize, mode);
            this.teams[1].init("Green Team", 1, this.arenaSize, mode);
        }
        if (this.teamCount > 2) {
            this.teams[2].init("Blue Team", 2, this.arenaSize, mode);
        }
        if (this.teamCount > 3) {
            this.teams[3].init("Yellow Team", 3, this.arenaSize, mode);
        }
        // Only PAINT gets a territory grid; every other mode gets 0, which makes tiles an empty
        // array.
        this.gridSize = mode == GameMode.PAINT ? GridCell.gridSize(this.mapSize) : 0;
        this.tiles = new GridCell[this.gridSize][this.gridSize];
        for (int i = 0; i < this.gridSize; ++i) {
            for (int j = 0; j < this.gridSize; ++j) {
                // Stored as [column][row], matching how claimTiles reads tiles[x][y].
                this.tiles[j][i] = new GridCell(j, i, this.mapSize, this.arenaSize);
            }
        }
        this.brainCount = GameLoop.brainCountFor(mode, this.mapSize);
        this.brains = new Attachment[this.brainCount];
        this.botCount = GameLoop.botSlotCount(mode, this.mapSize);
        // X2, ROYALEDUO and X20 get an array of length 1 whatever botSlotCount says (0 for the
        // first two), because the switch below always fills bots[0] for them.
        this.bots = this.mode != GameMode.X2 && this.mode != GameMode.ROYALEDUO && this.mode != GameMode.X20 ? new Bot[this.botCount] : new Bot[1];
        switch (mode) {
            case CTF: {
                this.primaryBrain = null;
                // CTF brains pair one to one with teams, since brainCountFor returns teamCountFor
                // for CTF.
                for (int i = 0; i < this.brains.length; ++i) {
                    this.brains[i] = new Attachment(this.teams[i], mode, this.random, this.arenaSize);
                }
                break;
            }
            case SOCCER: {
                // The SOCCER brain belongs to the neutral team and is also kept as primaryBrain;
                // every other mode leaves primaryBrain null.
                this.primaryBrain = this.brains[0] = new Attachment(this.neutralTeam, mode, this.random, this.arenaSize);
                break;
            }
            case DOMINATION: {
                for (int i = 0; i < this.bots.length; ++i) {
                    this.bots[i] = new Bot(this.random, this.arenaSize, this.bots, this.mode, null);
                }
                this.primaryBrain = null;
                break;
            }
            case X: {
                for (int i = 0; i < this.bots.length; ++i) {
                    // Each X bot is tied to the team at its own index, so this relies on the team
                    // array being at least as long as the bot array.
                    this.bots[i] = new Bot(this.random, this.arenaSize, this.bots, this.mode, this.teams[i]);
                }
                this.primaryBrain = null;
                break;
            }
            case X2: 
            case ROYALEDUO: 
            case X13: 
            case CAMPAIGN: 
            case X20: {
                this.bots[0] = new Bot(this.random, this.arenaSize, this.bots, this.mode, null);
                this.primaryBrain = null;
                break;
            }
            default: {
                this.primaryBrain = null;
            }
        }
        // The constructor passes hardcore as the ranked flag, so agents exist only in hardcore
        // rooms: from 3 on TINY up to 13 on LARGE.
        this.botSlots = GameLoop.agentCountFor(this.mapSize, hardcore);
        this.agents = new PowerUpCarrier[this.botSlots];
        for (int i = 0; i < this.agents.length; ++i) {
            PowerUpCarrier agent = new PowerUpCarrier(i, this.neutralTeam, mode, this.random, this.arenaSize);
            // Power-ups are reset before the position reset, so the carrier is placed after its
            // power-up state has been drawn from random.
            agent.reset(this.random, this.enabledPowerUps);
            float radius = Attachment.SPAWN_RADIUS;
            Point spot = this.randomSpawnPoint(radius);
            agent.reset(spot.posX, spot.posY, radius);
            this.agents[i] = agent;
        }
        this.events = new LinkedList<Orb>();
        // Debris count is clamped to 0..7 before the array is sized.
        this.debrisCount = this.clampDebris(debrisCount);
        this.debris = new Segment[this.debrisCount];
        for (int i = 0; i < this.debris.length; ++i) {
            Segment segment = new Segment(i);
            Point spot = this.randomSpawnPoint(78.25f);
            // Random rotation in [0, 2π), two values in [-1, 1) and one in a small range symmetric
            // around zero, all drawn from the seeded Random in this fixed order.
            segment.setup(spot.posX, spot.posY, this.random.nextFloat() * 3.1415927f * 2.0f, this.random.nextFloat() * 1.0f * 2.0f - 1.0f, this.random.nextFloat() * 1.0f * 2.0f - 1.0f, this.random.nextFloat() * 0.12566371f * 2.0f - 0.12566371f);
            this.debris[i] = segment;
        }
        // These repeat the sizing calls above, so they match the lengths of spores and blackHoles;
        // foodLimit matches the length of foods.
        this.sporeCount = GameLoop.sporeCountFor(this.mapSize);
        this.hazardCount = GameLoop.blackHoleCount(this.mapSize, mode);
        this.foodLimit = GameLoop.foodCount(this.mapSize, playMode, mode);
        this.tickIndex = 0;
        this.pendingUpdates = new ConcurrentLinkedQueue<Packet>();
        this.pendingEvents = new ConcurrentLinkedQueue<RawPacket>();
        this.listener = listener;
        this.tickCounter2 = 0;
        this.lastTickNanos = 0L;
        this.lastTickMillis = System.currentTimeMillis();
        this.matchTime = matchTime;
        this.stopRequested = false;
        this.tickRate = tickRate;
        this.running = false;
        this.paused = false;
    }

    /**
     * Only 0, 2, 3 or 4 come out. Ordinals 4 and 3 break to the shared rule at the end: 4 teams
     * except on SMALL or TINY, which get 2. Example: ordinal 8 on NORMAL returns 3, and ordinal 12
     * on TINY returns 2.
     */
    public static int teamCountFor(GameMode mode, WorldSize mapSize) {
        // cases are raw GameMode ordinals
        int ordinal = mode.ordinal();
        switch (ordinal) {
            case 6: {
                return 2;
            }
            case 4: {
                break;
            }
            case 8: {
                if (mapSize != WorldSize.SMALL && mapSize != WorldSize.TINY) {
                    if (mapSize == WorldSize.NORMAL) {
                        return 3;
                    }
                    return 4;
                }
                return 2;
            }
            case 13: {
                if (mapSize != WorldSize.SMALL && mapSize != WorldSize.TINY && mapSize != WorldSize.NORMAL) {
                    return 4;
                }
                return 2;
            }
            default: {
                switch (ordinal) {
                    case 37:
                    case 10: {
                        return 2;
                    }
                    case 3: {
                        break;
                    }
                    case 2:
                    case 32: {
                        if (mapSize != WorldSize.SMALL && mapSize != WorldSize.TINY) {
                            return 3;
                        }
                        return 2;
                    }
                    case 12: {
                        if (mapSize == WorldSize.LARGE) {
                            return 4;
                        }
                        if (mapSize == WorldSize.NORMAL) {
                            return 3;
                        }
                        return 2;
                    }
                    case 11: {
                        if (mapSize != WorldSize.SMALL && mapSize != WorldSize.TINY && mapSize != WorldSize.NORMAL) {
                            return 4;
                        }
                        return 3;
                    }
                    default: {
                        return 0;
                    }
                }
                break;
            }
        }
        if (mapSize != WorldSize.SMALL && mapSize != WorldSize.TINY) {
            return 4;
        }
        return 2;
    }

    /**
     * Empties both queues by polling until null; each queue is concurrent, so this works while
     * other threads are still adding.
     */
    private void clearPending() {
        while (this.pendingUpdates.poll() != null) {
        }
        while (this.pendingEvents.poll() != null) {
        }
    }

    /**
     * X9 allows 32 cells on X32 capacity and 16 otherwise; CRAZY_SPLIT, SPLIT_16X and
     * BATTLE_ROYALE have fixed caps; other modes use capacity, where X32 gives 32, X16 falls
     * through to 16, and anything else gives 8.
     */
    public static int cellCapFor(GameMode mode, ServerCapacity capacity) {
        switch (mode) {
            case X9: {
                switch (capacity) {
                    default: {
                        return 16;
                    }
                    case X32: 
                }
                return 32;
            }
            case CRAZY_SPLIT: {
                return 32;
            }
            case SPLIT_16X: {
                return 16;
            }
            case BATTLE_ROYALE: {
                return 8;
            }
        }
        switch (capacity) {
            default: {
                return 8;
            }
            case X32: {
                return 32;
            }
            case X16: 
        }
        return 16;
    }

    /**
     * Only unranked, non-special rooms are adjusted; ranked or special rooms keep the requested
     * time.
     */
    public static short clampRoundTime(GameMode mode, short roundTime, boolean ranked, boolean special) {
        if (!ranked && !special) {
            switch (mode) {
                case SOCCER: 
                case X20: 
                case TEAMS_TIME: 
                case TEAM_DEATHMATCH: 
                case ZA: 
                case X12: 
                case FFA_TIME: 
                case SURVIVAL: 
                case X3: 
                case X8: 
                case X9: 
                case X10: 
                case X18: 
                case X21: {
                    // Example for this group: 30 becomes 60, 2000 becomes 1800, and 300 breaks out
                    // and is returned unchanged by the final return.
                    if (roundTime < 60) {
                        return 60;
                    }
                    if (roundTime > 1800) {
                        return 1800;
                    }
                    break;
                }
                case CTF: 
                case DOMINATION: 
                case X: 
                case X13: 
                case TEAMS: 
                case X17: 
                case PAINT: 
                case FFA: 
                case FFA_ULTRA: 
                case FFA_CLASSIC: 
                case X7: 
                case X11: 
                case X14: 
                case X16: 
                case SPLIT_16X: 
                case CRAZY_SPLIT: 
                case X19: 
                case X15: {
                    // These modes have no time limit: Short.MAX_VALUE whatever was requested.
                    return Short.MAX_VALUE;
                }
                case X2: 
                case ROYALEDUO: {
                    if (roundTime < 120) {
                        return 120;
                    }
                    if (roundTime > 1800) {
                        return 1800;
                    }
                    return roundTime;
                }
                case CAMPAIGN: {
                    return 0;
                }
                case BATTLE_ROYALE: {
                    return 600;
                }
                default: {
                    // special is always false on this path, so defaultRoundTime skips to its
                    // unranked ordinal table.
                    return GameLoop.defaultRoundTime(mode, false, special);
                }
            }
        }
        return roundTime;
    }

    /**
     * Clamps to 1..32: 0 becomes 1 and 40 becomes 32.
     */
    protected static int clampPlayerCount(int maxPlayers) {
        if (maxPlayers < 1) {
            maxPlayers = 1;
        }
        if (maxPlayers > 32) {
            maxPlayers = 32;
        }
        return maxPlayers;
    }

    private int clampDebris(int debrisCount) {
        if (debrisCount < 0) {
            return 0;
        }
        if (debrisCount > 7) {
            return 7;
        }
        return debrisCount;
    }

    public static WorldSize sizeForMode(GameMode mode) {
        switch (mode) {
            case SOCCER: 
            case X2: 
            case CAMPAIGN: 
            case X20: 
            case TEAM_DEATHMATCH: 
            case ZA: 
            case SURVIVAL: 
            case X4: 
            case X21: {
                return WorldSize.SMALL;
            }
            case ROYALEDUO: 
            case BATTLE_ROYALE: 
            case X6: {
                return WorldSize.LARGE;
            }
            default: {
                return WorldSize.NORMAL;
            }
        }
    }

    /**
     * Pellets exist only in X12: TINY 4, SMALL 6, NORMAL 8, any other size 10.
     */
    public static int pelletCount(WorldSize mapSize, GameMode mode) {
        if (mode != GameMode.X12) {
            return 0;
        }
        switch (mapSize) {
            default: {
                return 10;
            }
            case TINY: {
                return 4;
            }
            case SMALL: {
                return 6;
            }
            case NORMAL: 
        }
        return 8;
    }

    /**
     * X8 has no black holes; otherwise TINY 6, SMALL 8, NORMAL 10, any other size 12.
     */
    public static int blackHoleCount(WorldSize mapSize, GameMode mode) {
        if (mode == GameMode.X8) {
            return 0;
        }
        switch (mapSize) {
            default: {
                return 12;
            }
            case TINY: {
                return 6;
            }
            case SMALL: {
                return 8;
            }
            case NORMAL: 
        }
        return 10;
    }

    private static int agentCountFor(WorldSize mapSize, boolean ranked) {
        if (!ranked) {
            return 0;
        }
        switch (mapSize) {
            default: {
                return 0;
            }
            case TINY: {
                return 3;
            }
            case SMALL: {
                return 7;
            }
            case NORMAL: {
                return 10;
            }
            case LARGE: 
        }
        return 13;
    }

    public static int bonusFor(WorldSize mapSize, boolean special) {
        if (!special) {
            return 0;
        }
        switch (mapSize) {
            default: {
                return 0;
            }
            case TINY: {
                return 1;
            }
            case SMALL: {
                return 2;
            }
            case NORMAL: {
                return 3;
            }
            case LARGE: 
        }
        return 4;
    }

    /**
     * overrideMode is checked first and its result returned when non-null; otherwise the index is
     * whole UTC days since the epoch modulo the list size, so day 100 with 7 featured modes picks
     * index 2.
     */
    public static GameMode modeOfTheDay() {
        if (GameLoop.overrideMode() != null) {
            return GameLoop.overrideMode();
        }
        long day = System.currentTimeMillis() / 86400000L;
        List<GameMode> rotation = GameMode.featuredModes;
        return rotation.get((int)(day % rotation.size()));
    }

    // fixed mode that replaces the daily rotation
    private static GameMode overrideMode() {
        return GameMode.X21;
    }

    public static int slotsFor(WorldSize mapSize) {
        switch (mapSize) {
            default: {
                return 0;
            }
            case TINY: {
                return 4;
            }
            case SMALL: {
                return 8;
            }
            case NORMAL: {
                return 16;
            }
            case LARGE: 
        }
        return 32;
    }

    /**
     * Outside SINGLE play, food is capacity plus slots (NORMAL: 16 + 16 = 32); in SINGLE play it
     * is only slots (16), unless the mode is X10.
     */
    public static int foodCount(WorldSize mapSize, PlayMode playMode, GameMode mode) {
        switch (playMode) {
            default: {
                return GameLoop.capacityFor(mapSize) + GameLoop.slotsFor(mapSize);
            }
            case SINGLE: {
                return mode == GameMode.X10 ? GameLoop.capacityFor(mapSize) + GameLoop.slotsFor(mapSize) : GameLoop.slotsFor(mapSize);
            }
        }
    }

    public static short maxSpeedFor(WorldSize worldSize) {
        switch (worldSize) {
            default: {
                return 330;
            }
            case TINY: {
                return 168;
            }
            case SMALL: {
                return 252;
            }
            case NORMAL: {
                return 330;
            }
            case LARGE: 
        }
        return 504;
    }

    /**
     * X, FFA_ULTRA, X12 and X18 make every non-teleport hole supermassive, and X9 makes half of
     * them (integer division: 9 becomes 4). Other ranked, non-special rooms subtract a per-size
     * reserve, for example NORMAL 10 - 2 - 2 = 6. Otherwise a fixed per-mode table applies.
     */
    public static int superMassiveCount(GameMode mode, WorldSize mapSize, boolean ranked, boolean special) {
        switch (mode) {
            case X: 
            case FFA_ULTRA: 
            case X12: 
            case X18: {
                return GameLoop.blackHoleCount(mapSize, mode) - GameLoop.teleportHoleCount(mapSize, ranked, special, mode);
            }
            case X8: {
                return 0;
            }
            case X9: {
                return (GameLoop.blackHoleCount(mapSize, mode) - GameLoop.teleportHoleCount(mapSize, ranked, special, mode)) / 2;
            }
            default: {
                if (ranked && !special) {
                    switch (mapSize) {
                        case LARGE: {
                            return GameLoop.blackHoleCount(mapSize, mode) - GameLoop.teleportHoleCount(mapSize, ranked, special, mode) - 3;
                        }
                        case NORMAL: 
                        case SMALL: {
                            return GameLoop.blackHoleCount(mapSize, mode) - GameLoop.teleportHoleCount(mapSize, ranked, special, mode) - 2;
                        }
                        case TINY: {
                            return GameLoop.blackHoleCount(mapSize, mode) - GameLoop.teleportHoleCount(mapSize, ranked, special, mode) - 1;
                        }
                        // An unlisted size in the ranked branch falls through to the per-mode
                        // table below.
                        default: {
                            break;
                        }
                    }
                }
                switch (mode) {
                    case SOCCER: 
                    case CTF: 
                    case DOMINATION: 
                    case X20: 
                    case PAINT: {
                        switch (mapSize) {
                            case SMALL: {
                                return 3;
                            }
                            case TINY: {
                                return 2;
                            }
                            default: {
                                return 4;
                            }
                        }
                    }
                    case X2: 
                    case ROYALEDUO: 
                    case CAMPAIGN: 
                    case TEAMS_TIME: 
                    case TEAM_DEATHMATCH: 
                    case ZA: 
                    case BATTLE_ROYALE: 
                    case FFA_TIME: 
                    case SURVIVAL: 
                    case X3: 
                    case X4: 
                    case X7: 
                    case X10: 
                    case X11: 
                    case X14: 
                    case X16: 
                    case SPLIT_16X: 
                    case CRAZY_SPLIT: 
                    case X19: 
                    case X21: 
                    case X15: 
                    case X6: {
                        switch (mapSize) {
                            case SMALL: {
                                return 4;
                            }
                            case TINY: {
                                return 3;
                            }
                            default: {
                                return 5;
                            }
                        }
                    }
                    case X13: 
                    case TEAMS: 
                    case X17: 
                    case FFA: 
                    case FFA_CLASSIC: 
                    case X5: {
                        switch (mapSize) {
                            case SMALL: {
                                return 2;
                            }
                            case TINY: {
                                return 1;
                            }
                            default: {
                                return 3;
                            }
                        }
                    }
                    default: {
                        return 0;
                    }
                }
            }
        }
    }

    /**
     * Teleport holes exist only in ranked, non-special rooms outside X8: 3 on LARGE and 2 on any
     * other size.
     */
    public static int teleportHoleCount(WorldSize mapSize, boolean ranked, boolean special, GameMode mode) {
        if (mode == GameMode.X8) {
            return 0;
        }
        if (ranked && !special) {
            switch (mapSize) {
                default: {
                    return 2;
                }
                case LARGE: 
            }
            return 3;
        }
        return 0;
    }

    public static ParticleType2 getSeasonFood() {
        try {
            Calendar seasonCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            seasonCalendar.setTime(new Date());
            int year = seasonCalendar.get(1);
            // Months elapsed since the anchor month, modulo 12: 14 months after it gives index 2
            // of DEFAULTS.
            int monthRemainder = ((year - startCalendar.get(1)) * 12 + (seasonCalendar.get(2) - startCalendar.get(2))) % 12;
            return ParticleType2.DEFAULTS[monthRemainder];
        }
        catch (Exception e) {
            // Any exception, for example an index that falls outside DEFAULTS, yields BIGDOT.
            return ParticleType2.BIGDOT;
        }
    }

    static {
        defaultMapSize = WorldSize.SMALL;
        // All world edge lengths scale from PlayerCell2.SCALE, so changing that constant resizes
        // every map.
        baseSize = PlayerCell2.SCALE * 314.58f;
        tinySize = 0.5f * baseSize;
        smallSize = 0.707f * baseSize;
        largeSize = 1.2f * baseSize;
        dummyPlayer = new Player();
        negativeIds = new Integer[]{-1, -2, -3, -4, -5, -6, -7, -8, -9, -10, -11, -12, -13, -14, -15, -16, -17, -18, -19, -20, -21, -22, -23, -24, -25, -26, -27, -28, -29, -30, -31, -32};
        cellNames = new String[]{"Vector", "Matrix", "Cathode", "Silicon", "Divisor", "Tensor", "Enigma", "Function", "Xan", "Nebula", "Andromeda", "Aquarius", "Ara", "Zeta", "Tau", "Cephus", "Canis", "Corona", "Coma", "Gamma", "Crater", "Milky Way", "Pulsar", "Quasar", "Botman", "Botster", "Botty", "Botz", "Botly", "Boto", "Botus", "BotBoss"};
        defaultTheme = Flavor.NEBULOUS;
        defaultFlag = PurchaseSource.NONE;
        activeIds = new HashSet<Integer>();
        // Shared placeholder player with id -1 and the maximum 32-cell limit.
        dummyPlayer.init(new Endpoint(), -1, -1, GameLoop.baseSize / 2.0f, GameLoop.baseSize / 2.0f, GameMode.FFA, Visibility.PUBLIC, "", new byte[0], false, Rank.INVALID, 0L, 0L, -8355712, 32, new Random(), false);
        nameSet = new HashSet<String>();
        for (String name : cellNames) {
            nameSet.add(name);
        }
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date start = null;
        try {
            start = dateFormat.parse("2015-10-01T00:00:00");
        }
        catch (ParseException e) {
            // A failed parse falls back to the current time, so startCalendar is never left unset.
            start = new Date();
        }
        startCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        startCalendar.setTime(start);
        Date end = null;
        try {
            end = dateFormat.parse("2017-08-11T00:00:00");
        }
        catch (ParseException e) {
            end = new Date();
        }
        endCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        endCalendar.setTime(end);
    }

    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
    }

    /**
     * While paused, tick does nothing and reports true; otherwise it advances tickCounter2 and
     * records the tick's timestamps.
     */
    public boolean tick() {
        if (this.paused) {
            return true;
        }
        ++this.tickCounter2;
        this.lastTickNanos = TimeUtil.scaleNanos(System.nanoTime());
        this.lastTickMillis = System.currentTimeMillis();
        return true;
    }

    /**
     * Repaints PAINT grid tiles covered by the cell at its target position, for player's team, and
     * returns only the tiles whose owner changed, in visiting order. The cell's bounding box is
     * clamped to the grid, then rows are walked outward from the middle row in two halves.
     */
    Collection<GridCell> claimTiles(Player player, PlayerCell2 cell, Collection<GridCell> dirtyTiles) {
        Set<GridCell> changedTiles = new LinkedHashSet<GridCell>();
        // Edge length of one tile: the arena edge divided by the tile count per side.
        float size = this.arenaSize / (float)GridCell.gridSize(this.mapSize);
        float x = cell.targetX;
        float r = cell.radius;
        float cellLeft = x - r;
        float cellRight = x + r;
        float y = cell.targetY;
        float cellTop = y + r;
        float cellBottom = y - r;
        int minX = (int)Math.max(Math.floor(cellLeft / size), 0.0);
        int maxX = (int)Math.min(Math.ceil(cellRight / size), this.gridSize - 1);
        int minY = (int)Math.max(Math.floor(cellBottom / size), 0.0);
        int maxY = (int)Math.min(Math.ceil(cellTop / size), this.gridSize - 1);
        // Splits the rows: with minY 2 and maxY 5 this gives 4, so rows 4 and 5 are walked upward
        // and rows 3 and 2 downward.
        int yMid = (int)Math.ceil((float)(maxY + minY) / 2.0f);
        int xLeft = minX;
        int xRight = maxX;
        int lowerLeft = minX;
        int lowerRight = maxX;
        // rows from the middle upwards; each row's range is narrowed from both sides to the tiles the cell touches
        for (int yUp = yMid; yUp <= maxY; ++yUp) {
            for (; xLeft <= xRight; ++xLeft) {
                GridCell tile = this.tiles[xLeft][yUp];
                // A tile that fails this check does not stop the narrowing, so the scan moves past
                // it.
                if (Circle.checkStatesAtTarget(tile, cell, this.debris, this.tickCounter2)) {
                    boolean insideX = cellLeft >= tile.minX && cellRight <= tile.maxX;
                    boolean insideY = cellBottom >= tile.minY && cellTop <= tile.maxY;
                    if (insideX && insideY) break;
                    // Nearest point of a tile left of the cell: its right edge, and its bottom
                    // edge in the upper half; if that point lies within the radius, the cell
                    // reaches the tile and the scan stops.
                    float nearX = insideX ? cell.targetX : tile.maxX;
                    float nearY = insideY ? cell.targetY : tile.minY;
                    float dx = cell.targetX - nearX;
                    float dy = cell.targetY - nearY;
                    if (dx * dx + dy * dy <= cell.getRadius() * cell.getRadius()) break;
                }
            }
            for (; xLeft <= xRight; --xRight) {
                GridCell tile = this.tiles[xRight][yUp];
                if (Circle.checkStatesAtTarget(tile, cell, this.debris, this.tickCounter2)) {
                    boolean insideX = cellLeft >= tile.minX && cellRight <= tile.maxX;
                    boolean insideY = cellBottom >= tile.minY && cellTop <= tile.maxY;
                    if (insideX && insideY) break;
                    // Mirror of the left scan: a tile right of the cell is tested at its left
                    // edge.
                    float nearX = insideX ? cell.targetX : tile.minX;
                    float nearY = insideY ? cell.targetY : tile.minY;
                    float dx = cell.targetX - nearX;
                    float dy = cell.targetY - nearY;
                    if (dx * dx + dy * dy <= cell.getRadius() * cell.getRadius()) break;
                }
            }
            for (int xTile = xLeft; xTile <= xRight; ++xTile) {
                GridCell tile = this.tiles[xTile][yUp];
                // Only a cell whose radius is larger than the tile's stored cooldown repaints it,
                // and that radius becomes the new value, so an equal or smaller cell leaves the
                // tile alone.
                if (!(cell.getRadius() <= tile.cooldown)) {
                    tile.cooldown = cell.getRadius();
                    if (dirtyTiles != null) {
                        dirtyTiles.add(tile);
                    }
                    ColoredCell previous = tile.occupant;
                    ColoredCell owner = player.team;
                    // The team tieBreak counts follow ownership here: the losing team drops by one
                    // and the gaining team rises by one, and a null side is skipped.
                    if (previous != owner) {
                        if (previous != null) {
                            previous.tieBreak--;
                        }
                        tile.occupant = owner;
                        if (owner != null) {
                            owner.tieBreak++;
                        }
                        changedTiles.add(tile);
                    }
                }
            }
        }
        // rows below the middle, starting again from the full column range
        for (int yDown = yMid - 1; yDown >= minY; --yDown) {
            for (; lowerLeft <= lowerRight; ++lowerLeft) {
                GridCell tile = this.tiles[lowerLeft][yDown];
                if (Circle.checkStatesAtTarget(tile, cell, this.debris, this.tickCounter2)) {
                    boolean insideX = cellLeft >= tile.minX && cellRight <= tile.maxX;
                    boolean insideY = cellBottom >= tile.minY && cellTop <= tile.maxY;
                    if (insideX && insideY) break;
                    // In the lower half the nearest point uses the tile's top edge, because these
                    // rows lie below the cell's centre row.
                    float nearX = insideX ? cell.targetX : tile.maxX;
                    float nearY = insideY ? cell.targetY : tile.maxY;
                    float dx = cell.targetX - nearX;
                    float dy = cell.targetY - nearY;
                    if (dx * dx + dy * dy <= cell.getRadius() * cell.getRadius()) break;
                }
            }
            for (; lowerLeft <= lowerRight; --lowerRight) {
                GridCell tile = this.tiles[lowerRight][yDown];
                if (Circle.checkStatesAtTarget(tile, cell, this.debris, this.tickCounter2)) {
                    boolean insideX = cellLeft >= tile.minX && cellRight <= tile.maxX;
                    boolean insideY = cellBottom >= tile.minY && cellTop <= tile.maxY;
                    if (insideX && insideY) break;
                    float nearX = insideX ? cell.targetX : tile.minX;
                    float nearY = insideY ? cell.targetY : tile.maxY;
                    float dx = cell.targetX - nearX;
                    float dy = cell.targetY - nearY;
                    if (dx * dx + dy * dy <= cell.getRadius() * cell.getRadius()) break;
                }
            }
            for (int xTile = lowerLeft; xTile <= lowerRight; ++xTile) {
                GridCell tile = this.tiles[xTile][yDown];
                if (!(cell.getRadius() <= tile.cooldown)) {
                    tile.cooldown = cell.getRadius();
                    if (dirtyTiles != null) {
                        dirtyTiles.add(tile);
                    }
                    ColoredCell previous = tile.occupant;
                    ColoredCell owner = player.team;
                    if (previous != owner) {
                        if (previous != null) {
                            previous.tieBreak--;
                        }
                        tile.occupant = owner;
                        if (owner != null) {
                            owner.tieBreak++;
                        }
                        changedTiles.add(tile);
                    }
                }
            }
        }
        return changedTiles;
    }

    /**
     * Packets are dropped silently once stop has been requested, until start clears the flag.
     */
    public void enqueue(Packet packet) {
        if (this.stopRequested) {
            return;
        }
        this.pendingUpdates.add(packet);
    }

    protected static float distance(float ax, float ay, float bx, float by) {
        float dx = ax - bx;
        float dy = ay - by;
        // Rounding can make the sum slightly off, which safeSqrt is given to handle;
        // distanceSquared skips the root for comparisons.
        return MathUtil.safeSqrt(dx * dx + dy * dy);
    }

    /**
     * Runs one tick and, unless paused, compares the gaps between consecutive frame starts and
     * ends with frameMillis. Example: with frameMillis 50, a 63 ms gap gives 13, which is over the
     * 10 ms tolerance and is counted. While paused the stamps are not refreshed, so the first
     * timed frame after resume measures from the last unpaused frame.
     */
    public boolean updateFrame() {
        if (this.paused) {
            return this.tick();
        }
        long start = System.nanoTime();
        boolean result = this.tick();
        long end = System.nanoTime();
        long diffStart = Math.abs((start - this.lastFrameStartNanos) / 1000000L - (long)this.frameMillis);
        String nested = "SG";
        if (diffStart > 10L && this.lastFrameStartNanos > 0L) {
            if (this.logJitter) {
                dropCounter.incrementAndGet();
                killCounter.addAndGet((int)diffStart);
            }
            if (this.logJitterDetails) {
                // GameRoom instances are labelled SG and all others CG.
                String mode = this instanceof GameRoom ? "SG" : "CG";
                Logger.log(Level.SEVERE, String.format("%s frame jitter: %d", mode, diffStart));
            }
        }
        long diffEnd = Math.abs((end - this.lastFrameEndNanos) / 1000000L - (long)this.frameMillis);
        if (diffEnd > 10L && this.lastFrameEndNanos > 0L) {
            if (this.logJitter) {
                joinCounter.incrementAndGet();
                endJitterTotal.addAndGet((int)diffEnd);
            }
            if (this.logJitterDetails) {
                String mode = !(this instanceof GameRoom) ? "CG" : nested;
                Logger.log(Level.SEVERE, String.format("%s frame jitter: %d", mode, diffEnd));
            }
        }
        this.lastFrameStartNanos = start;
        this.lastFrameEndNanos = end;
        return result;
    }

    /**
     * Only the focused player is frozen: the previous focus is released with 0 freeze ticks and
     * the new one is held with Integer.MAX_VALUE; null clears the focus.
     */
    protected void changeFocus(Player player) {
        if (this.focusedPlayer != null) {
            this.focusedPlayer.setFreezeTicks(0);
        }
        this.focusedPlayer = player;
        if (this.focusedPlayer != null) {
            this.focusedPlayer.setFreezeTicks(Integer.MAX_VALUE);
        }
    }

    /**
     * Sums the mass of each playing player's non-stopped cells. The first playing player becomes
     * leader even with zero mass, and a tie keeps the earlier slot. Returns null when nobody is
     * playing; every array entry must be non-null.
     */
    public static Player findLeader(Player[] players) {
        Player leader = null;
        float bestMass = 0.0f;
        int index = 0;
        while (index < players.length) {
            Player player = players[index];
            if (player.playing) {
                float mass = 0.0f;
                for (PlayerCell2 cell : player.cells) {
                    if (cell.isStopped()) continue;
                    mass += cell.getMass();
                }
                if (leader == null || mass > bestMass) {
                    bestMass = mass;
                    leader = players[index];
                }
            }
            ++index;
        }
        return leader;
    }

    /**
     * Returns false without scheduling when already running. The period is 1e9 / tickRate
     * nanoseconds, 50,000,000 for tickRate 20, and the scheduler's single thread keeps ticks from
     * overlapping.
     */
    public synchronized boolean start() {
        if (this.running) {
            return false;
        }
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.scheduler.scheduleAtFixedRate(this, 0L, 1000000000L / this.tickRate, TimeUnit.NANOSECONDS);
        this.running = true;
        this.stopRequested = false;
        return true;
    }

    /**
     * stopRequested is set and the queues are optionally drained even when not running, and in
     * that case the result is false.
     */
    public synchronized boolean stop(boolean interrupt, boolean clear) {
        this.stopRequested = true;
        if (clear) {
            this.clearPending();
        }
        if (!this.running) {
            return false;
        }
        if (this.scheduler != null) {
            // shutdown lets a tick already in progress finish; when interrupt is true, this also
            // waits up to ten tick periods (500 ms at tickRate 20) for it to end.
            this.scheduler.shutdown();
            if (interrupt) {
                try {
                    this.scheduler.awaitTermination(10000 / this.tickRate, TimeUnit.MILLISECONDS);
                }
                catch (InterruptedException e) {
                    Logger.logException(Level.SEVERE, e.getMessage(), e);
                }
            }
            // The old scheduler is discarded, so a later start builds a fresh one.
            this.scheduler = null;
        }
        this.running = false;
        return true;
    }

    @Override
    public void run() {
        this.updateFrame();
    }

    /**
     * Scans slots up to limit; only a playing player can match, and null means no such player is
     * playing.
     */
    protected Player findPlayerById(int id) {
        int n = 0;
        while (n < this.limit) {
            Player player = this.players[n];
            if (player.playing && player.playerId == id) {
                return player;
            }
            ++n;
        }
        return null;
    }

    protected static float distanceSquared(float ax, float ay, float bx, float by) {
        float dx = ax - bx;
        float dy = ay - by;
        return dx * dx + dy * dy;
    }

    /**
     * Returns a point at least margin inside the spawn area, which depends on mode.
     */
    protected Point randomSpawnPoint(float margin) {
        switch (this.mode) {
            case X2: 
            case ROYALEDUO: {
                float inset = 0.0f;
                float span;
                // Two spawns in three land in the shrunken centre square. Example: arena 1000,
                // current 600, margin 10 gives an inset of 200, so x and y fall in [210, 790); the
                // rest use the whole arena.
                if (this.random.nextFloat() < 0.6666667f) {
                    inset = (this.arenaSize - this.currentSize) / 2.0f;
                    span = this.currentSize + inset;
                } else {
                    span = this.arenaSize + 0.0f;
                }
                float offset = inset + margin;
                float max = span - inset - margin * 2.0f;
                return new Point(this.random.nextFloat() * max + offset, offset + this.random.nextFloat() * max);
            }
            case BATTLE_ROYALE: {
                float minX = 0.0f;
                float maxX;
                float minY;
                float maxY;
                // When the zone has nonzero width and height, 92% of spawns fall inside it;
                // otherwise the whole arena is used.
                if (this.zoneMaxX != this.zoneMinX && this.zoneMaxY != this.zoneMinY && this.random.nextFloat() < 0.92f) {
                    minX = this.zoneMinX;
                    maxX = this.zoneMaxX;
                    minY = this.zoneMinY;
                    maxY = this.zoneMaxY;
                } else {
                    maxX = this.arenaSize;
                    maxY = maxX;
                    minY = 0.0f;
                }
                float twoMargins = 2.0f * margin;
                return new Point(minX + margin + this.random.nextFloat() * (maxX - minX - twoMargins), margin + minY + this.random.nextFloat() * (maxY - minY - twoMargins));
            }
            case X6: {
                float center = this.arenaSize / 2.0f;
                float x;
                float y;
                float dx;
                float dy;
                float maxDistance;
                // retry until the point lies inside the circular arena
                do {
                    float twoMargins = margin * 2.0f;
                    x = this.random.nextFloat() * (this.arenaSize - twoMargins) + margin;
                    y = this.random.nextFloat() * (this.arenaSize - twoMargins) + margin;
                    dx = x - center;
                    dy = y - center;
                    maxDistance = center - margin;
                } while (dx * dx + dy * dy > maxDistance * maxDistance);
                return new Point(x, y);
            }
            default: {
                float twoMargins = 2.0f * margin;
                return new Point(this.random.nextFloat() * (this.arenaSize - twoMargins) + margin, margin + this.random.nextFloat() * (this.arenaSize - twoMargins));
            }
        }
    }

    /**
     * Returns opaque ARGB with each channel in 100..225; the first draw is the low byte, the
     * second the middle byte, and the third the byte at shift 16.
     */
    public static int randomColor(Random random) {
        int r = random.nextInt(126) + 100;
        int g = random.nextInt(126) + 100;
        return random.nextInt(126) + 100 << 16 | 0xFF000000 | g << 8 | r;
    }
}
