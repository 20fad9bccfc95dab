package battle;

/** A battle royale game to spectate: its game id and name. */
public class BattleEntry {
    public final int gameId;
    public final String name;

    public BattleEntry(int gameId, String name) {
        this.gameId = gameId;
        this.name = name;
    }
}
