package app.control;

public enum HandSide {
}
