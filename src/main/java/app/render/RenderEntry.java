package app.render;

import app.game.PlayerCell2;

/**
 * One entry of the renderer's draw list: a visible cell (player) of an army with its sprite and
 * depth. Entries sort by depth, nearest first.
 */
public final class RenderEntry implements Comparable<RenderEntry> {
    public float depth;
    public SpriteEffect sprite;
    public game.Player army;
    public PlayerCell2 player;

    @Override
    public int compareTo(RenderEntry other) {
        return Float.compare(depth, other.depth);
    }
}
