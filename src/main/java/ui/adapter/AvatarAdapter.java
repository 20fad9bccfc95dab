/*
 * Fills a grid of shop cells for whichever ShopCategory the static mode field holds: avatars,
 * eject effects, pets, hats, halos, particles, or community images from mode.extras. For each
 * position, getView resets a possibly recycled cell, picks the item through the per-kind getters
 * and records it in that kind's view-to-item map. It then starts an AsyncTask that loads the
 * bitmap off the UI thread. In onPostExecute the map is checked again, so only a cell still bound
 * to the same item is painted with its image, dimming, badges, requirement number and price.
 * updateData supplies the filter values and unlocked sets those availability checks read, setMode
 * switches the category, and shutdown must be the last call because later tasks cannot be
 * scheduled.
 */
package ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import app.game.Avatar;
import app.game.EjectType;
import app.game.GameLoop;
import app.game.GameMode;
import app.game.Halo;
import app.game.Hat;
import app.game.Holiday;
import app.game.ParticleType;
import app.game.Pet;
import app.game.SeasonManager;
import app.game.ShopItem;
import app.game.TimeUtil;
import app.model.BitmapCache;
import app.model.PendingImage;
import app.model.ShopCategory;

import logging.Logger;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.SkinCustomizeFragment;

/**
 * One cell layout serves every category. Each item kind has its own holder class, view map and
 * AsyncTask, and each follows the same steps: check the binding, decode, check again, paint. A
 * change to the cell layout or its overlay rules therefore has to be repeated in every
 * onPostExecute below.
 */
public class AvatarAdapter extends BaseAdapter {
    /**
     * Static and shared by all adapter instances. The first constructor call creates it, and only
     * AvatarLoadTask reads from it, to get community images.
     */
    public static BitmapCache bitmapCache;
    /**
     * A single thread, so drawable decodes for avatars, packs, hats, particles, halos and pets run
     * one at a time, in the order getView submits them.
     */
    private ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Community loads go here instead, because AvatarLoadTask sleeps while it polls the bitmap
     * cache. Running those waits in a separate pool keeps them from holding up the single decode
     * thread.
     */
    private ExecutorService imageExecutor = Executors.newFixedThreadPool(64);
    /**
     * Static fields initialise in textual order, so mode below starts as STANDARD; if the two
     * lines were swapped, mode would start as null. Only setMode changes lastMode, and only for
     * the categories it lists.
     */
    public static ShopCategory lastMode = ShopCategory.STANDARD;
    /**
     * Static, so every instance and every getter reads the same category. getCount and getView
     * both depend on it staying in step with the lists they index.
     */
    public static ShopCategory mode = lastMode;
    private final MainActivity activity;
    private final SkinCustomizeFragment gameController;
    private final GameMode settingUpSinglePlayer;
    /**
     * This filter value and the ones below are written only by updateData and passed unchanged to
     * Avatar.isAvailable when an avatar cell is painted.
     */
    private int sortOrder = 1;
    private int minLevel = 0;
    private int maxLevel = 0;
    private int rarityFilter = 0;
    private int lockFilter = 0;
    private int ownedFilter = 0;
    private int favoriteCount = 0;
    private int newCount = 0;
    private int unlockCount = 0;
    private int totalCount = 0;
    private int freeCount = 0;
    private int rewardCount = 0;
    private int pendingCount = 0;
    /**
     * updateData replaces this with a fresh copy. Avatar.isAvailable and Halo.isAvailable both
     * read it.
     */
    private Set<ShopItem> selectedAvatars = new HashSet<>();
    /**
     * updateData stores this and the following sets by reference. Later changes the caller makes
     * to them show up in the next cells painted.
     */
    private Set<Avatar> unlockedAvatars = new HashSet<>();
    private Set<EjectType> packs = new HashSet<>();
    private Set<Hat> trophies = new HashSet<>();
    private Set<ParticleType> emojis = new HashSet<>();
    private Set<Halo> bonuses = new HashSet<>();
    /**
     * Keyed by byte. getFrame uses it to swap a list pet for the one Pet.find returns, and
     * Pet.isAvailable reads it when pet cells are painted.
     */
    private Map<Byte, Pet> frameLookup = new HashMap<>();
    /**
     * Each map records which item a cell currently shows. doInBackground reads them on executor
     * threads while getView writes them on the UI thread, which is why they are concurrent maps. A
     * task whose item no longer matches its view's entry drops its result.
     */
    private Map<View, Avatar> avatarViews = new ConcurrentHashMap<>();
    private Map<View, EjectType> packViews = new ConcurrentHashMap<>();
    private Map<View, ParticleType> emojiViews = new ConcurrentHashMap<>();
    private Map<View, Hat> trophyViews = new ConcurrentHashMap<>();
    private Map<View, Pet> frameViews = new ConcurrentHashMap<>();
    private Map<View, Halo> bonusViews = new ConcurrentHashMap<>();
    private Map<View, PendingImage> rewardViews = new ConcurrentHashMap<>();
    /**
     * Until the first updateData this holds the construction time in the default time zone. After
     * that it is a UTC calendar set to the moment of the last updateData, and
     * SeasonManager.isRecent uses it to decide the "new" badge.
     */
    private GregorianCalendar calendar = new GregorianCalendar();
    /**
     * While true, community cells start loading without delay. getView clears it after binding the
     * last extra, so cells bound later wait up to 500 ms for the cache.
     */
    private boolean firstLoad = true;

    /**
     * Keeps references to the activity, the fragment that fetches community pages, and the game
     * mode that every availability check receives.
     */
    public AvatarAdapter(MainActivity mainActivity, SkinCustomizeFragment gameController, GameMode settingUpSinglePlayer) {
        activity = mainActivity;
        this.gameController = gameController;
        this.settingUpSinglePlayer = settingUpSinglePlayer;

        // Only the first adapter creates the cache, from the activity's account and resources.
        // Every later adapter reuses that instance even if it was built with a different activity.
        if (bitmapCache == null)
            bitmapCache = new BitmapCache(mainActivity.account, mainActivity.getResources(), null);
    }

    /**
     * Returns null for each non-avatar category in the list, so getView falls through to the other
     * getters.
     */
    public Avatar getAvatar(int position) {
        if (mode == ShopCategory.EJECT || mode == ShopCategory.PET_1 || mode == ShopCategory.PET_2 || mode == ShopCategory.HAT || mode == ShopCategory.HALO || mode == ShopCategory.PARTICLE
                || mode == ShopCategory.COMMUNITY_1 || mode == ShopCategory.COMMUNITY_2 || mode == ShopCategory.COMMUNITY_3 || mode == ShopCategory.COMMUNITY_4)
            return null;

        // The position indexes mode.items directly. This relies on getCount's other summed lists
        // being empty in avatar categories; otherwise a position past items.size() would go out of
        // range.
        return mode.items.get(position);
    }

    /**
     * Returns a community entry, or null when the current category is not a community one.
     */
    public PendingImage getReward(int position) {
        if (!mode.isCommunity())
            return null;

        // extras is locked here and wherever it is counted or cleared, so the index cannot be read
        // while another thread changes the list.
        synchronized (mode.extras) {
            try {
                return mode.extras.get(position);
            } catch (Exception e) {
                Logger.log(Level.SEVERE, e.getMessage(), e);
                return null;
            }
        }
    }

    /**
     * Returns an eject effect only in the EJECT category, otherwise null. The position indexes
     * ejectEffects directly.
     */
    public EjectType getPack(int position) {
        if (mode != ShopCategory.EJECT)
            return null;

        return mode.ejectEffects.get(position);
    }
    
    /**
     * Returns a halo only in the HALO category, otherwise null.
     */
    public Halo getBonus(int position) {
        if (mode != ShopCategory.HALO)
            return null;

        return mode.halos.get(position);
    }

    /**
     * Returns a hat only in the HAT category, otherwise null.
     */
    public Hat getTrophy(int position) {
        if (mode != ShopCategory.HAT)
            return null;

        return mode.hats.get(position);
    }

    
    /**
     * Returns a particle only in the PARTICLE category, otherwise null.
     */
    public ParticleType getEmoji(int position) {
        if (mode != ShopCategory.PARTICLE)
            return null;

        return mode.particles.get(position);
    }

    /**
     * Returns a pet in both pet categories. If Pet.find locates an entry for the pet's id in
     * frameLookup, that entry is returned instead of the list element.
     */
    public Pet getFrame(int position) {
        if (mode != ShopCategory.PET_1 && mode != ShopCategory.PET_2)
            return null;

        Pet pet = mode.pets.get(position);

        if (pet != null) {
            // A find result of null or Pet.NONE counts as no match, and the list element is used
            // unchanged. A null list element is also returned as is.
            Pet mapPet = Pet.find(pet.id, frameLookup);
            if (mapPet != null && mapPet != Pet.NONE)
                return mapPet;
        }
        return pet;
    }

    @Override
    public int getCount() {
        // The count is the sum of all seven lists. For example, 40 avatars and an empty rest gives
        // 40 cells. The sum is taken under the extras lock so the extras size cannot change in the
        // middle of it.
        synchronized (mode.extras) {
            return mode.items.size() + mode.ejectEffects.size() + mode.pets.size() + mode.hats.size() + mode.halos.size() + mode.particles.size() + mode.extras.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Only avatars are returned; in every other category getAvatar yields null, so callers get
        // no item object from this method.
        return getAvatar(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever sorting or a mode change reorders
        // the lists.
        return position;
    }

    @Override
    public View getView(int position, View skinView, ViewGroup parent) {
        // Inflates a cell only when the list offers no recycled view to reuse.
        if (skinView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            skinView = inflater.inflate(R.layout.item_selectable_avatar, parent, false);
        }

        ImageView ivAvatar = (ImageView) skinView.findViewById(R.id.ivAvatar);
        ImageView ivNew = (ImageView) skinView.findViewById(R.id.ivNew);
        TextView tvRequirement = (TextView) skinView.findViewById(R.id.tvRequirementNumber);
        LinearLayout llCoinCost = (LinearLayout) skinView.findViewById(R.id.llCoinCost);
        ImageView ivAchievementLocked = (ImageView) skinView.findViewById(R.id.ivAchievementLockedOverlay);
        ImageView ivFavorited = (ImageView) skinView.findViewById(R.id.ivFavoriteAvatarOverlay);

        // Shows a placeholder at once, so a recycled cell does not keep the previous item's bitmap
        // while the new one loads.
        ivAvatar.setImageResource(android.R.drawable.ic_menu_gallery); //load blank image

        // Sizes the cell as a square from the setting in dp. For example, 64 dp at density 2.0
        // gives 128 px, and the int cast drops any fraction. The cast only works when the parent
        // gives AbsListView layout params.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) skinView.getLayoutParams();
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, activity.settings.skinSizeDP, activity.getResources().getDisplayMetrics());
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, activity.settings.skinSizeDP, activity.getResources().getDisplayMetrics());
        skinView.setLayoutParams(params);

        // Hides every overlay first. Each onPostExecute shows again only what applies, and cells
        // whose task skips painting stay bare.
        tvRequirement.setVisibility(View.GONE);
        llCoinCost.setVisibility(View.GONE);
        ivAchievementLocked.setVisibility(View.GONE);
        ivFavorited.setVisibility(View.GONE);
        ivNew.setVisibility(View.GONE);
        skinView.findViewById(R.id.tvFreeToday).setVisibility(View.GONE);

        // The getters each return null outside their own category, so normally only one of these
        // is non-null and only one task is started below.
        Avatar avatar = getAvatar(position);
        EjectType pack = getPack(position);
        Hat trophy = getTrophy(position);
        Halo halo = getBonus(position);
        ParticleType emoji = getEmoji(position);
        Pet frame  = getFrame(position);
        PendingImage reward = getReward(position);

        // Unbinds this view from every kind. A task still running for whatever this recycled view
        // showed before then fails its binding check and drops its result.
        avatarViews.remove(skinView);
        packViews.remove(skinView);
        trophyViews.remove(skinView);
        emojiViews.remove(skinView);
        bonusViews.remove(skinView);
        frameViews.remove(skinView);
        rewardViews.remove(skinView);

        // The map entry goes in before the task starts, because doInBackground checks it first and
        // would discard the work if the entry were missing.
        if (avatar != null) {
            AvatarHolder holder = new AvatarHolder(avatar, skinView);
            avatarViews.put(skinView, avatar);
            new AvatarImageTask().executeOnExecutor(loadExecutor, holder);
        }

        if (pack != null) {
            PackHolder holder = new PackHolder(pack, skinView);
            packViews.put(skinView, pack);
            new PackLoadTask().executeOnExecutor(loadExecutor, holder);
        }

        if (trophy != null) {
            TrophyHolder holder = new TrophyHolder(trophy, skinView);
            trophyViews.put(skinView, trophy);
            new TrophyLoadTask().executeOnExecutor(loadExecutor, holder);
        }

        if (emoji != null) {
            EmojiHolder holder = new EmojiHolder(emoji, skinView);
            emojiViews.put(skinView, emoji);
            new EmojiLoadTask().executeOnExecutor(loadExecutor, holder);
        }

        if (halo != null) {
            BonusHolder holder = new BonusHolder(halo, skinView);
            bonusViews.put(skinView, halo);
            new BonusLoadTask().executeOnExecutor(loadExecutor, holder);
        }

        if (frame != null) {
            FrameHolder holder = new FrameHolder(frame, skinView);
            frameViews.put(skinView, frame);
            new FrameLoadTask().executeOnExecutor(loadExecutor, holder);
        }

        // Community images are fetched through the cache on the larger pool and may trigger
        // loading of the next page.
        if (reward != null) {
            final boolean isLastItem;

            // Computes under the lock whether this is the final loaded extra, since another thread
            // may be appending to the list.
            synchronized (mode.extras) {
                 isLastItem = position == mode.extras.size() - 1;
            }

            // Binding the last cell asks for more entries, starting just past the loaded ones. For
            // example, with 50 extras, binding position 49 requests from index 50.
            if (isLastItem) {
                gameController.requestCommunityPage(position + 1, 128, mode.getAccountType());
            }

            // Cells bound before the first page end is reached get a delay of 0. Later cells wait
            // up to 500 ms for the cache to finish loading before polling it.
            PendingLoad holder = new PendingLoad(reward, skinView, firstLoad ? 0 : 500);
            rewardViews.put(skinView, reward);
            new AvatarLoadTask().executeOnExecutor(imageExecutor, holder);

            // Cleared only after the task for the last cell has been created, so that cell itself
            // still gets a delay of 0.
            if (isLastItem)
                firstLoad = false;
        }
        return skinView;
    }

    /**
     * Re-sorts the current category and refreshes the grid. For STANDARD, PACK, TUBER and
     * SPECIAL_THANKS it does nothing.
     */
    public void reload() {
        if (mode == ShopCategory.STANDARD || mode == ShopCategory.PACK || mode == ShopCategory.TUBER || mode == ShopCategory.SPECIAL_THANKS)
            return;

        mode.sortItems(activity);
        notifyDataSetChanged();
    }

    /**
     * Switches the shared category for all instances, re-sorts it, and for community categories
     * starts again from the first page.
     */
    public void setMode(ShopCategory mode) {
        AvatarAdapter.mode = mode;

        // Only these categories are remembered in lastMode. Switching to any other category leaves
        // lastMode where it was.
        if (mode == ShopCategory.STANDARD || mode == ShopCategory.LEVEL || mode == ShopCategory.ACHIEVEMENT || mode == ShopCategory.SEASONAL || mode == ShopCategory.PLASMA
                || mode == ShopCategory.FLAG || mode == ShopCategory.PACK || mode == ShopCategory.TUBER || mode == ShopCategory.SPECIAL_THANKS || mode == ShopCategory.COMMUNITY_1
                || mode == ShopCategory.CHRISTMAS_ADVENT)
            lastMode = mode;


        mode.sortItems(activity);

        // Empties extras under its lock before the first request, so entries from the previous
        // community list are not counted or shown.
        if (mode.isCommunity()) {
                synchronized (mode.extras) {
                    mode.extras.clear();
                }

            // Resets the fragment's page counter and requests from index 0. firstLoad goes back to
            // true so the first batch of cells loads without delay.
            gameController.pageIndex = -1;
            gameController.requestCommunityPage(0, 128, mode.getAccountType());
            firstLoad = true;
        }

        notifyDataSetChanged();
    }

    /**
     * Stores the filter state that the availability checks read when cells are painted, and resets
     * the calendar to the current UTC time.
     */
    public void updateData(int sortOrder, Set<ShopItem> selectedAvatars, int minLevel, int maxLevel, Set<Avatar> unlockedAvatars, Set<EjectType> packs, int rarityFilter, int lockFilter, int ownedFilter,
                           int favoriteCount, int newCount, int unlockCount, int totalCount, int freeCount, int rewardCount, int pending, Map<Byte, Pet> frameLookup, Set<Hat> trophies,
                           Set<ParticleType> emojis, Set<Halo> bonuses) {
        this.sortOrder = sortOrder;
        // Only selectedAvatars is copied; the other sets and the map are kept by reference.
        this.selectedAvatars = new HashSet<>(selectedAvatars);
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.rarityFilter = rarityFilter;
        this.lockFilter = lockFilter;
        this.ownedFilter = ownedFilter;
        this.favoriteCount = favoriteCount;
        this.newCount = newCount;
        this.unlockCount = unlockCount;
        this.totalCount = totalCount;
        this.freeCount = freeCount;
        this.rewardCount = rewardCount;
        this.pendingCount = pending;
        this.unlockedAvatars = unlockedAvatars;
        this.packs = packs;
        this.trophies = trophies;
        this.frameLookup = frameLookup;
        this.emojis = emojis;
        this.bonuses = bonuses;
        calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.setTime(new Date());

        // For these three categories the new state is stored but the grid is not refreshed. It
        // takes effect the next time cells are bound.
        if (mode == ShopCategory.STANDARD || mode == ShopCategory.TUBER || mode == ShopCategory.SPECIAL_THANKS)
            return;

       notifyDataSetChanged();
    }

    /**
     * Interrupts running loads and drops queued ones. After this, getView cannot schedule tasks,
     * because a shut-down executor rejects new work.
     */
    public void shutdown() {
        loadExecutor.shutdownNow();
        imageExecutor.shutdownNow();
    }

    /**
     * Carries one pet and its target view to the background thread, and the decoded bitmap back to
     * onPostExecute.
     */
    private class FrameHolder {
        final Pet frame;
        final View view;
        Bitmap bitmap;

        public FrameHolder(Pet frame, View view) {
            this.frame = frame;
            this.view = view;
        }
    }

    /**
     * Carries one avatar, its target view and the decoded bitmap between the two halves of
     * AvatarImageTask.
     */
    private class AvatarHolder {
        final Avatar avatar;
        final View view;
        Bitmap bitmap;

        public AvatarHolder(Avatar avatar, View view) {
            this.avatar = avatar;
            this.view = view;
        }
    }

    /**
     * Carries one halo, its target view and the decoded bitmap.
     */
    private class BonusHolder {
        final Halo bonus;
        final View view;
        Bitmap bitmap;

        public BonusHolder(Halo bonus, View view) {
            this.bonus = bonus;
            this.view = view;
        }
    }

    /**
     * Carries one community entry, the view it was bound to, and how long to wait for the cache
     * before polling it.
     */
    private class PendingLoad {
        PendingImage item;
        final View view;
        final long delayMs;

        PendingLoad(PendingImage item, View view, long delayMs) {
            this.item = item;
            this.view = view;
            this.delayMs = delayMs;
        }
    }

    /**
     * Carries one particle type, its target view and the decoded bitmap.
     */
    private class EmojiHolder {
        final ParticleType emoji;
        final View view;
        Bitmap bitmap;

        public EmojiHolder(ParticleType emoji, View view) {
            this.emoji = emoji;
            this.view = view;
        }
    }

    /**
     * Carries one eject effect, its target view and the decoded bitmap.
     */
    private class PackHolder {
        final EjectType pack;
        final View view;
        Bitmap bitmap;

        public PackHolder(EjectType pack, View view) {
            this.pack = pack;
            this.view = view;
        }
    }

    /**
     * Carries one hat, its target view and the decoded bitmap.
     */
    private class TrophyHolder {
        final Hat trophy;
        final View view;
        Bitmap bitmap;

        public TrophyHolder(Hat trophy, View view) {
            this.trophy = trophy;
            this.view = view;
        }
    }

    /**
     * Decodes an avatar drawable on loadExecutor and paints the cell with badges, requirement and
     * price on the UI thread.
     */
    private class AvatarImageTask extends AsyncTask<AvatarHolder, Void, AvatarHolder> {
        @Override
        protected AvatarHolder doInBackground(AvatarHolder... holder) {
            AvatarHolder data = holder[0];
            // Decodes at full resolution with no density scaling, in 32-bit ARGB, into an
            // immutable bitmap.
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = 1;
            o.inScaled = false;
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            o.inMutable = false;

            // Skips decoding when the cell has already been rebound to another avatar. The check
            // uses object identity.
            if (avatarViews.get(data.view) != data.avatar)
                return null;

            // While a season is running, an avatar in the season's effects that is not yet
            // unlocked shows a present instead of its own drawable.
            if (SeasonManager.seasonDay >= 0 && SeasonManager.effects.contains(data.avatar) && !unlockedAvatars.contains(data.avatar)) {
                // Chooses one of six present drawables from the kind ordinal. For example, ordinal
                // 14 gives 14 % 6 = 2, plus 1, so "present3".
                int index = (data.avatar.kind.ordinal() % 6 + 1);
                // The drawable is looked up by name. If no bitmap comes back, bitmap stays null
                // and onPostExecute leaves the placeholder.
                data.bitmap = BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier("present" + index, "drawable", activity.getPackageName()), o);
            } else
                data.bitmap = BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(data.avatar.toString(), "drawable", activity.getPackageName()), o);
            return data;
        }

        @Override
        protected void onPostExecute(AvatarHolder data) {
            super.onPostExecute(data);

            // A stale or failed load arrives here as null, and the cell is left as getView reset
            // it.
            if (data == null || data.bitmap == null)
                return;

            View skinView = data.view;
            Avatar avatar = data.avatar;

            ImageView ivAvatar = (ImageView) skinView.findViewById(R.id.ivAvatar);
            TextView tvRequirement = (TextView) skinView.findViewById(R.id.tvRequirementNumber);
            TextView tvCoinCost = (TextView) skinView.findViewById(R.id.tvCoinCost);
            LinearLayout llCoinCost = (LinearLayout) skinView.findViewById(R.id.llCoinCost);
            TextView tvFreeToday = (TextView) skinView.findViewById(R.id.tvFreeToday);
            ImageView ivAchievementLocked = (ImageView) skinView.findViewById(R.id.ivAchievementLockedOverlay);
            ImageView ivNew = (ImageView) skinView.findViewById(R.id.ivNew);
            ImageView ivFavorited = (ImageView) skinView.findViewById(R.id.ivFavoriteAvatarOverlay);

            // The cell may have been rebound while decoding, so the identity check is repeated on
            // the UI thread before anything is drawn.
            if (avatarViews.get(skinView) != avatar)
                return;

            ivAvatar.setImageBitmap(data.bitmap);

            // Every filter value and count from updateData, plus today's active ids, decides
            // whether the avatar is drawn normally or dimmed.
            boolean available = Avatar.isAvailable(data.avatar, unlockedAvatars, selectedAvatars, sortOrder, minLevel, maxLevel, rarityFilter, lockFilter, ownedFilter,
                    favoriteCount, newCount, unlockCount, totalCount, freeCount, rewardCount, pendingCount, GameLoop.activeIds, settingUpSinglePlayer);

            // The same season test doInBackground used, without the unlocked condition. It
            // controls both the day number and the hidden price below.
            boolean isSeasonal = SeasonManager.seasonDay >= 0 && SeasonManager.effects.contains(data.avatar);
            boolean isHalloween = SeasonManager.seasonOf(data.avatar) == Holiday.HALLOWEEN;
            boolean isXMas = SeasonManager.seasonOf(data.avatar) == Holiday.XMAS;
            boolean isVDay = SeasonManager.seasonOf(data.avatar) == Holiday.VDAY;

            // Membership in the settings' favourite list decides the heart overlay.
            boolean owned = activity.settings.favoriteAvatars.contains(data.avatar);

            //set filters
            if (available)
                ivAvatar.clearColorFilter();
            else
                ivAvatar.setColorFilter(Color.argb(170, 0, 0, 0));

            Resources res = activity.getResources();

            // Any avatar with an achievement gets the lock overlay. The overlay is at two-thirds
            // opacity when available and fully opaque when not, the same pattern every overlay
            // below follows.
            if (data.avatar.achievement != null) {
                ivAchievementLocked.setVisibility(View.VISIBLE);

                if (available)
                    ivAchievementLocked.setAlpha(0.6666667f);
                else
                    ivAchievementLocked.setAlpha(1.0f);
            } else
                ivAchievementLocked.setVisibility(View.GONE);

            // The "new" badge depends on the calendar from the last updateData.
            if (SeasonManager.isRecent(data.avatar, calendar))
                ivNew.setVisibility(View.VISIBLE);
            else
                ivNew.setVisibility(View.GONE);

            // The holiday icon goes on the heart overlay and wins over the heart in this order:
            // Halloween, Christmas, Valentine's Day, then favourite.
            if (isHalloween)
                ivFavorited.setImageResource(R.drawable.pack_halloween);
            else if (isXMas)
                ivFavorited.setImageResource(R.drawable.pack_xmas);
            else if (isVDay)
                ivFavorited.setImageResource(R.drawable.pack_vday);
            else if (owned)
                ivFavorited.setImageResource(R.drawable.heart);

            if (owned || isHalloween || isXMas || isVDay)
                ivFavorited.setVisibility(View.VISIBLE);
            else
                ivFavorited.setVisibility(View.GONE);

            // Seasonal avatars show their day in the season instead of a requirement.
            if (isSeasonal) {
                // The day is the kind's offset from the season's first index. For example, an
                // offset of 3 shows "4", and any offset of 24 or more shows "25".
                int holidayNumber = data.avatar.kind.ordinal() - Avatar.seasonStart.getIndex();

                tvRequirement.setVisibility(View.VISIBLE);
                tvRequirement.setText("" + (Math.min(holidayNumber, 24) + 1));

                // Even offsets are drawn red and odd offsets light green, so neighbouring days
                // alternate.
                if (holidayNumber % 2 == 0)
                    tvRequirement.setTextColor(activity.getResources().getColor(R.color.Red));
                else
                    tvRequirement.setTextColor(activity.getResources().getColor(R.color.LightGreen));

                if (available)
                    tvRequirement.setAlpha(0.6666667f);
                else
                    tvRequirement.setAlpha(1.0f);
            } else if (!isHalloween) {
                // Only the first requirement that is not -1 is shown, checked in this order:
                // level, point, win, kill, game, score, rank, bounty, streak, time, season, play,
                // friend. Each has its own colour.
                if (data.avatar.levelRequirement != -1) {
                    tvRequirement.setVisibility(View.VISIBLE);
                    tvRequirement.setTextColor(Color.rgb(85, 170, 255));
                    tvRequirement.setText("" + data.avatar.levelRequirement);

                    if (available)
                        tvRequirement.setAlpha(0.6666667f);
                    else
                        tvRequirement.setAlpha(1.0f);
                } else if (data.avatar.pointRequirement != -1) {
                    tvRequirement.setVisibility(View.VISIBLE);
                    tvRequirement.setTextColor(res.getColor(R.color.Orange));
                    tvRequirement.setText("" + data.avatar.pointRequirement);

                    if (available)
                        tvRequirement.setAlpha(0.6666667f);
                    else
                        tvRequirement.setAlpha(1.0f);
                } else if (data.avatar.winRequirement != -1) {
                    tvRequirement.setVisibility(View.VISIBLE);
                    tvRequirement.setTextColor(res.getColor(R.color.Brown));
                    tvRequirement.setText("" + data.avatar.winRequirement);

                    if (available)
                        tvRequirement.setAlpha(0.6666667f);
                    else
                        tvRequirement.setAlpha(1.0f);
                } else if (data.avatar.killRequirement != -1) {
                    tvRequirement.setVisibility(View.VISIBLE);
                    tvRequirement.setTextColor(res.getColor(R.color.Blue));
                    tvRequirement.setText("" + data.avatar.killRequirement);

                    if (available)
                        tvRequirement.setAlpha(0.6666667f);
                    else
                        tvRequirement.setAlpha(1.0f);
                } else if (data.avatar.gameRequirement != -1) {
                    tvRequirement.setVisibility(View.VISIBLE);
                    tvRequirement.setTextColor(res.getColor(R.color.LightCyan));
                    tvRequirement.setText("" + data.avatar.gameRequirement);

                    if (available)
                        tvRequirement.setAlpha(0.6666667f);
                    else
                        tvRequirement.setAlpha(1.0f);
                } else if (data.avatar.scoreRequirement != -1) {
                    tvRequirement.setVisibility(View.VISIBLE);
                    tvRequirement.setTextColor(res.getColor(R.color.Purple));
                    tvRequirement.setText("" + data.avatar.scoreRequirement);

                    if (available)
                        tvRequirement.setAlpha(0.6666667f);
                    else
                        tvRequirement.setAlpha(1.0f);
                } else if (data.avatar.rankRequirement != -1) {
                    tvRequirement.setVisibility(View.VISIBLE);
                    tvRequirement.setText("" + data.avatar.rankRequirement);
                    tvRequirement.setTextColor(res.getColor(R.color.HotPink));

                    if (available)
                        tvRequirement.setAlpha(0.6666667f);
                    else
                        tvRequirement.setAlpha(1.0f);
                } else if (data.avatar.bountyRequirement != -1) {
                    tvRequirement.setVisibility(View.VISIBLE);
                    tvRequirement.setTextColor(res.getColor(R.color.Cyan));
                    tvRequirement.setText("" + data.avatar.bountyRequirement);

                    if (available)
                        tvRequirement.setAlpha(0.6666667f);
                    else
                        tvRequirement.setAlpha(1.0f);
                } else if (data.avatar.streakRequirement != -1) {
                    tvRequirement.setVisibility(View.VISIBLE);
                    tvRequirement.setTextColor(res.getColor(R.color.SeaGreen));
                    tvRequirement.setText("" + data.avatar.streakRequirement);

                    if (available)
                        tvRequirement.setAlpha(0.6666667f);
                    else
                        tvRequirement.setAlpha(1.0f);
                } else if (data.avatar.timeRequirement != -1) {
                    tvRequirement.setVisibility(View.VISIBLE);
                    tvRequirement.setTextColor(res.getColor(R.color.LightPink));
                    tvRequirement.setText("" + data.avatar.timeRequirement);

                    if (available)
                        tvRequirement.setAlpha(0.6666667f);
                    else
                        tvRequirement.setAlpha(1.0f);
                } else if (data.avatar.seasonRequirement != -1) {
                    tvRequirement.setVisibility(View.VISIBLE);
                    tvRequirement.setTextColor(res.getColor(R.color.Yellow));
                    tvRequirement.setText("" + data.avatar.seasonRequirement);

                    if (available)
                        tvRequirement.setAlpha(0.6666667f);
                    else
                        tvRequirement.setAlpha(1.0f);
                } else if (data.avatar.playRequirement != -1) {
                    tvRequirement.setVisibility(View.VISIBLE);
                    tvRequirement.setTextColor(res.getColor(R.color.LightGreen));
                    tvRequirement.setText("" + data.avatar.playRequirement);

                    if (available)
                        tvRequirement.setAlpha(0.6666667f);
                    else
                        tvRequirement.setAlpha(1.0f);
                } else if (data.avatar.friendRequirement != -1) {
                    tvRequirement.setVisibility(View.VISIBLE);
                    tvRequirement.setTextColor(res.getColor(R.color.LightYellow));
                    tvRequirement.setText("" + data.avatar.friendRequirement);

                    if (available)
                        tvRequirement.setAlpha(0.6666667f);
                    else
                        tvRequirement.setAlpha(1.0f);
                } else
                    tvRequirement.setVisibility(View.GONE);
            }

            // An avatar whose kind ordinal is among today's active ids shows the free label
            // instead of a price.
            if (GameLoop.activeIds.contains(data.avatar.kind.ordinal())) {
                tvFreeToday.setVisibility(View.VISIBLE);
                llCoinCost.setVisibility(View.GONE);
            } else if (data.avatar.price != -1 && !isSeasonal) {
                llCoinCost.setVisibility(View.VISIBLE);
                tvCoinCost.setTextColor(res.getColor(R.color.DeepPink));
                tvCoinCost.setText(data.avatar.price >= 0 ? NumberFormat.getNumberInstance(Locale.getDefault()).format(data.avatar.price) : "---");

                if (available)
                    llCoinCost.setAlpha(0.6666667f);
                else
                    llCoinCost.setAlpha(1.0f);
            } else
                llCoinCost.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes an eject-effect drawable named by the pack's toString() and paints its cell.
     */
    private class PackLoadTask extends AsyncTask<PackHolder, Void, PackHolder> {
        @Override
        protected PackHolder doInBackground(PackHolder... holder) {
            PackHolder data = holder[0];
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = 1;
            o.inScaled = false;
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            o.inMutable = false;

            // Skips the decode when the cell has been rebound; the map holds the pack this view
            // last showed.
            if (packViews.get(data.view) != data.pack)
                return null;

               data.bitmap = BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(data.pack.toString(), "drawable", activity.getPackageName()), o);
            return data;
        }

        @Override
        protected void onPostExecute(PackHolder data) {
            super.onPostExecute(data);

            if (data == null || data.bitmap == null)
                return;

            View skinView = data.view;
            EjectType pack = data.pack;

            ImageView ivAvatar = (ImageView) skinView.findViewById(R.id.ivAvatar);
            ImageView ivNew = (ImageView) skinView.findViewById(R.id.ivNew);
            TextView tvRequirement = (TextView) skinView.findViewById(R.id.tvRequirementNumber);
            TextView tvCoinCost = (TextView) skinView.findViewById(R.id.tvCoinCost);
            LinearLayout llCoinCost = (LinearLayout) skinView.findViewById(R.id.llCoinCost);
            ImageView ivAchievementLocked = (ImageView) skinView.findViewById(R.id.ivAchievementLockedOverlay);
            ImageView ivFavorited = (ImageView) skinView.findViewById(R.id.ivFavoriteAvatarOverlay);

            // Checked again on the UI thread, because getView may have rebound the cell during the
            // decode.
            if (packViews.get(skinView) != pack)
                return;

            ivAvatar.setImageBitmap(data.bitmap);

            // Availability depends on the packs set from updateData and on the game mode.
            boolean available = EjectType.isAllowed(pack, packs, settingUpSinglePlayer);
            // Here the recency test drives the "new" badge. Packs never show the heart, only
            // holiday icons.
            boolean isSeasonal = SeasonManager.isRecent(pack, calendar);
            boolean isHalloween = SeasonManager.seasonOf(data.pack) == Holiday.HALLOWEEN;
            boolean isXMas = SeasonManager.seasonOf(data.pack) == Holiday.XMAS;
            boolean isVDay = SeasonManager.seasonOf(data.pack) == Holiday.VDAY;

            if (isSeasonal)
                ivNew.setVisibility(View.VISIBLE);
            else
                ivNew.setVisibility(View.GONE);

            if (isHalloween)
                ivFavorited.setImageResource(R.drawable.pack_halloween);
            else if (isXMas)
                ivFavorited.setImageResource(R.drawable.pack_xmas);
            else if (isVDay)
                ivFavorited.setImageResource(R.drawable.pack_vday);

            if (isHalloween || isXMas || isVDay)
                ivFavorited.setVisibility(View.VISIBLE);
            else
                ivFavorited.setVisibility(View.GONE);

            //set filters
            if (available)
                ivAvatar.clearColorFilter();
            else
                ivAvatar.setColorFilter(Color.argb(170, 0, 0, 0));

            // Packs have no lock overlay or requirement, so both are hidden explicitly.
            Resources res = activity.getResources();
            ivAchievementLocked.setVisibility(View.GONE);
            tvRequirement.setVisibility(View.GONE);

            // The state field serves as the price. A value of -1 hides the box, any other negative
            // shows "---", and values of zero or more are formatted with grouping.
            if (pack.state != -1) {
                llCoinCost.setVisibility(View.VISIBLE);

                tvCoinCost.setTextColor(res.getColor(R.color.DeepPink));
                tvCoinCost.setText(pack.state >= 0 ? NumberFormat.getNumberInstance(Locale.getDefault()).format(pack.state) : "---");

                if (available)
                    llCoinCost.setAlpha(0.6666667f);
                else
                    llCoinCost.setAlpha(1.0f);
            } else
                llCoinCost.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes a pet drawable and paints its cell with the pet's code and price.
     */
    private class FrameLoadTask extends AsyncTask<FrameHolder, Void, FrameHolder> {
        @Override
        protected FrameHolder doInBackground(FrameHolder... holder) {
            FrameHolder data = holder[0];
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = 1;
            o.inScaled = false;
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            o.inMutable = false;

            // Compares with equals instead of identity, so an equal Pet object, such as one
            // getFrame took from frameLookup, still counts as bound.
            if (!data.frame.equals(frameViews.get(data.view)))
                return null;

            data.bitmap = BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(data.frame.toString(), "drawable", activity.getPackageName()), o);
            return data;
        }

        @Override
        protected void onPostExecute(FrameHolder data) {
            super.onPostExecute(data);

            if (data == null || data.bitmap == null)
                return;

            View skinView = data.view;
            Pet pet = data.frame;

            ImageView ivAvatar = (ImageView) skinView.findViewById(R.id.ivAvatar);
            ImageView ivNew = (ImageView) skinView.findViewById(R.id.ivNew);
            TextView tvRequirement = (TextView) skinView.findViewById(R.id.tvRequirementNumber);
            TextView tvCoinCost = (TextView) skinView.findViewById(R.id.tvCoinCost);
            LinearLayout llCoinCost = (LinearLayout) skinView.findViewById(R.id.llCoinCost);
            ImageView ivAchievementLocked = (ImageView) skinView.findViewById(R.id.ivAchievementLockedOverlay);
            ImageView ivFavorited = (ImageView) skinView.findViewById(R.id.ivFavoriteAvatarOverlay);

            // The same equality test is repeated after decoding, because the cell may have been
            // rebound in the meantime.
            if (!pet.equals(frameViews.get(skinView)))
                return;

            ivAvatar.setImageBitmap(data.bitmap);

            // Season recency and the holiday icon for pets are looked up by id, not by the Pet
            // object.
            boolean isSeasonal = SeasonManager.isRecent(pet.id, calendar);

            if (isSeasonal) {
                ivNew.setVisibility(View.VISIBLE);
            }
            else
                ivNew.setVisibility(View.GONE);

            if (SeasonManager.seasonOf(pet.id) == Holiday.HALLOWEEN) {
                ivFavorited.setImageResource(R.drawable.pack_halloween);
                ivFavorited.setVisibility(View.VISIBLE);
            } else if (SeasonManager.seasonOf(pet.id) == Holiday.XMAS) {
                ivFavorited.setImageResource(R.drawable.pack_xmas);
                ivFavorited.setVisibility(View.VISIBLE);
            } else if (SeasonManager.seasonOf(pet.id) == Holiday.VDAY) {
                ivFavorited.setImageResource(R.drawable.pack_vday);
                ivFavorited.setVisibility(View.VISIBLE);
            } else
                ivFavorited.setVisibility(View.GONE);

            // Availability is decided from the pet id, frameLookup and the game mode.
            boolean available = Pet.isAvailable(pet.id, frameLookup, settingUpSinglePlayer);

            //set filters
            if (available)
                ivAvatar.clearColorFilter();
            else
                ivAvatar.setColorFilter(Color.argb(170, 0, 0, 0));

            Resources res = activity.getResources();
            ivAchievementLocked.setVisibility(View.GONE);
            // Every pet cell shows its code as a number in light blue, for example a code of 7 as
            // "7".
            tvRequirement.setVisibility(View.VISIBLE);

            tvRequirement.setTextColor(Color.rgb(85, 170, 255));
            tvRequirement.setText("" + (int) pet.getCode());

            if (available)
                tvRequirement.setAlpha(0.6666667f);
            else
                tvRequirement.setAlpha(1.0f);

            // The slot field is shown as the price. A value of -1 hides the box, other negatives
            // show "---", and values of zero or more are formatted with grouping.
            if (pet.slot != -1) {
                llCoinCost.setVisibility(View.VISIBLE);

                tvCoinCost.setTextColor(res.getColor(R.color.DeepPink));
                tvCoinCost.setText(pet.slot >= 0 ? NumberFormat.getNumberInstance(Locale.getDefault()).format(pet.slot) : "---");

                if (available)
                    llCoinCost.setAlpha(0.6666667f);
                else
                    llCoinCost.setAlpha(1.0f);
            } else
                llCoinCost.setVisibility(View.GONE);

        }
    }

    /**
     * Decodes a halo drawable and paints its cell. Halos show a cost beside the lock overlay
     * instead of a price.
     */
    private class BonusLoadTask extends AsyncTask<BonusHolder, Void, BonusHolder> {
        @Override
        protected BonusHolder doInBackground(BonusHolder... holder) {
            BonusHolder data = holder[0];
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = 1;
            o.inScaled = false;
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            o.inMutable = false;

            // Skips the decode if the cell now shows a different halo, compared by identity.
            if (bonusViews.get(data.view) != data.bonus)
                return null;

            data.bitmap = BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(data.bonus.toString(), "drawable", activity.getPackageName()), o);
            return data;
        }

        @Override
        protected void onPostExecute(BonusHolder data) {
            super.onPostExecute(data);

            if (data == null || data.bitmap == null)
                return;

            View skinView = data.view;
            Halo halo = data.bonus;

            ImageView ivAvatar = (ImageView) skinView.findViewById(R.id.ivAvatar);
            ImageView ivNew = (ImageView) skinView.findViewById(R.id.ivNew);
            TextView tvRequirement = (TextView) skinView.findViewById(R.id.tvRequirementNumber);
            LinearLayout llCoinCost = (LinearLayout) skinView.findViewById(R.id.llCoinCost);
            ImageView ivAchievementLocked = (ImageView) skinView.findViewById(R.id.ivAchievementLockedOverlay);
            ImageView ivFavorited = (ImageView) skinView.findViewById(R.id.ivFavoriteAvatarOverlay);

            // Checked again after decoding, because the cell may have been rebound.
            if (bonusViews.get(skinView) != halo)
                return;

            ivAvatar.setImageBitmap(data.bitmap);

            boolean isSeasonal = SeasonManager.isRecent(halo, calendar);

            if (isSeasonal) {
                ivNew.setVisibility(View.VISIBLE);
            }
            else
                ivNew.setVisibility(View.GONE);

            if (SeasonManager.seasonOf(halo) == Holiday.HALLOWEEN) {
                ivFavorited.setImageResource(R.drawable.pack_halloween);
                ivFavorited.setVisibility(View.VISIBLE);
            } else if (SeasonManager.seasonOf(halo) == Holiday.XMAS) {
                ivFavorited.setImageResource(R.drawable.pack_xmas);
                ivFavorited.setVisibility(View.VISIBLE);
            } else if (SeasonManager.seasonOf(halo) == Holiday.VDAY) {
                ivFavorited.setImageResource(R.drawable.pack_vday);
                ivFavorited.setVisibility(View.VISIBLE);
            } else
                ivFavorited.setVisibility(View.GONE);

            // Halo availability also depends on selectedAvatars, besides the bonuses set and the
            // game mode.
            boolean available = Halo.isAvailable(halo, selectedAvatars, bonuses, settingUpSinglePlayer);

            //set filters
            if (available)
                ivAvatar.clearColorFilter();
            else
                ivAvatar.setColorFilter(Color.argb(170, 0, 0, 0));

            Resources res = activity.getResources();
            // The price box is always hidden for halos.
            llCoinCost.setVisibility(View.GONE);

            // A cost other than 0 shows the lock overlay and the cost in yellow, for example 1500
            // as "1,500" in a US locale. A cost of 0 hides both.
            if (halo.cost != 0) {
                ivAchievementLocked.setVisibility(View.VISIBLE);
                tvRequirement.setVisibility(View.VISIBLE);

                tvRequirement.setTextColor(res.getColor(R.color.Yellow));
                tvRequirement.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(halo.cost));

                if (available) {
                    ivAchievementLocked.setAlpha(0.6666667f);
                    tvRequirement.setAlpha(0.6666667f);
                }
                else {
                    ivAchievementLocked.setAlpha(1.0f);
                    tvRequirement.setAlpha(1.0f);
                }
            } else {
                ivAchievementLocked.setVisibility(View.GONE);
                tvRequirement.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Decodes a hat drawable and paints its cell, with the priority field shown as the price.
     */
    private class TrophyLoadTask extends AsyncTask<TrophyHolder, Void, TrophyHolder> {
        @Override
        protected TrophyHolder doInBackground(TrophyHolder... holder) {
            TrophyHolder data = holder[0];
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = 1;
            o.inScaled = false;
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            o.inMutable = false;

            // Skips the decode when the cell has been rebound to another hat.
            if (trophyViews.get(data.view) != data.trophy)
                return null;

            data.bitmap = BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(data.trophy.toString(), "drawable", activity.getPackageName()), o);
            return data;
        }

        @Override
        protected void onPostExecute(TrophyHolder data) {
            super.onPostExecute(data);

            if (data == null || data.bitmap == null)
                return;

            View skinView = data.view;
            Hat trophy = data.trophy;

            ImageView ivAvatar = (ImageView) skinView.findViewById(R.id.ivAvatar);
            ImageView ivNew = (ImageView) skinView.findViewById(R.id.ivNew);
            TextView tvRequirement = (TextView) skinView.findViewById(R.id.tvRequirementNumber);
            TextView tvCoinCost = (TextView) skinView.findViewById(R.id.tvCoinCost);
            LinearLayout llCoinCost = (LinearLayout) skinView.findViewById(R.id.llCoinCost);
            ImageView ivAchievementLocked = (ImageView) skinView.findViewById(R.id.ivAchievementLockedOverlay);
            ImageView ivFavorited = (ImageView) skinView.findViewById(R.id.ivFavoriteAvatarOverlay);

            // Checked again on the UI thread before drawing.
            if (trophyViews.get(skinView) != trophy)
                return;

            ivAvatar.setImageBitmap(data.bitmap);

            boolean isSeasonal = SeasonManager.isRecent(trophy, calendar);

            if (isSeasonal) {
                ivNew.setVisibility(View.VISIBLE);
            }
            else
                ivNew.setVisibility(View.GONE);

            if (SeasonManager.seasonOf(trophy) == Holiday.HALLOWEEN) {
                ivFavorited.setImageResource(R.drawable.pack_halloween);
                ivFavorited.setVisibility(View.VISIBLE);
            } else if (SeasonManager.seasonOf(trophy) == Holiday.XMAS) {
                ivFavorited.setImageResource(R.drawable.pack_xmas);
                ivFavorited.setVisibility(View.VISIBLE);
            } else if (SeasonManager.seasonOf(trophy) == Holiday.VDAY) {
                ivFavorited.setImageResource(R.drawable.pack_vday);
                ivFavorited.setVisibility(View.VISIBLE);
            } else
                ivFavorited.setVisibility(View.GONE);

            // Availability is decided from the trophies set and the game mode.
            boolean available = Hat.isAvailable(trophy, trophies, settingUpSinglePlayer);

            //set filters
            if (available)
                ivAvatar.clearColorFilter();
            else
                ivAvatar.setColorFilter(Color.argb(170, 0, 0, 0));

            Resources res = activity.getResources();
            ivAchievementLocked.setVisibility(View.GONE);
            tvRequirement.setVisibility(View.GONE);

            // A priority of -1 hides the price box, other negatives show "---", and values of zero
            // or more are formatted with grouping.
            if (trophy.priority != -1) {
                llCoinCost.setVisibility(View.VISIBLE);

                tvCoinCost.setTextColor(res.getColor(R.color.DeepPink));
                tvCoinCost.setText(trophy.priority >= 0 ? NumberFormat.getNumberInstance(Locale.getDefault()).format(trophy.priority) : "---");

                if (available)
                    llCoinCost.setAlpha(0.6666667f);
                else
                    llCoinCost.setAlpha(1.0f);
            } else
                llCoinCost.setVisibility(View.GONE);

        }
    }

    /**
     * Fetches a community image from the shared bitmap cache on imageExecutor, polling the cache
     * until it returns a bitmap.
     */
    private class AvatarLoadTask extends AsyncTask<PendingLoad, Void, PendingLoad> {
        @Override
        protected PendingLoad doInBackground(PendingLoad... holder) {
            // First phase: wait up to delayMs while the cache reports the image as not loaded yet,
            // checking every millisecond whether the cell was rebound.
            PendingLoad data = holder[0];

            //before loading, wait a few milli-seconds
            long start = TimeUtil.toMillis(System.nanoTime());

            boolean skip = false;
            Bitmap bitmap;

            // With a delay of 0 this loop ends almost at once. With 500, it ends after about 500
            // ms or as soon as isLoaded turns true.
            while (!bitmapCache.isLoaded(data.item.image.id) && TimeUtil.toMillis(System.nanoTime()) - start <= data.delayMs) {
                try {
                    Thread.sleep(1);

                    // Compared with equals, so rebinding the cell to another entry stops the wait.
                    if (!data.item.equals(rewardViews.get(data.view))) {
                        skip = true;
                        break;
                    }
                } catch (InterruptedException ie) {
                    // An interrupt here is printed and the wait continues.
                    ie.printStackTrace();
                }
            }

            // A rebound cell ends the task early and nothing is painted.
            if (skip)
                return null;

            // Second phase: request the bitmap every 10 ms until the cache returns one. Each pass
            // checks the binding again, and an interrupt does not end the loop.
            while ((bitmap = bitmapCache.requestBitmap(data.item.image.id, null)) == null) {
                try {
                    Thread.sleep(10);
                    if (!data.item.equals(rewardViews.get(data.view))) {
                        skip = true;
                        break;
                    }
                } catch (InterruptedException ie) {
                }
            }

            if (skip)
                return null;

            // The bitmap is stored on the entry's image object, which onPostExecute reads.
            data.item.image.bitmap = bitmap;
            return data;
        }

        @Override
        protected void onPostExecute(PendingLoad data) {
            super.onPostExecute(data);

            // A skipped task or a missing bitmap leaves the placeholder.
            if (data == null || data.item.image.bitmap == null)
                return;

            View skinView = data.view;

            // The cell may have been rebound after the bitmap arrived, so the entry is checked
            // once more.
            if (!data.item.equals(rewardViews.get(skinView)))
                return;

            ImageView ivAvatar = (ImageView) skinView.findViewById(R.id.ivAvatar);
            TextView tvCoinCost = (TextView) skinView.findViewById(R.id.tvCoinCost);
            TextView tvRequirement = (TextView) skinView.findViewById(R.id.tvRequirementNumber);
            LinearLayout llCoinCost = (LinearLayout) skinView.findViewById(R.id.llCoinCost);
            ImageView ivFavorited = (ImageView) skinView.findViewById(R.id.ivFavoriteAvatarOverlay);
            ivAvatar.setImageBitmap(data.item.image.bitmap); //load avatar
            // A status of 0 means available. Any other status dims the image with black at alpha
            // 128, about half.
            boolean available = data.item.status == 0 ? true : false;

            //set filters
            if (available)
                ivAvatar.clearColorFilter();
            else
                ivAvatar.setColorFilter(Color.argb(128, 0, 0, 0));

            // The favourite flag on the entry alone decides the heart. The new and lock overlays
            // stay hidden from getView's reset.
            if (data.item.favorite) {
                ivFavorited.setImageResource(R.drawable.heart);
                ivFavorited.setVisibility(View.VISIBLE);

            } else {
                ivFavorited.setVisibility(View.GONE);
            }

            // A negative purchase count hides the number.
            if (data.item.purchaseCount >= 0) {
                tvRequirement.setVisibility(View.VISIBLE);
                tvRequirement.setTextColor(activity.getResources().getColor(R.color.LightYellow));
                tvRequirement.setText("" + data.item.purchaseCount);
                tvRequirement.setAlpha(0.6666667f);

            } else
                tvRequirement.setVisibility(View.GONE);

            // A non-zero status is shown as the price: positive values formatted with grouping,
            // negative ones as "---".
            if (data.item.status != 0) {
                llCoinCost.setVisibility(View.VISIBLE);

                tvCoinCost.setTextColor(activity.getResources().getColor(R.color.DeepPink));
                tvCoinCost.setText(data.item.status > 0 ? NumberFormat.getNumberInstance(Locale.getDefault()).format(data.item.status) : "---");

                if (available)
                    llCoinCost.setAlpha(0.6666667f);
                else
                    llCoinCost.setAlpha(1.0f);
            } else
                llCoinCost.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes a particle drawable and paints its cell, with the state field shown as the price.
     */
    private class EmojiLoadTask extends AsyncTask<EmojiHolder, Void, EmojiHolder> {
        @Override
        protected EmojiHolder doInBackground(EmojiHolder... holder) {
            EmojiHolder data = holder[0];
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = 1;
            o.inScaled = false;
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            o.inMutable = false;

            // Skips the decode when the cell has been rebound to another particle.
            if (emojiViews.get(data.view) != data.emoji)
                return null;

            data.bitmap = BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(data.emoji.toString(), "drawable", activity.getPackageName()), o);
            return data;
        }

        @Override
        protected void onPostExecute(EmojiHolder data) {
            super.onPostExecute(data);

            if (data == null || data.bitmap == null)
                return;

            View skinView = data.view;
            ParticleType emoji = data.emoji;

            ImageView ivAvatar = (ImageView) skinView.findViewById(R.id.ivAvatar);
            ImageView ivNew = (ImageView) skinView.findViewById(R.id.ivNew);
            TextView tvRequirement = (TextView) skinView.findViewById(R.id.tvRequirementNumber);
            TextView tvCoinCost = (TextView) skinView.findViewById(R.id.tvCoinCost);
            LinearLayout llCoinCost = (LinearLayout) skinView.findViewById(R.id.llCoinCost);
            ImageView ivAchievementLocked = (ImageView) skinView.findViewById(R.id.ivAchievementLockedOverlay);
            ImageView ivFavorited = (ImageView) skinView.findViewById(R.id.ivFavoriteAvatarOverlay);

            // Checked again after decoding, because getView may have reused the cell.
            if (emojiViews.get(skinView) != emoji)
                return;

            ivAvatar.setImageBitmap(data.bitmap);

            boolean isSeasonal = SeasonManager.isRecent(emoji, calendar);

            if (isSeasonal) {
                ivNew.setVisibility(View.VISIBLE);
            }
            else
                ivNew.setVisibility(View.GONE);

            if (SeasonManager.seasonOf(emoji) == Holiday.HALLOWEEN) {
                ivFavorited.setImageResource(R.drawable.pack_halloween);
                ivFavorited.setVisibility(View.VISIBLE);
            } else if (SeasonManager.seasonOf(emoji) == Holiday.XMAS) {
                ivFavorited.setImageResource(R.drawable.pack_xmas);
                ivFavorited.setVisibility(View.VISIBLE);
            } else if (SeasonManager.seasonOf(emoji) == Holiday.VDAY) {
                ivFavorited.setImageResource(R.drawable.pack_vday);
                ivFavorited.setVisibility(View.VISIBLE);
            } else
                ivFavorited.setVisibility(View.GONE);

            // Availability is decided from the emojis set and the game mode.
            boolean available = ParticleType.isAllowed(emoji, emojis, settingUpSinglePlayer);

            //set filters
            if (available)
                ivAvatar.clearColorFilter();
            else
                ivAvatar.setColorFilter(Color.argb(170, 0, 0, 0));

            Resources res = activity.getResources();
            ivAchievementLocked.setVisibility(View.GONE);
            tvRequirement.setVisibility(View.GONE);

            // A state of -1 hides the price box, other negatives show "---", and values of zero or
            // more are formatted with grouping.
            if (emoji.state != -1) {
                llCoinCost.setVisibility(View.VISIBLE);

                tvCoinCost.setTextColor(res.getColor(R.color.DeepPink));
                tvCoinCost.setText(emoji.state >= 0 ? NumberFormat.getNumberInstance(Locale.getDefault()).format(emoji.state) : "---");

                if (available)
                    llCoinCost.setAlpha(0.6666667f);
                else
                    llCoinCost.setAlpha(1.0f);
            } else
                llCoinCost.setVisibility(View.GONE);

        }
    }

}
