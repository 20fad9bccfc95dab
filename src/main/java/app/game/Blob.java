package app.game;

public class Blob {
}
