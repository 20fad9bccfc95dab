/*
 * Keeps a most-recent-first list of up to 192 bitmap entries keyed by id, plus one placeholder
 * bitmap that all instances share. loadBitmap finds or creates an entry through getEntry and
 * queues a download on the owner's executor for entries that are not already loading or loaded.
 * getLoadedEntries copies the loaded entries out, and the result can be passed back into the
 * constructor to rebuild a cache. The entries list is locked around each access to entries and
 * their state here.
 */
package settings;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import app.ui2.ActionRunnable2;

import software.torrozo.nebulous.R;

public final class BitmapCache {
   public static android.graphics.Bitmap placeholderBitmap;
   public static final AtomicInteger activeLoads = new AtomicInteger(0);
   public static final AtomicInteger loadCounter = new AtomicInteger(0);
   public static final Object bitmapLock = new Object();
   /**
    * Index 0 is the most recent entry; getEntry trims the tail beyond 192.
    */
   public final LinkedList entries;
   public final AccountApi owner;

   public BitmapCache(AccountApi owner, Resources resources, ArrayList savedEntries) {
      super();
      this.owner = owner;
      this.entries = new LinkedList();
      // The placeholder is static, so the lock keeps several instances from decoding it at once,
      // and it is decoded only while still null.
      synchronized (bitmapLock) {
         if (placeholderBitmap == null) {
            placeholderBitmap = BitmapFactory.decodeResource(resources, R.drawable.x);
         }
      }

      if (savedEntries != null) {
         synchronized (this.entries) {
            // Saved entries are copied by id and bitmap into new objects, so this cache shares no
            // entry objects with the caller.
            for (final BitmapCacheEntry entry : (ArrayList<BitmapCacheEntry>) savedEntries) {
               this.entries.add(new BitmapCacheEntry(entry.id, entry.bitmap));
            }
         }
      }
   }

   /**
    * Returns the cached bitmap or the placeholder, or returns null when a new download has just
    * been queued for this id.
    */
   public final Bitmap loadBitmap(final int id, final BitmapCallback callback) {
      // Ids of zero or below are never cached or fetched.
      if (id <= 0) {
         return placeholderBitmap;
      }
      final BitmapCacheEntry entry;
      synchronized (this.entries) {
         entry = this.getEntry(id, false);
         final int state = entry.state;
         // entries already loading or loaded are handed back as they are
         if (state == 2 || state == 3) {
            return entry.bitmap;
         }
         // A state-4 entry returns the placeholder until retryTime passes, and after that it is
         // fetched again.
         if (state == 4 && System.currentTimeMillis() < entry.retryTime) {
            return placeholderBitmap;
         }
         // Marking the entry as loading while still holding the lock makes a concurrent call for
         // the same id stop at the check above, so it does not queue a second download.
         entry.state = 2;
      }
      final AccountApi api = this.owner;
      final BitmapLoadTask task = new BitmapLoadTask(this, id, entry, callback, 0);
      Level level = Level.INFO;
      // The id is appended as decimal text to the configured prefix.
      final String url = api.client.config.imageUrlPrefix + id;
      try {
         api.executor.execute(new ActionRunnable2(url, task, id, 11));
      } catch (Exception e) {
         Level errorLevel = Level.SEVERE;
         e.getMessage();
      }
      return null;
   }

   /**
    * Only state-3 entries are copied, each as a new entry, so the list can seed another cache
    * without sharing objects with this one.
    */
   public final ArrayList getLoadedEntries() {
      final ArrayList list = new ArrayList();
      synchronized (this.entries) {
         for (final BitmapCacheEntry entry : (LinkedList<BitmapCacheEntry>) this.entries) {
            if (entry.state == 3) {
               list.add(new BitmapCacheEntry(entry.id, entry.bitmap));
            }
         }
      }
      return list;
   }

   /**
    * With lookupOnly true this returns the matching entry, or null, and changes nothing; otherwise
    * a missing id gets a new entry at the front.
    */
   public final BitmapCacheEntry getEntry(final int id, final boolean lookupOnly) {
      synchronized (this.entries) {
         Iterator iterator = this.entries.iterator();
         // index ends as the match's position, counting from 0 at the front.
         int index = -1;
         BitmapCacheEntry entry;
         // An empty or unmatched list leaves through the break with entry null, so entry.id is
         // never read on null.
         do {
            if (!iterator.hasNext()) {
               entry = null;
               break;
            }
            entry = (BitmapCacheEntry) iterator.next();
            index++;
         } while (entry.id != id);
         if (lookupOnly) {
            return entry;
         }
         if (entry == null) {
            entry = new BitmapCacheEntry(id);
            this.entries.add(0, entry);
            // Adding at the front and trimming from the end drops the oldest entries; with 192
            // entries already present, a new id pushes out the one that was last.
            while (this.entries.size() > 192) {
               this.entries.remove(this.entries.size() - 1);
            }
            // A new entry is already at the front, so nulling the iterator skips the move below.
            iterator = null;
         }
         // loaded entries found far from the front are moved back to the front
         if (iterator != null && entry.state == 3 && index >= 48) {
            // remove is valid because the iterator last returned this entry and the list has not
            // changed since.
            iterator.remove();
            this.entries.add(0, entry);
         }
         return entry;
      }
   }

   public final void clear() {
      synchronized (this.entries) {
         this.entries.clear();
      }
   }
}
