package clanwar;

public class MatchResult {
}
