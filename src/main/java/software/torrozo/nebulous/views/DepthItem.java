/*
 * Pairs a depth with a Player, Rope or PlayerCell2 and sorts ascending by depth; a null other item
 * counts as smaller.
 */
package software.torrozo.nebulous.views;

import game.Player;
import app.game.PlayerCell2;

public class DepthItem implements Comparable<DepthItem>
{
    public float depth;
    public Player sprite;
    public Rope group;
    public PlayerCell2 effect;

    @Override
    public int compareTo(DepthItem o)
    {
        if (o == null) return 1;

        return Float.compare(this.depth, o.depth);
    }
}
