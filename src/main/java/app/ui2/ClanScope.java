package app.ui2;

public enum ClanScope {
}
