package app.game;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.action.DqCompleted;
import app.action.DqSet;
import app.action.EmotePacket;
import app.action.LevelUpPacket;
import app.packet2.RawPacket;
import game.Player;
import logging.Logger;
import java.io.IOException;
import java.util.logging.Level;
import net.ixvevel.ByteStream;
import net.ixvevel.ControlPacket;
import net.ixvevel.GameChatMessagePacket;
import net.ixvevel.GameDataPacket;
import net.ixvevel.GameUpdatePacket;
import net.ixvevel.JoinResultPacket;
import net.ixvevel.MinimapData;
import net.ixvevel.Packet;
import net.ixvevel.PacketType;
import net.ixvevel.PacketWriter;
import net.ixvevel.PointData;
import net.ixvevel.TopScoresPacket;
import software.torrozo.nebuluous_engine.clanwars.ClanWarSize;
import software.torrozo.nebuluous_engine.networking.JoinResult;

/**
 * The client's copy of the game being played: the engine's world (players, cells, food) as the
 * server last described it, what the local player controls or spectates, and the display and
 * session state the screens read. Messages from the server are queued with handle and
 * enqueueRawMessage and applied by the next tick, which then sends the local player's steering
 * with the split and eject it asked for; the requests the player makes (split, spawn, pause, ...)
 * are raised as flags for that tick.
 */
public class GameWorld extends GameLoop {

    // ---- world sizes ----
    public static final float BASE_SIZE = GameLoop.baseSize;
    public static final float HALF_SIZE = GameLoop.baseSize / 2.0f;
    public static final float LARGE_SIZE = GameLoop.largeSize;
    /** Side of a TINY, SMALL, NORMAL and LARGE map. */
    public static final float smallMapSize = GameLoop.tinySize;
    public static final float mediumMapSize = GameLoop.smallSize;
    public static final float baseMapSize = GameLoop.baseSize;
    public static final float largeMapSize = GameLoop.largeSize;

    /** Ids of the skins that are free today. */
    public static Set<Integer> registry = new HashSet<>();
    /** Games played since the last interstitial, and how many games go between two of them. */
    public static final AtomicInteger activeCounter = new AtomicInteger(0);
    public static final AtomicInteger adFrequency = new AtomicInteger(3);

    /** Cosmetics the player is trying on for the next spawn; -1 means none. */
    public static final AtomicInteger trialSkin = new AtomicInteger(-1);
    public static final AtomicInteger trialEjectSkin = new AtomicInteger(-1);
    public static final AtomicInteger trialHat = new AtomicInteger(-1);
    public static final AtomicInteger trialHalo = new AtomicInteger(-1);
    public static final AtomicInteger trialParticle = new AtomicInteger(-1);
    public static final AtomicInteger trialPet1 = new AtomicInteger(-1);
    public static final AtomicInteger trialPet2 = new AtomicInteger(-1);
    public static final AtomicInteger trialCommunitySkin = new AtomicInteger(-1);
    public static final AtomicInteger trialCommunityParticle = new AtomicInteger(-1);
    public static final AtomicInteger trialCommunityPet1 = new AtomicInteger(-1);
    public static final AtomicInteger trialCommunityPet2 = new AtomicInteger(-1);
    /** Cosmetics shown in the menu instead of the player's own; -1 means the player's own. */
    public static final AtomicInteger skinOverride = new AtomicInteger(-1);
    public static final AtomicInteger ejectOverride = new AtomicInteger(-1);
    public static final AtomicInteger hatOverride = new AtomicInteger(-1);
    public static final AtomicInteger haloOverride = new AtomicInteger(-1);
    public static final AtomicInteger particleOverride = new AtomicInteger(-1);
    public static final AtomicInteger pet1Override = new AtomicInteger(-1);
    public static final AtomicInteger pet2Override = new AtomicInteger(-1);

    // ---- the game ----
    public final ByteStream network;
    public int gameId;
    public final GameMode gameMode;
    public final int maxPlayers;
    public final Visibility visibility;
    public final WorldSize worldSize;
    public byte[] extraData;
    public final PlayMode playMode;
    public final boolean isSolo;
    public final int spectatorCount;
    public int maxBlobs;
    public final boolean fastTicks;
    public int timeLimit;
    public boolean finished;
    public boolean ended;
    public boolean full;
    public int scoreLimit;
    public boolean customRules;
    public boolean inArena, inClanWar, inTeamArena, inTourney, tourneyPending;

    /** TINY until a connect result names it (a local game's room sends TINY). */
    public ClanWarSize clanWarSize = ClanWarSize.TINY;
    /** The account's daily quest, as the server last said (DQ_SET, DQ_COMPLETED). */
    public WinCondition winCondition = WinCondition.NONE;
    public Mode splitMode = Mode.NORMAL;
    /** When this round started (ms), and the tick time the server last reported. */
    public long roundStart = System.currentTimeMillis();
    public long tickTimeMs;
    public long lastChatId = -1;
    public int multiplier;
    public int playerCount2;
    /** The last minimap the server sent; null while there is none. */
    public MinimapData minimapData;

    // ---- the round and the local player's progress, as the renderer's HUD shows them ----
    /** Seconds left in the round: Short.MAX_VALUE while it has no limit, at or below 0 once it is over. */
    public short countdown = Short.MAX_VALUE;
    /** The round summary's five leading slots: their team or player ids (-1 for none) and scores. */
    public final int[] unitSlotIds = {-1, -1, -1, -1, -1};
    public final int[] unitSlotValues = new int[5];
    /** The campaign stage being played. */
    public int stage;
    /** Percent of the server's updates that arrived of late, shown beside the frame rate. */
    public int connection = 100;
    /** A level-up to show (set with frameCount): the level reached and the XP it took; needsRefresh redraws the XP bar. */
    public int level, xp;
    public boolean needsRefresh;
    /** When the local player's rank runs out (ms); 0 when it does not. */
    public long deadlineMillis;
    /** The most buffs a campaign stage counts. */
    public int buffLimit;
    /** The last combo bonus, shown until the renderer clears it. */
    public int comboValue;
    /** The last badge earned, shown while it is new: its type and value. */
    public byte badgeType;
    public int badgeValue;
    /** The capture points of DOMINATION. */
    public ControlPoint[] controlPoints = new ControlPoint[0];

    /** The world's pools as the client calls them. */
    public final PlayerCell[] cells;
    public final Missile[] items;
    public final Ornament[] ornaments;
    /** What this tick's updates changed, for the renderer's effects: cells that came back, dots and items eaten, ejected blobs moved, emotes shown. */
    public final LinkedList<PlayerCell2> spawnedCells = new LinkedList<>();
    public final LinkedList<Missile> eatenDots = new LinkedList<>();
    public final LinkedList<Ornament> eatenItems = new LinkedList<>();
    public final LinkedList<PlayerCell> movedBlobs = new LinkedList<>();
    public final LinkedList<EmotePacket> emotes = new LinkedList<>();

    // ---- the local player ----
    public int selfPlayerId = -1;
    public boolean spawned;
    public boolean noCellsLeft;
    /** Seconds until the player may respawn; 0 once dead and waiting, -1 while playing (or not yet joined). */
    public float deathTimer = -1.0f;
    public int spectatedId = -1;
    public int spectateTarget = -1;
    public boolean autoSpectate;
    /** The player (or, in team modes, the team) the camera shows once the round is over; -1 for none. */
    public int focusIndex = -1;
    /** The custom emote's key, sent with the custom emote (EmotePacket.defaultSize). */
    public int extraScore;
    public int coinsCollected, beadsCollected, bonusPoints, pelletsEaten;
    public boolean readyFlag;

    // ---- replay ----
    public boolean replayActive;
    public long replayTick;
    public int replayParamA, replayParamB;
    public long replayTimeA, replayTimeB;

    // ---- what the renderer follows from frame to frame ----
    /** Worlds made so far; the renderer regenerates a map's stars and grid when it changes. */
    public static final AtomicInteger changeCounter = new AtomicInteger(0);
    /** A level-up the renderer celebrates once with that many stars; null when there is none. */
    public LevelUpPacket pendingInstruction;
    /** Seconds the view stays splattered with paint; the renderer fades the splats out over the last two. */
    public float fadeTimer;

    // ---- display ----
    /** Whether the account's daily quest (winCondition) is done, as the server last said. */
    public boolean showNames = true;
    public boolean showMass, showLabels, showTimer, showAmbient, fullScreen;
    public boolean showResultsDialog;
    /** Clans are shown by name only, without their colours and rank stars. */
    public boolean hideClanColors;
    /** Cells drawn highlighted; the renderer reads it under this world's monitor. */
    public final Set<PlayerCell2> highlightedCells = new HashSet<>();
    /** Players the renderer counts as active, star rings of the space background, the zone border pulsing. */
    public int activeCount, ringCount;
    public boolean pulsing;
    /** When (ms, as lastTickMillis) each on-screen button was last pressed, and until when the X11 and X14 buttons flash. */
    public long lastSplitTime, lastToggleTime, lastCancelTime, lastEjectTime, lastDeathTime, lastFlashA, lastFlashB, flashUntilA, flashUntilB;

    /** The listener told about this world's events; null once the world is left. */
    public GameEventListener eventListener;

    /** Requests made by the player, taken by the next tick. */
    public final AtomicBoolean pendingSplit = new AtomicBoolean(false);
    public final AtomicBoolean pendingSpawn = new AtomicBoolean(false);
    public final AtomicBoolean pendingPause = new AtomicBoolean(false);
    public final AtomicBoolean pendingQuit = new AtomicBoolean(false);
    public final AtomicBoolean pendingReady = new AtomicBoolean(false);
    public final AtomicBoolean pendingReset = new AtomicBoolean(false);
    public final AtomicBoolean pendingAbility = new AtomicBoolean(false);
    public final AtomicBoolean pendingPing = new AtomicBoolean(false);
    public final AtomicBoolean primaryAction = new AtomicBoolean(false);
    public final AtomicBoolean secondaryAction = new AtomicBoolean(false);
    /** The emote the player picked (GameClient.setPendingLimit), sent with the next control; -1 means none. */
    public final AtomicInteger requestedMaxBlobs = new AtomicInteger(-1);
    /** The stats of the local player's last life, until the game menu takes them. */
    public final AtomicReference<MatchSettings> sessionStats = new AtomicReference<>();

    private long serverTick;
    /** What the server sent, decoded messages and raw game updates alike, in the order it came. */
    private final Queue<Object> arrivals = new ConcurrentLinkedQueue<>();
    private final GameUpdatePacket update = new GameUpdatePacket();

    public GameWorld(GameEventListener listener, ByteStream network, GameMode mode, int maxPlayers, Visibility visibility,
            WorldSize worldSize, String name, byte[] extraData, int gameId, PlayMode playMode, boolean isSolo,
            int spectatorCount, int maxBlobs, boolean special, boolean allowSplits, boolean fastTicks, int timeLimit,
            boolean finished) {
        super(listener, fastTicks ? 60 : 30, mode, maxPlayers, visibility, worldSize, System.nanoTime(), name, extraData,
                (short) timeLimit, playMode, false, 0, null, special, maxPlayers, 0, (short) 0, Difficulty.MEDIUM, null,
                maxBlobs, false, false, false, false, 1, allowSplits);
        this.eventListener = listener;
        this.network = network;
        this.gameId = gameId;
        this.gameMode = mode;
        this.maxPlayers = maxPlayers;
        this.visibility = visibility;
        this.worldSize = worldSize;
        this.extraData = extraData;
        this.playMode = playMode;
        this.isSolo = isSolo;
        this.spectatorCount = spectatorCount;
        this.maxBlobs = maxBlobs;
        this.fastTicks = fastTicks;
        this.timeLimit = timeLimit;
        this.finished = finished;
        this.cells = bait;
        this.items = spores;
        this.ornaments = foods;
        changeCounter.incrementAndGet();
    }

    // ---- rules by map size code ----

    /** Most players a game of that mode holds on a map of that size code. */
    public static int getMaxPlayers(byte size, GameMode mode) {
        return GameLoop.teamSizeFor(mode, WorldSize.VALUES[size]);
    }

    public static int maxPlayers(byte size, GameMode mode) {
        return getMaxPlayers(size, mode);
    }

    /** Walls a game starts with when the player sets none: by mode, map size code and mayhem. */
    public static int bonusSlots(GameMode mode, byte size, boolean mayhem) {
        return GameLoop.bonusSlots(mode, WorldSize.VALUES[size], mayhem);
    }

    public static int getSpawnCount(GameMode mode, byte size, boolean mayhem) {
        return bonusSlots(mode, size, mayhem);
    }

    /** Default wall count of a custom game: by map size and mayhem. */
    public static int defaultWallCount(WorldSize size, boolean mayhem) {
        return GameLoop.bonusFor(size, mayhem);
    }

    public static int defaultWallCount(Byte size, boolean mayhem) {
        return defaultWallCount(WorldSize.VALUES[size], mayhem);
    }

    /** A round length kept inside what the mode allows. */
    public static short clampTimeout(GameMode mode, short seconds, boolean ranked) {
        return GameLoop.clampRoundTime(mode, seconds, ranked, false);
    }

    // ---- messages ----

    /** Queues a decoded message from the server for the next tick. */
    public void handle(Packet packet) {
        if (!stopRequested)
            arrivals.add(packet);
    }

    /** Queues a raw frame from the server for the next tick. */
    public void enqueueRawMessage(RawPacket packet) {
        if (!stopRequested)
            arrivals.add(packet);
    }

    /** Play goes on at the client after reset (the activity resumes a local room with it). */
    public void clear() {
        paused = false;
    }

    /**
     * The game stands still at the client while its menu shows (the activity pauses a local room
     * with it): no input goes out and the renderer's clock stops.
     */
    public void reset() {
        paused = true;
    }

    @Override
    public boolean tick() {
        if (eventListener == null)
            listener = null;
        int emote = requestedMaxBlobs.getAndSet(-1);
        if (pendingPause.getAndSet(false))
            paused = !paused;
        if (!paused)
            serverTick++;
        receive();
        long now = System.currentTimeMillis();
        for (Player player : players)
            if (player.cellCount > 0) {
                player.update(frameDelta, false, gameMode, random, now);
                player.updateScore(gameMode, false);
            }
        Player self = getLocalPlayer();
        boolean split = pendingSplit.getAndSet(false) | primaryAction.getAndSet(false);
        boolean eject = secondaryAction.getAndSet(false);
        if (spawned && self != dummyPlayer && !paused) {
            float angle = MathUtil.angleOf(self.inputY, self.inputX);
            float speed = Math.min(1.0f, (float) Math.sqrt(self.inputX * self.inputX + self.inputY * self.inputY));
            network.writeBytes(ControlPacket.encode(new PacketWriter(), network.readUnsignedByte(),
                    angle < 0.0f ? angle + 6.2831855f : angle, speed, (byte) splitMode.ordinal(), split, eject, false,
                    false, false, false, emote, emote == EmotePacket.defaultSize ? extraScore : 0, 1.0f));
        }
        return super.tick();
    }

    // ---- what the server sent ----

    /**
     * Applies the queued messages (the players' data and join results, scores, chat, game updates) in
     * the order they came, so a join result is not undone by updates sent before it. The lists of
     * what an update changed hold this tick's changes only.
     */
    private void receive() {
        spawnedCells.clear();
        eatenDots.clear();
        eatenItems.clear();
        movedBlobs.clear();
        emotes.clear();
        for (Object packet = arrivals.poll(); packet != null; packet = arrivals.poll()) {
            if (packet instanceof GameDataPacket)
                applyGameData((GameDataPacket) packet);
            else if (packet instanceof JoinResultPacket)
                applyJoinResult((JoinResultPacket) packet);
            else if (packet instanceof TopScoresPacket)
                applyTopScores((TopScoresPacket) packet);
            else if (packet instanceof GameChatMessagePacket)
                applyChat((GameChatMessagePacket) packet);
            else if (packet instanceof RawPacket)
                try {
                    if (((RawPacket) packet).typeId == PacketType.GAME_UPDATE.ordinal() && update.decode((RawPacket) packet))
                        applyUpdate(update);
                } catch (IOException e) {
                    Logger.log(Level.SEVERE, "Bad game update", e);
                }
        }
        if (selfPlayerId != -1 && focusedPlayer == null)
            focusedPlayer = findPlayerById(selfPlayerId);
    }

    /** Who plays in which slot, under what name and look (GameDataPacket.encodeUpdates's order), and where the dots and items lie. */
    private void applyGameData(GameDataPacket data) {
        for (LevelData info : data.objects) {
            if (info.id < 0 || info.id >= players.length)
                continue;
            Player player = players[info.id];
            player.playing = true;
            player.slotIndex = info.id;
            player.skin = Avatar.fromId(info.width);
            player.ejectType = info.ejectType;
            player.score = info.maxPlayers;
            player.petSkin = info.minPlayers;
            player.pet = Pet.withShort(info.gameSpeed, info.height);
            player.petName = info.author;
            player.hat = info.hat;
            player.halo = info.halo;
            player.secondPet = Pet.withShort(info.level, info.spawnX);
            player.secondPetName = info.filename;
            player.secondPetSkin = info.respawnTime;
            player.particleVariant = info.timeLimit;
            player.particle = info.particleType;
            player.skinData = info.mapData;
            player.nameEffect = info.itemEffect;
            player.altSkin = Avatar.fromId(info.spawnY);
            player.skinCycleSeconds = info.scale;
            player.skinFlags = info.scoreLimit;
            player.stats.bestScore = info.seed;
            player.team = info.team >= 0 && info.team < teams.length ? teams[info.team] : null;
            player.accountName = info.description;
            player.nameStyle = info.theme;
            player.accountNameBytes = info.spawnData;
            player.accountId = info.flags;
            player.name = info.title;
            player.nameBytes = info.extraData;
            player.accountStatus = info.rank;
            player.clickMode = info.mode;
        }
        for (PointData dot : data.pickups)
            if (dot.id < spores.length)
                spores[dot.id].spawn(dot.x, dot.y, (short) dot.id);
        for (Bounds item : data.zones)
            if (item.index < foods.length)
                foods[item.index].respawn(ParticleType2.fromByte((byte) item.count), item.offset, item.scale);
    }

    /** The local player's own join: it now plays in its slot (a world player's id), in the slot's blob colour (which the game data does not carry). */
    private void applyJoinResult(JoinResultPacket join) {
        if (join.result == JoinResult.SUCCESS && join.localId == network.readUnsignedByte()) {
            players[join.slotCount].setColor(join.startTime);
            selfPlayerId = join.slotCount;
            focusedPlayer = null;
            spawned = true;
            noCellsLeft = false;
            deathTimer = -1.0f;
        }
    }

    /** The five leading slots, and the seconds left in the round (sent as its time limit). */
    private void applyTopScores(TopScoresPacket scores) {
        for (int i = 0; i < 5; i++) {
            unitSlotIds[i] = scores.slotIds[i];
            unitSlotValues[i] = scores.slotScores[i];
        }
        countdown = (short) scores.timeLimit;
    }

    /** A chat line shows over its sender, whose slot travels as the channel. */
    private void applyChat(GameChatMessagePacket chat) {
        Player sender = findPlayerById(chat.channelId);
        if (sender != null) {
            sender.chatText = chat.message;
            sender.lastMessageTime = System.currentTimeMillis();
        }
    }

    /**
     * One game update: dots and items at their new places, ejected blobs, each listed player's
     * cells (a cell sent without mass is out of play), then the local player's events. The local
     * player whose last cell went is dead: the listener hears that it left.
     */
    private void applyUpdate(GameUpdatePacket u) {
        for (int i = 0; i < u.dotCount; i++) {
            if (u.dotIds[i] >= 0 && u.dotIds[i] < spores.length) {
                spores[u.dotIds[i]].moveTo(u.dotXs[i], u.dotYs[i]);
                eatenDots.add(spores[u.dotIds[i]]);
            }
        }
        for (int i = 0; i < u.specialObjectCount; i++) {
            if (u.specialObjectIds[i] >= 0 && u.specialObjectIds[i] < foods.length) {
                Ornament item = foods[u.specialObjectIds[i]];
                item.respawn(ParticleType2.fromByte(u.specialObjectTypes[i]), u.specialObjectXs[i], u.specialObjectYs[i]);
                eatenItems.add(item);
            }
        }
        for (int i = 0; i < u.ballCount; i++) {
            if (u.ballTypes[i] >= 0 && u.ballTypes[i] < bait.length) {
                Player owner = u.ballIds[i] >= 0 && u.ballIds[i] < players.length ? players[u.ballIds[i]] : null;
                bait[u.ballTypes[i]].applySpawn(u.ballXs[i], u.ballYs[i], u.ballAngles[i], u.ballRadii[i], u.ballIds[i], owner,
                        gameMode);
                movedBlobs.add(bait[u.ballTypes[i]]);
            }
        }
        int segment = 0;
        for (int i = 0; i < u.cellCount; i++) {
            Player player = u.cellIds[i] >= 0 && u.cellIds[i] < players.length ? players[u.cellIds[i]] : null;
            for (int j = 0; j < u.cellSegmentCounts[i]; j++, segment++) {
                int slot = u.segmentTypes.get(segment);
                if (player == null || slot >= player.cells.length)
                    continue;
                PlayerCell2 cell = player.cells[slot];
                float x = u.segmentXs.get(segment);
                float y = u.segmentYs.get(segment);
                float mass = u.segmentAngles.get(segment);
                if (mass == Float.NEGATIVE_INFINITY) {
                    if (!cell.isStopped()) {
                        cell.pause();
                        player.cellCount--;
                    }
                    continue;
                }
                if (cell.isStopped()) {
                    cell.reset(x, y, MathUtil.safeSqrt(mass));
                    player.cellCount++;
                    spawnedCells.add(cell);
                }
                cell.move(x, y, mass, u.segmentValues.get(segment), 0.0f);
            }
            if (player != null) {
                player.clearLargestCell();
                player.viewZoom = u.cellSpawnFlags[i];
                player.flags = u.cellDeadTimers[i];
                player.playing = player.cellCount > 0;
            }
        }
        Player self = getLocalPlayer();
        for (int i = 0; i < u.eventCount; i++) {
            if (u.events[i] instanceof EmotePacket)
                emotes.add((EmotePacket) u.events[i]);
            // The account's daily quest (a WinCondition id) and whether it is done; a completion also tells the listener.
            if (u.events[i] instanceof DqSet) {
                winCondition = WinCondition.BY_ID.getOrDefault(((DqSet) u.events[i]).index, WinCondition.NONE);
                showNames = ((DqSet) u.events[i]).enabled;
            } else if (u.events[i] instanceof DqCompleted) {
                winCondition = WinCondition.BY_ID.getOrDefault(((DqCompleted) u.events[i]).index, WinCondition.NONE);
                showNames = true;
                if (eventListener != null)
                    eventListener.onPlayerMoved(winCondition, self, true);
            }
            if (eventListener != null)
                // The local player's events happen where it is (the listener's x), heard as loud as its size allows.
                eventListener.onPositionUpdate(this, u.events[i], self.centerX, self.centerX, self.score, arenaSize,
                        self.score, arenaSize);
        }
        if (spawned && self != dummyPlayer && self.cellCount == 0) {
            spawned = false;
            noCellsLeft = true;
            deathTimer = 0.0f;
            if (eventListener != null)
                eventListener.onLeave(this);
        }
    }

    // ---- the local player ----

    /** The stats of the last life once, then null until the next life ends. */
    public MatchSettings takeSessionStats() {
        return sessionStats.getAndSet(null);
    }

    /** Ticks this world has run. */
    public long getServerTick() {
        return serverTick;
    }

    /** The player the local player controls or watches; the dummy player when there is none. */
    public Player getLocalPlayer() {
        return focusedPlayer != null ? focusedPlayer : GameLoop.dummyPlayer;
    }

    /** Makes the player in that slot the local one. */
    public void selectLocalCell(int slot) {
        focusedPlayer = slot >= 0 && slot < players.length ? players[slot] : null;
    }

    public void resetLocalCell() {
        focusedPlayer = null;
    }

    public boolean isSpectating() {
        return spectatedId != -1;
    }

    /** Watches the next player slot after the current one. */
    public void updateSpectateIndex() {
        if (players.length == 0)
            return;
        spectateTarget = (spectateTarget + 1) % players.length;
        spectatedId = spectateTarget;
    }

    /** Sets how many blobs a player may split into. */
    public void setMaxBlobs(byte blobs) {
        maxBlobs = blobs;
        cellLimit = GameLoop.clampPlayerCount(blobs);
    }

    /** Splitting is possible while the game allows it and the player is in play. */
    public boolean getCanSplit() {
        return spectateMode && spawned && !paused;
    }

    public boolean getCanEject() {
        return spawned && !paused;
    }
}
