package app.game;

import app.model.GameConnection;
import arena.Match;
import net.ixvevel.Packet;
import net.ixvevel.PacketType;

/**
 * A game hosted on this device (single player, LAN and Bluetooth): the engine's loop running the
 * world, with the packets of its clients (the local player through a GameConnection, others
 * through a relay or Bluetooth server) queued for its ticks.
 */
public class GameRoom extends GameLoop {
    /** The names the room's bots play under. */
    public static final String[] botNames = GameLoop.cellNames;

    private static final PacketType[] TYPES = PacketType.values();

    public final GameConnection connection;
    public final int roomId;
    public final long seed;
    public final int minPlayers;
    public final Match arena;
    public final ServerCapacity splitLimit;

    public GameRoom(GameEventListener listener, GameConnection connection, int roomId, String name, byte[] hash,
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
     * Whether a message of that type, written by the room, is meant for the room itself (the
     * server's internal messages) rather than for the client.
     */
    public boolean isRelayMessage(byte type) {
        return type >= 0 && type < TYPES.length && TYPES[type].name().endsWith("_INTERNAL");
    }
}
