package clan;

public enum ClanRank {
}
