package app.game;

import app.action.BlobLostPacket;
import app.action.DqSet;
import app.action.EatDots;
import app.action.EjectPacket;
import app.action.EmotePacket;
import app.action.GameOverPacket;
import app.action.RecombinePacket;
import app.action.Split;
import net.ixvevel.PacketListener2;
import game.Bot;
import game.Game;
import game.GameState;
import game.Player;
import net.ixvevel.ConnectDetailsResult;
import net.ixvevel.ConnectRequestPacket;
import net.ixvevel.ConnectRequestTwoPacket;
import net.ixvevel.ConnectStatusCode;
import net.ixvevel.ControlPacket;
import net.ixvevel.DisconnectPacket;
import net.ixvevel.Endpoint;
import net.ixvevel.GameChatMessagePacket;
import net.ixvevel.GameDataPacket;
import net.ixvevel.GameUpdatePacket;
import net.ixvevel.JoinRequestPacket;
import net.ixvevel.JoinResultPacket;
import arena.Match;
import app.util.DisplayUtils;
import net.ixvevel.Packet;
import net.ixvevel.PacketType;
import net.ixvevel.PacketWriter;
import net.ixvevel.PlayerWsAccountUpdatePacket;
import net.ixvevel.TopScoresPacket;
import net.ixvevel.ValueDeduplicator;
import software.torrozo.nebuluous_engine.clanwars.ClanWarSize;
import software.torrozo.nebuluous_engine.missions.Objective;
import software.torrozo.nebuluous_engine.networking.JoinResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A game hosted on this device (single player, LAN and Bluetooth): the engine's loop running the
 * world, with the packets of its clients (the local player through a GameConnection, others
 * through a relay or Bluetooth server) queued for its ticks. Its answers go the same way back:
 * the connect and join results, the game's players and food, a game update each tick and the
 * leaders each second.
 */
public class GameRoom extends GameLoop {
    /** The names the room's bots play under. */
    public static final String[] botNames = GameLoop.cellNames;

    private static final PacketType[] TYPES = PacketType.values();

    /** Where the room sends its clients' messages: the GameConnection of the local player, which passes the LAN clients' on to its relay. */
    public final PacketListener2 connection;
    public final int roomId;
    public final long seed;
    public final int minPlayers;
    public final Match arena;
    public final ServerCapacity splitLimit;

    public GameRoom(GameEventListener listener, PacketListener2 connection, int roomId, String name, byte[] hash,
            GameMode mode, int minPlayers, long seed, Difficulty botDifficulty, int maxPlayers, Visibility visibility,
            PlayMode playMode, WorldSize mapSize, short matchTime, boolean[] sizeBonus, Match arena, Terrain obstacles,
            String password, boolean ranked, boolean[] powerUps, int walls, boolean jitterEnabled, boolean jitterVerbose,
            ServerCapacity splitLimit, boolean spectatorsAllowed, boolean chatAllowed, boolean privateGame,
            boolean jitterDebug, boolean allowSplits, int maxTicks, boolean jitterLog, boolean special,
            boolean autoStart) {
        super(listener, 40, mode, maxPlayers, visibility, mapSize, seed, name, hash, matchTime, playMode, ranked, walls,
                powerUps != null ? powerUps : sizeBonus, special, maxPlayers, 0, (short) 0, botDifficulty, obstacles,
                GameLoop.cellCapFor(mode, splitLimit), jitterEnabled, jitterVerbose, jitterDebug, jitterLog,
                maxTicks < 0 ? 1 : maxTicks, allowSplits);
        this.connection = connection;
        this.roomId = roomId;
        this.seed = seed;
        this.minPlayers = minPlayers;
        this.arena = arena;
        this.splitLimit = splitLimit;
    }

    /** Starts the room's loop. */
    public void init() {
        start();
    }

    /** A packet from one of the room's clients, taken by the next tick. */
    public void receivePacket(Packet packet) {
        enqueue(packet);
    }

    public void handlePacket(Packet packet) {
        enqueue(packet);
    }

    /**
     * Whether a message of that type that the connection is given is meant for the room (the
     * client's requests to its game, and the server's internal messages) rather than for the
     * client.
     */
    public boolean isRelayMessage(byte type) {
        if (type < 0 || type >= TYPES.length) {
            return false;
        }
        switch (TYPES[type]) {
            // What the local player's client sends to its game: the room takes these.
            case CONNECT_REQUEST:
            case CONNECT_REQUEST_2:
            case CONTROL:
            case KEEP_ALIVE:
            case DISCONNECT:
            case JOIN_REQUEST:
            case GAME_CHAT_MESSAGE:
                return true;
            default:
                return TYPES[type].name().endsWith("_INTERNAL");
        }
    }

    // ---- the local game: what each tick of the room does ----

    /** Mass of a newly spawned cell; a cell needs SPLIT_MASS to split and EJECT_MIN_MASS to eject. */
    public static final float SPAWN_MASS = 10.0F;
    static final float SPLIT_MASS = 20.0F;
    static final float EJECT_MASS = 8.0F;
    static final float EJECT_MIN_MASS = 20.0F;
    /** A cell eats another one that it outweighs by a quarter, once it covers most of it. */
    static final float EAT_RATIO = 1.25F;
    /** Seconds before the parts of a split may merge again. */
    static final float MERGE_DELAY = 8.0F;
    /** Launch speed factor of a split part and of ejected mass, eased back to 1 by the cell. */
    static final float LAUNCH_FACTOR = 3.0F;
    /** Control bits: bit 0 asks for a split, bit 1 for an eject. */
    static final int SPLIT_BIT = 1;
    static final int EJECT_BIT = 2;

    /** Whole seconds of play left; Short.MAX_VALUE for a game without a time limit. */
    public int secondsLeft;
    private float secondClock = 0.0F;
    private boolean populated = false;
    public boolean ended = false;
    /** The people playing here (the local player and LAN clients), whom the room sends its packets. */
    final List<Player> clients = new ArrayList<Player>();
    /** Dots, items and ejected blobs eaten this tick: the next game update tells the clients. */
    private final List<Missile> eatenDots = new ArrayList<Missile>();
    private final List<Ornament> eatenItems = new ArrayList<Ornament>();
    private final List<PlayerCell> eatenBlobs = new ArrayList<PlayerCell>();
    private final GameUpdatePacket update = new GameUpdatePacket();
    private final ValueDeduplicator updateHeader = new ValueDeduplicator();

    /** Fills the free player slots with bots up to minPlayers (one slot stays for the host). */
    void populate() {
        if (populated) {
            return;
        }
        populated = true;
        secondsLeft = GameLoop.clampRoundTime(mode, matchTime, ranked, false);
        Game.state = GameState.INGAME;
        int wanted = Math.min(Math.max(minPlayers, 1), limit) - 1;
        int firstName = random.nextInt(botNames.length);
        for (int i = 1; i <= wanted; i++) {
            Bot bot = new Bot(random, arenaSize, bots, mode, teamCount > 0 ? teams[i % teamCount] : null);
            bot.name = botNames[(firstName + i) % botNames.length];
            bot.playerId = GameLoop.negativeIds[i % GameLoop.negativeIds.length];
            bot.slotIndex = i;
            players[i] = bot;
            spawn(bot);
        }
        for (Bot bot : bots) {
            if (bot != null) {
                spawn(bot);
            }
        }
    }

    /** Puts a player's first cell at a free spot and marks the player as playing. */
    void spawn(Player player) {
        float radius = MathUtil.massToSize(SPAWN_MASS);
        Point spot = randomSpawnPoint(radius);
        for (int i = 0; i < player.cells.length; i++) {
            player.cells[i].pause();
        }
        PlayerCell2 cell = player.cells[0];
        cell.init(player.slotIndex, cell.level, spot.posX, spot.posY, 0.0F, 0.0F, SPAWN_MASS, player.playerId);
        cell.alive = true;
        player.cellCount = 1;
        player.clearLargestCell();
        player.playing = true;
        player.targetX = spot.posX;
        player.targetY = spot.posY;
        player.inputX = 0.0F;
        player.inputY = 0.0F;
        player.onSpawn(System.currentTimeMillis());
    }

    /**
     * The local player (or a LAN client) joins in the first free slot under the name it sent, and
     * with the account it connected with (the record's slot; -1, none, for a guest).
     */
    Player join(Endpoint client, ClientRecord record) {
        for (int i = 0; i < limit; i++) {
            Player player = players[i];
            if (player.playing || player instanceof Bot || clients.contains(player)) {
                continue;
            }
            player.init(client, record != null ? record.slot : -1, client.endpointId, arenaSize / 2.0F, arenaSize / 2.0F,
                    mode, options, "", new byte[0], false, Rank.INVALID, 0L, 0L, i, cellLimit, random, true);
            // In team modes the slots take the teams in turn, as the bots do.
            player.team = teamCount > 0 ? teams[i % teamCount] : null;
            if (record != null) {
                dress(player, record);
                player.skinData = record.extraData;
            }
            // A spectator (online) takes its slot without a blob until it joins.
            if (record == null || record.role != PlayerRole.GAME_SPECTATOR) {
                spawn(player);
            }
            clients.add(player);
            if (listener != null && record != null) {
                listener.onRoomJoined(client, record.title, record.kind, record.mode, record.iconBytes, record.primaryHero,
                        record.secondaryHero, record.weight, record.rank, record.level, record.experience, (byte) 0,
                        i, record.subtitle, record.tier, record.teamSize, record.faction, record.ageGroup, record.badge,
                        record.cooldown, record.league, record.rounds, record.extraData);
            }
            return player;
        }
        // A room that bots fill (minPlayers = maxPlayers): the last bot leaves its slot to the person.
        for (int i = limit - 1; i > 0; i--) {
            if (players[i] instanceof Bot) {
                players[i] = new Player();
                return join(client, record);
            }
        }
        return null;
    }

    /** The name and look a player connected with, or asked to play again with. */
    private static void dress(Player player, ClientRecord record) {
        player.name = record.title;
        player.ejectType = record.rank;
        player.nameStyle = record.kind;
        player.nameEffect = record.mode;
        player.nameBytes = record.mapData;
        player.skin = record.primaryHero;
        player.altSkin = record.secondaryHero;
        player.skinCycleSeconds = record.weight;
        player.pet = Pet.of(record.level);
        player.petName = record.subtitle;
        player.hat = record.tier;
        player.halo = record.faction;
        player.secondPet = Pet.of(record.ageGroup);
        player.secondPetName = record.badge;
        player.particle = record.league;
        // The blob colour comes as its RGB 3-3-2 code (0: none picked, the slot's own stays).
        if (record.rounds != 0) {
            player.setColor(DisplayUtils.decodeRgb332((byte) record.rounds));
        }
    }

    /**
     * Applies one client message: joining, the second handshake (answered with the player's ids,
     * the game and the join result), steering (with split and eject bits, and an emote), joining
     * again, game chat (passed on to every client), a player's account (its daily quest) or leaving.
     */
    void apply(Packet packet) {
        if (packet instanceof ConnectRequestPacket) {
            ConnectRequestPacket request = (ConnectRequestPacket) packet;
            if (request.data instanceof ClientRecord) {
                ClientRecord record = (ClientRecord) request.data;
                join(record.clientInfo, record);
            }
        } else if (packet instanceof ConnectRequestTwoPacket) {
            Player player = findClient(packet.requestId);
            int clientId = ((ConnectRequestTwoPacket) packet).clientId;
            if (player != null) {
                send(player, ConnectDetailsResult.writeResult(new PacketWriter(), player.playerId, player.playerId, clientId,
                        0, roomId, ConnectStatusCode.SUCCESS, 1.0F, cellLimit));
                // The game's leaders first: a client that joined with other settings (a LAN
                // guest) builds its world from them before the game's players and its own join.
                sendTopScores();
                sendGameData();
                if (player.playing) {
                    sendJoinResult(player, clientId);
                }
            }
        } else if (packet instanceof ControlPacket) {
            ControlPacket control = (ControlPacket) packet;
            Player player = findPlayerById(control.requestId);
            if (player == null) {
                return;
            }
            player.inputX = MathUtil.cosine(control.angle) * control.speed;
            player.inputY = MathUtil.sine(control.angle) * control.speed;
            player.lastInputTime = System.currentTimeMillis();
            if ((control.level & SPLIT_BIT) != 0) {
                split(player);
            }
            if ((control.level & EJECT_BIT) != 0) {
                eject(player);
            }
            // An emote (1..87) shows over the player's first cell at every client.
            if (control.extra > 0) {
                for (Player client : clients) {
                    client.statEvents.add(new EmotePacket(player.slotIndex, 0, control.extra, tickIndex,
                            client.client.version));
                }
            }
        } else if (packet instanceof JoinRequestPacket) {
            // A person whose cells were all eaten, or one still playing who asks again (its cells
            // go), plays again in the same slot under the name and look it sent.
            for (Player player : clients) {
                if (player.playerId == ((JoinRequestPacket) packet).protocolVersion) {
                    dress(player, ((JoinRequestPacket) packet).look);
                    spawn(player);
                    // A spectator's blob is new to the others.
                    sendGameData();
                    sendJoinResult(player, packet.requestId);
                    return;
                }
            }
        } else if (packet instanceof GameChatMessagePacket) {
            GameChatMessagePacket chat = (GameChatMessagePacket) packet;
            Player sender = findClient(chat.chatFlags);
            if (sender != null) {
                byte[] message = GameChatMessagePacket.writeGameChatOutgoing(new PacketWriter(), sender.playerId,
                        chat.senderName, chat.chatType, chat.aliasColors, sender.slotIndex, false, System.nanoTime(),
                        chat.message, false);
                for (Player client : clients) {
                    send(client, message);
                }
            }
        } else if (packet instanceof PlayerWsAccountUpdatePacket) {
            // What the account service says of a player (by its id): its daily quest and whether it is done, told its client.
            PlayerWsAccountUpdatePacket account = (PlayerWsAccountUpdatePacket) packet;
            Player player = findClient(account.requestId);
            if (player != null && account.hasStatus) {
                player.challenge = account.status;
                player.challengeCompleted = account.statusLocked;
                player.statEvents.add(new DqSet(account.status.id, account.statusLocked));
            }
        } else if (packet instanceof DisconnectPacket) {
            Player player = findClient(packet.requestId);
            if (player != null) {
                clients.remove(player);
                player.playing = false;
                for (int i = player.cellCount - 1; i >= 0; i--) {
                    player.removeCell(i);
                }
            }
        }
    }

    /** One of the people here (playing, dead or watching) by its player id. */
    private Player findClient(int id) {
        for (Player client : clients) {
            if (client.playerId == id) {
                return client;
            }
        }
        return null;
    }

    /** Every cell of 20 mass or more gives half its mass to a new cell launched in its heading. */
    public void split(Player player) {
        if (!player.canSplit(mode)) {
            return;
        }
        float[] heading = heading(player, player.getLargestCell());
        int count = player.cellCount;
        for (int i = 0; i < count && player.cellCount < player.cells.length; i++) {
            PlayerCell2 cell = player.cells[i];
            float mass = cell.getMass();
            if (mass < SPLIT_MASS) {
                continue;
            }
            cell.setThrottle(mass / 2.0F);
            cell.snapTo(mass / 2.0F);
            cell.splitTimer = MERGE_DELAY;
            PlayerCell2 part = player.cells[player.cellCount];
            float offset = cell.getTargetRadius();
            part.init(player.slotIndex, part.level, cell.targetX + heading[0] * offset, cell.targetY + heading[1] * offset,
                    0.0F, 0.0F, mass / 2.0F, player.playerId);
            part.alive = true;
            part.speedFactor = LAUNCH_FACTOR;
            part.splitTimer = MERGE_DELAY;
            player.cellCount++;
        }
        player.clearLargestCell();
        player.lastSplitTick = tickIndex;
        player.onSplit();
        player.statEvents.add(new Split(player.slotIndex));
    }

    /** Every cell heavy enough throws EJECT_MASS of its mass ahead as a blob anyone can eat. */
    public void eject(Player player) {
        float[] heading = heading(player, player.getLargestCell());
        for (int i = 0; i < player.cellCount; i++) {
            PlayerCell2 cell = player.cells[i];
            if (cell.getMass() < EJECT_MIN_MASS) {
                continue;
            }
            PlayerCell blob = freeBait();
            if (blob == null) {
                return;
            }
            cell.setThrottle(cell.getMass() - EJECT_MASS);
            float distance = cell.getTargetRadius() + 4.0F;
            float x = clamp(cell.targetX + heading[0] * distance);
            float y = clamp(cell.targetY + heading[1] * distance);
            blob.initialize(blob.level, x, y, x, y, 0.0F, 0.0F);
            blob.snapTo(EJECT_MASS);
            blob.applySpawn(x, y, 0.0F, EJECT_MASS, (byte) player.slotIndex, player, mode);
            blob.velocityX = heading[0] * LAUNCH_FACTOR * 20.0F;
            blob.velocityY = heading[1] * LAUNCH_FACTOR * 20.0F;
            player.lastEjectTick = tickIndex;
            player.onEject(EJECT_MASS);
            player.statEvents.add(new EjectPacket(player.slotIndex, (int) (heading[1] * 100.0F)));
        }
    }

    private PlayerCell freeBait() {
        for (PlayerCell blob : bait) {
            if (blob.state == PlayerCell.CellState.INACTIVE) {
                return blob;
            }
        }
        return null;
    }

    /** Unit vector of the player's input, or of the way from the cell to the player's target. */
    private float[] heading(Player player, PlayerCell2 from) {
        float dx = player.inputX;
        float dy = player.inputY;
        if (player instanceof Bot && from != null) {
            dx = player.targetX - from.targetX;
            dy = player.targetY - from.targetY;
        }
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length < 1.0E-4F) {
            return new float[] {1.0F, 0.0F};
        }
        return new float[] {dx / length, dy / length};
    }

    private float clamp(float value) {
        return Math.max(0.0F, Math.min(arenaSize, value));
    }

    /**
     * One step of the local game: the queued client messages, the bots' choices, the cells'
     * moves, eating and merging, the players' scores, and the clock that ends a timed game.
     */
    @Override
    public boolean tick() {
        if (paused || ended) {
            return true;
        }
        super.tick();
        populate();
        tickIndex++;
        long now = System.currentTimeMillis();
        float delta = frameDelta;
        Packet packet;
        while ((packet = pendingUpdates.poll()) != null) {
            apply(packet);
        }
        java.util.List<Player> playing = new java.util.ArrayList<Player>();
        for (int i = 0; i < limit; i++) {
            if (players[i].playing) {
                playing.add(players[i]);
            }
        }
        for (Bot bot : bots) {
            if (bot != null && bot.playing) {
                playing.add(bot);
            }
        }
        for (Player player : playing) {
            if (player instanceof Bot) {
                ((Bot) player).steer(this);
            }
            move(player, delta);
        }
        moveBait(delta);
        for (Player player : playing) {
            eatFood(player);
        }
        for (Player eater : playing) {
            for (Player victim : playing) {
                eatCells(eater, victim, now);
            }
        }
        for (Player player : playing) {
            if (player.cellCount == 0) {
                player.playing = false;
                player.onDeath(now);
                if (player instanceof Bot) {
                    spawn(player);
                } else if (listener != null) {
                    listener.onTeamUpdate(player, this, false);
                }
                continue;
            }
            player.update(delta, false, mode, random, now);
            player.tick(mode);
            player.updateScore(mode, true);
        }
        secondClock += delta;
        if (secondClock >= 1.0F) {
            secondClock -= 1.0F;
            if (secondsLeft != Short.MAX_VALUE) {
                secondsLeft--;
            }
            if (listener != null) {
                listener.onTimerTick(secondsLeft * 1000, playing.size(), false);
            }
            if (secondsLeft != Short.MAX_VALUE && secondsLeft <= 0) {
                endGame(now);
                return true;
            }
            sendTopScores();
        }
        sendUpdates();
        return true;
    }

    /** Sends one client's packet through the connection (to the local player, or on to a LAN client). */
    private void send(Player client, byte[] data) {
        if (connection != null && data != null) {
            connection.sendTo(data, client.client);
        }
    }

    /** The game's players (in their slots, with their names and looks), dots and items, to every client. */
    private void sendGameData() {
        for (Player client : clients) {
            for (Object chunk : new GameDataPacket().encodeUpdates(roomId, arenaSize, Arrays.asList(players),
                    new ArrayList<PlayerCell>(), spores, foods, client.client, mode)) {
                send(client, (byte[]) chunk);
            }
        }
    }

    /** A successful join: the player's id (which the client compares with its own) and its look, with its blob colour. */
    private void sendJoinResult(Player player, int requestId) {
        send(player, JoinResultPacket.writeSuccess(new PacketWriter(), requestId, JoinResult.SUCCESS, player.flags,
                player.name, player.nameStyle, player.nameEffect, player.nameBytes, player.skin.getId(),
                player.altSkin.getId(), player.skinCycleSeconds, player.ejectType.id, 0, tickRate, player.accountId,
                player.team, player.playerId, 0L, "", new byte[0], player.accountStatus, 0, limit, player.slotIndex, 0,
                privateRoom, player.clickMode, player.color, 0L, player.pet, player.petName, player.hat, 0, player.halo,
                player.secondPet, player.secondPetName, 0, 0, secondsLeft, player.particle, player.skinData));
    }

    /** The leaders, the seconds left (as the time limit) and whether the round is over, to every client. */
    private void sendTopScores() {
        // A team's score is its playing players' scores.
        for (ColoredCell team : teams) {
            team.score = 0;
        }
        for (Player player : players) {
            if (player.playing && player.team != null) {
                player.team.score += player.getScore();
            }
        }
        Player[] leaders = players.clone();
        Arrays.sort(leaders);
        ColoredCell[] teamLeaders = teams.clone();
        Arrays.sort(teamLeaders);
        // In team modes the leaders are the teams.
        byte[] scores = teamCount > 0
                ? TopScoresPacket.writeTeamScoresData(new PacketWriter(), teamLeaders, (short) 0, players, limit, mode,
                        options, mapSize, name, payload, false, privateRoom, true, false, roomId, ranked, debrisCount,
                        false, 0, ClanWarSize.TINY, teamLeaders, false, 0, 0, Objective.UNKNOWN, 0, secondsLeft, ended)
                : TopScoresPacket.writeTopScoresData(new PacketWriter(), leaders, (short) 0, players, limit, mode,
                options, mapSize, name, payload, false, privateRoom, roomId, true, false, ranked, debrisCount, false, 0,
                ClanWarSize.TINY, false, 0, 0, Objective.UNKNOWN, 0, secondsLeft, ended);
        for (Player client : clients) {
            send(client, scores);
        }
    }

    /**
     * Each client's game update: every player's cells, the ejected blobs in play and those eaten,
     * the dots and items eaten (at their new places), and the client's own events since the last
     * update. Events of players nobody reads are dropped.
     */
    private void sendUpdates() {
        List<PlayerCell> blobs = new ArrayList<PlayerCell>(eatenBlobs);
        for (PlayerCell blob : bait) {
            if (blob.state == PlayerCell.CellState.NORMAL) {
                blobs.add(blob);
            }
        }
        for (Player client : clients) {
            List<app.action.Packet> events = new ArrayList<app.action.Packet>(client.statEvents);
            events.addAll(client.scoreEvents);
            List<byte[]> chunks = update.encode(updateHeader, eatenDots, null, players, null, blobs, events, null, null,
                    arenaSize, eatenItems, null, null, null, null, playMode.ordinal(), tickIndex, client.slotIndex, roomId,
                    client.client.version);
            for (int i = 0; chunks != null && i < chunks.size(); i++) {
                send(client, chunks.get(i));
            }
        }
        for (Player player : players) {
            player.statEvents.clear();
            player.scoreEvents.clear();
        }
        eatenDots.clear();
        eatenItems.clear();
        eatenBlobs.clear();
    }

    /** Cells head the player's way at their speed, keep inside the map and count down to merging. */
    void move(Player player, float delta) {
        PlayerCell2 largest = player.getLargestCell();
        for (int i = 0; i < player.cellCount; i++) {
            PlayerCell2 cell = player.cells[i];
            float[] heading = heading(player, player instanceof Bot ? cell : largest);
            float strength = player instanceof Bot ? 1.0F
                    : Math.min(1.0F, (float) Math.sqrt(player.inputX * player.inputX + player.inputY * player.inputY));
            float step = cell.exhaust * cell.speedFactor * strength * delta;
            float radius = cell.getTargetRadius();
            float x = Math.max(radius, Math.min(arenaSize - radius, cell.targetX + heading[0] * step));
            float y = Math.max(radius, Math.min(arenaSize - radius, cell.targetY + heading[1] * step));
            cell.moveTo(x, y);
            cell.update(delta, mode, mapSize);
            if (cell.splitTimer > 0.0F) {
                cell.splitTimer = Math.max(0.0F, cell.splitTimer - delta);
            }
        }
        // Parts of one player that may not merge yet are pushed apart; the others merge.
        for (int i = 0; i < player.cellCount; i++) {
            for (int j = i + 1; j < player.cellCount; j++) {
                PlayerCell2 a = player.cells[i];
                PlayerCell2 b = player.cells[j];
                float dx = b.targetX - a.targetX;
                float dy = b.targetY - a.targetY;
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                float touch = a.getTargetRadius() + b.getTargetRadius();
                if (distance >= touch) {
                    // Parts free to merge drift together at 20 units a second.
                    if (a.splitTimer == 0.0F && b.splitTimer == 0.0F && distance > 1.0E-3F) {
                        float pull = Math.min(20.0F * delta, (distance - touch) / 2.0F + 0.01F);
                        a.moveTo(a.targetX + dx / distance * pull, a.targetY + dy / distance * pull);
                        b.moveTo(b.targetX - dx / distance * pull, b.targetY - dy / distance * pull);
                    }
                    continue;
                }
                if (a.splitTimer == 0.0F && b.splitTimer == 0.0F) {
                    a.addThrottle(b.getMass());
                    player.removeCell(j);
                    player.onMerge();
                    player.statEvents.add(new RecombinePacket(player.playerId));
                    j--;
                } else if (distance > 1.0E-3F) {
                    float push = (touch - distance) / 2.0F;
                    a.moveTo(a.targetX - dx / distance * push, a.targetY - dy / distance * push);
                    b.moveTo(b.targetX + dx / distance * push, b.targetY + dy / distance * push);
                }
            }
        }
    }

    /** Ejected blobs glide out and stop. */
    private void moveBait(float delta) {
        for (PlayerCell blob : bait) {
            if (blob.state != PlayerCell.CellState.NORMAL) {
                continue;
            }
            blob.x = blob.targetX = clamp(blob.targetX + blob.velocityX * delta);
            blob.y = blob.targetY = clamp(blob.targetY + blob.velocityY * delta);
            blob.velocityX *= 0.9F;
            blob.velocityY *= 0.9F;
            blob.timeAlive += delta;
        }
    }

    /**
     * Dots, the season's items and ejected blobs under a cell's centre are eaten and grow it; a free
     * power-up carrier there is picked up.
     */
    void eatFood(Player player) {
        for (int i = 0; i < player.cellCount; i++) {
            PlayerCell2 cell = player.cells[i];
            float radius = cell.getTargetRadius();
            for (Missile dot : spores) {
                if (covers(cell, radius, dot.targetX, dot.targetY)) {
                    cell.addThrottle(1.0F);
                    player.onEatDot(mode, tickIndex, playMode, 0);
                    player.statEvents.add(new EatDots());
                    Point spot = randomSpawnPoint(Missile.HALF_SIZE);
                    dot.spawn(spot.posX, spot.posY, dot.variant);
                    eatenDots.add(dot);
                }
            }
            for (Ornament item : foods) {
                if (covers(cell, radius, item.targetX, item.targetY)) {
                    player.onPickUpItem(item.type, mode, tickIndex, random, false, playMode, 0);
                    Point spot = randomSpawnPoint(3.5F);
                    item.respawn(item.type, spot.posX, spot.posY);
                    eatenItems.add(item);
                }
            }
            // A free power-up carrier under the cell is picked up by the player.
            for (PowerUpCarrier carrier : agents) {
                if (carrier.host2 == null && player.powerUpCarrier == null && covers(cell, radius, carrier.targetX, carrier.targetY)) {
                    carrier.attach(player, cell);
                }
            }
            for (PlayerCell blob : bait) {
                if (blob.state == PlayerCell.CellState.NORMAL && blob.timeAlive > 0.5F
                        && cell.getMass() > blob.getThrottle() && covers(cell, radius, blob.targetX, blob.targetY)) {
                    cell.addThrottle(blob.getThrottle());
                    player.onEatMassBlob(blob);
                    blob.state = PlayerCell.CellState.INACTIVE;
                    eatenBlobs.add(blob);
                }
            }
        }
    }

    private static boolean covers(PlayerCell2 cell, float radius, float x, float y) {
        float dx = x - cell.targetX;
        float dy = y - cell.targetY;
        return dx * dx + dy * dy < radius * radius;
    }

    /**
     * Each cell of eater that outweighs a cell of victim by EAT_RATIO and reaches past its centre
     * eats it: the mass passes over and the victim loses the cell. Team mates never eat each other.
     */
    void eatCells(Player eater, Player victim, long now) {
        if (eater == victim || (eater.team != null && eater.team == victim.team)) {
            return;
        }
        for (int i = 0; i < eater.cellCount; i++) {
            PlayerCell2 cell = eater.cells[i];
            for (int j = 0; j < victim.cellCount; j++) {
                PlayerCell2 prey = victim.cells[j];
                if (cell.getMass() < prey.getMass() * EAT_RATIO) {
                    continue;
                }
                float reach = cell.getTargetRadius() - prey.getTargetRadius() * 0.4F;
                if (!covers(cell, reach, prey.targetX, prey.targetY)) {
                    continue;
                }
                cell.addThrottle(prey.getMass());
                eater.onEatPlayer(victim, prey, now, options, difficulty, playMode, tickIndex, mode, random);
                if (victim.cellCount == 1) {
                    victim.lastKillerId = eater.playerId;
                    eater.kills++;
                    eater.killsThisRound++;
                }
                victim.removeCell(j);
                victim.statEvents.add(new BlobLostPacket());
                j--;
            }
        }
    }

    /** Stopping the room ends the game in progress for this process. */
    @Override
    public synchronized boolean stop(boolean interrupt, boolean clear) {
        Game.state = GameState.IDLE;
        return super.stop(interrupt, clear);
    }

    /**
     * The end of a timed game: each person's result is settled and handed to the listener, then
     * the listener hears that the round is over with the number still playing and the best score.
     */
    public void endGame(long now) {
        if (ended) {
            return;
        }
        ended = true;
        Game.state = GameState.IDLE;
        int alive = 0;
        int best = 0;
        for (int i = 0; i < limit; i++) {
            Player player = players[i];
            if (!(player instanceof Bot) && !clients.contains(player)) {
                continue;
            }
            if (player.playing) {
                alive++;
            }
            player.updateScore(mode, true);
            best = Math.max(best, player.getScore());
            if (!(player instanceof Bot)) {
                player.onGameEnd(mode, false, (int) ((now - player.stats.spawnTime) / 1000L), player.getScore(), 0, options,
                        null, arena, null, alive, null, 0, 0, tickIndex, player == findLeader(players), playMode);
                player.finish(now);
                if (listener != null) {
                    listener.onTeamUpdate(player, this, true);
                }
            }
        }
        if (listener != null) {
            listener.onRoundEnd(this, alive, best);
        }
        for (Player client : clients) {
            client.statEvents.add(new GameOverPacket());
        }
        sendTopScores();
        sendUpdates();
    }
}
