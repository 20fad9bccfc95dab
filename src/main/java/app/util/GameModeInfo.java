package app.util;

public class GameModeInfo {
}
