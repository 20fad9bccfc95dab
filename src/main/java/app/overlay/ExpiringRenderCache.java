/*
 * Keeps renderers per integer key until they go unrefreshed too long. refresh creates an entry or
 * pushes its deadline out, and expire releases and drops every entry whose deadline has passed.
 */
package app.overlay;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ExpiringRenderCache {

    private Map<Integer, CacheEntry> entries = new ConcurrentHashMap<>();

    // entries expire ten minutes after their last refresh
    void refresh(int i, AsyncTexture asyncTexture, long currentTime) {
        CacheEntry cacheEntry = entries.get(i);
        // For an existing key only the deadline moves and the renderer passed in is ignored; a
        // refresh at time 1000 gives deadline 601000.
        if (cacheEntry == null)
            entries.put(i, new CacheEntry(i, asyncTexture, currentTime + 600000));
        else
            cacheEntry.expiresAt = currentTime + 600000;
    }

    void expire(long currentTime) {
        Iterator<Map.Entry<Integer, CacheEntry>> iterator = entries.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, CacheEntry> entry = iterator.next();
            CacheEntry cacheEntry = entry.getValue();
            if (currentTime >= cacheEntry.expiresAt) {
                cacheEntry.renderer.release();
                iterator.remove();
            }
        }
    }

    public void remove(int i) {
        // Removing here does not call release on the renderer.
        entries.remove(i);
    }
}
