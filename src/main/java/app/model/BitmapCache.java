package app.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import software.torrozo.nebulous.R;

/**
 * Bounded cache of bitmaps by index, with recently added or promoted entries first. Entries past
 * 192 are dropped from the tail, so the newest entry is never evicted.
 */
public class BitmapCache {
    private static final int CACHE_ENTRY_LIMIT = 192;
    private static final int RECENT_QUEUE_SIZE = 48;
    //cached bitmap entries
    private final List<WebpBitmap> entries = new LinkedList<>();
    private final AccountApi loader;
    /**
     * Static so all instances decode the shared placeholder at most once, even when constructed on
     * several threads.
     */
    private static final Object lock = new Object();
    public static Bitmap placeholder;

    public static AtomicInteger requestCount = new AtomicInteger(0);
    public static AtomicInteger completedCount = new AtomicInteger(0);

    public BitmapCache(AccountApi loader, Resources res, List<WebpBitmap> entries) {
        this.loader = loader;

        synchronized (lock) {
            if (placeholder == null)
                placeholder = BitmapFactory.decodeResource(res, R.drawable.x);
        }

        // Each given entry is wrapped in a new object. The Bitmap itself is shared, not
        // duplicated.
        if (entries != null) {
            synchronized (this.entries) {
                for (WebpBitmap entry : entries)
                    this.entries.add(new WebpBitmap(entry.index, entry.bitmap));
            }
        }
    }

    /**
     * State changes under the list lock, but the listener runs outside it so listener code cannot
     * block other cache users. On failure this stores null, stamps the time for the retry delay
     * and gives the listener the placeholder.
     */
    private void onBitmapLoaded(int index, WebpBitmap entry, AccountApi.BitmapResultListener result, int errorCode, Bitmap bitmap) {
        synchronized (entries) {
            entry.bitmap = bitmap;

            if (bitmap == null) {
                bitmap = placeholder;
                entry.state = WebpBitmap.LoadState.FAILED;
                entry.lastUsed = System.currentTimeMillis();
            } else {
                entry.state = WebpBitmap.LoadState.LOADED;
                entry.lastUsed = 0;
            }
        }

        if (result != null)
            result.onBitmapResult(errorCode, bitmap);
    }

    private void onBitmapLoadedDetailed(int index, WebpBitmap entry, AccountApi.BitmapListener result, int errorCode, Bitmap bitmap, ReviewStatus reviewStatus) {
        synchronized (entries) {
            entry.bitmap = bitmap;

            if (bitmap == null) {
                bitmap = placeholder;
                entry.state = WebpBitmap.LoadState.FAILED;
                entry.lastUsed = System.currentTimeMillis();
            } else {
                entry.state = WebpBitmap.LoadState.LOADED;
                entry.lastUsed = 0;
            }
        }

        if (result != null)
            result.onBitmapLoaded(errorCode, bitmap, reviewStatus);
    }

    /**
     * Load an image and call the listener when it is complete.
     * The resulting bitmap is returned, if cached.
     *
     * @param index          the index of the image to load
     * @param resultListener function called when load is complete
     * @return the cached bitmap, the placeholder, or null if a load was started
     */
    public Bitmap requestBitmap(int index, AccountApi.BitmapResultListener resultListener) {
        // Index 0 never gets an entry; it always maps to the placeholder.
        if (index == 0)
            return placeholder;

        //the entry for this index
        WebpBitmap entry;

        synchronized (entries) {
            entry = getOrCreateEntry(index, false);

            // A load that is in flight or finished is not restarted. resultListener is called only
            // when this call starts the load.
            if (entry.state == WebpBitmap.LoadState.LOADING || entry.state == WebpBitmap.LoadState.LOADED)
                return entry.bitmap;

            // A failed index is retried only 1000 ms after the failure. For example, a failure at
            // t=5000 returns the placeholder until t=6000.
            if (entry.state == WebpBitmap.LoadState.FAILED && (System.currentTimeMillis() < entry.lastUsed + 1000))
                return placeholder;

            // Set under the lock so only one caller starts the load.
            entry.state = WebpBitmap.LoadState.LOADING;
        }

        //load the bitmap and put it in cache when the load is finished
        this.loader.loadSkin(index, (errorCode, bitmap) -> onBitmapLoaded(index, entry, resultListener, errorCode, bitmap));

        return null;
    }

    /**
     * Same rules as requestBitmap, but the listener also receives the review status.
     */
    public Bitmap requestBitmapDetailed(int index, AccountApi.BitmapListener resultListener) {
        if (index == 0)
            return placeholder;

        //the entry for this index
        WebpBitmap entry;

        synchronized (entries) {
            entry = getOrCreateEntry(index, false);

            if (entry.state == WebpBitmap.LoadState.LOADING || entry.state == WebpBitmap.LoadState.LOADED)
                return entry.bitmap;

            if (entry.state == WebpBitmap.LoadState.FAILED && (System.currentTimeMillis() < entry.lastUsed + 1000))
                return placeholder;

            entry.state = WebpBitmap.LoadState.LOADING;
        }

        //load the bitmap and put it in cache when the load is finished
        this.loader.requestSkinData(index, (errorCode, bitmap, reviewStatus) -> onBitmapLoadedDetailed(index, entry, resultListener, errorCode, bitmap, reviewStatus));

        return null;
    }

    /**
     * Returns copies of all loaded entries in the cache.
     *
     * @return a list of loaded entries
     */
    public List<WebpBitmap> getLoadedEntries() {
        // Copies are taken under the lock, so callers can iterate them without holding it.
        List<WebpBitmap> entriesCopy = new ArrayList<>();

        synchronized (entries) {
            for (WebpBitmap entry : entries) {
                if (entry.state == WebpBitmap.LoadState.LOADED)
                    entriesCopy.add(new WebpBitmap(entry.index, entry.bitmap));
            }
        }

        return entriesCopy;
    }

    /**
     * Returns the entry for the specified index, if it's in cache.
     * Unless lookupOnly is set, a missing entry is created.
     *
     * @param index      the entry index
     * @param lookupOnly return null if no entry is found
     */
    public WebpBitmap getOrCreateEntry(int index, boolean lookupOnly) {
        synchronized (entries) {
            WebpBitmap entry = null;

            //search the entries for an exact match by image id
            int i = -1;
            // i ends as the matched entry's position, counting from 0 at the front.
            Iterator<WebpBitmap> iterator = entries.iterator();
            while (iterator.hasNext()) {
                WebpBitmap candidate = iterator.next();
                i++;
                if (candidate.index == index) {
                    entry = candidate;
                    break;
                }
            }

            if (lookupOnly)
                return entry;

            // A new entry goes to the front and trimming removes from the tail, so the new entry
            // survives. Clearing iterator skips the move below.
            if (entry == null) {
                entry = new WebpBitmap(index);
                entries.add(0, entry);
                while (entries.size() > CACHE_ENTRY_LIMIT)
                    entries.remove(entries.size() - 1);
                iterator = null;
            }

            //move a loaded entry to the front (if it is outside the 'recent' window)
            if (iterator != null && entry.state == WebpBitmap.LoadState.LOADED && i >= RECENT_QUEUE_SIZE) {
                // Only loaded entries at position 48 or later are promoted. For example, one at 50
                // moves to 0 and one at 10 stays, which avoids churn near the front.
                iterator.remove();
                entries.add(0, entry);
            }

            return entry;
        }
    }

    /**
     * @return true if the bitmap is loaded
     */
    public boolean isLoaded(int index) {
        // Lookup only, so checking an index never creates an entry.
        WebpBitmap entry = getOrCreateEntry(index, true);
        return entry != null && entry.state == WebpBitmap.LoadState.LOADED;
    }

    public void clear() {
        synchronized (entries) {
            // Loads already in flight still update their own entry objects, which are no longer
            // listed.
            entries.clear();
        }
    }
}
