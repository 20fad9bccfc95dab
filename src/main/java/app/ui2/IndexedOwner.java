/*
 * Pairs a BaseFragment with an int index as a Callback object with no methods of its own.
 */
package app.ui2;

public final class IndexedOwner implements app.callback.Callback {

    public final int index;
    public final BaseFragment owner;

    public IndexedOwner(BaseFragment fragment, int index) {
        this.index = index;
        this.owner = fragment;
    }
}
