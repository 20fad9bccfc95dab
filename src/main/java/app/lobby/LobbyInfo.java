package app.lobby;

import app.game.GameMode;

/**
 * One lobby of the lobby list as the server sends it: id, name, players, mode, world size,
 * options, and the admin (id -1 when there is none, with name and name colours).
 */
public class LobbyInfo {
    public final int id;
    /** What the player hides the lobby by. */
    public final int key;
    public final String name;
    public final byte playerCount;
    public final byte maxPlayers;
    public final GameMode gameMode;
    public final byte size;
    public final boolean mayhem;
    public final int walls;
    public final boolean ultraclickAllowed;
    public final boolean massBoostAllowed;
    public final byte multiplierIndex;
    public final int adminId;
    public final String adminName;
    public final byte[] adminNameColors;
    public final boolean recombineAllowed;
    public final boolean special;

    public LobbyInfo(int id, String name, byte playerCount, byte maxPlayers, GameMode gameMode, byte size,
            boolean mayhem, int walls, boolean ultraclickAllowed, boolean massBoostAllowed, byte multiplierIndex,
            int adminId, String adminName, byte[] adminNameColors, boolean recombineAllowed, boolean special) {
        this.id = this.key = id;
        this.name = name;
        this.playerCount = playerCount;
        this.maxPlayers = maxPlayers;
        this.gameMode = gameMode;
        this.size = size;
        this.mayhem = mayhem;
        this.walls = walls;
        this.ultraclickAllowed = ultraclickAllowed;
        this.massBoostAllowed = massBoostAllowed;
        this.multiplierIndex = multiplierIndex;
        this.adminId = adminId;
        this.adminName = adminName;
        this.adminNameColors = adminNameColors;
        this.recombineAllowed = recombineAllowed;
        this.special = special;
    }
}
