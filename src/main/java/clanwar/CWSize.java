package clanwar;

public enum CWSize {
}
