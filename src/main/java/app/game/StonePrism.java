package app.game;

/** A prism effect a particle spawner holds for its cell (primary and secondary); nothing reads a member yet. */
public final class StonePrism {
}
