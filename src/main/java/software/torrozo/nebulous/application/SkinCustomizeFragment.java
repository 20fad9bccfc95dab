package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;

import app.achievements.AchievementStrings;
import ui.adapter.AvatarAdapter;
import app.game.MatchStats;
import app.game.Rank;
import app.game.Avatar;
import app.game.BiMap;
import app.game.PlayerRecord;
import app.game.GameLoop;
import app.game.EjectType;
import app.game.GameMode;
import app.game.GameWorld;
import app.game.Halo;
import app.game.Hat;
import app.game.Holiday;
import app.game.TimeUtil;
import app.game.ParticleType;
import app.game.Pet;
import app.game.PlayMode;
import app.game.RecordEntry;
import app.game.ServerListing;
import app.game.Theme;
import app.game.SeasonManager;
import app.game.ShopItem;
import app.game.ProfileIcon;
import app.game.WorldSize;
import app.game.XpCurve;
import logging.Logger;
import app.model.AccountApi;
import app.model.PurchaseRecord;
import app.model.CosmeticType;
import app.model.WebpBitmap;
import app.model.GameListener;
import app.model.GameScreen;
import app.model.OwnerType;
import app.model.PendingImage;
import app.model.SettingsManager;
import app.model.ShopCategory;
import app.model.SortOrder;
import app.model.Visibility;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.views.CustomAvatarView;
import software.torrozo.nebulous.views.GameView;
import app.dialog.DialogHelper;
import app.util.DisplayUtils;

/**
 * Besides being registered with activity.pendingEvents between onResume and onPause, the fragment
 * is passed directly as the callback for stats, price, community page and purchase requests; the
 * non-empty account callbacks below return early or skip their work when activity is null.
 */
public class SkinCustomizeFragment extends AccountHeaderFragment implements View.OnClickListener, GameListener, AccountApi.CoinPurchasesCallback, AccountApi.ResultCallback, CompoundButton.OnCheckedChangeListener, AccountApi.RankingsListener
{

    public static final String TAG = SkinCustomizeFragment.class.getName();

    /**
     * Category the grid opens with; onViewCreated passes it to selectCategory, and selectCategory
     * overwrites it once initialLoad is false, so a later instance reopens the last category the
     * player picked.
     */
    public static ShopCategory pendingSkinCategory = ShopCategory.STANDARD;
    /**
     * One-shot uploader filter for community pages: onViewCreated copies it into searchUploaderId
     * and then clears it, so it applies to a single opening of the screen.
     */
    public static String pendingSearchId = "";

    /**
     * Category tabs; onCreateView pairs each with a ShopCategory in categoryButtons, and
     * onViewCreated routes their clicks to onClick.
     */
    Button standardButton, tuberButton, plasmaButton, communityButton, ejectSkinButton, communityPet1Button, communityPet2Button, communityParticleButton, flagButton, packButton, achievementButton, specialThanksButton, levelButton, adventButton, seasonalButton, hatButton, pet1Button, pet2Button, particlesButton, haloButton;

    ImageButton searchButton;
    /**
     * Grid of items for AvatarAdapter.mode; its column width is skinSizeDP plus 10 dp, set in
     * onViewCreated and reset by the three skin-size handlers before the adapter redraws.
     */
    GridView avatarGrid;
    /**
     * Shows the connecting text in online play while stats are awaited; onItemListLoaded sets it
     * to the connected text once prices arrive.
     */
    private TextView statusText;

    /**
     * Both boxes are also set from code; every such set in this class detaches the listener first
     * so onCheckedChanged does not write the value back or reopen the period dialog.
     */
    CheckBox useCustomSkinCheckBox, useMultiskinCheckBox;
    /**
     * Purchase buttons for the custom-skin feature and for multiskin; onClick builds their confirm
     * dialogs.
     */
    Button enableCustomSkinButton, enableMultiskinButton;
    /**
     * Visibility is driven by communityMode, multiskinEnabled and multiskinCost in
     * refreshSkinViews and updateHeaderMode; onCreateView hides them until data arrives.
     */
    RelativeLayout enableCustomSkinLayout, enableMultiskinLayout, useMultiskinLayout;
    LinearLayout customSkinLayout, petPrice2Layout;
    FrameLayout skinFrame;
    /**
     * Previews of the current slot. Their border is green when isSlotEnabled reports the stored id
     * confirmed by the server and red otherwise; a tap opens the custom editor for the matching
     * cosmetic.
     */
    CustomAvatarView customSkinView1, customSkinView2;
    /**
     * Price labels, filled by updateHeaderMode from customSkinCost, secondPetCost and
     * multiskinCost, and reset to dashes in onViewCreated.
     */
    TextView customSkinPriceText, petPriceText, multiskinPriceText;

    /**
     * Two-way map between categories and tab buttons: onClick turns a tapped button back into its
     * category with keyOf, and refreshSkinViews looks up the current category's button to
     * highlight it.
     */
    BiMap<ShopCategory, Button> categoryButtons;

    /**
     * Created in onViewCreated and shut down in onDestroyView; selectCategory, refreshSkinViews
     * and the grid handlers dereference it, so they must not run before onViewCreated.
     */
    private AvatarAdapter avatarAdapter = null;

    /**
     * Experience total; XpCurve.levelFor turns it into the level passed to Avatar.isUnlocked and
     * to the adapter's updateData.
     */
    private long totalPoints = 0L;
    /**
     * Counters passed, in this order, to Avatar.isUnlocked and AvatarAdapter.updateData; they are
     * copied from MatchStats fields in onViewCreated for single play and in onSettingsUpdate for
     * online play.
     */
    private int pumpkinTotal = 0, leafTotal = 0, presentTotal = 0, snowflakeTotal = 0, beadTotal = 0, eggTotal = 0, raindropTotal = 0, nebulaTotal = 0, candyTotal = 0, sunTotal = 0, moonTotal = 0, noteTotal = 0;
    /**
     * True when the account owns the custom-skin feature, from hasCustomSkins in a full settings
     * update or a successful SKIN_MAP result; it swaps the purchase row for the custom-slot layout
     * and suppresses the community requirement notice in selectCategory.
     */
    public boolean communityMode = false;

    //Custom skin items
    private int customSkinCost = -1, skinTrialCost = -1, multiskinCost = -1;

    /**
     * Filled from stats.uniqueTargets and used by the avatar and halo unlock checks.
     */
    private Set<ShopItem> ownedCustomSkins = new HashSet<>();

    //All player avatars
    private Set<Avatar> ownedAvatars = new HashSet<>();

    //All player ejects
    private Set<EjectType> ownedEjectSkins = new HashSet<>();

    //All player hats
    private Set<Hat> ownedHats = new HashSet<>();

    //All player particle effects
    private Set<ParticleType> ownedParticles = new HashSet<>();

    //All player halos
    private Set<Halo> ownedHalos = new HashSet<>();

    //All player pets
    private Map<Byte, Pet> ownedPets = new HashMap<Byte, Pet>();

    //Whether custom skin is enabled in slot 1 and/or 2
    private boolean customSkin1Enabled = false, customSkin2Enabled = false, petSlot1Enabled = false, petSlot2Enabled = false, haloEnabled = false;

    /**
     * Tri-state ownership of the second pet slot: null until the first full settings update or a
     * SECOND_PET purchase, then TRUE or FALSE. Reads compare through Boolean.TRUE.equals or
     * Boolean.FALSE.equals, or check null first, so the unknown state is not unboxed.
     */
    private Boolean hasSecondPet = null;
    /**
     * Price of the second pet slot from onItemListLoaded; -1 until then, which makes
     * showSecondPetPurchaseDialog return without a dialog.
     */
    private int secondPetCost = -1;
    /**
     * True from onCreateView until the first accepted onSettingsUpdate. While true, selectCategory
     * does not record pendingSkinCategory and does not show the community notice, because
     * onSettingsUpdate decides about that notice on the first load.
     */
    private boolean initialLoad = true;

    /**
     * Last item index already requested for the current community listing, or -1 when none;
     * requestCommunityPage fetches a range just when it ends past this value, and
     * searchCommunitySkins resets it.
     */
    public int pageIndex = -1;
    /**
     * Uploader filter sent with community page requests; the search button turns green while it is
     * non-empty, and the long-press menu compares it with the player's own account id to offer
     * removal.
     */
    private String searchUploaderId = "";
    /**
     * Sort order for community pages, POPULAR or NEW as chosen in the search dialog.
     */
    private SortOrder searchSort = SortOrder.POPULAR;

    /**
     * Whether the account owns multiskin; with it and a non-zero multiskin period a second skin
     * preview appears and new skins are assigned through slot dialogs.
     */
    private boolean multiskinEnabled = false;

    /**
     * Set when the second pet category is chosen before ownership is known;
     * applyPendingSkinSelection settles it once both the price and ownership have arrived,
     * whichever callback comes last.
     */
    private boolean pendingSecondPetCheck = false;

    /**
     * Sign-in from the pack-locked skin dialog; backs out of this screen before adding the account
     * menu, unlike onSignInAvatarClicked which adds it on top of this screen.
     */
    private void onSignInDialogClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.onBackPressed();
        activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
    }

    /**
     * Confirm dialog for a paid particle trial, opened from the pack-locked particle dialog. The
     * title reflects affordability, but the OK button is added either way, so the server call made
     * on OK is what accepts or refuses.
     */
    private void showParticleTrialDialog(ParticleType selected, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        // Affordable when the balance read from activity.lastSentTime covers skinTrialCost, or
        // when the cost is zero or negative, which includes -1 before prices arrive. Example: cost
        // 500 and balance 300 give the not-enough title.
        boolean hasPlasma = activity.lastSentTime.get() >= skinTrialCost || skinTrialCost <= 0;

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setTitle(getString(hasPlasma ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
        // The cost is formatted with the default locale's grouping, so 12000 shows as 12,000 in an
        // English locale.
        adb.setMessage(getString(R.string.skin_trial_info,  NumberFormat.getNumberInstance(Locale.getDefault()).format(skinTrialCost)));
        // OK leads to onParticleTrialGranted, which spends skinTrialCost through a SKIN_TRIAL coin
        // purchase; cancel just closes the dialog.
        adb.setPositiveButton(getString(R.string.OK), (d, w) -> onParticleTrialGranted(selected, d, w));
        adb.setNegativeButton(getString(R.string.CANCEL), null);
        adb.show();
    }

    /**
     * Opens the pack menu for the holiday that SeasonManager.seasonOf found for the locked skin.
     */
    private void onGetPackClicked(Holiday holiday, DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.openPackMenuAtDefault(holiday);
    }

    /**
     * Sign-in from the regular particle dialog; backs out of this screen first.
     */
    private void onSignInAccountMenuClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.onBackPressed();
        activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
    }

    /**
     * Result of a pack-skin trial. Success stores the avatar type's ordinal as the trial skin,
     * turns off both custom-skin flags and leaves the screen; a failed call shows nothing and
     * keeps the screen open.
     */
    private void onSkinTrialResult(Avatar selected, boolean success, String msg, int resultCode) {
        if (success) {
            GameWorld.trialSkin.set(selected.type.ordinal());
            if (activity != null) {
                activity.settings.blobConfig.useCustomSkin = false;
                activity.settings.blobConfig.useCustomSkin2 = false;
                activity.onBackPressed();
            }
        }
    }

    /**
     * ParticleType.state holds the server price written by onItemListLoaded; this fragment is the
     * callback, and onResult has a PARTICLE branch that adds the particle to ownedParticles.
     */
    private void onParticleBuyClicked(ParticleType selected, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.purchaseItem("PARTICLE", selected.id, selected.state, SkinCustomizeFragment.this);
    }

    /**
     * Spends skinTrialCost as one SKIN_TRIAL unit; the lambda routes the outcome to
     * onSkinTrialResult together with the chosen avatar.
     */
    private void onSkinTrialAccepted(Avatar selected, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.account.makeCoinPurchase("SKIN_TRIAL", 1, skinTrialCost, (success, errorMessage, statusCode) -> onSkinTrialResult(selected, success, errorMessage, statusCode));
    }

    /**
     * Coin shop shortcut, added on top of this screen, when a particle purchase is unaffordable.
     */
    private void onBuyCoinsClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
    }

    /**
     * Trial confirm for a pack-locked skin; OK continues to onSkinTrialAccepted.
     */
    private void showSkinTrialPrompt(Avatar selected, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        boolean hasPlasma = activity.lastSentTime.get() >= skinTrialCost || skinTrialCost <= 0;

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setTitle(getString(hasPlasma ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
        adb.setMessage(getString(R.string.skin_trial_info,  NumberFormat.getNumberInstance(Locale.getDefault()).format(skinTrialCost)));
        adb.setPositiveButton(getString(R.string.OK), (d, w) -> onSkinTrialAccepted(selected, d, w));
        adb.setNegativeButton(getString(R.string.CANCEL), null);
        adb.show();
    }

    /**
     * Result of a trial from the regular particle dialog: the particle id goes to
     * GameWorld.trialParticle and the custom particle flag is cleared before leaving.
     */
    private void onParticleTrialResult(ParticleType selected, boolean success, String msg, int resultCode) {
        if (success) {
            GameWorld.trialParticle.set(selected.id);
            if (activity != null) {
                activity.settings.blobConfig.useCustomParticle = false;
                activity.onBackPressed();
            }
        }
    }

    /**
     * Sign-in from the regular skin dialog; adds the account menu without backing out first,
     * unlike onSignInDialogClicked.
     */
    private void onSignInAvatarClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
    }

    /**
     * Trial purchase for a particle from the regular locked dialog; success lands in
     * onParticleTrialResult.
     */
    private void onParticleTrialAccepted(ParticleType selected, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.account.makeCoinPurchase("SKIN_TRIAL", 1, skinTrialCost, (success, errorMessage, statusCode) -> onParticleTrialResult(selected, success, errorMessage, statusCode));
    }

    /**
     * Opens a seasonal present by buying the avatar at price 0; onResult then adds it to
     * ownedAvatars.
     */
    private void onOpenPresentClicked(Avatar selected, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.purchaseItem("AVATAR", selected.getIndex(),0, this);
    }

    /**
     * Trial confirm from the Try button of the regular particle dialog.
     */
    private void showParticleTrialPrompt(ParticleType selected, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        boolean hasPlasma = activity.lastSentTime.get() >= skinTrialCost || skinTrialCost <= 0;

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setTitle(getString(hasPlasma ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
        adb.setMessage(getString(R.string.skin_trial_info,  NumberFormat.getNumberInstance(Locale.getDefault()).format(skinTrialCost)));
        adb.setPositiveButton(getString(R.string.OK), (d, w) -> onParticleTrialAccepted(selected, d, w));
        adb.setNegativeButton(getString(R.string.CANCEL), null);
        adb.show();
    }

    /**
     * skinCost is the avatar's price captured when the locked dialog was built, so a price update
     * after the dialog opened is not used here.
     */
    private void onPurchaseAvatarClicked(Avatar selected, Integer skinCost, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.purchaseItem("AVATAR", selected.getIndex(),skinCost, SkinCustomizeFragment.this);
    }

    /**
     * Sign-in from the pack-locked pet dialog; backs out first.
     */
    private void onSignInPackClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.onBackPressed();
        activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
    }

    /**
     * Coin shop shortcut when a skin purchase is unaffordable.
     */
    private void onGetPlasmaClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
    }

    /**
     * Opens the pack menu for the pet's holiday.
     */
    private void onGetPackPetClicked(Holiday holiday, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.openPackMenuAtDefault(holiday);
    }

    /**
     * Result handler for onAvatarTrialAccepted; same effect as onSkinTrialResult.
     */
    private void onSkinTrialGranted(Avatar selected, boolean success, String msg, int resultCode) {
        if (success) {
            GameWorld.trialSkin.set(selected.type.ordinal());
            if (activity != null) {
                activity.settings.blobConfig.useCustomSkin = false;
                activity.settings.blobConfig.useCustomSkin2 = false;
                activity.onBackPressed();
            }
        }
    }

    /**
     * The category picks the trial holder: PET_1 writes trialPet1 and clears useCustomPet1, PET_2
     * writes trialPet2 and clears useCustomPet2. Any other category stores nothing but still
     * leaves the screen on success.
     */
    private void onPetTrialResult(ShopCategory type, Pet pet, boolean success, String msg, int resultCode) {

        if (success) {
            if (type == ShopCategory.PET_1) {
                GameWorld.trialPet1.set(pet.id);
                if (activity != null) activity.settings.blobConfig.useCustomPet1 = false;
            }

            if (type == ShopCategory.PET_2) {
                GameWorld.trialPet2.set(pet.id);
                if (activity != null) activity.settings.blobConfig.useCustomPet2 = false;
            }

            if (activity != null)
                activity.onBackPressed();
        }
    }

    /**
     * Trial purchase for a skin from the Try button of the regular locked dialog.
     */
    private void onAvatarTrialAccepted(Avatar selected, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.account.makeCoinPurchase("SKIN_TRIAL", 1, skinTrialCost, (success, errorMessage, statusCode) -> onSkinTrialGranted(selected, success, errorMessage, statusCode));
    }

    /**
     * Spends skinTrialCost for a trial of a pack-locked pet; the category decides which pet slot
     * receives the trial.
     */
    private void onPetTrialAccepted(ShopCategory type, Pet pet, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.account.makeCoinPurchase("SKIN_TRIAL", 1, skinTrialCost, (success, errorMessage, statusCode) -> onPetTrialResult(type, pet, success, errorMessage, statusCode));
    }

    /**
     * Trial confirm for a skin with a known price; OK continues to onAvatarTrialAccepted.
     */
    private void showAvatarTrialPrompt(Avatar selected, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        boolean hasPlasma = activity.lastSentTime.get() >= skinTrialCost || skinTrialCost <= 0;

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setTitle(getString(hasPlasma ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
        adb.setMessage(getString(R.string.skin_trial_info,  NumberFormat.getNumberInstance(Locale.getDefault()).format(skinTrialCost)));
        adb.setPositiveButton(getString(R.string.OK), (d, w) -> onAvatarTrialAccepted(selected, d, w));
        adb.setNegativeButton(getString(R.string.CANCEL), null);
        adb.show();
    }

    /**
     * Trial confirm for a pack-locked pet, carrying the category so the result lands in the slot
     * being browsed.
     */
    private void showPetTrialPrompt(ShopCategory type, Pet pet, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        boolean hasPlasma = activity.lastSentTime.get() >= skinTrialCost || skinTrialCost <= 0;

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setTitle(getString(hasPlasma ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
        adb.setMessage(getString(R.string.skin_trial_info,  NumberFormat.getNumberInstance(Locale.getDefault()).format(skinTrialCost)));
        adb.setPositiveButton(getString(R.string.OK), (d, w) -> onPetTrialAccepted(type, pet, d, w));
        adb.setNegativeButton(getString(R.string.CANCEL), null);
        adb.show();
    }

    /**
     * Sign-in from the regular eject skin dialog; backs out of this screen first.
     */
    private void onSignInSkinClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.onBackPressed();
        activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
    }

    /**
     * Sign-in from the regular pet dialog; backs out first.
     */
    private void onSignInPetClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.onBackPressed();
        activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
    }

    /**
     * Buys a community image with the command its item type supplies, the image index, and
     * pendingImage.status as the price; onResult then finds that index in the current listing and
     * applies the image.
     */
    private void onCommunityPurchaseClicked(WebpBitmap.ItemType itemType, PendingImage pendingImage, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.purchaseItem(itemType.getBuyCommand(), pendingImage.image.index,pendingImage.status, SkinCustomizeFragment.this);
    }

    /**
     * Pet.slot carries the server price for that pet; onResult adds the bought pet to ownedPets.
     */
    private void onPetBuyClicked(Pet selected, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.purchaseItem("PET", selected.id, selected.slot, SkinCustomizeFragment.this);
    }

    /**
     * Coin shop shortcut from the community purchase dialog.
     */
    private void onGetPlasmaSkinClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
    }

    /**
     * Coin shop shortcut from the pet purchase dialog.
     */
    private void onGetPlasmaPetClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
    }

    /**
     * Unlike the built-in trials, a community trial stores the image index and bitmap in the
     * GameWorld and GameView trial holders and turns the matching custom flag on instead of off.
     * The screen is left whether or not the purchase succeeded.
     */
    private void onCommunityTrialResult(ShopCategory category, PendingImage pendingImage, boolean success, String msg, int resultCode) {

        if (success) {
            if (category == ShopCategory.COMMUNITY_1) {
                GameWorld.trialCommunitySkin.set(pendingImage.image.index);
                GameView.trialCommunitySkinBitmap = pendingImage.image.bitmap;
                if (activity != null) {
                    activity.settings.blobConfig.useCustomSkin = true;
                    // Setting the period to 0 turns off the second skin slot, since
                    // isCurrentSlotSelected and the previews treat a zero period as no multiskin.
                    activity.settings.blobConfig.setMultiskinPeriod(0F);
                }
            }

            if (category == ShopCategory.COMMUNITY_2) {
                GameWorld.trialCommunityPet1.set(pendingImage.image.index);
                GameView.trialCommunityPet1Bitmap = pendingImage.image.bitmap;
                if (activity != null) activity.settings.blobConfig.useCustomPet1 = true;
            }

            if (category == ShopCategory.COMMUNITY_3) {
                GameWorld.trialCommunityPet2.set(pendingImage.image.index);
                GameView.trialCommunityPet2Bitmap = pendingImage.image.bitmap;
                // The second pet flag is turned on just when the second slot is known to be owned;
                // null or FALSE leaves it off.
                if (activity != null) activity.settings.blobConfig.useCustomPet2 = Boolean.TRUE.equals(hasSecondPet);
            }

            if (category == ShopCategory.COMMUNITY_4) {
                GameWorld.trialCommunityParticle.set(pendingImage.image.index);
                GameView.trialCommunityParticleBitmap = pendingImage.image.bitmap;
                if (activity != null) activity.settings.blobConfig.useCustomParticle = true;
            }

        }

        if (activity != null)
            activity.onBackPressed();
    }

    /**
     * Result handler for onPetPreviewAccepted; same effect as onPetTrialResult.
     */
    private void onPetTrialGranted(ShopCategory type, Pet pet, boolean success, String msg, int resultCode) {

        if (success) {
            if (type == ShopCategory.PET_1) {
                GameWorld.trialPet1.set(pet.id);
                if (activity != null) activity.settings.blobConfig.useCustomPet1 = false;
            }

            if (type == ShopCategory.PET_2) {
                GameWorld.trialPet2.set(pet.id);
                if (activity != null) activity.settings.blobConfig.useCustomPet2 = false;
            }

            if (activity != null)
                activity.onBackPressed();
        }
    }

    /**
     * Trial confirm from the community purchase dialog; OK continues to onCommunityTrialAccepted.
     */
    private void showCommunityTrialPrompt(ShopCategory category, PendingImage pendingImage, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        boolean hasPlasma = activity.lastSentTime.get() >= skinTrialCost || skinTrialCost <= 0;

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setTitle(getString(hasPlasma ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
        adb.setMessage(getString(R.string.skin_trial_info,  NumberFormat.getNumberInstance(Locale.getDefault()).format(skinTrialCost)));
        adb.setPositiveButton(getString(R.string.OK), (d, w) -> onCommunityTrialAccepted(category, pendingImage, d, w));
        adb.setNegativeButton(getString(R.string.CANCEL), null);
        adb.show();
    }

    /**
     * Trial confirm from the Try button of the regular pet dialog.
     */
    private void showPetPreviewPrompt(ShopCategory category, Pet pet, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        boolean hasPlasma = activity.lastSentTime.get() >= skinTrialCost || skinTrialCost <= 0;

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setTitle(getString(hasPlasma ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
        adb.setMessage(getString(R.string.skin_trial_info,  NumberFormat.getNumberInstance(Locale.getDefault()).format(skinTrialCost)));
        adb.setPositiveButton(getString(R.string.OK), (d, w) -> onPetPreviewAccepted(category, pet, d, w));
        adb.setNegativeButton(getString(R.string.CANCEL), null);
        adb.show();
    }

    /**
     * Runs when the period dialog closes with OK. The period was already stored while typing, so
     * this just resyncs the box: a period of 0 unchecks it, any other value keeps it checked.
     */
    private void onMultiskinPeriodConfirmed(DialogInterface dialog, int which) {
        if (activity == null)
            return;

        // Detaching the listener keeps setChecked from re-entering onCheckedChanged, which would
        // reopen the period dialog or reset the period to 0.
        useMultiskinCheckBox.setOnCheckedChangeListener(null);
        useMultiskinCheckBox.setChecked(activity.settings.blobConfig.multiskinPeriod != 0F);
        useMultiskinCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * Spends skinTrialCost for a community trial; the category says which slot the image goes to.
     */
    private void onCommunityTrialAccepted(ShopCategory category, PendingImage pendingImage, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.account.makeCoinPurchase("SKIN_TRIAL", 1, skinTrialCost, (success, errorMessage, statusCode) -> onCommunityTrialResult(category, pendingImage, success, errorMessage, statusCode));
    }

    /**
     * Spends skinTrialCost for a pet trial from the regular pet dialog.
     */
    private void onPetPreviewAccepted(ShopCategory category, Pet pet, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.account.makeCoinPurchase("SKIN_TRIAL", 1, skinTrialCost, (success, errorMessage, statusCode) -> onPetTrialGranted(category, pet, success, errorMessage, statusCode));
    }

    /**
     * Opens the pack menu for the eject skin's holiday.
     */
    private void onGetPackEjectClicked(Holiday holiday, DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.openPackMenuAtDefault(holiday);
    }

    /**
     * Large skin cells: 80 dp stored in settings and a column width of 80 + 10 dp, converted to
     * pixels with the display metrics; on a density of 2.0 that is 180 px.
     */
    private void onSkinSizeLargeClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.settings.skinSizeDP = 80F;
        avatarGrid.setColumnWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80F + 10, activity.getResources().getDisplayMetrics()));
        // The adapter redraws its cells so they pick up the new size.
        avatarAdapter.notifyDataSetChanged();
    }

    /**
     * Result of a pack eject skin trial: stores the eject skin id as the trial and leaves the
     * screen on success.
     */
    private void onEjectTrialResult(EjectType ejectType, boolean success, String msg, int resultCode) {

        if (success) {
            GameWorld.trialEjectSkin.set(ejectType.id);
            if (activity != null)
                activity.onBackPressed();
        }
    }

    /**
     * Buys the custom-skin feature for customSkinCost with this fragment as the callback;
     * onResult's SKIN_MAP branch then sets communityMode.
     */
    private void onBuyMapSkinClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.account.makeCoinPurchase("SKIN_MAP",0, customSkinCost, this);
    }

    /**
     * Trial purchase for a pack-locked eject skin.
     */
    private void onEjectTrialAccepted(EjectType ejectType, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.account.makeCoinPurchase("SKIN_TRIAL", 1, skinTrialCost, (success, errorMessage, statusCode) -> onEjectTrialResult(ejectType, success, errorMessage, statusCode));
    }

    /**
     * Coin shop shortcut from the custom-skin feature dialog.
     */
    private void onBuyCoinsPlainClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
    }

    /**
     * Settles a deferred second-pet check. It is called after prices load and after a full
     * settings update, since either may arrive last, and it waits until secondPetCost is positive
     * and hasSecondPet is known.
     */
    private void applyPendingSkinSelection() {
        if (!pendingSecondPetCheck)
            return;

        if (secondPetCost <= 0 || hasSecondPet == null)
            return;

        // The flag is cleared before the dialog so a later callback does not show it a second
        // time; when the slot is owned nothing more happens here.
        pendingSecondPetCheck = false;
        if (Boolean.FALSE.equals(hasSecondPet))
            showSecondPetPurchaseDialog();
    }

    /**
     * Trial confirm from the pack-locked eject skin dialog.
     */
    private void showEjectTrialPrompt(EjectType ejectType, DialogInterface dialog, int which) {
        if (activity == null)
            return;
        boolean hasPlasma = activity.lastSentTime.get() >= skinTrialCost || skinTrialCost <= 0;

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setTitle(getString(hasPlasma ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
        adb.setMessage(getString(R.string.skin_trial_info,  NumberFormat.getNumberInstance(Locale.getDefault()).format(skinTrialCost)));
        adb.setPositiveButton(getString(R.string.OK), (d, w) -> onEjectTrialAccepted(ejectType, d, w));
        adb.setNegativeButton(getString(R.string.CANCEL), null);
        adb.show();
    }

    /**
     * Adds the account menu over this screen from the custom-skin feature dialog.
     */
    private void onAccountMenuClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
    }

    /**
     * Word added to the purchase title of a community item: ACCOUNT maps to Skin and PET to Pet;
     * other types add nothing, so the title ends with the plain confirm text and a space.
     */
    private String getCategoryLabel(WebpBitmap.ItemType accountType) {
        switch (accountType) {
            case ACCOUNT:
                return getString(R.string.Skin);
            case PET:
                return getString(R.string.Pet);
            default:
                return "";
        }
    }

    /**
     * Buys multiskin for multiskinCost; onResult's MULTISKIN branch sets multiskinEnabled.
     */
    private void onBuyMultiskinClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.account.makeCoinPurchase("MULTISKIN",0, multiskinCost, this);
    }

    /**
     * Offers the second pet slot. A negative secondPetCost means the price is not loaded, so no
     * dialog is shown; a cost of 0 counts as affordable. Purchase calls onSecondPetAccepted, and
     * cancel falls back to PET_1.
     */
    private void showSecondPetPurchaseDialog() {
        if (secondPetCost < 0)
            return;

        boolean hasPlasma = activity.lastSentTime.get() >= secondPetCost || secondPetCost <= 0;

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setTitle(getString(hasPlasma ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
        // Example message in an English locale with a cost of 2500: the Second Pet line, then the
        // cost label, 2,500 and the Plasma word.
        adb.setMessage(getString(R.string.Second_Pet) + "\n" + getString(R.string.Cost_) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(secondPetCost) + " " + getString(R.string.Plasma));

        if (hasPlasma)
            adb.setPositiveButton(getString(R.string.PURCHASE), (d, w) -> onSecondPetAccepted(d, w));
        else
            adb.setPositiveButton(getString(R.string.GET_PLASMA), (d, w) -> onGetPlasmaSecondPetClicked(d, w));

        // Cancel switches the grid to PET_1 through onSecondPetDeclined.
        adb.setNegativeButton(getString(R.string.CANCEL), (d, w) -> onSecondPetDeclined(d, w));
        adb.show();
    }

    /**
     * Sign-in from the pack-locked eject skin dialog; backs out first.
     */
    private void onSignInEjectClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.onBackPressed();
        activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
    }

    /**
     * Coin shop shortcut from the multiskin dialog.
     */
    private void onGetPlasmaMultiskinClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
    }

    /**
     * Redraws everything that depends on ownership, prices and the current category; refreshList
     * also pushes the owned sets and counters into the adapter. Category changes, searches and box
     * toggles pass false, while purchases and settings updates pass true.
     */
    private void refreshSkinViews(boolean refreshList) {

        // Community mode shows the custom-slot controls in place of the purchase row.
        enableCustomSkinLayout.setVisibility(communityMode ? View.INVISIBLE : View.VISIBLE);
        customSkinLayout.setVisibility(communityMode ? View.VISIBLE : View.INVISIBLE);

        setButtonState(enableCustomSkinButton, customSkinCost >= 0);

        // The enable row shows when multiskin is not owned and its price is known (not -1), or
        // when the cost is below -1, in which case the button offers a refund. Examples: cost 300
        // and not owned shows Enable; cost -1 hides the row; cost -5 shows Refund even when owned.
        enableMultiskinLayout.setVisibility((!multiskinEnabled && multiskinCost != -1) || multiskinCost < -1 ? View.VISIBLE : View.GONE);
        useMultiskinLayout.setVisibility(multiskinEnabled ? View.VISIBLE : View.GONE);
        enableMultiskinButton.setText(multiskinCost < -1 ? getString(R.string.Refund__Multiskin) : getText(R.string.Enable__Multiskin));

        if (refreshList) {
            // Level comes from XpCurve.levelFor(totalPoints); the argument order matches
            // updateData's parameters and must be kept when either side changes.
            avatarAdapter.updateData(XpCurve.levelFor(totalPoints), ownedCustomSkins, pumpkinTotal, leafTotal, ownedAvatars, ownedEjectSkins, presentTotal, snowflakeTotal, beadTotal, eggTotal, raindropTotal, nebulaTotal, candyTotal, sunTotal, moonTotal, noteTotal, ownedPets, ownedHats, ownedParticles, ownedHalos);
        }

        // Listener detached so syncing the box to the current slot does not call
        // setCurrentSlotEnabled.
        useCustomSkinCheckBox.setOnCheckedChangeListener(null);
        useCustomSkinCheckBox.setChecked(isCurrentSlotSelected());
        useCustomSkinCheckBox.setOnCheckedChangeListener(this);

        customSkinView1.setVisibility(isCurrentSlotSelected() ? View.VISIBLE : View.GONE);
        // Green means the slot's stored custom id is confirmed by the server; red means it is not.
        customSkinView1.borderColor = isSlotEnabled(1) ? Color.rgb(0, 255, 0) : Color.rgb(255, 0, 0);
        // The second preview needs the current slot on, multiskin owned and a non-zero period.
        customSkinView2.setVisibility(isCurrentSlotSelected() && multiskinEnabled && activity.settings.blobConfig.multiskinPeriod != 0F ? View.VISIBLE : View.GONE);
        customSkinView2.borderColor = isSlotEnabled(2) ? Color.rgb(0, 255, 0) : Color.rgb(255, 0, 0);

        ViewGroup.LayoutParams layoutParams = skinFrame.getLayoutParams();
        // Two previews share the frame at 29 dp each; a single preview gets the full 58 dp.
        if (customSkinView2.getVisibility() == View.VISIBLE)
            layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, getResources().getDisplayMetrics());
        else
            layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 58, getResources().getDisplayMetrics());
        skinFrame.setLayoutParams(layoutParams);

        // For community categories the search button becomes the uploader filter, green while a
        // filter is set, and an empty listing requests its first 128 items. The lock on the
        // listing matches onRankingsLoaded, which appends under the same lock.
        if (AvatarAdapter.mode.isCommunity()) {
            searchButton.setBackgroundResource(searchUploaderId.length() != 0 ? R.drawable.button_menu_green : R.drawable.button_menu);
            searchButton.setImageResource(R.drawable.findgroup);
            synchronized (AvatarAdapter.mode.extras) {
                if (AvatarAdapter.mode.isCommunity() && AvatarAdapter.mode.extras.size() == 0)
                    requestCommunityPage(0, 128, AvatarAdapter.mode.getAccountType());
            }
        } else {
            // Outside community categories the same button opens the skin size options, shown with
            // the gear icon.
            searchButton.setBackgroundResource(R.drawable.button_menu);
            searchButton.setImageResource(R.drawable.gear);
        }

        // All tabs are reset to unselected before the current category's tab is highlighted.
        for (Button button : categoryButtons.values())
            button.setBackgroundResource(R.drawable.menu_background_unselected);
        categoryButtons.get(AvatarAdapter.mode).setBackgroundResource(R.drawable.menu_background_selected);

        // The preview shows the current category's saved bitmap: particle and pet categories use
        // their GameView image in the single preview, while skin categories fill both previews
        // below.
        if (isCurrentSlotSelected()) {
            if (AvatarAdapter.mode == ShopCategory.PARTICLE || AvatarAdapter.mode == ShopCategory.COMMUNITY_4)
                setAvatarPreview(GameView.particleImage, 0);
            else if (AvatarAdapter.mode == ShopCategory.PET_1|| AvatarAdapter.mode == ShopCategory.COMMUNITY_2)
                setAvatarPreview(GameView.petImage1, 0);
            else if (AvatarAdapter.mode == ShopCategory.PET_2|| AvatarAdapter.mode == ShopCategory.COMMUNITY_3)
                setAvatarPreview(GameView.petImage2, 0);
            else {
                Bitmap bm1 = GameView.primarySkin;
                Bitmap bm2 = GameView.secondarySkin;
                // A custom skin that is on but has no bitmap loaded shows the x placeholder; with
                // the custom skin off, the default avatar drawable is looked up by its name.
                if (activity.settings.blobConfig.useCustomSkin) {
                    if (bm1 != null) customSkinView1.setImageBitmap(bm1);
                    else customSkinView1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.x));
                } else
                    customSkinView1.setImageResource(getResources().getIdentifier(Avatar.DEFAULT.toString(), "drawable", activity.getPackageName()));

                // The second preview gets the second skin just when the period is non-zero and the
                // second custom skin is on.
                if (activity.settings.blobConfig.multiskinPeriod != 0F && activity.settings.blobConfig.useCustomSkin2) {
                    if (bm2 != null) customSkinView2.setImageBitmap(bm2);
                    else customSkinView2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.x));
                } else
                    customSkinView2.setImageResource(getResources().getIdentifier(Avatar.DEFAULT.toString(), "drawable", activity.getPackageName()));
            }
        }
    }

    /**
     * EjectType.state holds the server price; onResult adds the eject skin to ownedEjectSkins.
     */
    private void onEjectSkinPurchase(EjectType selected, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.purchaseItem("EJECT_SKIN", selected.id,selected.state, this);
    }

    /**
     * Sign-in from the community long-press menu, added over this screen.
     */
    private void onSignInCommunityClicked2(DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
    }

    /**
     * Coin shop shortcut from the eject skin dialog.
     */
    private void onGetPlasmaEjectClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
    }

    /**
     * Runs the uploader search with the typed account id, sorted by popularity.
     */
    private void onSearchPopularClicked(EditText editText, DialogInterface dialog, int which) {
        searchCommunitySkins(editText.getText().toString(), SortOrder.POPULAR);
    }

    /**
     * Result handler for onEjectSkinTrialAccepted; same effect as onEjectTrialResult.
     */
    private void onEjectSkinTrialResult(EjectType selected, boolean success, String msg, int resultCode) {

        if (success) {
            GameWorld.trialEjectSkin.set(selected.id);
            if (activity != null)
                activity.onBackPressed();
        }
    }

    /**
     * Runs the uploader search with the typed account id, newest first.
     */
    private void onSearchNewClicked(EditText editText, DialogInterface dialog, int which) {
        searchCommunitySkins(editText.getText().toString(), SortOrder.NEW);
    }

    /**
     * Starts a new community search: the four community listings are emptied, each under its own
     * lock, and pageIndex goes back to -1, so the refresh below requests the first page again with
     * the new filter and sort when a community category is showing.
     */
    private void searchCommunitySkins(String query, SortOrder searchOrder) {
        if (activity == null)
            return;

        searchUploaderId = query;

        synchronized (ShopCategory.COMMUNITY_1.extras) {
            ShopCategory.COMMUNITY_1.extras.clear();
        }

        synchronized (ShopCategory.COMMUNITY_2.extras) {
            ShopCategory.COMMUNITY_2.extras.clear();
        }

        synchronized (ShopCategory.COMMUNITY_3.extras) {
            ShopCategory.COMMUNITY_3.extras.clear();
        }

        synchronized (ShopCategory.COMMUNITY_4.extras) {
            ShopCategory.COMMUNITY_4.extras.clear();
        }

        pageIndex = -1;
        searchSort = searchOrder;
        refreshSkinViews(false);
    }

    /**
     * Trial purchase from the Try button of the regular eject skin dialog.
     */
    private void onEjectSkinTrialAccepted(EjectType selected, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.account.makeCoinPurchase("SKIN_TRIAL", 1, skinTrialCost, (success, errorMessage, statusCode) -> onEjectSkinTrialResult(selected, success, errorMessage, statusCode));
    }

    /**
     * Small skin cells: 40 dp in settings and a column width of 40 + 10 dp.
     */
    private void onSkinSizeSmallClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.settings.skinSizeDP = 40F;
        avatarGrid.setColumnWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40F + 10, activity.getResources().getDisplayMetrics()));
        avatarAdapter.notifyDataSetChanged();
    }

    /**
     * Applies a community image the player may use, reached with status 0. Pet, second pet and
     * particle categories write the image id and flag into blobConfig, put the bitmap in the
     * GameView holder, save it through settings and mark the slot as confirmed; skins do the same
     * for the first slot, or ask for a slot when multiskin is owned.
     */
    private void onCommunitySkinSelected(PendingImage pendingImage) {
        // Recorded in recent items before the category check, so it is kept even when the second
        // pet slot is not owned.
        activity.recentItems.addCommunityImage(pendingImage);

        if (AvatarAdapter.mode == ShopCategory.COMMUNITY_2) {
            activity.settings.blobConfig.useCustomPet1 = true;
            activity.settings.blobConfig.customPet1ID = pendingImage.image.index;
            GameView.petImage1 = pendingImage.image.bitmap;
            activity.settings.savePetImage(GameView.petImage1, activity, 1);
            petSlot1Enabled = true;
        } else if (AvatarAdapter.mode == ShopCategory.COMMUNITY_3) {
            // Without the second pet slot the image is not applied and the purchase dialog opens
            // instead.
            if (Boolean.TRUE.equals(hasSecondPet)) {
                activity.settings.blobConfig.useCustomPet2 = true;
                activity.settings.blobConfig.customPet2ID = pendingImage.image.index;
                GameView.petImage2 = pendingImage.image.bitmap;
                activity.settings.savePetImage(GameView.petImage2, activity, 2);
                petSlot2Enabled = true;
            } else
                showSecondPetPurchaseDialog();
        } else if (AvatarAdapter.mode == ShopCategory.COMMUNITY_4) {
            activity.settings.blobConfig.useCustomParticle = true;
            activity.settings.blobConfig.customParticleID = pendingImage.image.index;
            GameView.particleImage = pendingImage.image.bitmap;
            activity.settings.saveParticleImage(GameView.particleImage, activity);
            // haloEnabled is the confirmation flag that isSlotEnabled reports for particle
            // categories.
            haloEnabled = true;
        } else {
            // with multiskin the player picks which slot gets the skin
            if (multiskinEnabled) {
                // Returning here skips the preview update below; onSkinSlotChosen updates the
                // previews for the chosen slot.
                activity.showGameSlotDialog(pendingImage.image, false, slot -> onSkinSlotChosen(pendingImage, slot));
                return;
            }
            activity.settings.blobConfig.useCustomSkin = true;
            activity.settings.blobConfig.customSkinID = pendingImage.image.index;
            GameView.primarySkin = pendingImage.image.bitmap;
            activity.settings.saveSkinImage(GameView.primarySkin, activity, 1);
            customSkin1Enabled = true;
        }

        // Slot 0 puts the image in the first preview and hides the second. The box is then checked
        // without firing onCheckedChanged, because the use flag was already set above.
        setAvatarPreview(pendingImage.image.bitmap, 0);
        customSkinView1.setVisibility(isCurrentSlotSelected() ? View.VISIBLE : View.GONE);
        customSkinView1.borderColor = isSlotEnabled(1) ? Color.rgb(0, 255, 0) : Color.rgb(255, 0, 0);
        if (!useCustomSkinCheckBox.isChecked()) {
            useCustomSkinCheckBox.setOnCheckedChangeListener(null);
            useCustomSkinCheckBox.setChecked(true);
            useCustomSkinCheckBox.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Trial confirm from the regular eject skin dialog.
     */
    private void showEjectSkinPrompt(EjectType selected, DialogInterface dialog, int which) {
        if (activity == null)
            return;
        boolean hasPlasma = activity.lastSentTime.get() >= skinTrialCost || skinTrialCost <= 0;

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setTitle(getString(hasPlasma ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
        adb.setMessage(getString(R.string.skin_trial_info,  NumberFormat.getNumberInstance(Locale.getDefault()).format(skinTrialCost)));
        adb.setPositiveButton(getString(R.string.OK), (d, w) -> onEjectSkinTrialAccepted(selected, d, w));
        adb.setNegativeButton(getString(R.string.CANCEL), null);
        adb.show();
    }

    /**
     * Normal skin cells: 60 dp in settings and a column width of 60 + 10 dp.
     */
    private void onSkinSizeNormalClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.settings.skinSizeDP = 60F;
        avatarGrid.setColumnWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60F+ 10, activity.getResources().getDisplayMetrics()));
        avatarAdapter.notifyDataSetChanged();
    }

    /**
     * Puts a bitmap into a preview and sets the second preview's visibility. Slot 0 is the
     * single-preview case: the first preview gets the image and the second is hidden. Slot 1 fills
     * the first preview and slot 2 the second, and in both the second preview shows when multiskin
     * is owned with a non-zero period. A null bitmap shows the x placeholder; other slot values
     * change just the second preview's visibility.
     */
    private void setAvatarPreview(Bitmap bm, int slot) {

        // Example: multiskin owned with a period of 2 gives true, so slot 1 or 2 shows the second
        // preview, while slot 0 forces it hidden.
        boolean isCustomSlot2 = multiskinEnabled && activity.settings.blobConfig.multiskinPeriod != 0F;

        switch (slot) {
            case 0:
                if (bm == null) customSkinView1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.x));
                else customSkinView1.setImageBitmap(bm);
                isCustomSlot2 = false;
                break;
            case 1:
                if (bm == null) customSkinView1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.x));
                else customSkinView1.setImageBitmap(bm);
                break;
            case 2:
                if (bm == null) {
                    customSkinView2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.x));
                    customSkinView2.setVisibility(!isCustomSlot2 ? View.GONE : View.VISIBLE);
                    return;
                }
                customSkinView2.setImageBitmap(bm);
                customSkinView2.setVisibility(!isCustomSlot2 ? View.GONE : View.VISIBLE);
                return;
        }
        customSkinView2.setVisibility(!isCustomSlot2 ? View.GONE : View.VISIBLE);
    }

    /**
     * Sign-in from the regular halo dialog; backs out first.
     */
    private void onSignInHaloClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.onBackPressed();
        activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
    }

    /**
     * The Select button of a creator skin still runs the regular unlock checks.
     */
    private void onSelectYoutubeSkin(Avatar selected, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        handleSkinSelection(selected);
    }

    /**
     * Switches the grid to a category. PET_2 and COMMUNITY_3 need the second pet slot: while
     * ownership is unknown the choice is deferred to applyPendingSkinSelection, and when it is not
     * owned the purchase dialog opens; in both cases AvatarAdapter.mode stays as it was.
     */
    private void selectCategory(ShopCategory shopCategory) {

        // Recorded before the second-pet gate, so a blocked PET_2 choice is still the one reopened
        // next time.
        if (!initialLoad)
            pendingSkinCategory = shopCategory;

        if (shopCategory == ShopCategory.PET_2 || shopCategory == ShopCategory.COMMUNITY_3) {
            if (hasSecondPet == null) {
                pendingSecondPetCheck = true;
                return;
            } else if (Boolean.FALSE.equals(hasSecondPet)) {
                showSecondPetPurchaseDialog();
                return;
            }
        }

        // A community category without the custom-skin feature is still shown, with a notice; on
        // the first load onSettingsUpdate shows that notice instead.
        if (shopCategory.isCommunity() && !communityMode && !initialLoad)
            DialogHelper.show(activity, getString(R.string.Information), getString(R.string.community_skin_requirement), getString(R.string.OK));

        avatarAdapter.setMode(shopCategory);
        // With false the adapter keeps its data; the views around the grid are redrawn and, for
        // community categories, paging may start.
        refreshSkinViews(false);
    }

    /**
     * Opens the pack menu for the halo's holiday.
     */
    private void onGetPackHaloClicked(Holiday holiday, DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.openPackMenuAtDefault(holiday);
    }

    /**
     * Opens the avatar's url in the YouTube app when installed, otherwise in another app that can
     * view it; when neither exists nothing happens.
     */
    private void onOpenYoutubeSkin(Avatar selected, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.google.android.youtube");
            intent.setData(Uri.parse(selected.url));
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException ignored1) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(selected.url));
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException ignored2) {
            }
        }
    }

    /**
     * Extra options for a free community image: set it as profile picture or emote. Copying the id
     * is offered when the player's own account id is in gameClient.ignoredIds.
     */
    private void showCommunitySkinOptions(PendingImage pendingImage) {

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setTitle(getString(R.string.Community) + " " + getString(R.string.SKIN) + " " + getString(R.string.OPTIONS));
        adb.setPositiveButton(getString(R.string.SET_PROFILE_PIC), (d, w) -> onSetProfilePic(pendingImage, d, w));
        adb.setNeutralButton(getString(R.string.SET_EMOTE), (d, w) -> onSetCommunityEmote(pendingImage, d, w));

        if (activity.gameClient.ignoredIds.contains(activity.account.getAccountId()))
            adb.setNegativeButton(getString(R.string.COPY_ID), (d, w) -> onCopySkinId(pendingImage, d, w));

        adb.show();
    }

    /**
     * Stores the halo id as the trial and leaves on success.
     */
    private void onHaloTrialResult(Halo halo, boolean success, String msg, int resultCode) {

        if (success) {
            GameWorld.trialHalo.set(halo.id);
            if (activity != null)
                activity.onBackPressed();
        }
    }

    /**
     * Asks the server to toggle the favorite; the reply updates pendingImage.favorite and reports
     * the new state.
     */
    private void onToggleFavoriteCommunitySkin(PendingImage pendingImage, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.account.setCommunitySkinFavorite(pendingImage.image.index, success -> onCommunityFavoriteResult(pendingImage, success));
    }

    /**
     * Dialog for a skin the player cannot use yet. A seasonal-pack skin gets a pack dialog with
     * Get Pack and Try. Otherwise the message from handleSkinSelection is extended with the price,
     * and the buttons depend on sign-in, on whether the skin is today's present, and on whether a
     * price is known.
     */
    private void showSkinLockedDialog(Avatar avatar, String msg) {
        Holiday holiday = SeasonManager.seasonOf(avatar);
        boolean isPacked = holiday != null;
        if (isPacked) {
            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setIcon(android.R.drawable.ic_dialog_alert);
            adb.setMessage(getString(R.string.You_need_to_buy_a_pack_to_use_this_));
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(activity.getResources().getIdentifier(avatar.toString(), "drawable", activity.getPackageName()));
            adb.setView(imageView);
            adb.setTitle(getString(R.string.Information));
            // Signed out, the pack dialog offers sign-in except in single play, where it has just
            // cancel.
            if (activity.settings.loginTicket == null) {
                if (activity.gameClient.getPlayMode() != PlayMode.SINGLE)
                    adb.setPositiveButton(getString(R.string.SIGN_IN), (d, w) -> onSignInDialogClicked(d, w));
            } else {
                adb.setPositiveButton(getString(R.string.GET_PACK), (d, w) -> onGetPackClicked(holiday, d, w));
                adb.setNeutralButton(getString(R.string.TRY_IT_), (d, w) -> showSkinTrialPrompt(avatar, d, w));
            }

            adb.setNegativeButton(getString(R.string.CANCEL), null);
            adb.show();
            return;
        }

        // Boxed so the lambda below can capture it; a price of -1 (no price) or -2 (pending, as
        // set in onViewCreated) fails the non-negative checks below.
        Integer skinCost = avatar.price;

        // Today's present, with seasonDay non-negative and the skin listed in
        // SeasonManager.effects, gets no price text. Otherwise a known price is appended, and an
        // empty message becomes the cannot-purchase text, as with price -2 and an empty message.
        if (SeasonManager.seasonDay < 0 || !SeasonManager.effects.contains(avatar)) {
            if (skinCost >= 0)
                msg += " " + getString(R.string.You_can_purchase_this_skin_for) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(skinCost) + " " + getString(R.string.Plasma);

            if (msg.length() == 0)
                msg = getString(R.string.You_cannot_purchase_this_right_now_);
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setMessage(msg);
        ImageView imageView = new ImageView(activity);
        // An unopened present shows one of six present drawables picked from the type's ordinal:
        // ordinal 14 gives 14 % 6 + 1 = 3, so present3.
        if (SeasonManager.seasonDay >= 0 && SeasonManager.effects.contains(avatar) && !ownedAvatars.contains(avatar)) {
            imageView.setImageResource(activity.getResources().getIdentifier("present" + ((avatar.type.ordinal() % 6) + 1), "drawable", activity.getPackageName()));
        } else {
            imageView.setImageResource(activity.getResources().getIdentifier(avatar.toString(), "drawable", activity.getPackageName()));
        }
        adb.setView(imageView);

        // Title and buttons, first match wins: signed out offers sign-in outside single play;
        // today's present offers Open when the message is empty, which handleSkinSelection passes
        // for an unlocked but unowned present; a known price offers purchase or the coin shop plus
        // a trial.
        if (activity.settings.loginTicket == null) {
            adb.setTitle(skinCost >= 0 ? getString(R.string.Not_signed_in_) : getString(R.string.Information));
            if (activity.gameClient.getPlayMode() != PlayMode.SINGLE)
                adb.setPositiveButton(getString(R.string.SIGN_IN), (d, w) -> onSignInAvatarClicked(d, w));
        } else if(SeasonManager.seasonDay >= 0 && SeasonManager.effects.contains(avatar)) {
            adb.setTitle(getString(R.string.Open_Present));

            if (msg.length() == 0)
                adb.setPositiveButton(getString(R.string.OPEN), (d, w) -> onOpenPresentClicked(avatar, d, w));
        } else if (skinCost >= 0) {
            // A price of 0 is affordable with any balance.
            boolean hasPlasma = activity.lastSentTime.get() >= skinCost || skinCost <= 0;
            adb.setTitle(getString(hasPlasma ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
            if (hasPlasma)
                adb.setPositiveButton(getString(R.string.PURCHASE), (d, w) -> onPurchaseAvatarClicked(avatar, skinCost, d, w));
            else
                adb.setPositiveButton(getString(R.string.GET_PLASMA), (d, w) -> onGetPlasmaClicked(d, w));
            adb.setNeutralButton(getString(R.string.TRY_IT_), (d, w) -> showAvatarTrialPrompt(avatar, d, w));
        }
        adb.setNegativeButton(getString(R.string.CANCEL), null);
        adb.show();
    }

    /**
     * Trial purchase for a pack-locked halo.
     */
    private void onHaloTrialAccepted(Halo halo, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.account.makeCoinPurchase("SKIN_TRIAL", 1, skinTrialCost, (success, errorMessage, statusCode) -> onHaloTrialResult(halo, success, errorMessage, statusCode));
    }

    /**
     * Sign-in from the community purchase dialog; backs out first.
     */
    private void onSignInCommunityClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.onBackPressed();
        activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
    }

    /**
     * Purchase dialog for a community image the player does not own. pendingImage.status is its
     * price, and a negative status means it cannot be bought now. The preview layout is chosen by
     * item type, and Try is offered even when signed out.
     */
    private void showCommunitySkinPurchase(PendingImage pendingImage, ShopCategory shopCategory, String msg) {
        WebpBitmap.ItemType accountType = shopCategory.getAccountType();

        // Example: status 1500 appends the purchase sentence with 1,500 Plasma in an English
        // locale.
        if (pendingImage.status >= 0)
            msg += " " + getString(R.string.You_can_purchase_this_community_skin_for_) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(pendingImage.status) + " " + getString(R.string.Plasma);

        if (msg.length() == 0)
            msg = getString(R.string.You_cannot_purchase_this_right_now_);

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setMessage(msg);
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int res = 0;
        switch (accountType) {
            case ACCOUNT:
            case CLAN:
                res = R.layout.item_community_skin;
                break;
            case PET:
            case CLAN_PET:
                res = R.layout.item_community_pet;
                break;
            case PARTICLE:
            case CLAN_PARTICLE:
                res = R.layout.item_community_particle;
                break;
        }
        // The inflated layout's ivCommunity view shows the image bitmap.
        View v = vi.inflate(res, null, false);
        ((ImageView) v.findViewById(R.id.ivCommunity)).setImageBitmap(pendingImage.image.bitmap);

        adb.setView(v);

        if (activity.settings.loginTicket == null) {
            adb.setTitle(getString(R.string.Information));
            if (activity.gameClient.getPlayMode() != PlayMode.SINGLE)
                adb.setPositiveButton(getString(R.string.SIGN_IN), (d, w) -> onSignInCommunityClicked(d, w));
        } else {
            // Signed in with a non-negative price, the title names the item kind and the positive
            // button buys or opens the coin shop; a negative price leaves no positive button.
            if (pendingImage.status >= 0) {
                boolean hasPlasma = activity.lastSentTime.get() >= pendingImage.status || pendingImage.status <= 0;
                adb.setTitle(hasPlasma ? getString(R.string.Confirm_Purchase) + " " + getCategoryLabel(accountType) : getString(R.string.Not_enough_plasma_));

                if (hasPlasma) {
                    adb.setPositiveButton(getString(R.string.PURCHASE), (d, w) -> onCommunityPurchaseClicked(accountType, pendingImage, d, w));
                } else
                    adb.setPositiveButton(getString(R.string.GET_PLASMA), (d, w) -> onGetPlasmaSkinClicked(d, w));
            }
        }

        adb.setNeutralButton(getString(R.string.TRY_IT_), (d, w) -> showCommunityTrialPrompt(shopCategory, pendingImage, d, w));
        adb.setNegativeButton(getString(R.string.CANCEL), null);
        adb.show();
    }

    /**
     * Trial confirm for a pack-locked halo.
     */
    private void onHaloTrialRequested(Halo halo, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        boolean hasPlasma = activity.lastSentTime.get() >= skinTrialCost || skinTrialCost <= 0;

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setTitle(getString(hasPlasma ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
        adb.setMessage(getString(R.string.skin_trial_info,  NumberFormat.getNumberInstance(Locale.getDefault()).format(skinTrialCost)));
        adb.setPositiveButton(getString(R.string.OK), (d, w) -> onHaloTrialAccepted(halo, d, w));
        adb.setNegativeButton(getString(R.string.CANCEL), null);
        adb.show();
    }

    /**
     * Halos have no purchase path: a pack halo gets the pack dialog, and another locked halo gets
     * a message with the level 50 requirement and its required achievement count, plus sign-in
     * when signed out outside single play.
     */
    private void showHaloLockedDialog(Halo halo) {
        Holiday holiday = SeasonManager.seasonOf(halo);
        boolean isPacked = holiday != null;
        if (isPacked) {
            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setIcon(android.R.drawable.ic_dialog_alert);
            adb.setMessage(getString(R.string.You_need_to_buy_a_pack_to_use_this_));
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(activity.getResources().getIdentifier(halo.toString(), "drawable", activity.getPackageName()));
            adb.setView(imageView);
            adb.setTitle(getString(R.string.Information));
            if (activity.settings.loginTicket == null) {
                if (activity.gameClient.getPlayMode() != PlayMode.SINGLE)
                    adb.setPositiveButton(getString(R.string.SIGN_IN), (d, w) -> onSignInHaloMenuClicked(d, w));
            } else {
                adb.setPositiveButton(getString(R.string.GET_PACK), (d, w) -> onGetPackHaloClicked(holiday, d, w));
                adb.setNeutralButton(getString(R.string.TRY_IT_), (d, w) -> onHaloTrialRequested(halo, d, w));
            }
            adb.setNegativeButton(getString(R.string.CANCEL), null);
            adb.show();
            return;
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setMessage(getString(R.string.To_use_this_halo_you_must_be_at_least_level_s_and_unlock_s_achievements, NumberFormat.getNumberInstance(Locale.getDefault()).format(50L), NumberFormat.getNumberInstance(Locale.getDefault()).format(halo.requiredAchievements)));
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(activity.getResources().getIdentifier(halo.toString(), "drawable", activity.getPackageName()));
        adb.setView(imageView);

        if (activity.settings.loginTicket == null) {
            adb.setTitle(getString(R.string.Information));
            if (activity.gameClient.getPlayMode() != PlayMode.SINGLE)
                adb.setPositiveButton(getString(R.string.SIGN_IN), (d, w) -> onSignInHaloClicked(d, w));
        }

        adb.setNegativeButton(getString(R.string.CANCEL), null);
        adb.show();
    }

    /**
     * Sign-in from the pack-locked halo dialog; backs out first.
     */
    private void onSignInHaloMenuClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.onBackPressed();
        activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
    }

    /**
     * Opens the profile of the account that owns this creator skin; viewedAccountId, errorMessage,
     * pendingTitle and playerType are set before changeState opens the player screen.
     */
    private void onSelectSkinOwner(Avatar skin, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.viewedAccountId = skin.ownerAccountId;
        activity.errorMessage = null;
        activity.pendingTitle = "";
        activity.playerType = OwnerType.PLAYER;
        activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
    }

    /**
     * The Select button of a special-thanks skin runs the regular unlock checks.
     */
    private void onSelectSpecialThanksSkin(Avatar selected, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        handleSkinSelection(selected);
    }

    /**
     * Opens the pack menu for the particle's holiday.
     */
    private void onGetPackParticleClicked(Holiday holiday, DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.openPackMenuAtDefault(holiday);
    }

    /**
     * Sign-in from the pack-locked particle dialog; backs out first.
     */
    private void onSignInParticlePackClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.onBackPressed();
        activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
    }

    /**
     * Trial purchase for a pack-locked particle; success goes to onParticleTrialGrantResult.
     */
    private void onParticleTrialGranted(ParticleType selected, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.account.makeCoinPurchase("SKIN_TRIAL", 1, skinTrialCost, (success, errorMessage, statusCode) -> onParticleTrialGrantResult(selected, success, errorMessage, statusCode));
    }

    /**
     * Same effect as onParticleTrialResult, for the pack-locked path.
     */
    private void onParticleTrialGrantResult(ParticleType selected, boolean success, String msg, int resultCode) {
        if (success) {
            GameWorld.trialParticle.set(selected.id);
            if (activity != null) {
                activity.settings.blobConfig.useCustomParticle = false;
                activity.onBackPressed();
            }
        }
    }

    /**
     * Dialog for a particle the player cannot use. A pack particle gets the pack dialog with the
     * particle_info text. Otherwise particle.state is the price: a non-negative price adds the
     * purchase text and, when signed in, purchase or coin shop buttons, and Try is added whether
     * or not the player is signed in.
     */
    private void showParticleLockedDialog(ParticleType particle, String msg) {
        Holiday holiday = SeasonManager.seasonOf(particle);
        boolean isPacked = holiday != null;
        if (isPacked) {
            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setIcon(android.R.drawable.ic_dialog_alert);
            adb.setMessage(getString(R.string.You_need_to_buy_a_pack_to_use_this_) + "\n" + getString(R.string.particle_info));
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(activity.getResources().getIdentifier(particle.toString(), "drawable", activity.getPackageName()));
            adb.setView(imageView);
            adb.setTitle(getString(R.string.Information));
            if (activity.settings.loginTicket == null) {
                if (activity.gameClient.getPlayMode() != PlayMode.SINGLE)
                    adb.setPositiveButton(getString(R.string.SIGN_IN), (d, w) -> onSignInParticlePackClicked(d, w));
            } else {
                adb.setPositiveButton(getString(R.string.GET_PACK), (d, w) -> onGetPackParticleClicked(holiday, d, w));
                adb.setNeutralButton(getString(R.string.TRY_IT_), (d, w) -> showParticleTrialDialog(particle, d, w));
            }
            adb.setNegativeButton(getString(R.string.CANCEL), null);
            adb.show();
            return;
        }

        if (particle.state >= 0)
            msg += " " + getString(R.string.You_can_purchase_this_particle_for) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(particle.state) + " " + getString(R.string.Plasma) + "\n" + getString(R.string.particle_info);

        if (msg.length() == 0)
            msg = getString(R.string.You_cannot_purchase_this_right_now_);

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setMessage(msg);
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(activity.getResources().getIdentifier(particle.toString(), "drawable", activity.getPackageName()));
        adb.setView(imageView);

        if (activity.settings.loginTicket == null) {
            adb.setTitle(getString(R.string.Information));
            if (activity.gameClient.getPlayMode() != PlayMode.SINGLE)
                adb.setPositiveButton(getString(R.string.SIGN_IN), (d, w) -> onSignInAccountMenuClicked(d, w));
        } else if (particle.state >= 0) {
            boolean hasPlasma = activity.lastSentTime.get() >= particle.state || particle.state <= 0;
            adb.setTitle(getString(hasPlasma ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
            if (hasPlasma)
                adb.setPositiveButton(getString(R.string.PURCHASE), (d, w) -> onParticleBuyClicked(particle, d, w));
            else
                adb.setPositiveButton(getString(R.string.GET_PLASMA), (d, w) -> onBuyCoinsClicked(d, w));
        }

        adb.setNeutralButton(getString(R.string.TRY_IT_), (d, w) -> showParticleTrialPrompt(particle, d, w));
        adb.setNegativeButton(getString(R.string.CANCEL), null);
        adb.show();
    }

    /**
     * Sign-in from the pack-locked hat dialog; backs out first.
     */
    private void onSignInHatPackClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.onBackPressed();
        activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
    }

    /**
     * Opens the pack menu for the hat's holiday.
     */
    private void onGetPackHatClicked(Holiday holiday, DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.openPackMenuAtDefault(holiday);
    }

    /**
     * Stores the hat index as the trial and leaves on success.
     */
    private void onHatTrialResult(Hat hat, boolean success, String msg, int resultCode) {
        if (success) {
            GameWorld.trialHat.set(hat.index);
            if (activity != null)
                activity.onBackPressed();
        }
    }

    /**
     * Trial purchase for a pack-locked hat.
     */
    private void onHatTrialAccepted(Hat hat, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.account.makeCoinPurchase("SKIN_TRIAL", 1, skinTrialCost, (success, errorMessage, statusCode) -> onHatTrialResult(hat, success, errorMessage, statusCode));
    }

    /**
     * Trial confirm from the pack-locked hat dialog.
     */
    private void showHatTrialPrompt(Hat hat, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        boolean hasPlasma = activity.lastSentTime.get() >= skinTrialCost || skinTrialCost <= 0;

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setTitle(getString(hasPlasma ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
        adb.setMessage(getString(R.string.skin_trial_info,  NumberFormat.getNumberInstance(Locale.getDefault()).format(skinTrialCost)));
        adb.setPositiveButton(getString(R.string.OK), (d, w) -> onHatTrialAccepted(hat, d, w));
        adb.setNegativeButton(getString(R.string.CANCEL), null);
        adb.show();
    }

    /**
     * Sign-in from the regular hat dialog; backs out first.
     */
    private void onSignInHatClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.onBackPressed();
        activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
    }

    /**
     * Hat.priority holds the server price; onResult adds the hat to ownedHats.
     */
    private void onHatBuyClicked(Hat hat, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.purchaseItem("HAT", hat.index, hat.priority, this);
    }

    /**
     * Coin shop shortcut from the hat dialog.
     */
    private void onGetPlasmaHatClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
    }

    /**
     * Same effect as onHatTrialResult, for the regular hat dialog.
     */
    private void onHatPurchaseTrialResult(Hat hat, boolean success, String msg, int resultCode) {
        if (success) {
            GameWorld.trialHat.set(hat.index);
            if (activity != null)
                activity.onBackPressed();
        }
    }

    /**
     * Trial purchase from the Try button of the regular hat dialog.
     */
    private void onHatPurchaseTrialAccepted(Hat hat, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.account.makeCoinPurchase("SKIN_TRIAL", 1, skinTrialCost, (success, errorMessage, statusCode) -> onHatPurchaseTrialResult(hat, success, errorMessage, statusCode));
    }

    /**
     * Trial confirm from the regular hat dialog.
     */
    private void showHatPurchaseTrialPrompt(Hat hat, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        boolean hasPlasma = activity.lastSentTime.get() >= skinTrialCost || skinTrialCost <= 0;

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setTitle(getString(hasPlasma ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
        adb.setMessage(getString(R.string.skin_trial_info,  NumberFormat.getNumberInstance(Locale.getDefault()).format(skinTrialCost)));
        adb.setPositiveButton(getString(R.string.OK), (d, w) -> onHatPurchaseTrialAccepted(hat, d, w));
        adb.setNegativeButton(getString(R.string.CANCEL), null);
        adb.show();
    }

    /**
     * Dialog for a hat the player cannot use, with hat.priority as the price; the shape matches
     * the particle dialog: pack dialog first, then price text, purchase or coin shop when signed
     * in, and Try.
     */
    private void showHatLockedDialog(Hat hat, String msg) {
        Holiday holiday = SeasonManager.seasonOf(hat);
        boolean isPacked = holiday != null;
        if (isPacked) {
            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setIcon(android.R.drawable.ic_dialog_alert);
            adb.setMessage(getString(R.string.You_need_to_buy_a_pack_to_use_this_));
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(activity.getResources().getIdentifier(hat.toString(), "drawable", activity.getPackageName()));
            adb.setView(imageView);
            adb.setTitle(getString(R.string.Information));
            if (activity.settings.loginTicket == null) {
                if (activity.gameClient.getPlayMode() != PlayMode.SINGLE)
                    adb.setPositiveButton(getString(R.string.SIGN_IN), (d, w) -> onSignInHatPackClicked(d, w));
            } else {
                adb.setPositiveButton(getString(R.string.GET_PACK), (d, w) -> onGetPackHatClicked(holiday, d, w));
                adb.setNeutralButton(getString(R.string.TRY_IT_), (d, w) -> showHatTrialPrompt(hat, d, w));
            }
            adb.setNegativeButton(getString(R.string.CANCEL), null);
            adb.show();
            return;
        }

        // Example: priority 750 appends the hat purchase sentence with 750 Plasma; priority -2
        // before prices load adds nothing, so an empty message becomes the cannot-purchase text.
        if (hat.priority >= 0)
            msg += " " + getString(R.string.You_can_purchase_this_hat_for) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(hat.priority) + " " + getString(R.string.Plasma);

        if (msg.length() == 0)
            msg = getString(R.string.You_cannot_purchase_this_right_now_);

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setMessage(msg);
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(activity.getResources().getIdentifier(hat.toString(), "drawable", activity.getPackageName()));
        adb.setView(imageView);

        if (activity.settings.loginTicket == null) {
            adb.setTitle(getString(R.string.Information));
            if (activity.gameClient.getPlayMode() != PlayMode.SINGLE)
                adb.setPositiveButton(getString(R.string.SIGN_IN), (d, w) -> onSignInHatClicked(d, w));
        } else if (hat.priority >= 0) {
            boolean hasPlasma = activity.lastSentTime.get() >= hat.priority || hat.priority <= 0;
            adb.setTitle(getString(hasPlasma ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
            if (hasPlasma)
                adb.setPositiveButton(getString(R.string.PURCHASE), (d, w) -> onHatBuyClicked(hat, d, w));
            else
                adb.setPositiveButton(getString(R.string.GET_PLASMA), (d, w) -> onGetPlasmaHatClicked(d, w));
        }

        adb.setNeutralButton(getString(R.string.TRY_IT_), (d, w) -> showHatPurchaseTrialPrompt(hat, d, w));
        adb.setNegativeButton(getString(R.string.CANCEL), null);
        adb.show();
    }

    private void onSignInEjectPurchaseClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.onBackPressed();
        activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
    }

    /**
     * Dialog for an eject skin the player cannot use, with ejectType.state as the price; same
     * layout as the hat and particle dialogs.
     */
    private void showEjectSkinLockedDialog(EjectType ejectType, String msg) {
        Holiday holiday = SeasonManager.seasonOf(ejectType);
        boolean isPacked = holiday != null;
        if (isPacked) {
            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setIcon(android.R.drawable.ic_dialog_alert);
            adb.setMessage(getString(R.string.You_need_to_buy_a_pack_to_use_this_));
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(activity.getResources().getIdentifier(ejectType.toString(), "drawable", activity.getPackageName()));
            adb.setView(imageView);
            adb.setTitle(getString(R.string.Information));
            if (activity.settings.loginTicket == null) {
                if (activity.gameClient.getPlayMode() != PlayMode.SINGLE)
                    adb.setPositiveButton(getString(R.string.SIGN_IN), (d, w) -> onSignInEjectClicked(d, w));
            } else {
                adb.setPositiveButton(getString(R.string.GET_PACK), (d, w) -> onGetPackEjectClicked(holiday, d, w));
                adb.setNeutralButton(getString(R.string.TRY_IT_), (d, w) -> showEjectTrialPrompt(ejectType, d, w));
            }
            adb.setNegativeButton(getString(R.string.CANCEL), null);
            adb.show();
            return;
        }

        if (ejectType.state >= 0)
            msg += " " + getString(R.string.You_can_purchase_this_eject_skin_for) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(ejectType.state) + " " + getString(R.string.Plasma);

        if (msg.length() == 0)
            msg = getString(R.string.You_cannot_purchase_this_right_now_);

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setMessage(msg);
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(activity.getResources().getIdentifier(ejectType.toString(), "drawable", activity.getPackageName()));
        adb.setView(imageView);

        if (activity.settings.loginTicket == null) {
            adb.setTitle(getString(R.string.Information));
            if (activity.gameClient.getPlayMode() != PlayMode.SINGLE)
                adb.setPositiveButton(getString(R.string.SIGN_IN), (d, w) -> onSignInSkinClicked(d, w));
        } else if (ejectType.state >= 0) {
            boolean hasPlasma = activity.lastSentTime.get() >= ejectType.state || ejectType.state <= 0;
            adb.setTitle(getString(hasPlasma ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
            if (hasPlasma)
                adb.setPositiveButton(getString(R.string.PURCHASE), (d, w) -> onEjectSkinPurchase(ejectType, d, w));
            else
                adb.setPositiveButton(getString(R.string.GET_PLASMA), (d, w) -> onGetPlasmaEjectClicked(d, w));
        }

        adb.setNeutralButton(getString(R.string.TRY_IT_), (d, w) -> showEjectSkinPrompt(ejectType, d, w));
        adb.setNegativeButton(getString(R.string.CANCEL), null);
        adb.show();
    }

    /**
     * Dialog for a pet the player cannot use, with pet.slot as the price. The category is passed
     * on to the trial prompts so a successful trial lands in the slot being browsed.
     */
    private void showPetLockedDialog(Pet pet, String msg, ShopCategory category) {
        // The holiday lookup for pets takes the pet id.
        Holiday holiday = SeasonManager.seasonOf(pet.id);
        boolean isPacked = holiday != null;
        if (isPacked) {
            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setIcon(android.R.drawable.ic_dialog_alert);
            adb.setMessage(getString(R.string.You_need_to_buy_a_pack_to_use_this_));
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(activity.getResources().getIdentifier(pet.toString(), "drawable", activity.getPackageName()));
            adb.setView(imageView);
            adb.setTitle(getString(R.string.Information));
            if (activity.settings.loginTicket == null) {
                if (activity.gameClient.getPlayMode() != PlayMode.SINGLE)
                    adb.setPositiveButton(getString(R.string.SIGN_IN), (d, w) -> onSignInPackClicked(d, w));
            } else {
                adb.setPositiveButton(getString(R.string.GET_PACK), (d, w) -> onGetPackPetClicked(holiday, d, w));
                adb.setNeutralButton(getString(R.string.TRY_IT_), (d, w) -> showPetTrialPrompt(category, pet, d, w));
            }
            adb.setNegativeButton(getString(R.string.CANCEL), null);
            adb.show();
            return;
        }

        if (pet.slot >= 0)
            msg += " " + getString(R.string.You_can_purchase_this_pet_for) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(pet.slot) + " " + getString(R.string.Plasma);

        if (msg.length() == 0)
            msg = getString(R.string.You_cannot_purchase_this_right_now_);

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setMessage(msg);
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(activity.getResources().getIdentifier(pet.toString(), "drawable", activity.getPackageName()));
        adb.setView(imageView);

        if (activity.settings.loginTicket == null) {
            adb.setTitle(getString(R.string.Information));
            if (activity.gameClient.getPlayMode() != PlayMode.SINGLE)
                adb.setPositiveButton(getString(R.string.SIGN_IN), (d, w) -> onSignInPetClicked(d, w));
        } else if (pet.slot >= 0) {
            boolean hasPlasma = activity.lastSentTime.get() >= pet.slot || pet.slot <= 0;
            adb.setTitle(getString(hasPlasma ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
            if (hasPlasma)
                adb.setPositiveButton(getString(R.string.PURCHASE), (d, w) -> onPetBuyClicked(pet, d, w));
            else
                adb.setPositiveButton(getString(R.string.GET_PLASMA), (d, w) -> onGetPlasmaPetClicked(d, w));
        }

        adb.setNeutralButton(getString(R.string.TRY_IT_), (d, w) -> showPetPreviewPrompt(category, pet, d, w));
        adb.setNegativeButton(getString(R.string.CANCEL), null);
        adb.show();
    }

    /**
     * Decides what tapping a built-in skin does. Locked skins open showSkinLockedDialog with the
     * first matching reason in a fixed order: seasonal pack, today's present, achievement, level,
     * the twelve collectible counts, then price. Usable skins are recorded and applied, or handed
     * to a slot dialog when multiskin is active.
     */
    private void handleSkinSelection(Avatar avatar) {
        new GregorianCalendar(TimeZone.getTimeZone("UTC")).setTime(new Date());
        // Unlock status is computed once from owned sets, level, counters, GameLoop.activeIds and
        // the current game mode, and reused by the branches below.
        boolean unlocked = Avatar.isUnlocked(avatar, ownedAvatars, ownedCustomSkins, XpCurve.levelFor(totalPoints), pumpkinTotal, leafTotal, presentTotal, snowflakeTotal, beadTotal, eggTotal, raindropTotal, nebulaTotal, candyTotal, sunTotal, moonTotal, noteTotal, GameLoop.activeIds, activity.gameClient.getCurrentGame().gameMode);

        // A requirement field of -1 means the skin has no such requirement. Example: a locked skin
        // with no seasonal pack, achievement null and requiredLevel 20 gets the reach-level
        // message with 20.
        if (SeasonManager.seasonOf(avatar) != null && !unlocked)
            showSkinLockedDialog(avatar, "");
        else if (SeasonManager.seasonDay >= 0 && SeasonManager.effects.contains(avatar) && (!unlocked || !ownedAvatars.contains(avatar))) {
            // For today's present, a locked one gets the not-yet message, while an unlocked but
            // unowned one gets an empty message so the dialog offers Open.
            if (!unlocked)
                showSkinLockedDialog(avatar, getString(R.string.You_cannot_open_this_present_yet_));
            else
                showSkinLockedDialog(avatar, "");
        } else if (avatar.achievement != null && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_earn_the_achievement) + " " + AchievementStrings.getTitle(avatar.achievement, getResources()));
        else if (avatar.requiredLevel != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_reach_level) + " " + avatar.requiredLevel);
        else if (avatar.pumpkins != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.pumpkins + " " + getString(R.string.pumpkins_));
        else if (avatar.leaves != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.leaves + " " + getString(R.string.leaves_));
        else if (avatar.presents != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.presents + " " + getString(R.string.presents_));
        else if (avatar.snowflakes != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.snowflakes + " " + getString(R.string.snowflakes_));
        else if (avatar.beads != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.beads + " " + getString(R.string.beads_));
        else if (avatar.eggs != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.eggs + " " + getString(R.string.eggs_));
        else if (avatar.raindrops != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.raindrops + " " + getString(R.string.raindrops_));
        else if (avatar.nebulas != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.nebulas + " " + getString(R.string.nebulas_));
        else if (avatar.candies != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.candies + " " + getString(R.string.candies_));
        else if (avatar.suns != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.suns + " " + getString(R.string.suns_));
        else if (avatar.moons != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.moons + " " + getString(R.string.moons_));
        else if (avatar.notes != -1 && !unlocked)
            showSkinLockedDialog(avatar, getString(R.string.To_use_this_skin_you_must_collect) + " " + avatar.notes + " " + getString(R.string.notes_));
        else if (avatar.price != -1 && !unlocked)
            showSkinLockedDialog(avatar, "");
        else {
            // Usable: recorded in recent items, and a skin with a positive specialEffect switches
            // special effects on in settings.
            activity.recentItems.addAvatar(avatar);
            if (avatar.specialEffect > 0)
                activity.settings.specialEffectsEnabled = true;

            // With multiskin active the activity's set-skin dialog chooses the slot and this
            // screen stays open; otherwise the avatar is stored and the screen closes.
            if (multiskinEnabled && activity.settings.blobConfig.multiskinPeriod != 0F) {
                activity.showSetSkinDialog(avatar);
                return;
            }

            activity.settings.blobConfig.avatar = avatar;
            activity.onBackPressed();
        }
    }

    /**
     * Pet and particle categories have one slot each, so the slot argument only matters for skins.
     * ParticleType categories report haloEnabled.
     */
    private boolean isSlotEnabled(int slot) {
        if (AvatarAdapter.mode == ShopCategory.PET_1 || AvatarAdapter.mode == ShopCategory.COMMUNITY_2)
            return petSlot1Enabled;
        if (AvatarAdapter.mode == ShopCategory.PET_2 || AvatarAdapter.mode == ShopCategory.COMMUNITY_3)
            return petSlot2Enabled;
        if (AvatarAdapter.mode == ShopCategory.PARTICLE || AvatarAdapter.mode == ShopCategory.COMMUNITY_4)
            return haloEnabled;
        // For skin categories slot 1 reads the first flag and any other value, including 0, the
        // second.
        return slot == 1 ? customSkin1Enabled : customSkin2Enabled;
    }

    /**
     * Writes the use flag that isCurrentSlotSelected reads for the current category. The second
     * pet flag can be turned on while ownership is unknown or owned, not when it is known to be
     * missing. For skins the second slot follows the first when the multiskin period is non-zero
     * and is forced off when it is zero.
     */
    private void setCurrentSlotEnabled(boolean enabled) {
        if (AvatarAdapter.mode == ShopCategory.PARTICLE || AvatarAdapter.mode == ShopCategory.COMMUNITY_4)
            activity.settings.blobConfig.useCustomParticle = enabled;
        else if (AvatarAdapter.mode == ShopCategory.PET_1 || AvatarAdapter.mode == ShopCategory.COMMUNITY_2)
            activity.settings.blobConfig.useCustomPet1 = enabled;
        else if (AvatarAdapter.mode == ShopCategory.PET_2 || AvatarAdapter.mode == ShopCategory.COMMUNITY_3)
            activity.settings.blobConfig.useCustomPet2 = enabled && (hasSecondPet == null || hasSecondPet);
        else {
            SettingsManager.BlobConfig blobConfig = activity.settings.blobConfig;
            blobConfig.useCustomSkin = enabled;
            if (blobConfig.multiskinPeriod != 0F)
                blobConfig.useCustomSkin2 = enabled;
            else
                blobConfig.useCustomSkin2 = false;
        }
    }

    /**
     * Whether the current category's custom slot is on. For skins, && binds before ||, so it means
     * slot one on, or slot two on with a non-zero period.
     */
    private boolean isCurrentSlotSelected() {
        if (AvatarAdapter.mode == ShopCategory.PARTICLE || AvatarAdapter.mode == ShopCategory.COMMUNITY_4)
            return activity.settings.blobConfig.useCustomParticle;
        if (AvatarAdapter.mode == ShopCategory.PET_1 || AvatarAdapter.mode == ShopCategory.COMMUNITY_2)
            return activity.settings.blobConfig.useCustomPet1;
        if (AvatarAdapter.mode == ShopCategory.PET_2 || AvatarAdapter.mode == ShopCategory.COMMUNITY_3)
            return activity.settings.blobConfig.useCustomPet2;
        SettingsManager.BlobConfig blobConfig = activity.settings.blobConfig;
        return blobConfig.useCustomSkin || blobConfig.multiskinPeriod != 0F && blobConfig.useCustomSkin2;
    }

    /**
     * On success the slot is marked owned and PET_2 is selected again, which now passes the
     * ownership gate; a failure changes nothing.
     */
    private void onSecondPetPurchased(boolean success, String msg, int resultCode) {
        if (!success)
            return;

        hasSecondPet = Boolean.TRUE;
        selectCategory(ShopCategory.PET_2);
    }

    /**
     * Buys the slot for secondPetCost; the lambda sends the outcome to onSecondPetPurchased.
     */
    private void onSecondPetAccepted(DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.purchaseItem("SECOND_PET", 0, secondPetCost, (success, errorMessage, statusCode) -> onSecondPetPurchased(success, errorMessage, statusCode));
    }

    /**
     * Coin shop shortcut when the second slot is unaffordable.
     */
    private void onGetPlasmaSecondPetClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
    }

    /**
     * Declining moves the grid to PET_1.
     */
    private void onSecondPetDeclined(DialogInterface dialog, int which) {
        if (activity == null)
            return;

        selectCategory(ShopCategory.PET_1);
    }

    /**
     * Finishes a community skin chosen with multiskin: slot 0 means both previews, 1 the first and
     * 2 the second. The chosen slots are marked confirmed, their previews filled and bordered, and
     * the use box checked without firing onCheckedChanged.
     */
    private void onSkinSlotChosen(PendingImage pendingImage, int slot) {
        if (activity == null)
            return;

        if (slot == 0 || slot == 1) {
            customSkin1Enabled = true;
            setAvatarPreview(pendingImage.image.bitmap, 1);
            customSkinView1.setVisibility(isCurrentSlotSelected() ? View.VISIBLE : View.GONE);
            customSkinView1.borderColor = isSlotEnabled(1) ? Color.rgb(0, 255, 0) : Color.rgb(255, 0, 0);
            if (!useCustomSkinCheckBox.isChecked()) {
                useCustomSkinCheckBox.setOnCheckedChangeListener(null);
                useCustomSkinCheckBox.setChecked(true);
                useCustomSkinCheckBox.setOnCheckedChangeListener(this);
            }
        }

        if (slot == 0 || slot == 2) {
            customSkin2Enabled = true;
            setAvatarPreview(pendingImage.image.bitmap, 2);
            customSkinView2.setVisibility(isCurrentSlotSelected() ? View.VISIBLE : View.GONE);
            customSkinView2.borderColor = isSlotEnabled(2) ? Color.rgb(0, 255, 0) : Color.rgb(255, 0, 0);
            if (!useCustomSkinCheckBox.isChecked()) {
                useCustomSkinCheckBox.setOnCheckedChangeListener(null);
                useCustomSkinCheckBox.setChecked(true);
                useCustomSkinCheckBox.setOnCheckedChangeListener(this);
            }
        }
    }

    /**
     * Reply to the profile picture change; the profile fields are not used, just a saved notice is
     * shown.
     */
    private void onProfilePicSaved(String name, byte[] pictureData, Theme[] fields, long accountXp, boolean isOnline, boolean isFriend, boolean isBlocked, ServerListing.FriendStatus kind, int level,
            boolean isSubscriber, boolean isModerator, boolean isAdmin, Visibility visibility, boolean isVerified, int clanRank, int rank, boolean showLevel, boolean showClan,
            boolean showStats, boolean showFriends, boolean showAchievements, boolean showSkins, int emoteId, boolean isPublic) {
        DialogHelper.show(activity, getString(R.string.Information), getString(R.string.Saved_), getString(R.string.OK));
    }

    /**
     * Asks the server to use this community image as the profile picture.
     */
    private void onSetProfilePic(PendingImage pendingImage, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.account.setPlayerProfileSkin(pendingImage.image.index,
                (name, pictureData, fields, accountXp, isOnline, isFriend, isBlocked, kind, level, isSubscriber, isModerator, isAdmin, visibility, isVerified, clanRank, rank, showLevel, showClan, showStats, showFriends, showAchievements, showSkins, emoteId, isPublic) -> onProfilePicSaved(name,
                        pictureData, fields, accountXp, isOnline, isFriend, isBlocked, kind, level, isSubscriber, isModerator, isAdmin, visibility, isVerified, clanRank, rank, showLevel, showClan, showStats, showFriends, showAchievements, showSkins, emoteId, isPublic));
    }

    /**
     * Stores the image index as the custom emote locally and refreshes the emote list.
     */
    private void onSetCommunityEmote(PendingImage pendingImage, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.settings.customEmoteID = pendingImage.image.index;
        activity.emoteAdapter.notifyDataSetChanged();
        DialogHelper.show(activity, getString(R.string.DONE), "", getString(R.string.OK));
    }

    /**
     * Copies the image index as plain text; the toast appears just when the clipboard service was
     * available.
     */
    private void onCopySkinId(PendingImage pendingImage, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("skin ID", "" + pendingImage.image.index);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(activity, getString(R.string.Copied_to_clipboard_), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the uploader's profile, clearing errorMessage first.
     */
    private void onViewUploaderClicked(PendingImage pendingImage, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.viewedAccountId = pendingImage.uploaderId;
        activity.errorMessage = null;
        activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD_OR_BACK_TO_FIRST);
    }

    /**
     * Opens the activity's removal dialog for this image with no callback.
     */
    private void onRemoveCommunitySkinClicked(PendingImage pendingImage, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.showRemoveSkinDialog(pendingImage.image.index, null);
    }

    /**
     * Opens the extra options dialog for a free community image.
     */
    private void onMoreOptionsClicked(PendingImage pendingImage, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        showCommunitySkinOptions(pendingImage);
    }

    /**
     * favorite is the new state from the server; it is stored on the image and announced.
     */
    private void onCommunityFavoriteResult(PendingImage pendingImage, boolean favorite) {
        pendingImage.favorite = favorite;
        DialogHelper.show(activity, getString(favorite ? R.string.Favorited : R.string.Unfavorited), "", getString(R.string.OK));
    }

    /**
     * Saves a pet name: the text is sanitized and written back, selected, then validated. An
     * invalid name shows a toast and a field error and is not saved; exceptions are logged as
     * severe instead of propagating.
     */
    private void onPetNameEntered(EditText nameText, Pet pet, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        try {
            nameText.setError(null);
            nameText.setText(TimeUtil.sanitizeName(nameText.getText().toString()));
            nameText.setSelection(0, nameText.getText().toString().length());
            String name = nameText.getText().toString();
            if (!TimeUtil.isValidName(name)) {
                Toast.makeText(activity, getString(R.string.Name_Invalid_), Toast.LENGTH_SHORT).show();
                nameText.setError(getString(R.string.Name_Invalid_));
                return;
            }
            activity.settings.setPetName(pet, name);
        } catch (Exception e) {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Adds the account menu over this screen from the multiskin dialog.
     */
    private void onSignInMultiskinClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
    }

    /**
     * Long press. Outside PET_1 and PET_2, community images get the options menu and other cells
     * toggle membership in favoriteAvatars; false is returned when the position has no item,
     * leaving the press unhandled. In PET_1 and PET_2 the pet is either shown as locked or offered
     * a rename dialog, and the press is handled.
     */
    private boolean onAvatarLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity == null)
            return false;

        if (AvatarAdapter.mode != ShopCategory.PET_1 && AvatarAdapter.mode != ShopCategory.PET_2) {
            if (AvatarAdapter.mode.isCommunity()) {
                PendingImage pendingImage = avatarAdapter.getReward(position);
                if (pendingImage != null) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(activity);
                    adb.setIcon(android.R.drawable.ic_dialog_alert);
                    adb.setTitle(getString(R.string.Community) + " " + getString(R.string.SKIN) + " " + getString(R.string.OPTIONS));
                    // Signed in: View uploader, then Remove when the filter is the player's own
                    // id, or More for a free image or when the own id is in ignoredIds, and Toggle
                    // favorite. Signed out outside single play: sign in or cancel; in single play
                    // the dialog has just a title.
                    if (activity.settings.loginTicket != null) {
                        adb.setPositiveButton(getString(R.string.VIEW_UPLOADER), (d, w) -> onViewUploaderClicked(pendingImage, d, w));
                        if (searchUploaderId.equals("" + activity.account.getAccountId()))
                            adb.setNeutralButton(getString(R.string.REMOVE_SKIN_FROM_COMMUNITY_), (d, w) -> onRemoveCommunitySkinClicked(pendingImage, d, w));
                        else if (pendingImage.status == 0 || activity.gameClient.ignoredIds.contains(activity.account.getAccountId()))
                            adb.setNeutralButton(getString(R.string.More___), (d, w) -> onMoreOptionsClicked(pendingImage, d, w));
                        adb.setNegativeButton(getString(R.string.TOGGLE_FAVORITE), (d, w) -> onToggleFavoriteCommunitySkin(pendingImage, d, w));
                    } else if (activity.gameClient.getPlayMode() != PlayMode.SINGLE) {
                        adb.setPositiveButton(getString(R.string.SIGN_IN), (d, w) -> onSignInCommunityClicked2(d, w));
                        adb.setNegativeButton(getString(R.string.CANCEL), null);
                    }
                    adb.show();
                    return true;
                }
            } else {
                // Other categories read the cell as an avatar; a hit toggles it in favoriteAvatars
                // with a matching notice.
                Avatar avatar = avatarAdapter.getAvatar(position);
                if (avatar != null) {
                    if (activity.settings.favoriteAvatars.contains(avatar)) {
                        DialogHelper.show(activity, getString(R.string.Unfavorited), "", getString(R.string.OK));
                        activity.settings.favoriteAvatars.remove(avatar);
                    } else {
                        DialogHelper.show(activity, getString(R.string.Favorited), "", getString(R.string.OK));
                        activity.settings.favoriteAvatars.add(avatar);
                    }
                    return true;
                }
            }
            return false;
        }

        // Pet categories: a locked pet opens its locked dialog with the browsed category.
        Pet pet = avatarAdapter.getFrame(position);
        if (!Pet.isAvailable(pet.id, ownedPets, activity.gameClient.getCurrentGame().gameMode))
            showPetLockedDialog(pet, "", AvatarAdapter.mode);
        else {
            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setTitle(getString(R.string.SET_NAME));
            // The name field starts with the current name, selected in full, and a LengthFilter
            // caps it at 8 characters.
            EditText nameText = new EditText(activity);
            nameText.setText(activity.settings.petNameOf(pet));
            nameText.setInputType(1);
            nameText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            nameText.setSelection(0, nameText.getText().toString().length());
            adb.setView(nameText);
            adb.setPositiveButton(getString(R.string.OK), (d, w) -> onPetNameEntered(nameText, pet, d, w));
            adb.setNegativeButton(getString(R.string.CANCEL), null);
            // The window flag is set and the soft input mode chosen before show; after show the
            // activity's system UI visibility is copied onto the dialog's decor view and the flag
            // is cleared.
            AlertDialog dialog = adb.create();
            dialog.getWindow().setFlags(8, 8);
            dialog.getWindow().setSoftInputMode(5);
            dialog.show();
            dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            dialog.getWindow().clearFlags(8);
        }
        return true;
    }

    /**
     * FFA Classic rejects community items, eject skins, hats, particles, halos and pets, and also
     * avatars whose type ordinal is above ProfileIcon.CLASSIC_LIMIT. Locked items open the matching locked
     * dialog. Usable items are saved to settings and recent items, and the screen closes.
     */
    private void onAvatarClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity == null)
            return;

        // Pet categories are handled in the final else; everything else branches by category.
        if (AvatarAdapter.mode != ShopCategory.PET_1 && AvatarAdapter.mode != ShopCategory.PET_2) {
            if (AvatarAdapter.mode.isCommunity()) {
                if (activity.gameClient.getCurrentGame().gameMode == GameMode.FFA_CLASSIC) {
                    DialogHelper.show(activity, getString(R.string.Information), getString(R.string.This_cannot_be_used_in_FFA_Classic_), getString(R.string.OK));
                    return;
                }
                PendingImage pendingImage = avatarAdapter.getReward(position);
                if (pendingImage != null) {
                    // A community image that failed to load reports an error, one still loading
                    // asks to wait, one with a non-zero status opens the purchase dialog, and a
                    // free one is applied.
                    WebpBitmap.LoadState loadState = pendingImage.image.state;
                    if (loadState == WebpBitmap.LoadState.FAILED)
                        DialogHelper.show(activity, getString(R.string.ERROR), getString(R.string.Failed), getString(R.string.OK));
                    else if (loadState == WebpBitmap.LoadState.LOADING)
                        DialogHelper.show(activity, getString(R.string.Information), getString(R.string.Please_Wait___), getString(R.string.OK));
                    else if (pendingImage.status != 0)
                        showCommunitySkinPurchase(pendingImage, AvatarAdapter.mode, getString(R.string.community_skin_information_for_buyer));
                    else
                        onCommunitySkinSelected(pendingImage);
                }
            } else if (AvatarAdapter.mode == ShopCategory.EJECT) {
                if (activity.gameClient.getCurrentGame().gameMode == GameMode.FFA_CLASSIC) {
                    DialogHelper.show(activity, getString(R.string.Information), getString(R.string.This_cannot_be_used_in_FFA_Classic_), getString(R.string.OK));
                    return;
                }
                EjectType ejectType = avatarAdapter.getPack(position);
                // Usability depends on the owned set and the current game mode; an unusable eject
                // skin opens its locked dialog.
                if (!EjectType.isAllowed(ejectType, ownedEjectSkins, activity.gameClient.getCurrentGame().gameMode))
                    showEjectSkinLockedDialog(ejectType, "");
                else {
                    activity.recentItems.addEjectSkin(ejectType);
                    activity.settings.blobConfig.ejectSkin = ejectType;
                    activity.onBackPressed();
                }
            } else if (AvatarAdapter.mode == ShopCategory.HAT) {
                if (activity.gameClient.getCurrentGame().gameMode == GameMode.FFA_CLASSIC) {
                    DialogHelper.show(activity, getString(R.string.Information), getString(R.string.This_cannot_be_used_in_FFA_Classic_), getString(R.string.OK));
                    return;
                }
                Hat hat = avatarAdapter.getTrophy(position);
                if (!Hat.isAvailable(hat, ownedHats, activity.gameClient.getCurrentGame().gameMode))
                    showHatLockedDialog(hat, "");
                else {
                    activity.recentItems.addHat(hat);
                    activity.settings.blobConfig.hat = hat;
                    activity.onBackPressed();
                }
            } else if (AvatarAdapter.mode == ShopCategory.PARTICLE) {
                if (activity.gameClient.getCurrentGame().gameMode == GameMode.FFA_CLASSIC) {
                    DialogHelper.show(activity, getString(R.string.Information), getString(R.string.This_cannot_be_used_in_FFA_Classic_), getString(R.string.OK));
                    return;
                }
                ParticleType particle = avatarAdapter.getEmoji(position);
                if (!ParticleType.isAllowed(particle, ownedParticles, activity.gameClient.getCurrentGame().gameMode))
                    showParticleLockedDialog(particle, "");
                else {
                    activity.recentItems.addParticle(particle);
                    activity.settings.blobConfig.particle = particle;
                    activity.onBackPressed();
                }
            } else if (AvatarAdapter.mode == ShopCategory.HALO) {
                if (activity.gameClient.getCurrentGame().gameMode == GameMode.FFA_CLASSIC) {
                    DialogHelper.show(activity, getString(R.string.Information), getString(R.string.This_cannot_be_used_in_FFA_Classic_), getString(R.string.OK));
                    return;
                }
                Halo halo = avatarAdapter.getBonus(position);
                if (!Halo.isAvailable(halo, ownedCustomSkins, ownedHalos, activity.gameClient.getCurrentGame().gameMode))
                    showHaloLockedDialog(halo);
                else {
                    activity.recentItems.addHalo(halo);
                    activity.settings.blobConfig.halo = halo;
                    activity.onBackPressed();
                }
            } else {
                // Built-in skins: a skin with a title opens an info dialog first, otherwise it
                // goes straight to handleSkinSelection.
                Avatar avatar = avatarAdapter.getAvatar(position);
                if (activity.gameClient.getCurrentGame().gameMode == GameMode.FFA_CLASSIC && avatar.type.ordinal() > ProfileIcon.CLASSIC_LIMIT) {
                    DialogHelper.show(activity, getString(R.string.Information), getString(R.string.This_cannot_be_used_in_FFA_Classic_), getString(R.string.OK));
                    return;
                }
                if (avatar.title != null) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(activity);
                    adb.setTitle(avatar.title);
                    // Creator skins: Select runs the unlock checks, the negative Yes button opens
                    // the url, and View Profile appears when ownerAccountId is not -1.
                    // Special-thanks skins show their url as the message with a Select button. A
                    // titled skin in neither list gets a dialog with just its title.
                    if (ShopCategory.TUBER.items.contains(avatar)) {
                        adb.setMessage(getString(R.string.youtube_prompt));
                        adb.setPositiveButton(getString(R.string.Select), (d, w) -> onSelectYoutubeSkin(avatar, d, w));
                        adb.setNegativeButton(getText(R.string.Yes), (d, w) -> onOpenYoutubeSkin(avatar, d, w));
                        if (avatar.ownerAccountId != -1)
                            adb.setNeutralButton(getText(R.string.View_Profile), (d, w) -> onSelectSkinOwner(avatar, d, w));
                    } else if (ShopCategory.SPECIAL_THANKS.items.contains(avatar)) {
                        adb.setMessage(avatar.url);
                        adb.setPositiveButton(getString(R.string.Select), (d, w) -> onSelectSpecialThanksSkin(avatar, d, w));
                    }
                    adb.show();
                } else
                    handleSkinSelection(avatar);
            }
        } else {
            if (activity.gameClient.getCurrentGame().gameMode == GameMode.FFA_CLASSIC) {
                DialogHelper.show(activity, getString(R.string.Information), getString(R.string.This_cannot_be_used_in_FFA_Classic_), getString(R.string.OK));
                return;
            }
            Pet pet = avatarAdapter.getFrame(position);
            if (!Pet.isAvailable(pet.id, ownedPets, activity.gameClient.getCurrentGame().gameMode))
                showPetLockedDialog(pet, "", AvatarAdapter.mode);
            else {
                activity.recentItems.addPet(pet);
                // PET_1 sets pet slot 1; PET_2 stores Pet.NONE in slot 2 unless the second slot is
                // known to be owned.
                if (AvatarAdapter.mode == ShopCategory.PET_1)
                    activity.settings.setPet(pet, 1);
                if (AvatarAdapter.mode == ShopCategory.PET_2)
                    activity.settings.setPet(!Boolean.TRUE.equals(hasSecondPet) ? Pet.NONE : pet, 2);
                activity.onBackPressed();
            }
        }
    }

    /**
     * Refreshes prices and ownership-dependent controls, then the base header; a price still at -1
     * is shown as -1, replacing the dashes set in onViewCreated.
     */
    @Override
    public void updateHeaderMode(AccountHeaderFragment.HeaderMode headerMode) {
        customSkinPriceText.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(customSkinCost));
        multiskinPriceText.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(multiskinCost));
        petPriceText.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(secondPetCost));

        // Without the second slot the Pet 2 label gains a line break and the price row under it
        // shows.
        String pet2Label = getString(R.string.Pet_2);
        if (Boolean.FALSE.equals(hasSecondPet)) {
            pet2Label = pet2Label + "\n";
            petPrice2Layout.setVisibility(View.VISIBLE);
        } else
            petPrice2Layout.setVisibility(View.INVISIBLE);
        pet2Button.setText(pet2Label);

        setButtonState(enableCustomSkinButton, customSkinCost >= 0);
        // setButtonState is given true for the community Pet 2 tab just when the second slot is
        // owned.
        setButtonState(communityPet2Button, Boolean.TRUE.equals(hasSecondPet));
        // Repeats refreshSkinViews' multiskin rules so a header refresh after prices or a purchase
        // also updates them.
        enableMultiskinLayout.setVisibility((!multiskinEnabled && multiskinCost != -1) || multiskinCost < -1 ? View.VISIBLE : View.GONE);
        useMultiskinLayout.setVisibility(multiskinEnabled ? View.VISIBLE : View.GONE);
        enableMultiskinButton.setText(multiskinCost < -1 ? getString(R.string.Refund__Multiskin) : getText(R.string.Enable__Multiskin));
        super.updateHeaderMode(headerMode);
    }

    /**
     * Requests community items start to start + count - 1 unless that range ends at or before
     * pageIndex. Example: start 0 and count 128 give lastIndex 127; with pageIndex -1 the request
     * goes out and pageIndex becomes 127, so repeats of the same call do nothing until a search
     * resets it. This fragment is the listener, and onRankingsLoaded takes the pages.
     */
    public void requestCommunityPage(int start, int count, WebpBitmap.ItemType itemType) {
        if (activity != null) {
            int lastIndex = start + count - 1;
            if (pageIndex < lastIndex) {
                // pageIndex is raised before the reply arrives, so a second refresh while the
                // request is in flight does not send a duplicate.
                pageIndex = lastIndex;
                activity.account.requestCommunitySkinData(start, count, itemType, searchUploaderId, searchSort, AvatarAdapter.bitmapCache, this);
            }
        }
    }

    /**
     * Appends a page to the listing of the category showing when it arrives; pages arriving
     * outside community categories are dropped.
     */
    @Override
    public void onRankingsLoaded(List<PendingImage> images, int start, int count) {
        if (activity != null && AvatarAdapter.mode.isCommunity()) {
            synchronized (AvatarAdapter.mode.extras) {
                AvatarAdapter.mode.extras.addAll(images);
            }
            avatarAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies the server price list: name picks the target, rank is the item index for per-item
     * prices, and score is the price. Feature prices go to this fragment's fields, while per-item
     * prices are written into the shared item tables that the locked dialogs read. Afterwards the
     * deferred second-pet check runs, the adapter reloads and the header is refreshed.
     */
    @Override
    public void onItemListLoaded(List<RecordEntry> prices) {
        if (activity == null)
            return;

        for (RecordEntry entry : prices) {
            switch (entry.name) {
                case "SKIN_MAP":
                    customSkinCost = entry.score;
                    break;
                case "HAT":
                    // An index is used only when it lies within Hat.all; the same bounds rule
                    // applies to pets, eject skins, avatars and particles below.
                    if (entry.rank >= 0 && entry.rank < Hat.all.length)
                        Hat.fromIndex(entry.rank).priority = entry.score;
                    break;
                case "PET":
                    if (entry.rank >= 0 && entry.rank < Pet.BY_ID.length)
                        Pet.of(entry.rank).slot = entry.score;
                    break;
                case "SKIN_TRIAL":
                    skinTrialCost = entry.score;
                    break;
                case "EJECT_SKIN":
                    if (entry.rank >= 0 && entry.rank < EjectType.VALUES.length)
                        EjectType.fromId(entry.rank).state = entry.score;
                    break;
                case "SECOND_PET":
                    secondPetCost = entry.score;
                    break;
                case "MULTISKIN":
                    multiskinCost = entry.score;
                    break;
                case "AVATAR":
                    if (entry.rank >= 0 && entry.rank < Avatar.VALUES.length)
                        Avatar.VALUES[entry.rank].price = entry.score;
                    break;
                case "PARTICLE":
                    if (entry.rank >= 0 && entry.rank < ParticleType.VALUES.length)
                        ParticleType.fromId(entry.rank).state = entry.score;
                    break;
                default:
                    break;
            }
        }
        // Runs after the loop because it needs secondPetCost from this list.
        applyPendingSkinSelection();
        avatarAdapter.reload();
        statusText.setText(getString(R.string.CONNECTED));
        updateHeaderMode(AccountHeaderFragment.HeaderMode.ACCOUNT);
    }

    /**
     * The custom box writes the current category's use flag and redraws. Checking the multiskin
     * box opens a period dialog, and unchecking it sets the period to 0.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (activity == null)
            return;

        if (button == useCustomSkinCheckBox) {
            setCurrentSlotEnabled(isChecked);
            refreshSkinViews(false);
        }

        if (button == useMultiskinCheckBox) {
            if (isChecked) {
                AlertDialog.Builder adb = new AlertDialog.Builder(activity);
                adb.setTitle(getString(R.string.Set_Skin));
                adb.setMessage(getString(R.string.multiskin_period_description));
                EditText periodText = new EditText(activity);
                // The period is stored on every text change, not on OK. Empty text is skipped, 0
                // is stored and flagged as disabled, and unparsable text shows the exception
                // message with the period unchanged.
                periodText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (periodText.getText().length() == 0)
                            return;

                        try {
                            float period = Float.parseFloat(periodText.getText().toString());
                            activity.settings.blobConfig.setMultiskinPeriod(period);
                            if (period == 0F)
                                periodText.setError(getString(R.string.DISABLED));
                        } catch (Exception e) {
                            periodText.setError(e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    }
                });
                periodText.setInputType(8192);
                // The watcher is attached before this setText, so prefilling 1 stores a period of
                // 1 at once.
                periodText.setText("1");
                adb.setView(periodText);
                // OK resyncs the box with the stored period.
                adb.setPositiveButton(getString(R.string.OK), (d, w) -> onMultiskinPeriodConfirmed(d, w));
                adb.show();
            } else
                activity.settings.blobConfig.setMultiskinPeriod(0F);
        }
    }

    /**
     * Category tabs are first mapped back to their category; then the purchase buttons, previews
     * and search button are handled by identity.
     */
    @Override
    public void onClick(View view) {
        if (view instanceof Button) {
            ShopCategory shopCategory = categoryButtons.keyOf((Button) view);
            if (shopCategory != null)
                selectCategory(shopCategory);
        }

        if (view == enableCustomSkinButton) {
            // Custom-skin feature: the title picks signed out, affordable or not; signed in offers
            // purchase or coin shop, signed out offers sign-in outside single play.
            boolean hasPlasma = activity.lastSentTime.get() >= customSkinCost || customSkinCost <= 0;

            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setIcon(android.R.drawable.ic_dialog_alert);
            adb.setTitle(getString(activity.settings.loginTicket == null ? R.string.Not_signed_in_ : hasPlasma ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
            adb.setMessage(getString(R.string.custom_skin_description) + "\n" + getString(R.string.Cost_) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(customSkinCost) + " " + getString(R.string.Plasma));
            if (activity.settings.loginTicket != null) {
                if (hasPlasma)
                    adb.setPositiveButton(getString(R.string.PURCHASE), (d, w) -> onBuyMapSkinClicked(d, w));
                else
                    adb.setPositiveButton(getString(R.string.GET_PLASMA), (d, w) -> onBuyCoinsPlainClicked(d, w));
            } else if (activity.gameClient.getPlayMode() != PlayMode.SINGLE)
                adb.setPositiveButton(getString(R.string.SIGN_IN), (d, w) -> onAccountMenuClicked(d, w));
            adb.setNegativeButton(getString(R.string.CANCEL), null);
            adb.show();
        } else if (view == enableMultiskinButton) {
            // Multiskin uses the same dialog shape with multiskinCost.
            boolean hasPlasma = activity.lastSentTime.get() >= multiskinCost || multiskinCost <= 0;

            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setIcon(android.R.drawable.ic_dialog_alert);
            adb.setTitle(getString(activity.settings.loginTicket == null ? R.string.Not_signed_in_ : hasPlasma ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
            adb.setMessage(getString(R.string.multiskin_description) + "\n" + getString(R.string.Cost_) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(multiskinCost) + " " + getString(R.string.Plasma));
            if (activity.settings.loginTicket != null) {
                if (hasPlasma)
                    adb.setPositiveButton(getString(R.string.PURCHASE), (d, w) -> onBuyMultiskinClicked(d, w));
                else
                    adb.setPositiveButton(getString(R.string.GET_PLASMA), (d, w) -> onGetPlasmaMultiskinClicked(d, w));
            } else if (activity.gameClient.getPlayMode() != PlayMode.SINGLE)
                adb.setPositiveButton(getString(R.string.SIGN_IN), (d, w) -> onSignInMultiskinClicked(d, w));
            adb.setNegativeButton(getString(R.string.CANCEL), null);
            adb.show();
        } else if (view == customSkinView1 || view == customSkinView2) {
            // pendingSkin is a static read by CustomSkinFragment and must be set before the
            // state change. Pet and particle categories ignore which preview was tapped.
            if (AvatarAdapter.mode == ShopCategory.PARTICLE || AvatarAdapter.mode == ShopCategory.COMMUNITY_4)
                CustomSkinFragment.pendingSkin = CosmeticType.PARTICLE;
            else if (AvatarAdapter.mode == ShopCategory.PET_1 || AvatarAdapter.mode == ShopCategory.COMMUNITY_2)
                CustomSkinFragment.pendingSkin = CosmeticType.PET_1;
            else if (AvatarAdapter.mode == ShopCategory.PET_2 || AvatarAdapter.mode == ShopCategory.COMMUNITY_3)
                CustomSkinFragment.pendingSkin = CosmeticType.PET_2;
            else
                CustomSkinFragment.pendingSkin = view == customSkinView1 ? CosmeticType.SKIN_1 : CosmeticType.SKIN_2;
            activity.changeState(GameScreen.CUSTOMIZE_AVATAR, NavigationAction.ADD);
        } else if (view == searchButton) {
            // Community categories: uploader id dialog with Popular and New searches; the current
            // filter is prefilled and selected.
            if (AvatarAdapter.mode.isCommunity()) {
                AlertDialog.Builder adb = new AlertDialog.Builder(activity);
                adb.setTitle(getString(R.string.Specify_Account_ID));
                adb.setMessage(getString(R.string.Leave_blank_for_all_uploaders_));
                EditText idText = new EditText(activity);
                idText.setInputType(2);
                idText.setText(searchUploaderId);
                if (searchUploaderId.length() > 0)
                    idText.setSelection(0, searchUploaderId.length());
                adb.setView(idText);
                adb.setPositiveButton(getString(R.string.POPULAR), (d, w) -> onSearchPopularClicked(idText, d, w));
                adb.setNeutralButton(getString(R.string.NEW), (d, w) -> onSearchNewClicked(idText, d, w));
                adb.setNegativeButton(getString(R.string.CANCEL), null);
                AlertDialog dialog = adb.create();
                // The window flag and soft input mode are applied just when a filter is prefilled;
                // after show the flag is cleared and the activity's system UI visibility is copied
                // to the dialog in both cases.
                if (searchUploaderId.length() > 0) {
                    dialog.getWindow().setFlags(8, 8);
                    dialog.getWindow().setSoftInputMode(5);
                }
                dialog.show();
                dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                dialog.getWindow().clearFlags(8);
            } else {
                // Other categories: skin size options Small, Normal and Large, mapped to 40, 60
                // and 80 dp by their handlers.
                AlertDialog.Builder adb = new AlertDialog.Builder(activity);
                adb.setIcon(android.R.drawable.ic_dialog_alert);
                adb.setTitle(getString(R.string.SKIN) + " " + getString(R.string.OPTIONS));
                adb.setMessage(getString(R.string.Choose_Skin_Size));
                adb.setPositiveButton(DisplayUtils.getSizeName(WorldSize.SMALL, getResources()), (d, w) -> onSkinSizeSmallClicked(d, w));
                adb.setNeutralButton(DisplayUtils.getSizeName(WorldSize.NORMAL, getResources()), (d, w) -> onSkinSizeNormalClicked(d, w));
                adb.setNegativeButton(DisplayUtils.getSizeName(WorldSize.LARGE, getResources()), (d, w) -> onSkinSizeLargeClicked(d, w));
                adb.show();
            }
        }
    }

    /**
     * Inflates the screen, binds views, pairs tabs with categories and styles the labels.
     * Data-dependent layouts start hidden and initialLoad is set; the adapter and listeners come
     * in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_avatar, container, false);

        // The base class binds its header views from the same root.
        super.bindViews(rootView);

        standardButton = (Button) rootView.findViewById(R.id.bStandard);
        tuberButton = (Button) rootView.findViewById(R.id.bTuber);
        specialThanksButton = (Button) rootView.findViewById(R.id.bSpecialThanks);
        levelButton = (Button) rootView.findViewById(R.id.bLevel);
        achievementButton = (Button) rootView.findViewById(R.id.bAchievement);
        seasonalButton = (Button) rootView.findViewById(R.id.bSeasonal);
        plasmaButton = (Button) rootView.findViewById(R.id.bPlasma);
        communityButton = (Button) rootView.findViewById(R.id.bCommunity);
        communityPet1Button = (Button) rootView.findViewById(R.id.bCommunityPet1);
        communityPet2Button = (Button) rootView.findViewById(R.id.bCommunityPet2);
        communityParticleButton = (Button) rootView.findViewById(R.id.bCommunityParticle);
        flagButton = (Button) rootView.findViewById(R.id.bFlag);
        packButton = (Button) rootView.findViewById(R.id.bPack);
        ejectSkinButton = (Button) rootView.findViewById(R.id.bEjectSkin);
        adventButton = (Button) rootView.findViewById(R.id.bAdvent);
        hatButton = (Button) rootView.findViewById(R.id.bHat);
        pet1Button = (Button) rootView.findViewById(R.id.bPet1);
        pet2Button = (Button) rootView.findViewById(R.id.bPet2);
        particlesButton = (Button) rootView.findViewById(R.id.bParticles);
        haloButton = (Button) rootView.findViewById(R.id.bHalo);
        avatarGrid = (GridView) rootView.findViewById(R.id.gvAvatar);
        statusText = (TextView) rootView.findViewById(R.id.tvStatus);
        enableCustomSkinButton = (Button) rootView.findViewById(R.id.bEnableCustomSkin);
        enableMultiskinButton = (Button) rootView.findViewById(R.id.bEnableMultiskin);
        useCustomSkinCheckBox = (CheckBox) rootView.findViewById(R.id.cbUseCustomSkin);
        useMultiskinCheckBox = (CheckBox) rootView.findViewById(R.id.cbUseMultiskin);
        enableCustomSkinLayout = (RelativeLayout) rootView.findViewById(R.id.rlEnableCustomSkin);
        enableMultiskinLayout = (RelativeLayout) rootView.findViewById(R.id.rlEnableMultiskin);
        useMultiskinLayout = (RelativeLayout) rootView.findViewById(R.id.rlUseMultiSkin);
        customSkinLayout = (LinearLayout) rootView.findViewById(R.id.llCustomSkin);
        petPrice2Layout = (LinearLayout) rootView.findViewById(R.id.llPetPrice2);
        customSkinPriceText = (TextView) rootView.findViewById(R.id.tvCustomSkinPrice);
        multiskinPriceText = (TextView) rootView.findViewById(R.id.tvMultiskinPrice);
        customSkinView1 = (CustomAvatarView) rootView.findViewById(R.id.ivCustomSkin1);
        customSkinView2 = (CustomAvatarView) rootView.findViewById(R.id.ivCustomSkin2);
        skinFrame = (FrameLayout) rootView.findViewById(R.id.flSkin);
        petPriceText = (TextView) rootView.findViewById(R.id.tvPetPrice2);
        searchButton = (ImageButton) rootView.findViewById(R.id.ibSearch);

        // Each of the twenty tabs is paired with its category.
        categoryButtons = new BiMap<>();
        categoryButtons.put(ShopCategory.ACHIEVEMENT, achievementButton);
        categoryButtons.put(ShopCategory.FLAG, flagButton);
        categoryButtons.put(ShopCategory.PACK, packButton);
        categoryButtons.put(ShopCategory.LEVEL, levelButton);
        categoryButtons.put(ShopCategory.PLASMA, plasmaButton);
        categoryButtons.put(ShopCategory.COMMUNITY_1, communityButton);
        categoryButtons.put(ShopCategory.COMMUNITY_2, communityPet1Button);
        categoryButtons.put(ShopCategory.COMMUNITY_3, communityPet2Button);
        categoryButtons.put(ShopCategory.COMMUNITY_4, communityParticleButton);
        categoryButtons.put(ShopCategory.SEASONAL, seasonalButton);
        categoryButtons.put(ShopCategory.STANDARD, standardButton);
        categoryButtons.put(ShopCategory.TUBER, tuberButton);
        categoryButtons.put(ShopCategory.SPECIAL_THANKS, specialThanksButton);
        categoryButtons.put(ShopCategory.EJECT, ejectSkinButton);
        categoryButtons.put(ShopCategory.CHRISTMAS_ADVENT, adventButton);
        categoryButtons.put(ShopCategory.HAT, hatButton);
        categoryButtons.put(ShopCategory.PARTICLE, particlesButton);
        categoryButtons.put(ShopCategory.PET_1, pet1Button);
        categoryButtons.put(ShopCategory.PET_2, pet2Button);
        categoryButtons.put(ShopCategory.HALO, haloButton);

        // alternate red and green letters
        SpannableString adventText = new SpannableString(getString(R.string.CHRISTMAS_ADVENT_SKINS));
        // Example: index 0 gets (255, 50, 41) and index 1 gets (0, 255, 0), each span covering one
        // character.
        for (int i = 0; i < adventText.length(); i++)
            adventText.setSpan(new ForegroundColorSpan(i % 2 == 0 ? Color.rgb(255, 50, 41) : Color.rgb(0, 255, 0)), i, i + 1, 18);
        adventButton.setText(TextUtils.concat("\ud83c\udf85\ud83c\udf84\ud83c\udf81 ", adventText, " \ud83c\udf81\ud83c\udf84\ud83c\udf85"));

        // The feature button starts disabled and the feature layouts hidden until prices and
        // settings arrive.
        setButtonState(enableCustomSkinButton, false);
        enableCustomSkinLayout.setVisibility(View.INVISIBLE);
        enableMultiskinLayout.setVisibility(View.INVISIBLE);
        useMultiskinLayout.setVisibility(View.INVISIBLE);
        customSkinLayout.setVisibility(View.INVISIBLE);

        // Community tabs get two-line labels coloured with DisplayUtils.colorPalette.
        communityButton.setText(DisplayUtils.getColoredText(getString(R.string.Community) + "\n" + getString(R.string.Skin), DisplayUtils.colorPalette, false));
        communityPet1Button.setText(DisplayUtils.getColoredText(getString(R.string.Community) + "\n" + getString(R.string.Pet_1), DisplayUtils.colorPalette, false));
        communityPet2Button.setText(DisplayUtils.getColoredText(getString(R.string.Community) + "\n" + getString(R.string.Pet_2), DisplayUtils.colorPalette, false));
        communityParticleButton.setText(DisplayUtils.getColoredText(getString(R.string.Community) + "\n" + getString(R.string.Particle), DisplayUtils.colorPalette, false));

        // Reset here so a view created again on the same fragment goes through the first-load path
        // once more.
        initialLoad = true;

        return rootView;
    }

    /**
     * Releases the adapter created in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        avatarAdapter.shutdown();
    }

    /**
     * Stops receiving events while paused; onResume registers again.
     */
    @Override
    public void onPause() {
        super.onPause();

        activity.pendingEvents.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        activity.pendingEvents.addListener(this);
    }

    /**
     * Sets up the grid and starts loading. Order matters: the adapter exists before selectCategory
     * uses it, the boxes are synced before listening, the season is refreshed before the advent
     * tab's visibility, and the search filter is taken before selectCategory may request a
     * community page.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        avatarAdapter = new AvatarAdapter(activity, this, activity.gameClient.getCurrentGame().gameMode);

        for (Button button : categoryButtons.values())
            button.setOnClickListener(this);

        // Column width from the saved skin size plus 10 dp, in pixels.
        avatarGrid.setColumnWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, activity.settings.skinSizeDP + 10, activity.getResources().getDisplayMetrics()));
        enableCustomSkinButton.setOnClickListener(this);
        enableMultiskinButton.setOnClickListener(this);
        customSkinView1.setOnClickListener(this);
        customSkinView1.borderColor = Color.rgb(255, 0, 0);
        customSkinView2.setOnClickListener(this);
        customSkinView2.borderColor = Color.rgb(255, 0, 0);
        searchButton.setOnClickListener(this);

        useCustomSkinCheckBox.setOnCheckedChangeListener(null);
        useCustomSkinCheckBox.setChecked(isCurrentSlotSelected());
        useCustomSkinCheckBox.setOnCheckedChangeListener(this);
        useMultiskinCheckBox.setOnCheckedChangeListener(null);
        useMultiskinCheckBox.setChecked(activity.settings.blobConfig.multiskinPeriod != 0F);
        useMultiskinCheckBox.setOnCheckedChangeListener(this);

        avatarGrid.setAdapter(avatarAdapter);
        avatarGrid.setOnItemClickListener((parent, v, position, id) -> onAvatarClick(parent, v, position, id));
        avatarGrid.setOnItemLongClickListener((parent, v, position, id) -> onAvatarLongClick(parent, v, position, id));

        SeasonManager.refreshSeason();
        ShopCategory.refreshIfVersionChanged();
        adventButton.setVisibility(SeasonManager.seasonDay >= 0 ? View.VISIBLE : View.GONE);

        searchUploaderId = pendingSearchId;
        pendingSearchId = "";
        selectCategory(pendingSkinCategory);
        // Placeholder gallery icon in the single preview until real bitmaps are shown.
        setAvatarPreview(BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_gallery), 0);

        customSkinPriceText.setText("---");
        multiskinPriceText.setText("---");
        petPriceText.setText("---");

        // Single play: stats come from local settings, with statsByMode under a null key and
        // settings.stats, and onSettingsUpdate is called directly before the account is still
        // asked for stats. Online: the sets start empty and the status shows connecting until the
        // account replies.
        if (activity.gameClient.getPlayMode() == PlayMode.SINGLE) {
            // Counters are copied from the same MatchStats fields as in the online branch of
            // onSettingsUpdate, e.g. pumpkinTotal from totalKills.
            totalPoints = activity.settings.statsByMode.get(null).totalDamage;
            ownedCustomSkins = new HashSet<>(activity.settings.statsByMode.get(null).uniqueTargets);
            pumpkinTotal = activity.settings.statsByMode.get(null).totalKills;
            leafTotal = activity.settings.statsByMode.get(null).totalDeaths;
            presentTotal = activity.settings.statsByMode.get(null).totalAssists;
            snowflakeTotal = activity.settings.statsByMode.get(null).totalBounces;
            beadTotal = activity.settings.statsByMode.get(null).totalPickups;
            eggTotal = activity.settings.statsByMode.get(null).totalBoosts;
            raindropTotal = activity.settings.statsByMode.get(null).totalShields;
            nebulaTotal = activity.settings.statsByMode.get(null).totalWarps;
            candyTotal = activity.settings.statsByMode.get(null).totalBombs;
            sunTotal = activity.settings.statsByMode.get(null).totalShots;
            moonTotal = activity.settings.statsByMode.get(null).totalHits;
            noteTotal = activity.settings.statsByMode.get(null).totalMisses;
            // These are copies of the saved sets, so onSettingsUpdate's single-play merge adds new
            // items to both this fragment's sets and the saved ones explicitly.
            ownedAvatars = new HashSet<>(activity.settings.stats.favoriteAvatarSet);
            ownedEjectSkins = new HashSet<>(activity.settings.stats.ejectTypes);
            ownedHats = new HashSet<>(activity.settings.stats.hats);
            ownedParticles = new HashSet<>(activity.settings.stats.particles);
            ownedHalos = new HashSet<>(activity.settings.stats.halos);
            ownedPets = new HashMap<>(activity.settings.stats.statsByModeMap);
            // A partial update: ownership fields such as communityMode stay as they are, and the
            // null custom id sets leave the slot flags false. The owned sets are passed as
            // themselves, so the merge finds nothing new to announce.
            onSettingsUpdate(activity.settings.statsByMode.get(null), null, ownedAvatars, null, null, null, 1, 0L, 1, 0L, false, ownedEjectSkins, false, null, ownedPets, ownedHats, ownedParticles, ownedHalos,
                    null, false, null, 0, multiskinEnabled);
            AccountApi account = activity.account;
            account.requestStatsById(null, account.getAccountId(), this);
        } else {
            statusText.setText(getString(R.string.Connecting___));
            ownedAvatars = new HashSet<>();
            ownedEjectSkins = new HashSet<>();
            ownedPets = new HashMap<>();
            ownedHats = new HashSet<>();
            ownedParticles = new HashSet<>();
            ownedHalos = new HashSet<>();
            AccountApi account = activity.account;
            account.requestStatsById(null, account.getAccountId(), this);
        }

        // mark prices as pending until the server sends them
        for (Avatar avatar : Avatar.VALUES)
            if (avatar.price != -1)
                avatar.price = -2;
        for (EjectType ejectType : EjectType.VALUES)
            if (ejectType.state != -1)
                ejectType.state = -2;
        for (Hat hat : Hat.all)
            if (hat.priority != -1)
                hat.priority = -2;
        for (ParticleType particle : ParticleType.VALUES)
            if (particle.state != -1)
                particle.state = -2;
        for (Pet pet : Pet.BY_ID)
            if (pet.slot != -1)
                pet.slot = -2;

        // Items left at -2 show no price in the locked dialogs until onItemListLoaded overwrites
        // them; this fragment receives the price reply there.
        activity.account.requestPurchasePrices(false, this);
    }

    /**
     * Pushes level XpCurve.levelFor(0), empty sets and zero counters into the adapter; the
     * fragment's own fields are left as they are.
     */
    @Override
    public void onReset() {
        if (activity == null)
            return;

        avatarAdapter.updateData(XpCurve.levelFor(0L), new HashSet<>(), 0, 0, new HashSet<>(), new HashSet<>(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                new HashMap<>(), new HashSet<>(), new HashSet<>(), new HashSet<>());
    }

    /**
     * Folds a successful purchase in: the item name selects the owned set or flag, and index
     * identifies the item. A bought community image is found by index in the current listing,
     * counted, marked owned with status 0 and applied. Failures change nothing.
     */
    @Override
    public void onResult(boolean success, String item, int index) {
        if (activity == null)
            return;

        if (success) {
            if (item.equals("AVATAR"))
                ownedAvatars.add(Avatar.VALUES[index]);
            if (item.equals("EJECT_SKIN"))
                ownedEjectSkins.add(EjectType.fromId(index));
            if (item.equals("HAT"))
                ownedHats.add(Hat.fromIndex(index));
            if (item.equals("PARTICLE"))
                ownedParticles.add(ParticleType.fromId(index));
            if (item.equals("HALO"))
                ownedHalos.add(Halo.get(index));
            if (item.equals("PET")) {
                // Pets are rebuilt from the index through Pet.withLong and keyed by id.
                Pet pet = Pet.withLong(index, 1L);
                ownedPets.put(pet.id, pet);
            }
            if (item.equals("SKIN_MAP"))
                communityMode = true;
            if (item.equals("SECOND_PET"))
                hasSecondPet = Boolean.TRUE;
            if (item.equals("MULTISKIN"))
                multiskinEnabled = true;
            // The listing is locked while searched, matching the other users of the extras lists;
            // the loop stops at the first match.
            if (item.equals("BUY_COMMUNITY_SKIN") || item.equals("BUY_COMMUNITY_PET") || item.equals("BUY_COMMUNITY_PARTICLE")) {
                synchronized (AvatarAdapter.mode.extras) {
                    for (PendingImage pendingImage : AvatarAdapter.mode.extras) {
                        if (pendingImage.image.index == index) {
                            pendingImage.purchaseCount++;
                            pendingImage.status = 0;
                            onCommunitySkinSelected(pendingImage);
                            break;
                        }
                    }
                }
            }
            // The owned sets are pushed to the adapter and the header refreshed.
            refreshSkinViews(true);
            updateHeaderMode(AccountHeaderFragment.HeaderMode.ACCOUNT);
        }
    }

    /**
     * Ignored when detached, when stats are null or when an error is given. A full update resets
     * state that depends on ownership; a partial one only refreshes slot states and owned items.
     */
    @Override
    public void onSettingsUpdate(MatchStats stats, PlayerRecord clanInfo, Set<Avatar> avatars, String error, String clanName, byte[] profileData, int level, long joinTime, int rank,
            long lastSeen, boolean hasCustomSkins, Set<EjectType> ejectSkins, boolean fullUpdate, Set<Integer> customSkinIds, Map<Byte, Pet> pets, Set<Hat> hats,
            Set<ParticleType> particles, Set<Halo> halos, Set<Integer> customPetIds, boolean secondPetOwned, Set<Integer> customParticleIds, int coins, boolean hasMultiskin) {
        if (activity != null && stats != null && error == null) {
            if (fullUpdate) {
                // Without the custom-skin feature the five custom use flags are turned off;
                // without the second slot its flag is cleared too, and slot 2's pet becomes
                // Pet.NONE.
                if (!hasCustomSkins) {
                    SettingsManager.BlobConfig blobConfig = activity.settings.blobConfig;
                    blobConfig.useCustomSkin = false;
                    blobConfig.useCustomSkin2 = false;
                    blobConfig.useCustomPet1 = false;
                    blobConfig.useCustomPet2 = false;
                    blobConfig.useCustomParticle = false;
                }
                if (!secondPetOwned)
                    activity.settings.blobConfig.useCustomPet2 = false;

                communityMode = hasCustomSkins;
                hasSecondPet = secondPetOwned;
                multiskinEnabled = hasMultiskin;

                if (!secondPetOwned)
                    activity.settings.setPet(Pet.NONE, 2);

                // The community notice that selectCategory holds back on the first load is shown
                // here.
                if (initialLoad && AvatarAdapter.mode.isCommunity() && !hasCustomSkins)
                    DialogHelper.show(activity, getString(R.string.Information), getString(R.string.community_skin_requirement), getString(R.string.OK));

                applyPendingSkinSelection();
            }

            // A slot is confirmed when its stored id is non-zero and in the server's id set; the
            // second pet also needs the slot owned. Example: customSkinID 42 with ids {7, 42}
            // gives true, customSkinID2 0 gives false, and null id sets, as in the single-play
            // call, give false.
            int customSkinId = activity.settings.blobConfig.customSkinID;
            customSkin1Enabled = customSkinId != 0 && customSkinIds != null && customSkinIds.contains(customSkinId);
            int customSkin2Id = activity.settings.blobConfig.customSkinID2;
            customSkin2Enabled = customSkin2Id != 0 && customSkinIds != null && customSkinIds.contains(customSkin2Id);
            int customPetId = activity.settings.blobConfig.customPet1ID;
            petSlot1Enabled = customPetId != 0 && customPetIds != null && customPetIds.contains(customPetId);
            int customPet2Id = activity.settings.blobConfig.customPet2ID;
            petSlot2Enabled = customPet2Id != 0 && customPetIds != null && customPetIds.contains(customPet2Id) && secondPetOwned;
            int customParticleId = activity.settings.blobConfig.customParticleID;
            haloEnabled = customParticleId != 0 && customParticleIds != null && customParticleIds.contains(customParticleId);

            // Online: the stats and owned sets from the reply replace the local ones.
            if (activity.gameClient.getPlayMode() != PlayMode.SINGLE) {
                totalPoints = stats.totalDamage;
                pumpkinTotal = stats.totalKills;
                leafTotal = stats.totalDeaths;
                presentTotal = stats.totalAssists;
                snowflakeTotal = stats.totalBounces;
                beadTotal = stats.totalPickups;
                eggTotal = stats.totalBoosts;
                raindropTotal = stats.totalShields;
                nebulaTotal = stats.totalWarps;
                candyTotal = stats.totalBombs;
                sunTotal = stats.totalShots;
                moonTotal = stats.totalHits;
                noteTotal = stats.totalMisses;
                ownedCustomSkins = new HashSet<>(stats.uniqueTargets);
                ownedAvatars = new HashSet<>(avatars);
                ownedEjectSkins = new HashSet<>(ejectSkins);
                ownedPets = new HashMap<>(pets);
                ownedHats = new HashSet<>(hats);
                ownedParticles = new HashSet<>(particles);
                ownedHalos = new HashSet<>(halos);
            } else {
                // In single play, reported items are merged into both this fragment's sets and
                // the saved stats. The contains check has to run before addAll so that only newly
                // gained items are announced.
                for (Avatar avatar : avatars)
                    if (!ownedAvatars.contains(avatar))
                        activity.unlockNotifier.notifyAvatar(avatar);
                ownedAvatars.addAll(avatars);
                activity.settings.stats.favoriteAvatarSet.addAll(avatars);

                for (EjectType ejectType : ejectSkins)
                    if (!ownedEjectSkins.contains(ejectType))
                        activity.unlockNotifier.notifyEjectSkin(ejectType);
                ownedEjectSkins.addAll(ejectSkins);
                activity.settings.stats.ejectTypes.addAll(ejectSkins);

                for (Hat hat : hats)
                    if (!ownedHats.contains(hat))
                        activity.unlockNotifier.notifyHat(hat);
                ownedHats.addAll(hats);
                activity.settings.stats.hats.addAll(hats);

                for (ParticleType particle : particles)
                    if (!ownedParticles.contains(particle))
                        activity.unlockNotifier.notifyParticle(particle);
                ownedParticles.addAll(particles);
                activity.settings.stats.particles.addAll(particles);

                for (Halo halo : halos)
                    if (!ownedHalos.contains(halo))
                        activity.unlockNotifier.notifyHalo(halo);
                ownedHalos.addAll(halos);
                activity.settings.stats.halos.addAll(halos);

                for (Pet pet : pets.values())
                    if (!ownedPets.containsKey(pet.id))
                        activity.unlockNotifier.notifyPet(pet);
                ownedPets.putAll(pets);
                activity.settings.stats.statsByModeMap.putAll(pets);
            }

            // On the first accepted update the saved category is selected if the adapter shows
            // another one; otherwise the grid is redrawn with data.
            if (initialLoad) {
                if (AvatarAdapter.mode != pendingSkinCategory)
                    selectCategory(pendingSkinCategory);
                else
                    refreshSkinViews(true);
            } else
                refreshSkinViews(true);

            // From here on selectCategory records choices in pendingSkinCategory.
            initialLoad = false;
        }
    }

    /**
     * Game and profile events this screen does not use are left empty.
     */
    @Override
    public void onTextMessage(String message, boolean success, String detail) {
    }

    @Override
    public void onGameStateUpdate(String name, byte[] pictureData, String clanName, String status, byte[] clanData, Theme[] fields, int level, int rank, long xp,
            Rank appearance, long createdTime, int clanRank, boolean online, Rank clanAppearance, int wins, String title, int kills, int deaths, String bio,
            byte[] bannerData, Date lastSeen, Rank nameAppearance, int emoteId) {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onDataReceived(String name, byte[] data, Rank appearance, int level) {
    }

    @Override
    public void onFlagChanged(String name, boolean available) {
    }

    @Override
    public void onIntChanged(String name, int rank) {
    }

    @Override
    public void onBooleanChanged(boolean connected) {
    }

    /**
     * Purchase history is not shown on this screen.
     */
    @Override
    public void onPurchases(List<PurchaseRecord> entries) {
    }
}
