package app.game;

/**
 * A domination beacon: where it stands, its size (radius) and the team that holds it, null while
 * nobody does.
 */
public class Beacon extends Circle {
    public ColoredCell owner;
}
