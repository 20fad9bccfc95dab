/*
 * Shows up to 100 numbered slots of user-uploaded images of one kind, chosen by the static
 * skinType, and lets the user apply, upload into, cancel, delete or reorder each slot, and see how
 * many were sold. onCreateView binds each slot's views into parallel arrays indexed 0 to 99,
 * onViewCreated puts the image the game currently uses into the preview, and onResume disables
 * uploads and asks the account for the price list and the slot list. The replies come back through
 * the callback methods: onItemListLoaded stores the upload price through updateHeldCount, and
 * onSkinIds fills skinIds, statuses and bitmaps, loading images through the activity's image
 * cache. An upload button is enabled only once both a preview bitmap and a non-negative price are
 * known. The static fields must hold the intended mode before the fragment is created, because the
 * lifecycle methods and click handlers read them instead of taking arguments.
 */
package software.torrozo.nebulous.application;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.logging.Level;

import app.model.AccountApi;
import app.model.BitmapCache;
import app.model.WebpBitmap.ItemType;
import app.model.GameScreen;
import app.model.ReviewStatus;
import app.dialog.DialogHelper;
import app.game.Avatar;
import app.game.RecordEntry;
import logging.Logger;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.views.CustomAvatarView;
import software.torrozo.nebulous.views.GameView;

/**
 * Passes itself as the callback for account requests. onResult, onItemListLoaded and onSkinIds
 * return early when activity is null, so a reply that arrives while no activity is set changes
 * nothing.
 */
public class SkinUploadFragment extends AccountHeaderFragment implements AccountApi.CoinPurchasesCallback, AccountApi.ResultCallback, AccountApi.SkinListCallback, AccountApi.IntCallback {

    public final static String LOG_TAG = SkinCustomizeFragment.class.getName();

    /**
     * These fields are static, so every instance shares them and they keep their values after the
     * fragment is gone. getSellPrice reads section, and skinType together with skinNumber or
     * petNumber decides which records, ids and game images every other method uses.
     */
    public static HeaderMode section = HeaderMode.ACCOUNT;
    public static ItemType skinType = ItemType.ACCOUNT;
    public static int skinNumber = 1, petNumber = 1;
    public static TargetMode targetMode = TargetMode.LOCAL;

    /**
     * Decides what applySkin does with a chosen slot. LOCAL stores the image in settings and in
     * the game's images, the two profile modes send the slot id to the account, and EMOTE sets the
     * emote id but accepts only APPROVED slots.
     */
    public enum TargetMode {LOCAL, ACCOUNT_PROFILE, CLAN_PROFILE, EMOTE}

    /**
     * Upload price for the current skinType, set only by updateHeldCount. A negative value means
     * the price is unknown and keeps every Upload button disabled. A slot in review shows this
     * price negated.
     */
    int skinPrice = -1;

    CustomAvatarView avatarView;

    /**
     * Parallel view arrays indexed by slot number minus one. bindSlot fills them, and onResume and
     * updateHeldCount loop over the full length, so all 100 entries must be bound before either
     * runs.
     */
    TextView[] numberViews = new TextView[100];
    ImageView[] skinViews = new ImageView[100];
    TextView[] statusViews = new TextView[100];
    TextView[] priceViews = new TextView[100];
    TextView[] purchaseCountViews = new TextView[100];
    Button[] uploadButtons = new Button[100], moveButtons = new Button[100];
    LinearLayout[] slotLayouts = new LinearLayout[100];

    /**
     * Model state per slot. A skinIds entry of 0 marks an empty slot that applySkin ignores. A
     * statuses entry stays null until setSlotStatus first runs for that slot.
     */
    private android.graphics.Bitmap[] bitmaps = new android.graphics.Bitmap[100];
    private int[] skinIds = new int[100];
    private ReviewStatus[] statuses = new ReviewStatus[100];

    /**
     * Preview image taken from the game in onViewCreated. While it is null, no Upload button is
     * enabled.
     */
    private android.graphics.Bitmap avatarBitmap = null;
    /**
     * Sum of the positive purchase counts from the last slot list. It is zero when nothing was
     * sold, and then the stats button stays hidden.
     */
    private int soldCount = 0;

    Button doneButton, statsButton;

    @Override
    public android.view.View onCreateView(LayoutInflater layoutInflater, android.view.ViewGroup viewGroup, android.os.Bundle state) {
        android.view.View view = layoutInflater.inflate(R.layout.fragment_manage_custom_skins, viewGroup, false);
        super.bindViews(view);

        // Each included slot layout reuses the same child ids, so bindSlot searches inside the
        // slot's own root rather than the whole fragment view.
        bindSlot(0, view.findViewById(R.id.iUpload1));
        bindSlot(1, view.findViewById(R.id.iUpload2));
        bindSlot(2, view.findViewById(R.id.iUpload3));
        bindSlot(3, view.findViewById(R.id.iUpload4));
        bindSlot(4, view.findViewById(R.id.iUpload5));
        bindSlot(5, view.findViewById(R.id.iUpload6));
        bindSlot(6, view.findViewById(R.id.iUpload7));
        bindSlot(7, view.findViewById(R.id.iUpload8));
        bindSlot(8, view.findViewById(R.id.iUpload9));
        bindSlot(9, view.findViewById(R.id.iUpload10));
        bindSlot(10, view.findViewById(R.id.iUpload11));
        bindSlot(11, view.findViewById(R.id.iUpload12));
        bindSlot(12, view.findViewById(R.id.iUpload13));
        bindSlot(13, view.findViewById(R.id.iUpload14));
        bindSlot(14, view.findViewById(R.id.iUpload15));
        bindSlot(15, view.findViewById(R.id.iUpload16));
        bindSlot(16, view.findViewById(R.id.iUpload17));
        bindSlot(17, view.findViewById(R.id.iUpload18));
        bindSlot(18, view.findViewById(R.id.iUpload19));
        bindSlot(19, view.findViewById(R.id.iUpload20));
        bindSlot(20, view.findViewById(R.id.iUpload21));
        bindSlot(21, view.findViewById(R.id.iUpload22));
        bindSlot(22, view.findViewById(R.id.iUpload23));
        bindSlot(23, view.findViewById(R.id.iUpload24));
        bindSlot(24, view.findViewById(R.id.iUpload25));
        bindSlot(25, view.findViewById(R.id.iUpload26));
        bindSlot(26, view.findViewById(R.id.iUpload27));
        bindSlot(27, view.findViewById(R.id.iUpload28));
        bindSlot(28, view.findViewById(R.id.iUpload29));
        bindSlot(29, view.findViewById(R.id.iUpload30));
        bindSlot(30, view.findViewById(R.id.iUpload31));
        bindSlot(31, view.findViewById(R.id.iUpload32));
        bindSlot(32, view.findViewById(R.id.iUpload33));
        bindSlot(33, view.findViewById(R.id.iUpload34));
        bindSlot(34, view.findViewById(R.id.iUpload35));
        bindSlot(35, view.findViewById(R.id.iUpload36));
        bindSlot(36, view.findViewById(R.id.iUpload37));
        bindSlot(37, view.findViewById(R.id.iUpload38));
        bindSlot(38, view.findViewById(R.id.iUpload39));
        bindSlot(39, view.findViewById(R.id.iUpload40));
        bindSlot(40, view.findViewById(R.id.iUpload41));
        bindSlot(41, view.findViewById(R.id.iUpload42));
        bindSlot(42, view.findViewById(R.id.iUpload43));
        bindSlot(43, view.findViewById(R.id.iUpload44));
        bindSlot(44, view.findViewById(R.id.iUpload45));
        bindSlot(45, view.findViewById(R.id.iUpload46));
        bindSlot(46, view.findViewById(R.id.iUpload47));
        bindSlot(47, view.findViewById(R.id.iUpload48));
        bindSlot(48, view.findViewById(R.id.iUpload49));
        bindSlot(49, view.findViewById(R.id.iUpload50));
        bindSlot(50, view.findViewById(R.id.iUpload51));
        bindSlot(51, view.findViewById(R.id.iUpload52));
        bindSlot(52, view.findViewById(R.id.iUpload53));
        bindSlot(53, view.findViewById(R.id.iUpload54));
        bindSlot(54, view.findViewById(R.id.iUpload55));
        bindSlot(55, view.findViewById(R.id.iUpload56));
        bindSlot(56, view.findViewById(R.id.iUpload57));
        bindSlot(57, view.findViewById(R.id.iUpload58));
        bindSlot(58, view.findViewById(R.id.iUpload59));
        bindSlot(59, view.findViewById(R.id.iUpload60));
        bindSlot(60, view.findViewById(R.id.iUpload61));
        bindSlot(61, view.findViewById(R.id.iUpload62));
        bindSlot(62, view.findViewById(R.id.iUpload63));
        bindSlot(63, view.findViewById(R.id.iUpload64));
        bindSlot(64, view.findViewById(R.id.iUpload65));
        bindSlot(65, view.findViewById(R.id.iUpload66));
        bindSlot(66, view.findViewById(R.id.iUpload67));
        bindSlot(67, view.findViewById(R.id.iUpload68));
        bindSlot(68, view.findViewById(R.id.iUpload69));
        bindSlot(69, view.findViewById(R.id.iUpload70));
        bindSlot(70, view.findViewById(R.id.iUpload71));
        bindSlot(71, view.findViewById(R.id.iUpload72));
        bindSlot(72, view.findViewById(R.id.iUpload73));
        bindSlot(73, view.findViewById(R.id.iUpload74));
        bindSlot(74, view.findViewById(R.id.iUpload75));
        bindSlot(75, view.findViewById(R.id.iUpload76));
        bindSlot(76, view.findViewById(R.id.iUpload77));
        bindSlot(77, view.findViewById(R.id.iUpload78));
        bindSlot(78, view.findViewById(R.id.iUpload79));
        bindSlot(79, view.findViewById(R.id.iUpload80));
        bindSlot(80, view.findViewById(R.id.iUpload81));
        bindSlot(81, view.findViewById(R.id.iUpload82));
        bindSlot(82, view.findViewById(R.id.iUpload83));
        bindSlot(83, view.findViewById(R.id.iUpload84));
        bindSlot(84, view.findViewById(R.id.iUpload85));
        bindSlot(85, view.findViewById(R.id.iUpload86));
        bindSlot(86, view.findViewById(R.id.iUpload87));
        bindSlot(87, view.findViewById(R.id.iUpload88));
        bindSlot(88, view.findViewById(R.id.iUpload89));
        bindSlot(89, view.findViewById(R.id.iUpload90));
        bindSlot(90, view.findViewById(R.id.iUpload91));
        bindSlot(91, view.findViewById(R.id.iUpload92));
        bindSlot(92, view.findViewById(R.id.iUpload93));
        bindSlot(93, view.findViewById(R.id.iUpload94));
        bindSlot(94, view.findViewById(R.id.iUpload95));
        bindSlot(95, view.findViewById(R.id.iUpload96));
        bindSlot(96, view.findViewById(R.id.iUpload97));
        bindSlot(97, view.findViewById(R.id.iUpload98));
        bindSlot(98, view.findViewById(R.id.iUpload99));
        bindSlot(99, view.findViewById(R.id.iUpload100));

        avatarView = view.findViewById(R.id.ivCustomSkin);
        // White is the neutral border. setSlotStatus recolors it to match the review status of the
        // slot holding the selected id.
        avatarView.borderColor = getResources().getColor(R.color.text_white);

        doneButton = view.findViewById(R.id.bDone);
        doneButton.setOnClickListener(this::onDoneClick);

        statsButton = view.findViewById(R.id.bCommunityStats);
        statsButton.setOnClickListener(this::showCommunityStats);
        // Stays hidden until onSkinIds finds at least one sale.
        statsButton.setVisibility(android.view.View.GONE);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Buttons stay disabled until a price reply reaches updateHeldCount, or a slot reply
        // reaches setSlotStatus with a price already known.
        for (Button btn : uploadButtons)
            btn.setEnabled(false);

        updateHeaderMode(section);

        // Both requests run asynchronously. Their replies arrive in onItemListLoaded and
        // onSkinIds, in either order, and each one refreshes the header.
        activity.account.requestPurchasePrices(false, this);
        activity.account.requestSkinIds(skinType, this);
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Chooses the preview from the game's current images: slot 1 or 2 for skins and pets, and
        // the single particle image otherwise. For a type not listed, setAvatarBitmap is not
        // called, so avatarBitmap keeps its value.
        switch (skinType) {
            case PET:
            case CLAN_PET:
                setAvatarBitmap(petNumber == 1 ? GameView.petImage1 : GameView.petImage2);
                break;
            case ACCOUNT:
            case CLAN:
                setAvatarBitmap(skinNumber == 1 ? GameView.primarySkin : GameView.secondarySkin);
                break;
            case PARTICLE:
            case CLAN_PARTICLE:
                setAvatarBitmap(GameView.particleImage);
                break;
        }
    }

    @Override
    public void onIntResult(int result) {
        // The returned int is used directly as a slot index. That slot's status becomes UNUSED
        // without refreshing its views.
        statuses[result] = ReviewStatus.UNUSED;
        updateHeaderMode(section);
    }

    @Override
    public void onResult(boolean success, String message, int activityId) {
        if (activity == null)
            return;

        // A successful result reloads the whole slot list so the views match the server. A failure
        // leaves the slots as they are.
        if (success)
            activity.account.requestSkinIds(skinType, this);
    }

    @Override
    public void onItemListLoaded(java.util.List<RecordEntry> records) {
        if (activity == null)
            return;

        // Only the record whose name matches the current skinType is used, and its score becomes
        // the upload price. If several match, the last one wins. If none match, skinPrice keeps
        // its previous value.
        for (RecordEntry r : records) {
            if (skinType == ItemType.ACCOUNT && r.name.equals("UPLOADED_ACCOUNT_SKIN"))
                updateHeldCount(r.score);

            if (skinType == ItemType.CLAN && r.name.equals("UPLOADED_CLAN_SKIN"))
                updateHeldCount(r.score);

            if (skinType == ItemType.PET && r.name.equals("UPLOADED_PET_SKIN"))
                updateHeldCount(r.score);

            if (skinType == ItemType.CLAN_PET && r.name.equals("UPLOADED_CLAN_PET_SKIN"))
                updateHeldCount(r.score);

            if (skinType == ItemType.PARTICLE && r.name.equals("UPLOADED_ACCOUNT_PARTICLE"))
                updateHeldCount(r.score);

            if (skinType == ItemType.CLAN_PARTICLE && r.name.equals("UPLOADED_CLAN_PARTICLE"))
                updateHeldCount(r.score);
        }

        updateHeaderMode(section);
    }

    @Override
    public void onSkinIds(java.util.List<Integer> ids, java.util.List<ReviewStatus> statuses, java.util.List<Integer> purchaseCounts, int almostDoneId, boolean success) {
        if (activity == null)
            return;

        // Reset before the loop because every reply rebuilds the total from scratch.
        soldCount = 0;

        int i = 0;

        // Fills at most 100 slots. The statuses and purchaseCounts lists must be at least as long
        // as ids, or get(i) throws. Here statuses is the parameter list, and this.statuses is the
        // field.
        for (; i < this.skinIds.length && i < ids.size(); i++) {
            ReviewStatus status = statuses.get(i);
            int id = ids.get(i);
            int purchaseCount = purchaseCounts.get(i);

            this.skinIds[i] = id;
            this.setSlotStatus(i, status, purchaseCount);

            if (id != 0) {
                // Copies are made because i changes on each pass and a lambda may capture only
                // effectively final locals.
                int viewId = i;
                int pc = purchaseCount;
                // A cached bitmap is returned at once and shown. Otherwise the cache later calls
                // onSkinLoaded, which sets the bitmap and replaces the status with the one the
                // cache reports.
                Bitmap bmp = activity.imageCache.requestBitmapDetailed(id, (reqId, bitmap, rs) -> onSkinLoaded(viewId, pc, reqId, bitmap, rs));
                if (bmp != null)
                    setSlotBitmap(i, bmp);
            } else setSlotBitmap(i, null);

            // A count of -1 marks a slot without a visible count and is not added. For example,
            // counts 3, -1 and 5 give a soldCount of 8.
            if (purchaseCount > 0)
                soldCount += purchaseCount;
        }

        // Slots past the end of the list are cleared. For example, if 3 ids arrive, slots 3 to 99
        // become empty with id 0 and a hidden count.
        for (; i < this.skinIds.length; i++) {
            setSlotBitmap(i, null);
            setSlotStatus(i, ReviewStatus.UNUSED, -1);
            this.skinIds[i] = 0;
        }

        statsButton.setVisibility(soldCount > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        updateHeaderMode(section);
    }

    /**
     * Binds one slot's views and handlers. The lambdas capture i, so each listener always acts on
     * its own slot. The visible number is 1-based, so index 0 shows "1".
     */
    private void bindSlot(int i, android.view.View v) {
        slotLayouts[i] = v.findViewById(R.id.llBG);
        numberViews[i] = v.findViewById(R.id.tvNumber);
        skinViews[i] = v.findViewById(R.id.ivSkin);
        statusViews[i] = v.findViewById(R.id.tvStatus);
        priceViews[i] = v.findViewById(R.id.tvUploadPrice);
        uploadButtons[i] = v.findViewById(R.id.bUpload);
        moveButtons[i] = v.findViewById(R.id.bMove);
        purchaseCountViews[i] = v.findViewById(R.id.tvPurchaseCount);

        numberViews[i].setText("" + (i + 1));

        uploadButtons[i].setOnClickListener(view -> onUploadClick(i, view));
        moveButtons[i].setOnClickListener(view -> showPositionDialog(i, view));
        slotLayouts[i].setOnClickListener(view -> onSlotBackgroundClick(i, view));
        skinViews[i].setOnClickListener(view -> onSlotImageClick(i, view));
        skinViews[i].setOnLongClickListener(view -> onSlotLongClick(i, view));
    }

    /**
     * Called by the image cache once a requested bitmap is ready. The reported status then
     * overrides the status from the slot list for that slot.
     */
    private void onSkinLoaded(int i, int purchaseCount, int skinId, android.graphics.Bitmap bitmap, ReviewStatus status) {
        if (activity == null)
            return;

        setSlotBitmap(i, bitmap);
        setSlotStatus(i, status, purchaseCount);
    }

    /**
     * Updates one slot's status, count, button and price text, and recolors the preview border if
     * this slot holds the selected id. Any exception, including the one from a switch on a null
     * status, is logged and the remaining steps are skipped.
     */
    private void setSlotStatus(int i, ReviewStatus status, int purchaseCount) {
        try {
            statuses[i] = status;

            android.widget.TextView statusTextView = statusViews[i];
            android.widget.TextView purchaseTextView = purchaseCountViews[i];

            // -1 hides the count, and onSlotLongClick reads this visibility to choose between its
            // two dialogs. 0 stays visible.
            purchaseTextView.setVisibility(purchaseCount >= 0 ? android.view.View.VISIBLE : android.view.View.GONE);
            purchaseTextView.setText("" + purchaseCount);

            // A slot in review turns its button into a cancel action that is always enabled, and
            // shows the price negated. For example, a price of 200 shows as "-200".
            if (status == ReviewStatus.IN_REVIEW) {
                uploadButtons[i].setText(getString(R.string.CANCEL));
                uploadButtons[i].setEnabled(true);
                priceViews[i].setText(NumberFormat.getNumberInstance(java.util.Locale.getDefault()).format(-this.skinPrice));
            } else {
                uploadButtons[i].setText(getString(R.string.Upload));
                // Any other status enables Upload only when a preview and a non-negative price
                // exist.
                uploadButtons[i].setEnabled(this.avatarBitmap != null && this.skinPrice >= 0);
                priceViews[i].setText(NumberFormat.getNumberInstance(java.util.Locale.getDefault()).format(this.skinPrice));
            }

            switch (status) {
                case UNUSED:
                    statusTextView.setText(R.string.Empty);
                    statusTextView.setTextColor(getResources().getColor(R.color.text_white));
                    // The check that getSelectedId is not 0 keeps empty slots, whose id is also 0,
                    // from recoloring the border.
                    if (this.skinIds[i] == getSelectedId() && getSelectedId() != 0) {
                        avatarView.borderColor = getResources().getColor(R.color.text_white);
                        avatarView.invalidate();
                    }
                    break;
                case IN_REVIEW:
                    statusTextView.setText(R.string.In_Review);
                    statusTextView.setTextColor(getResources().getColor(R.color.Yellow));
                    if (this.skinIds[i] == getSelectedId() && getSelectedId() != 0) {
                        avatarView.borderColor = getResources().getColor(R.color.Yellow);
                        avatarView.invalidate();
                    }
                    break;
                case REJECTED:
                    statusTextView.setText(R.string.Rejected);
                    statusTextView.setTextColor(getResources().getColor(R.color.Red));
                    if (this.skinIds[i] == getSelectedId() && getSelectedId() != 0) {
                        avatarView.borderColor = getResources().getColor(R.color.Red);
                        avatarView.invalidate();
                    }
                    break;
                case REFUNDED:
                    statusTextView.setText(R.string.Refunded);
                    statusTextView.setTextColor(getResources().getColor(R.color.Orange));
                    if (this.skinIds[i] == getSelectedId() && getSelectedId() != 0) {
                        avatarView.borderColor = getResources().getColor(R.color.Orange);
                        avatarView.invalidate();
                    }
                    break;
                case APPROVED:
                    statusTextView.setText(R.string.Approved);
                    statusTextView.setTextColor(getResources().getColor(R.color.LightGreen));
                    if (this.skinIds[i] == getSelectedId() && getSelectedId() != 0) {
                        avatarView.borderColor = getResources().getColor(R.color.LightGreen);
                        avatarView.invalidate();
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * A null bitmap shows a default drawable, found by name from the string form of Avatar.B in
     * the app's package.
     */
    private void setSlotBitmap(int i, android.graphics.Bitmap bitmap) {
        try {
            bitmaps[i] = bitmap;
            android.widget.ImageView imageView = skinViews[i];

            // The cache's placeholder bitmap is shown as a generic gallery icon
            if (bitmap == BitmapCache.placeholder)
                imageView.setImageResource(android.R.drawable.ic_menu_gallery);
            else if (bitmap != null)
                imageView.setImageDrawable(new android.graphics.drawable.BitmapDrawable(getResources(), bitmap));
            else
                imageView.setImageResource(getResources().getIdentifier(Avatar.B.toString(), "drawable", activity.getPackageName()));

        } catch (Exception e) {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * A null bitmap shows the bundled drawable x in the preview, but avatarBitmap still stays
     * null, so uploads remain disabled.
     */
    private void setAvatarBitmap(android.graphics.Bitmap bitmap) {
        avatarBitmap = bitmap;

        if (bitmap == null)
            avatarView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.x));
        else
            avatarView.setImageBitmap(bitmap);
    }

    /**
     * Despite its name, this sets the upload price. A negative count shows "---" in every price
     * field and disables every Upload button.
     */
    private void updateHeldCount(int count) {
        skinPrice = count;
        if (count >= 0)
            for (android.widget.TextView tv : priceViews)
                tv.setText(NumberFormat.getNumberInstance(java.util.Locale.getDefault()).format(count));
        else
            for (android.widget.TextView tv : priceViews)
                tv.setText("---");

        // This also disables the buttons of slots in review, and of slots whose statuses entry is
        // null. setSlotStatus turns an in-review button back on when that slot is next updated.
        for (int i = 0; i < uploadButtons.length; i++)
            uploadButtons[i].setEnabled(avatarBitmap != null && statuses[i] != ReviewStatus.IN_REVIEW && count >= 0);
    }

    private void onDoneClick(android.view.View view) {
        activity.onBackPressed();
    }

    /**
     * Shows the total sold and its estimate: soldCount times getSellPrice. For example, 7 sales in
     * the ACCOUNT section of a non-particle type give 700.
     */
    private void showCommunityStats(android.view.View view) {
        String message = getString(R.string.Sold_Community_Skins_) + NumberFormat.getNumberInstance().format(soldCount) + "\n";
        message += getString(R.string.Estimated_Earnings_) + NumberFormat.getNumberInstance().format(soldCount * getSellPrice()) + " " + getString(R.string.Plasma);
        DialogHelper.show(activity, getString(R.string.Community) + " " + getString(R.string.STATISTICS), message, getText(R.string.OK));
    }

    /**
     * Uses the slot for the current targetMode, then leaves the screen through onBackPressed. An
     * empty slot (id 0) does nothing and stays on the screen.
     */
    private void applySkin(int i) {
        if (this.skinIds[i] == 0)
            return;

        // For emotes, a slot that is not APPROVED is rejected, and the dialog shows the slot's
        // current status text as the reason.
        if (targetMode == TargetMode.EMOTE && statuses[i] != ReviewStatus.APPROVED) {
            DialogHelper.show(activity, activity.getString(R.string.ERROR), statusViews[i].getText().toString(), activity.getString(R.string.OK));
            return;
        }

        switch (targetMode) {
            case ACCOUNT_PROFILE:
                activity.account.setPlayerProfileSkin(this.skinIds[i], null);
                break;
            case CLAN_PROFILE:
                activity.account.updateClanSkin(this.skinIds[i], null);
                break;
            case LOCAL:
                switch (skinType) {
                    case ACCOUNT:
                    case CLAN:
                        // The bitmap is stored for the chosen skin number, then the matching game
                        // image and blobConfig flag and id are set. This makes getSelectedId
                        // return this slot's id afterwards.
                        activity.settings.saveSkinImage(bitmaps[i], activity, skinNumber);

                        if (skinNumber == 1) {
                            activity.settings.blobConfig.useCustomSkin = true;
                            GameView.primarySkin = bitmaps[i];
                            activity.settings.blobConfig.customSkinID = this.skinIds[i];
                        } else {
                            activity.settings.blobConfig.useCustomSkin2 = true;
                            GameView.secondarySkin = bitmaps[i];
                            activity.settings.blobConfig.customSkinID2 = this.skinIds[i];
                        }

                        break;
                    case PET:
                    case CLAN_PET:
                        activity.settings.savePetImage(bitmaps[i], activity, petNumber);

                        if (petNumber == 1) {
                            GameView.petImage1 = bitmaps[i];
                            activity.settings.blobConfig.useCustomPet1 = true;
                            activity.settings.blobConfig.customPet1ID = this.skinIds[i];
                        } else {
                            GameView.petImage2 = bitmaps[i];
                            activity.settings.blobConfig.useCustomPet2 = true;
                            activity.settings.blobConfig.customPet2ID = this.skinIds[i];
                        }

                        break;
                    case PARTICLE:
                    case CLAN_PARTICLE:
                        activity.settings.saveParticleImage(bitmaps[i], activity);
                        GameView.particleImage = bitmaps[i];
                        activity.settings.blobConfig.useCustomParticle = true;
                        activity.settings.blobConfig.customParticleID = this.skinIds[i];
                        break;
                }
                break;
            case EMOTE:
                activity.settings.customEmoteID = this.skinIds[i];
                activity.emoteAdapter.notifyDataSetChanged();
                break;
        }

        // Reached by every target mode once the switch ends.
        activity.onBackPressed();
    }

    private void onSlotBackgroundClick(int i, android.view.View view) {
        applySkin(i);
    }

    private void onSlotImageClick(int i, android.view.View view) {
        applySkin(i);
    }

    /**
     * Returns true only when the hide confirmation or the delete dialog is shown.
     */
    private boolean onSlotLongClick(int i, android.view.View view) {
        // A slot with a visible purchase count opens the hide confirmation instead of the delete dialog
        if (purchaseCountViews[i].getVisibility() == android.view.View.VISIBLE) {
            // The hide action only makes the count view GONE in this session. A later onSkinIds
            // call sets its visibility again from the count.
            activity.showRemoveSkinDialog(this.skinIds[i], () -> hidePurchaseCount(i));
            return true;
        }

        // An unused slot has nothing to delete, so it returns false. The long press is then not
        // consumed, and the view's click listener may still run.
        if (statuses[i] != ReviewStatus.UNUSED) {
            new android.app.AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Are_You_Sure_))
                    .setMessage(getString(R.string.DELETE) + "  " + getString(R.string.SKIN) + " ... " + getString(R.string.This_cannot_be_undone_))
                    .setPositiveButton(getString(R.string.Yes), (dialog, which) -> onDeleteConfirmed(i, dialog, which))
                    .setNegativeButton(getString(R.string.No), null).show();
            return true;
        }
        return false;
    }

    private void hidePurchaseCount(int i) {
        purchaseCountViews[i].setVisibility(android.view.View.GONE);
    }

    private void onDeleteConfirmed(int i, android.content.DialogInterface dialog, int which) {
        if (activity == null)
            return;
        // The slot is cleared in resetSlot only when the account calls back. If the delete never
        // calls back, the slot keeps its content.
        activity.account.deleteCustomSkin(this.skinIds[i], () -> resetSlot(i));
    }

    /**
     * The status is reset before skinIds[i] is zeroed, so the border check in setSlotStatus still
     * compares the old id. Deleting the selected skin therefore turns the border white.
     */
    private void resetSlot(int i) {
        if (activity == null)
            return;
        setSlotStatus(i, ReviewStatus.UNUSED, -1);
        this.setSlotBitmap(i, null);
        this.skinIds[i] = 0;
        DialogHelper.show(activity, getString(R.string.DONE), "", getString(R.string.OK));
    }

    private void onUploadClick(int i, android.view.View view) {
        // A slot in review offers only cancellation, confirmed through a dialog that goes to
        // onCancelReviewConfirmed.
        if (statuses[i] == ReviewStatus.IN_REVIEW) {
            new android.app.AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Are_You_Sure_))
                    .setMessage(getString(R.string.CANCEL))
                    .setPositiveButton(getString(R.string.OK), (dialog, which) -> onCancelReviewConfirmed(i, dialog, which))
                    .setNegativeButton(getString(R.string.CANCEL), null).show();

        } else {
            // The arguments travel through activity.fragmentArgs to the UPLOAD_PREVIEW screen.
            // Renaming a key here changes what any reader of that bundle finds.
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putLong("price", this.skinPrice);
            bundle.putInt("index", i);
            // The ordinal depends on the declaration order of ItemType, so reordering that enum
            // changes the number stored here.
            bundle.putInt("TYPE", skinType.ordinal());
            bundle.putInt("skinNumber", skinNumber);
            bundle.putInt("petNumber", petNumber);
            activity.fragmentArgs = bundle;
            // The slot's current bitmap is passed along. For an empty slot it is null.
            activity.avatarBitmap = bitmaps[i];
            activity.changeState(GameScreen.UPLOAD_PREVIEW, NavigationAction.ADD);
        }
    }

    private void onCancelReviewConfirmed(int i, android.content.DialogInterface dialog, int which) {
        if (activity == null)
            return;
        // Passes the slot index and type, with this fragment as the callback for the reply.
        activity.account.cancelSkinUpload(i, skinType, this);
    }

    /**
     * Asks for a new 1-based position for slot i. The field starts with the current position fully
     * selected, so typing replaces it.
     */
    private void showPositionDialog(int i, android.view.View view) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(activity);

        alertDialog.setTitle(getString(R.string.New_Position));

        final android.widget.EditText editText = new android.widget.EditText(activity);
        editText.setText("" + (i + 1));
        editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        editText.setSelection(0, editText.getText().toString().length());
        alertDialog.setView(editText);

        alertDialog.setPositiveButton(getString(R.string.OK), (dialog, which) -> onPositionConfirmed(i, editText, dialog, which));
        alertDialog.setNegativeButton(this.getString(R.string.CANCEL), null);

        final android.app.AlertDialog dialog = alertDialog.create();
        // The dialog is shown while not focusable, then gets the activity's system UI visibility
        // flags, and only then becomes focusable. This way its window takes the same bar
        // visibility as the activity before it gains focus.
        dialog.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Opens the soft keyboard together with the dialog so a number can be typed right away.
        dialog.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Converts the typed 1-based position to an index. Typing 5 for slot index 2 calls moveSkin(2,
     * 4, skinType) and then reloads the slot list.
     */
    private void onPositionConfirmed(int i, android.widget.EditText editText, android.content.DialogInterface dialog, int which) {
        if (activity == null)
            return;
        try {
            // Empty or too-large input makes Integer.valueOf throw, as does "99999999999", which
            // overflows an int. Then neither moveSkin nor the reload runs, and the exception text
            // is shown instead.
            activity.account.moveSkin(i, Integer.valueOf(editText.getText().toString()) - 1, skinType);
            activity.account.requestSkinIds(skinType, this);
        } catch (Exception e) {
            DialogHelper.show(activity, getString(R.string.ERROR), e.getLocalizedMessage(), getString(R.string.OK));
        }
    }

    /**
     * Returns the id the game currently uses for this skinType and slot number, read from
     * blobConfig. It returns 0 for any other type, which matches no slot because setSlotStatus
     * ignores 0.
     */
    private int getSelectedId() {
        switch (skinType) {
            case ACCOUNT:
            case CLAN:
                return skinNumber == 1 ? activity.settings.blobConfig.customSkinID : activity.settings.blobConfig.customSkinID2;
            case PET:
            case CLAN_PET:
                return petNumber == 1 ? activity.settings.blobConfig.customPet1ID : activity.settings.blobConfig.customPet2ID;
            case PARTICLE:
            case CLAN_PARTICLE:
                return activity.settings.blobConfig.customParticleID;
        }

        return 0;
    }

    /**
     * The per-sale value depends on section and on whether skinType is PARTICLE: 50 or 100 for
     * ACCOUNT, and 500 or 1000 for CLAN. Any other section gives 0, so the estimate shows 0.
     */
    private int getSellPrice() {
        switch (section) {
            case ACCOUNT:
                return skinType == ItemType.PARTICLE ? 50 : 100;
            case CLAN:
                return skinType == ItemType.PARTICLE ? 500 : 1000;
        }

        return 0;
    }
}
