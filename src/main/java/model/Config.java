package model;

/**
 * Where a spawner emits particles: around centerX, centerY within radius, each particle living
 * layer steps.
 */
public final class Config {
    public float centerX;
    public float centerY;
    public float radius;
    public int layer;
}
