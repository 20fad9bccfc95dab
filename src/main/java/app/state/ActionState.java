package app.state;

public enum ActionState {
}
