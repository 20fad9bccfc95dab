package server;

/**
 * State of the server a game loop runs for; a loop starts with UNKNOWN.
 */
public enum ServerStatus {
    UNKNOWN
}
