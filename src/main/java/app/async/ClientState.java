package app.async;

public enum ClientState {
}
