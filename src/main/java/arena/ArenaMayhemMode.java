package arena;

public enum ArenaMayhemMode {
}
