package lobby;

import app.game.GameMode;
import app.game.ServerCapacity;
import app.game.WorldSize;

/**
 * One lobby of the group lobby list: id, name, players, region, mode, world size, options, split
 * multiplier, and the admin group (id -1 when there is none, with tag and colours).
 */
public class LobbyEntry {
    public final int id;
    public final String name;
    public final byte playerCount;
    public final byte maxPlayers;
    public final int region;
    public final GameMode gameMode;
    public final WorldSize size;
    public final boolean mayhem;
    public final byte walls;
    public final boolean noUltraclick;
    public final boolean noMassBoost;
    public final ServerCapacity multiplier;
    public final int adminId;
    public final String adminName;
    public final byte[] adminColors;
    public final boolean allowRecombine;

    public LobbyEntry(int id, String name, byte playerCount, byte maxPlayers, int region, GameMode gameMode,
            WorldSize size, boolean mayhem, byte walls, boolean noUltraclick, boolean noMassBoost,
            ServerCapacity multiplier, int adminId, String adminName, byte[] adminColors, boolean allowRecombine) {
        this.id = id;
        this.name = name;
        this.playerCount = playerCount;
        this.maxPlayers = maxPlayers;
        this.region = region;
        this.gameMode = gameMode;
        this.size = size;
        this.mayhem = mayhem;
        this.walls = walls;
        this.noUltraclick = noUltraclick;
        this.noMassBoost = noMassBoost;
        this.multiplier = multiplier;
        this.adminId = adminId;
        this.adminName = adminName;
        this.adminColors = adminColors;
        this.allowRecombine = allowRecombine;
    }
}
