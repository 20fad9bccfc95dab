/*
 * Mutable menu entry holding a fixed id, a label, child items, a visibility flag and a request
 * state.
 */
package settings;

import app.game.RequestState;

import java.util.ArrayList;

public final class MenuItem
{
    public final int id;
    public final ArrayList items;
    public boolean visible;
    public RequestState state;
    public CharSequence label;

    /**
     * Starts hidden, with no child items and state NONE.
     */
    public MenuItem(final int id, final String label)
    {
        this.items = new ArrayList();
        this.visible = false;
        this.state = RequestState.NONE;
        this.id = id;
        this.label = label;
    }
}
