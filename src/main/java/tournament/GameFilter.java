package tournament;

public enum GameFilter {
}
