package app.ui2;

/**
 * Only stores a fragment and a list position. It adds no behaviour of its own.
 */
public final class IndexedCallback implements callbacks.Callback
{
    public final AccountInfoFragment fragment;
    public final int position;

    public IndexedCallback(AccountInfoFragment fragment, int position)
    {
        this.position = position;
        this.fragment = fragment;
    }
}
