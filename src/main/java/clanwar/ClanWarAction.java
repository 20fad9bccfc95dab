package clanwar;

public enum ClanWarAction {
}
