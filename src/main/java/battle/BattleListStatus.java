package battle;

public enum BattleListStatus {
}
