package app.ui;

import android.view.View;

import settings.ImageSlot;

/**
 * A lightweight holder for a {@link View} along with its owning {@link ImageSlot}
 * and a {@code long} timestamp.
 */
public final class CacheEntry
{
    /** The owner {@link ImageSlot} of this entry. */
    public final ImageSlot owner;

    /** The {@link View} object held in this entry. */
    public final View view;

    /** The timestamp of this entry. */
    public final long timestamp;

    /**
     * Constructs a {@code CacheEntry}.
     *
     * @param owner     the owning {@link ImageSlot}
     * @param view      the held {@code View}
     * @param timestamp the timestamp
     */
    public CacheEntry(ImageSlot owner, View view, long timestamp)
    {
        this.owner = owner;
        this.view = view;
        // All fields are final, so an entry is never updated after it is constructed.
        this.timestamp = timestamp;
    }
}
