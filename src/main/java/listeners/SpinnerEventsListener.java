package listeners;

/**
 * Told when a CloseableSpinner opens its dropdown and when the dropdown closes again.
 */
public interface SpinnerEventsListener
{
    void onSpinnerOpened();

    void onSpinnerClosed();
}
