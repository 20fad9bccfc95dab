package clanwar;

public enum CWMode {
}
