package battle;

public class BattleEntry {
}
