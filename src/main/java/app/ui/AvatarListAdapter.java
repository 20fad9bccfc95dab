/*
 * Backs a grid whose cells come from whichever list the static currentMode category exposes.
 * getCount totals all of that category's lists. getView reuses or inflates a cell, resets it to a
 * placeholder, then asks each typed lookup for the item at that position. Each non-null item is
 * stored in a per-type map keyed by the cell view and handed to a TaskRunnable. Ordinary items
 * queue one at a time on a single-thread executor, while ImageSlot rows run on a cached pool and,
 * at the last reserve row, ask the fragment for the next page. update stores filter and display
 * settings and refreshes the list except in three categories.
 */
package app.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.DialogHelper;
import app.binding.ViewBinding;

import app.game.Avatar;
import app.game.Emblem;
import app.game.GameMode;
import app.game.ItemType2;
import app.game.Skin;
import app.game.Terrain;
import app.game.TerrainType;
import app.tasks2.Faction;
import app.tasks2.RoomSlot;
import app.tasks2.TaskRunnable;
import app.ui2.AvatarFragment;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import settings.BitmapCache;
import settings.ImageSlot;
import settings.ListCategory;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class AvatarListAdapter extends BaseAdapter {
    /**
     * Static, so every adapter instance and the static getters getAvatar and getRoom read the same
     * category, and switching it changes what all instances show.
     */
    public static ListCategory initialMode = ListCategory.primary;
    public static ListCategory currentMode = initialMode;
    public final MainActivity activity;
    /**
     * The single-thread executor runs binding tasks one after another in submission order; the
     * cached pool lets ImageSlot tasks run concurrently with each other.
     */
    public final ExecutorService singleExecutor = Executors.newSingleThreadExecutor(), cachedExecutor = Executors.newCachedThreadPool();
    /**
     * Each of these maps holds, per cell view, the item of one type last bound to it in getView;
     * put overwrites, so a recycled cell keeps only its latest item of that type. Concurrent maps
     * are used because the adapter itself is passed into tasks running on executor threads.
     */
    public final ConcurrentHashMap<View, Avatar> avatarHashMap = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<View, Terrain> itemHashMap = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<View, Skin> castHashMap = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<View, TerrainType> overlayHashMap = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<View, Emblem> requirementHashMap = new ConcurrentHashMap<>();
    public final AvatarFragment listener;
    public final GameMode gameMode;
    public final ConcurrentHashMap<View, ItemType2> favoriteHashMap = new ConcurrentHashMap<>();
    /**
     * These settings are written only by update within this class.
     */
    public int colorSet = 1;
    public int paletteIndex = 0;
    public int imageMode = 0;
    public int sortMode = 0;
    public int searchMode = 0;
    public int squadMode = 0;
    public int statMode = 0;
    public int minLevelFiltered = 0;
    public int minKillScoreFiltered = 0;
    public int eodoOnly = 0;
    public int achievementFiltered = 0;
    public int favoritesOnly = 0;
    public int selectionMode = 0;
    public HashSet selectedSkinUUIDs = new HashSet<>();
    public Set availableAvatars = new HashSet<>();
    public Set availableItems = new HashSet<>();
    public Set availableOverlays = new HashSet<>();
    public Set availableCasts = new HashSet<>();
    public Set availableCouches = new HashSet<>();
    public Map communitySkinLabels = new HashMap<>();
    public GregorianCalendar lastUpdate = new GregorianCalendar();
    /**
     * Static and created by the first constructor call, so every later adapter shares the same
     * BitmapCache.
     */
    public static BitmapCache sharedResources = null;
    public final ConcurrentHashMap<View, ImageSlot> friendHashMap = new ConcurrentHashMap<>();
    /**
     * Stays true until the last reserve row has first been bound; it chooses 0L rather than 500L
     * for each CacheEntry.
     */
    public boolean firstBind = true;

    public AvatarListAdapter(MainActivity a, AvatarFragment l, GameMode m) {
        this.activity = a;
        this.listener = l;
        this.gameMode = m;
        // Lazy one-time creation uses the first activity's network client and resources; adapters
        // built later reuse that cache as is.
        if (sharedResources == null) sharedResources = new BitmapCache(activity.networkClient, activity.getResources(), null);
    }

    @Override
    public Object getItem(int arg0) {
        return getAvatar(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids are not stable across category switches or list
        // changes.
        return arg0;
    }

    @Override
    public int getCount() {
        // Sums all seven lists of the current category while holding the reserves lock, the same
        // monitor getRoom and getView take. Example: 3 items and 2 reserves, other lists empty,
        // gives 5 rows.
        synchronized (currentMode.reserves) {
            return currentMode.items.size() + currentMode.altItems.size() + currentMode.sharedItems.size() + currentMode.sortedItems.size() + currentMode.pinnedItems.size() + currentMode.extraItems.size() + currentMode.reserves.size();
        }
    }

    public static Avatar getAvatar(int position) {
        // Returns null for the ten categories whose rows hold other types, so getView skips avatar
        // binding there; otherwise the position indexes items directly.
        if (currentMode == ListCategory.octonary || currentMode == ListCategory.denary || currentMode == ListCategory.undenary || currentMode == ListCategory.nonary || currentMode == ListCategory.duodenary || currentMode == ListCategory.tredenary || currentMode == ListCategory.septendenary || currentMode == ListCategory.octodenary || currentMode == ListCategory.novendenary || currentMode == ListCategory.vigenary) return null;
        return (Avatar) currentMode.items.get(position);
    }

    public final Emblem getEntry(int position) {
        // Only denary and undenary carry Emblem rows; other categories return null so getView
        // skips this branch.
        if (currentMode != ListCategory.denary && currentMode != ListCategory.undenary) return null;
        Emblem sharedEntry = (Emblem) currentMode.sharedItems.get(position);
        if (sharedEntry != null) {
            // Looks the shared entry's id up in the labels from the last update call; when that
            // lookup gives Emblem.NONE the shared entry itself is returned, and a null shared
            // entry returns null.
            Emblem translatedEntry = Emblem.fromId(sharedEntry.id, this.communitySkinLabels);
            if (translatedEntry != Emblem.NONE) return translatedEntry;
        }
        return sharedEntry;
    }

    public static ImageSlot getRoom(int position) {
        // Only special categories hold ImageSlot rows.
        if (!currentMode.isSpecial()) return null;
        synchronized (currentMode.reserves) {
            // Any exception from the lookup or the cast yields null, which getView treats as no
            // slot at this position.
            try {
                return (ImageSlot) currentMode.reserves.get(position);
            } catch (Exception ex) {
                Level level = Level.SEVERE;
                ex.getMessage();
                return null;
            }
        }
    }

    /**
     * Parameters land in fields by position, with some under other names: currentQuestCount goes
     * to minLevelFiltered, dailyAttempts to minKillScoreFiltered, maxDailyAttempts to
     * achievementFiltered and selectedEleven to paletteIndex.
     */
    public final void update(int rawPalette, Set selectedUUIDs, int selectedImageMode, int selectedSortMode, Set avatars, Set items, int selectedSearchMode, int selectedSquadMode, int selectedStatMode, int selectedFavoritesOnly, int selectedSelectionMode, int currentQuestCount, int dailyAttempts, int selectedEodoOnly, int maxDailyAttempts, int selectedEleven, Map labelLookup, Set overlays, Set costumes, Set couches) {
        colorSet = rawPalette;
        // Copied into a new HashSet, so later edits to the caller's set do not reach it, whereas
        // the other sets and the label map are stored by reference.
        selectedSkinUUIDs = new HashSet<>(selectedUUIDs);
        imageMode = selectedImageMode;
        sortMode = selectedSortMode;
        availableAvatars = avatars;
        availableItems = items;
        searchMode = selectedSearchMode;
        squadMode = selectedSquadMode;
        statMode = selectedStatMode;
        favoritesOnly = selectedFavoritesOnly;
        selectionMode = selectedSelectionMode;
        minLevelFiltered = currentQuestCount;
        minKillScoreFiltered = dailyAttempts;
        eodoOnly = selectedEodoOnly;
        achievementFiltered = maxDailyAttempts;
        paletteIndex = selectedEleven;
        communitySkinLabels = labelLookup;
        availableOverlays = overlays;
        availableCasts = costumes;
        availableCouches = couches;
        // Records the moment of this call in UTC.
        lastUpdate = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        lastUpdate.setTime(new Date());
        // In primary, quattuordenary and quindenary no refresh is triggered here, so new settings
        // appear there only when something else redraws the list.
        if (currentMode != ListCategory.primary && currentMode != ListCategory.quattuordenary && currentMode != ListCategory.quindenary) notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled cell to reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_selectable_avatar, parent, false);
        }
        ImageView sprite = convertView.findViewById(R.id.ivAvatar);
        ImageView alert = convertView.findViewById(R.id.ivNew);
        TextView rank = convertView.findViewById(R.id.tvRequirementNumber);
        LinearLayout mCoins = convertView.findViewById(R.id.llCoinCost);
        ImageView mClanBackground = convertView.findViewById(R.id.ivAchievementLockedOverlay);
        ImageView mSearchMode = convertView.findViewById(R.id.ivFavoriteAvatarOverlay);
        // Every cell, new or reused, is reset to the placeholder image with all overlays hidden,
        // so nothing from the row it last showed stays visible before a task updates it.
        sprite.setImageResource(android.R.drawable.ic_menu_gallery);
        // The cast relies on inflate(..., parent, false) having given the cell layout params of
        // the parent list's type.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
        // Converts the dp size from game state to pixels for this display. For example, 64 dp at
        // density 2.0 gives 128 px, used for both width and height so the cell is square.
        int spriteSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, activity.gameState.avatarSizeDp, activity.getResources().getDisplayMetrics());
        layoutParams.width = spriteSize;
        layoutParams.height = spriteSize;
        convertView.setLayoutParams(layoutParams);
        rank.setVisibility(View.GONE);
        mCoins.setVisibility(View.GONE);
        mClanBackground.setVisibility(View.GONE);
        mSearchMode.setVisibility(View.GONE);
        alert.setVisibility(View.GONE);
        TextView timer = convertView.findViewById(R.id.tvFreeToday);
        timer.setVisibility(View.GONE);
        // Each lookup below yields null outside its own category, and only a non-null item is
        // recorded under this cell and queued.
        final Avatar actor = getAvatar(position);
        if (actor != null) {
            // Each item type passes its own numeric tag to ViewBinding, from 22 to 27.
            ViewBinding proposal = new ViewBinding(actor, 22, convertView);
            avatarHashMap.put(convertView, actor);
            this.singleExecutor.execute(new TaskRunnable(this, proposal));
        }
        final Terrain item;
        if (currentMode != ListCategory.octonary) {
            item = null;
        } else {
            // The position indexes altItems directly.
            item = (Terrain) currentMode.altItems.get(position);
        }
        if (item != null) {
            ViewBinding proposal = new ViewBinding(item, 23, convertView);
            itemHashMap.put(convertView, item);
            // The extra argument, 0 here and differently typed nulls below, selects a different
            // TaskRunnable constructor for each item type.
            this.singleExecutor.execute(new TaskRunnable(this, proposal, 0));
        }
        final TerrainType overlay;
        if (currentMode != ListCategory.nonary) {
            overlay = null;
        } else {
            overlay = (TerrainType) currentMode.sortedItems.get(position);
        }
        if (overlay != null) {
            ViewBinding proposal = new ViewBinding(overlay, 25, convertView);
            overlayHashMap.put(convertView, overlay);
            this.singleExecutor.execute(new TaskRunnable(this, proposal, (DialogHelper) null));
        }
        final Skin cast;
        if (currentMode != ListCategory.tredenary) {
            cast = null;
        } else {
            cast = (Skin) currentMode.extraItems.get(position);
        }
        if (cast != null) {
            ViewBinding proposal = new ViewBinding(cast, 26, convertView);
            castHashMap.put(convertView, cast);
            this.singleExecutor.execute(new TaskRunnable(this, proposal, (Faction) null));
        }
        final ItemType2 favorite;
        if (currentMode != ListCategory.duodenary) {
            favorite = null;
        } else {
            favorite = (ItemType2) currentMode.pinnedItems.get(position);
        }
        if (favorite != null) {
            ViewBinding proposal = new ViewBinding(favorite, 24, convertView);
            favoriteHashMap.put(convertView, favorite);
            this.singleExecutor.execute(new TaskRunnable(this, proposal, (Object) null));
        }
        final Emblem entry = getEntry(position);
        if (entry != null) {
            ViewBinding proposal = new ViewBinding(entry, 27, convertView);
            requirementHashMap.put(convertView, entry);
            this.singleExecutor.execute(new TaskRunnable(this, proposal, (RoomSlot) null));
        }
        final ImageSlot friend = getRoom(position);
        if (friend != null) {
            // Checked under the reserves lock so the size is read consistently with getRoom.
            boolean loadCache = false;
            synchronized (currentMode.reserves) {
                if (position == currentMode.reserves.size() - 1) loadCache = true;
            }
            // When the last reserve row is bound, the fragment is asked for more from the next
            // position. For example, with 20 reserves, binding position 19 requests from 20.
            if (loadCache) listener.requestCommunitySkins(position + 1, currentMode.getGroup());
            CacheEntry delivery = new CacheEntry(friend, convertView, firstBind ? 0L : 500L);
            friendHashMap.put(convertView, friend);
            this.cachedExecutor.execute(new TaskRunnable(this, delivery));
            // Cleared only after the request, so the row that triggered it still gets 0L while
            // later rows get 500L.
            if (loadCache) firstBind = false;
        }
        return convertView;
    }
}
