/*
 * Builds and drives a pre-game menu. It binds the menu's widgets, shows the player's current
 * cosmetic choices, name, boost and sale state, and starts or rejoins a game from the entered
 * name. I0 inflates the layout and stores each widget in a field. S0 then fills the name, wires
 * the widgets to this object's click, long-click and checked-change handlers, and writes the game
 * title. O0 redraws the state and registers this object on four listener lists, which N0 removes
 * again. refreshSkinViews and refreshControls are the two redraw routines, reading shared state
 * from the activity's settings and client and from the static overrides on BattleEngine.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.Format;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import app.game.Attack;
import app.game.BattleEngine;
import app.game.ConnectionListener;
import app.game.Effect;
import app.game.ElementType;
import app.game.Emblem;
import app.game.GameMode;
import app.game.ItemType2;
import app.game.Marker;
import app.game.MenuStateListener;
import app.game.TimeUtil;
import app.game.Particle;
import app.game.SessionState;
import app.game.Skin;
import app.game.StateListener;
import app.game.Terrain;
import app.game.TerrainType;
import app.util.GameUtils;
import app.dialog.StatsHelper;
import app.network.ServerMessageHandler;
import drawables.BackgroundResources;
import app.events.UpdateListener;
import app.text.SoftTextWatcher;
import app.tasks.UiRunnable;
import app.store.ShopCategories;
import settings.ListCategory;
import settings.PlayerConfig;
import settings.PlayerSettings;
import settings.SettingsListener2;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.views.GameView;

public class GameMenuFragment extends ThemedFragment implements View.OnClickListener, StateListener, CompoundButton.OnCheckedChangeListener, ConnectionListener, SettingsListener2, Marker, UpdateListener, MenuStateListener, View.OnLongClickListener {
    public static final int INIT_FLAG = 0;

    public EditText nameEdit;
    public ImageButton nameColorsButton;
    public ImageView blobColorView;
    public TextView blobColorText;
    public ImageButton homeButton;
    public Button playButton;
    public RelativeLayout boostLayout;
    public ImageButton boostButton;
    public TextView boostText;
    public Button continueButton;
    public ImageButton closeButton;
    public ImageButton dqButton;
    public TextView gameNameText;
    public TextView massBoostText;
    public ImageView pet1Button;
    public ImageView pet2Button;
    public ImageView hatButton;
    public ImageView haloButton;
    /**
     * Five particle icon views bound in I0; every one gets the same image, alpha and click target.
     */
    public final ImageView[] particleViews = new ImageView[5];
    public ImageView skinButton;
    public ImageView skinButton2;
    public ImageView customSkinButton;
    public ImageView customSkinButton2;
    public FrameLayout skinFrame;
    public FrameLayout customSkinFrame;
    public ImageView ejectSkinButton;
    public Spinner configSpinner;
    public ImageButton shareButton;
    public ImageButton noAdsButton;
    public ImageButton selectPartnerButton;
    public ImageView checkPartnerView;
    public RelativeLayout partnerLayout;
    public ImageButton optionsButton;
    public CheckBox namesCheckBox;
    public CheckBox skins1CheckBox;
    public CheckBox skins2CheckBox;
    /**
     * Four content rows bound in I0; refreshControls makes them INVISIBLE, so they keep their
     * space, while the game category is PLAIN.
     */
    public final LinearLayout[] contentLayouts = new LinearLayout[4];
    public ImageButton playersButton;
    public RelativeLayout playersLayout;
    public ImageButton recentPlayersButton;
    public LinearLayout skinsLayout;
    public ImageView clanInviteView;
    public ImageView friendChatView;
    public ImageView newFriendView;
    public ImageButton accountButton;
    public ImageButton shopButton;
    public ImageButton leaderboardsButton;
    public TextView saleInfoText;
    public ImageView saleIapView;

    /**
     * Seeded from the nanosecond clock; here it only supplies the number in the guest name built
     * by applyName.
     */
    public final Random random = new Random(System.nanoTime());
    /**
     * Fifteen saved configurations, refilled by buildConfigAdapter. Array index i appears at
     * adapter position i + 1, because position 0 holds the cancel entry.
     */
    public final PlayerConfig[] blobConfigs = new PlayerConfig[15];
    /**
     * Mass boost amount shown on the menu. refreshControls shows the boost label only while this
     * is above zero.
     */
    public int massBoost = 0;
    /**
     * Seconds of mass boost left, as set in O0 or onSettingsChanged. Zero hides the boost label,
     * and a negative value is shown as permanent.
     */
    public int massBoostDuration = 0;

    /**
     * Reloads every slot from the activity's private preferences and returns an adapter listing
     * their names after a leading cancel entry, so each call also refreshes blobConfigs. For
     * example, slot 3 is read from key "blobConfig[3]" and sits at adapter position 4.
     */
    public final ArrayAdapter buildConfigAdapter() {
        ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.spectate_spinner_item);

        adapter.add(A0(R.string.CANCEL));
        for (int i = 0; i < blobConfigs.length; ++i) {
            blobConfigs[i] = PlayerSettings.loadBlobConfig(activity.getPreferences(Context.MODE_PRIVATE), "blobConfig[" + i + "]");
            adapter.add(blobConfigs[i].name);
        }

        return adapter;
    }

    public final void refreshSkinViews() {
        // With no activity there are no settings to read, so the method leaves every view
        // untouched.
        if (activity == null)
            return;

        // a value of -1 means no override is active and the saved configuration applies
        Skin skin = (BattleEngine.skinOverride.get() == -1 ? activity.settings.blobConfig.skin : Skin.fromId((short) BattleEngine.skinOverride.get()));
        Skin skin2 = (BattleEngine.skinOverride.get() == -1 ? activity.settings.blobConfig.skin2 : Skin.fromId((short) BattleEngine.skinOverride.get()));
        Terrain ejectSkin = BattleEngine.ejectSkinOverride.get() == -1 ? activity.settings.blobConfig.ejectSkin : Terrain.fromId(BattleEngine.ejectSkinOverride.get());
        TerrainType hat = BattleEngine.hatOverride.get() == -1 ? activity.settings.blobConfig.hat : TerrainType.fromId(BattleEngine.hatOverride.get());
        Particle skin3 = (BattleEngine.particleOverride.get() == -1 ? activity.settings.blobConfig.particle : Particle.fromId(BattleEngine.particleOverride.get()));
        // Pets come from settings.getPet with slot numbers 1 and 2, not from blobConfig fields
        // like the other cosmetics.
        Emblem pet1 = (BattleEngine.pet1Override.get() == -1 ? activity.settings.getPet(1) : Emblem.fromId(BattleEngine.pet1Override.get()));
        Emblem pet2 = (BattleEngine.pet2Override.get() == -1 ? activity.settings.getPet(2) : Emblem.fromId(BattleEngine.pet2Override.get()));
        ItemType2 halo = (BattleEngine.haloOverride.get() == -1 ? activity.settings.blobConfig.halo : ItemType2.fromId( BattleEngine.haloOverride.get()));

        GameMode gameMode = activity.client.game.category;

        // With no account on connection type 2, every cosmetic except the two skins is forced to
        // NONE for display, overriding both the saved choice and any override. Custom pet and
        // particle bitmaps are decided separately below.
        if (activity.settings.account == null && activity.client.connectionType == 2) {
            ejectSkin = Terrain.NONE;
            hat = TerrainType.NONE;
            skin3 = Particle.NONE;
            pet1 = pet2 = Emblem.NONE;
            halo = ItemType2.NONE;
        }

        skinButton.setImageResource(BackgroundResources.skinIcon(skin.id));

        ViewGroup.LayoutParams params = skinFrame.getLayoutParams();
        // With a split ratio of 0 or the PLAIN category, one skin fills a 64dp frame; otherwise
        // both skins share it at 32dp each. applyDimension turns dp into pixels from the display
        // density, so at density 2.0, 64dp gives 128 px and 32dp gives 64 px.
        if ((activity.settings.blobConfig.splitRatio == 0) || (gameMode == GameMode.PLAIN)) {
            skinButton2.setVisibility(View.GONE);
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64.0f, x0().getDisplayMetrics());
        }
        else {
            skinButton2.setVisibility(View.VISIBLE);
            skinButton2.setImageResource(BackgroundResources.skinIcon(skin2.id));
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f, x0().getDisplayMetrics());
        }

        // Reassigning the params makes the frame lay out again with the new width.
        skinFrame.setLayoutParams(params);

        // A preview bitmap takes priority over the saved custom one, so a skin being previewed is
        // what this button shows.
        Bitmap skinBitmap = (GameView.previewSkinBitmap != null ? GameView.previewSkinBitmap : GameView.customSkinBitmap);
        // Enabled with a bitmap shows the bitmap, and enabled without one shows the generic custom
        // icon, both at full alpha. Disabled shows the generic icon at half alpha.
        if (activity.settings.blobConfig.customSkinEnabled) {
            if (skinBitmap != null)
                customSkinButton.setImageDrawable(new BitmapDrawable(x0(), skinBitmap));
            else
                customSkinButton.setImageResource(BackgroundResources.skinIcon(Skin.CUSTOM.id));
            customSkinButton.setAlpha(1.0f);
        }
        else {
            customSkinButton.setImageResource(BackgroundResources.skinIcon(Skin.CUSTOM.id));
            customSkinButton.setAlpha(0.5f);
        }

        // The same preview bitmap, when present, also takes priority for the second custom slot,
        // ahead of the second saved custom bitmap.
        skinBitmap = (GameView.previewSkinBitmap != null ? GameView.previewSkinBitmap : GameView.customSkin2Bitmap);
        params = customSkinFrame.getLayoutParams();
        // Uses the same rule as the first skin frame: one 64dp slot, or two 32dp slots when a
        // split ratio is set outside PLAIN.
        if ((activity.settings.blobConfig.splitRatio == 0) || (gameMode == GameMode.PLAIN)) {
            customSkinButton2.setVisibility(View.GONE);
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64.0f, x0().getDisplayMetrics());
        }
        else {
            customSkinButton2.setVisibility(View.VISIBLE);
            if (activity.settings.blobConfig.customSkin2Enabled) {
                if (skinBitmap != null) {
                    customSkinButton2.setImageDrawable(new BitmapDrawable(x0(), skinBitmap));
                } else
                    customSkinButton2.setImageResource(BackgroundResources.skinIcon(Skin.CUSTOM.id));
                customSkinButton2.setAlpha(1.0f);
            }
            else {
                customSkinButton2.setImageResource(BackgroundResources.skinIcon(Skin.CUSTOM.id));
                customSkinButton2.setAlpha(0.5f);
            }

            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f, x0().getDisplayMetrics());
        }

        customSkinFrame.setLayoutParams(params);

        // The custom pet bitmap shows only when custom pet 1 is enabled and a bitmap exists;
        // otherwise the icon for the chosen or overridden pet is used.
        skinBitmap = (GameView.previewPet1Bitmap != null ? GameView.previewPet1Bitmap : GameView.customPet1Bitmap);
        if ((activity.settings.blobConfig.customPet1Enabled) && (skinBitmap != null)) {
            pet1Button.setImageDrawable(new BitmapDrawable(x0(), skinBitmap));
        }
        else
            pet1Button.setImageResource(BackgroundResources.petIcon(pet1));

        // Dims only when no pet is chosen and no custom bitmap is being shown, which mirrors the
        // image choice above, so a displayed custom bitmap keeps full alpha.
        if (pet1 == Emblem.NONE && ((!activity.settings.blobConfig.customPet1Enabled) || (skinBitmap == null)))
            pet1Button.setAlpha(0.5f);
        else
            pet1Button.setAlpha(1.0f);

        skinBitmap = (GameView.previewPet2Bitmap != null ? GameView.previewPet2Bitmap : GameView.customPet2Bitmap);
        if ((activity.settings.blobConfig.customPet2Enabled) && (skinBitmap != null)) {
            pet2Button.setImageDrawable(new BitmapDrawable(x0(), skinBitmap));
        }
        else
            pet2Button.setImageResource(BackgroundResources.petIcon(pet2));

        // Uses the same dimming rule as pet 1, applied to the second pet and its own custom
        // bitmap.
        if (pet2 == Emblem.NONE && ((!activity.settings.blobConfig.customPet2Enabled) || (skinBitmap == null)))
            pet2Button.setAlpha(0.5f);
        else
            pet2Button.setAlpha(1.0f);

        // The grey blob is tinted with MULTIPLY, so its grey shades take on the chosen colour.
        // Without an account, or with blob colour disabled, the colour wheel image is shown
        // instead.
        if ((activity.settings.account != null) && (activity.settings.blobConfig.blobColorEnabled)) {
            blobColorView.setImageResource(R.drawable.grey_blob);
            blobColorView.setColorFilter(TimeUtil.toColor(activity.settings.blobConfig.blobColor), android.graphics.PorterDuff.Mode.MULTIPLY);
        }
        else
            blobColorView.setImageResource(R.drawable.color_wheel);

        skinBitmap = (GameView.previewParticleBitmap != null ? GameView.previewParticleBitmap : GameView.customParticleBitmap);
        // Without an account, each particle view shows the empty icon at half alpha, whatever
        // particle is selected. Otherwise the custom bitmap is shown if enabled and present, or
        // else the selected particle's icon.
        for (ImageView iv : particleViews) {
            if (activity.settings.account == null) {
                iv.setImageResource(R.drawable.misc_none);
                iv.setAlpha(0.5f);
            }
            else if ((activity.settings.blobConfig.customParticleEnabled) && (skinBitmap != null)) {
                iv.setImageDrawable(new BitmapDrawable(x0(), skinBitmap));
                iv.setAlpha(1.0f);
            }
            else {
                iv.setImageResource(BackgroundResources.particleIcon(skin3));
                iv.setAlpha(1f);
            }
        }

        // The halo icon is the same in both branches; only the alpha differs. It is full with an
        // account or on connection type 0, and half otherwise.
        if (activity.settings.account != null || (activity.client.connectionType == 0)) {
            haloButton.setImageResource(BackgroundResources.haloIcon(halo));
            haloButton.setAlpha(1f);
        }
        else {
            haloButton.setImageResource(BackgroundResources.haloIcon(halo));
            haloButton.setAlpha(0.5f);
        }

        // The eject skin and hat dim whenever they are NONE, including when forced to NONE by the
        // account check above.
        ejectSkinButton.setImageResource(BackgroundResources.ejectSkinIcon(ejectSkin));
        ejectSkinButton.setAlpha((ejectSkin == Terrain.NONE) ? 0.5f : 1.0f);
        hatButton.setImageResource(BackgroundResources.hatIcon(hat));
        hatButton.setAlpha((hat == TerrainType.NONE) ? 0.5f : 1.0f);
    }

    /**
     * Starts or rejoins a game. The menu spinner is first put back on position 0. With names
     * enabled, the typed name is sanitized, restyled, validated and saved before the request is
     * sent. With names disabled, a guest name is sent with no font, style or colours.
     */
    public final void applyName() {
        if (activity.menuSpinner.getSelectedItemPosition() != 0)
            activity.menuSpinner.setSelection(0);

        // Clears any earlier error marker so a name that now passes does not keep a stale warning.
        nameEdit.setError(null);

        Attack atk = activity.client.game;
        if (activity.settings.namesEnabled) {
            // The field's text is read back after the styled spannable is set, so the name that is
            // validated and saved is exactly what the field now holds.
            String nebulousName = TimeUtil.sanitize(nameEdit.getText().toString());
            nameEdit.setText(GameUtils.createTypefaceSpannable(nebulousName, activity.settings.getNameColors(), activity.settings.nameFont, activity));
            nebulousName = nameEdit.getText().toString();

            // An invalid name shows the error in two places and returns before the name is saved
            // or any request is sent.
            if (!TimeUtil.isValid(nebulousName)) {
                activity.showError(0, A0(R.string.Name_Invalid_));
                nameEdit.setError(A0(R.string.Name_Invalid_));
                return;
            }

            activity.settings.playerName = nebulousName;
            // A reconnecting client rejoins the current game by its index instead of sending the
            // name and cosmetics.
            if (activity.client.reconnecting)
                activity.client.rejoin(atk.index);
            else
                activity.client.play(nebulousName, activity.settings.nameFont, activity.settings.nameFontStyle, activity.settings.getNameColors(), activity.settings.blobConfig.skin, activity.settings.blobConfig.skin2, activity.settings.blobConfig.splitRatio, activity.settings.blobConfig.ejectSkin, activity.getCustomSkinId(), activity.getCustomSkinId2(), activity.settings.getPet(1), activity.settings.getPet(2), activity.settings.getBlobColor(), activity.settings.getPetName(1), activity.settings.getPetName(2), activity.settings.blobConfig.hat, activity.getCustomPetId(1), activity.getCustomPetId(2), activity.settings.blobConfig.halo, activity.getCustomParticleId(), activity.settings.blobConfig.particle, activity.settings.extraSkinData, activity.settings.extraPlayerData);
        }
        else {
            if (activity.client.reconnecting) {
                // Holds the client's monitor during the nameless rejoin.
                synchronized (activity.client) {
                    activity.client.rejoinAs("", atk.index, null);
                }
            }
            else {
                // players without a shown name join under a random guest name
                String nebulousName = TimeUtil.sanitize("Noob " + random.nextInt(99999));
                // Sends the same cosmetic values as the named path, but with ElementType.NONE,
                // style 0 and an empty colour array in place of the font and name colours.
                activity.client.play(nebulousName, ElementType.NONE, (byte) 0, new byte[0], activity.settings.blobConfig.skin, activity.settings.blobConfig.skin2, activity.settings.blobConfig.splitRatio, activity.settings.blobConfig.ejectSkin, activity.getCustomSkinId(), activity.getCustomSkinId2(), activity.settings.getPet(1), activity.settings.getPet(2), activity.settings.getBlobColor(), activity.settings.getPetName(1), activity.settings.getPetName(2), activity.settings.blobConfig.hat, activity.getCustomPetId(1), activity.getCustomPetId(2), activity.settings.blobConfig.halo, activity.getCustomParticleId(), activity.settings.blobConfig.particle, activity.settings.extraSkinData, activity.settings.extraPlayerData);
            }
        }

    }


    @Override
    public final View I0(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v = inflater.inflate(R.layout.fragment_game_menu, container, false);

        nameEdit = (EditText) v.findViewById(R.id.etName);
        nameColorsButton = (ImageButton) v.findViewById(R.id.ibNameColors);
        blobColorView = (ImageView) v.findViewById(R.id.ibBlobColor);
        blobColorText = (TextView) v.findViewById(R.id.tvBlobColor);
        homeButton = (ImageButton) v.findViewById(R.id.bHome);

        playButton = (Button) v.findViewById(R.id.bPlay);

        boostButton = (ImageButton) v.findViewById(R.id.ibBoost);
        boostLayout = (RelativeLayout) v.findViewById(R.id.rlBoost);
        boostText = (TextView) v.findViewById(R.id.tvBoost);

        continueButton = (Button) v.findViewById(R.id.bContinue);
        closeButton = (ImageButton) v.findViewById(R.id.ibClose);
        dqButton = (ImageButton) v.findViewById(R.id.ibDQ);
        gameNameText = (TextView) v.findViewById(R.id.tvGameName);
        massBoostText = (TextView) v.findViewById(R.id.tvMassBoost);
        skinButton = (ImageView) v.findViewById(R.id.ibSkin);
        skinButton2 = (ImageView) v.findViewById(R.id.ibSkin2);
        customSkinButton = (ImageView) v.findViewById(R.id.ibCustomSkin);
        customSkinButton2 = (ImageView) v.findViewById(R.id.ibCustomSkin2);
        skinFrame = (FrameLayout) v.findViewById(R.id.flSkin);
        customSkinFrame = (FrameLayout) v.findViewById(R.id.flCustomSkin);
        ejectSkinButton = (ImageView) v.findViewById(R.id.ibEjectSkin);
        pet1Button = (ImageView) v.findViewById(R.id.ibPet1);
        pet2Button = (ImageView) v.findViewById(R.id.ibPet2);
        hatButton = (ImageView) v.findViewById(R.id.ibHat);
        configSpinner = (Spinner) v.findViewById(R.id.sConfigs);
        shareButton = (ImageButton) v.findViewById(R.id.ibShare);
        noAdsButton = (ImageButton) v.findViewById(R.id.ibNoAds);
        haloButton = (ImageView) v.findViewById(R.id.ibHalo);

        // Five particle ids in a fixed order. onLongClick tests indexes 0 to 4 directly, so the
        // array size and this order must stay in step.
        particleViews[0] = (ImageView) v.findViewById(R.id.ibParticle1);
        particleViews[1] = (ImageView) v.findViewById(R.id.ibParticle2);
        particleViews[2] = (ImageView) v.findViewById(R.id.ibParticle3);
        particleViews[3] = (ImageView) v.findViewById(R.id.ibParticle4);
        particleViews[4] = (ImageView) v.findViewById(R.id.ibParticle5);

        leaderboardsButton = (ImageButton) v.findViewById(R.id.bLeaderboards);
        optionsButton = (ImageButton) v.findViewById(R.id.bOptions);
        namesCheckBox = (CheckBox) v.findViewById(R.id.cbNamesEnabled);
        skins1CheckBox = (CheckBox) v.findViewById(R.id.cbSkinsEnabled1);
        skins2CheckBox = (CheckBox) v.findViewById(R.id.cbSkinsEnabled2);
        playersButton = (ImageButton) v.findViewById(R.id.ibPlayers);
        recentPlayersButton = (ImageButton) v.findViewById(R.id.ibRecentPlayers);
        playersLayout = (RelativeLayout) v.findViewById(R.id.rlPlayers);
        skinsLayout = (LinearLayout) v.findViewById(R.id.llSkins);
        friendChatView = (ImageView) v.findViewById(R.id.ivFriendChat);
        clanInviteView = (ImageView) v.findViewById(R.id.ivClanInvite);
        newFriendView = (ImageView) v.findViewById(R.id.ivNewFriend);

        shopButton = (ImageButton) v.findViewById(R.id.ibShop);
        accountButton = (ImageButton) v.findViewById(R.id.ibAccount);
        saleInfoText = (TextView) v.findViewById(R.id.tvSaleInfo);
        saleIapView = (ImageView) v.findViewById(R.id.ivSaleIAP);

        selectPartnerButton = (ImageButton) v.findViewById(R.id.ibSelectPartner);
        checkPartnerView = (ImageView) v.findViewById(R.id.ivCheckPartner);
        partnerLayout = (RelativeLayout) v.findViewById(R.id.rlPartner);

        // The ids llContent2 to llContent5 map to indexes 0 to 3.
        contentLayouts[0] = (LinearLayout) v.findViewById(R.id.llContent2);
        contentLayouts[1] = (LinearLayout) v.findViewById(R.id.llContent3);
        contentLayouts[2] = (LinearLayout) v.findViewById(R.id.llContent4);
        contentLayouts[3] = (LinearLayout) v.findViewById(R.id.llContent5);

        return v;
    }

    @Override
    public final void N0() {
        U = true;
        activity.client.stateListeners.remove(this);
        activity.client.connectionListeners.remove(this);
        activity.client.updateListeners.remove(this);
        activity.menuListeners.remove(this);
        activity.activeMenu = MainActivity.NO_MENU;
    }

    @Override
    public final void O0() {
        U = true;

        // An early return here, or in the pending-invite case below, skips the redraw and the
        // listener registration further down.
        if (activity.redirectIfNeeded())
            return;
        activity.prepareMenu();

        // In launch state 2, a pending invite is accepted and the method returns at once.
        // Otherwise a pending auto-join is started, and the menu setup continues.
        if (activity.launchState == 2 && activity.pendingInvite != null) {
            activity.acceptInvite(activity.pendingInvite, -1);
            return;
        }
        else if ((activity.launchState == 2) && (activity.pendingAutoJoin))
            activity.autoJoin();

        // The sale counts as running while the current time is before saleEndDate. The info text
        // also needs sale type 3 and connection type 2, while the sale view needs only a running
        // sale and sale type 2.
        boolean sale = new Date().before(activity.saleEndDate);
        if (!sale || (activity.saleTypes.contains((byte) 3) == false) || (activity.client.connectionType != 2)) {
            saleInfoText.setVisibility(View.GONE);
        }
        else {
            // Formats the sale end date and time in the short style of the device's default
            // locale.
            Format formatter = DateFormat.getDateTimeInstance(
                    DateFormat.SHORT,
                    DateFormat.SHORT,
                    Locale.getDefault());
            saleInfoText.setText(A0(R.string.Double_Plasma__) + "\n" + A0(R.string.Ends) + " " + formatter.format(activity.saleEndDate.getTime()));
            saleInfoText.setVisibility(View.VISIBLE);
        }
        saleIapView.setVisibility(sale && (activity.saleTypes.contains((byte) 2)) ? View.VISIBLE : View.GONE);

        refreshSkinViews();

        // The play button is put back to enabled with its PLAY label each time this runs.
        continueButton.setVisibility(activity.client.game.canContinue ? View.VISIBLE : View.GONE);
        playButton.setEnabled(true);
        playButton.setText(A0(R.string.PLAY));

        // A green background and the count label appear only while the client has an active boost.
        // The count text is updated either way.
        boostButton.setBackgroundResource((activity.client.activeBoost != null) ? R.drawable.button_menu_green : R.drawable.button_menu_default);
        boostText.setVisibility((activity.client.activeBoost != null) ? View.VISIBLE : View.GONE);
        boostText.setText("" + activity.client.boostCount);

        // Two different flag pairs passed to hasNotifications drive the chat badge and the
        // new-friend badge separately.
        if (activity.friends.hasNotifications(true, false))
            friendChatView.setVisibility(View.VISIBLE);
        else
            friendChatView.setVisibility(View.INVISIBLE);

        if (activity.friends.hasNotifications(false, true))
            newFriendView.setVisibility(View.VISIBLE);
        else
            newFriendView.setVisibility(View.INVISIBLE);

        // This first refreshControls call uses the mass boost values already held. On the path
        // where they are reloaded below, it is called again after they are set.
        refreshControls();

        // Registration happens after the views are drawn. N0 must remove exactly these four
        // entries.
        activity.client.stateListeners.add(this);
        activity.client.connectionListeners.add(this);
        activity.client.updateListeners.add(this);
        activity.menuListeners.add(this);
        activity.activeMenu = this;

        // On connection type 2 with an account, alerts are requested through webApi with a nested
        // handler chain, and the result arrives later. Otherwise the boost amount and the seconds
        // left until expiry, measured from the game's server time, are read from local settings.
        if (activity.client.connectionType == 2) {
            if (activity.settings.account != null) {
                ServerMessageHandler alertsHandler = new ServerMessageHandler(activity, 12, this);
                activity.webApi.request("GetAlerts", null, 1, new ServerMessageHandler(activity.webApi, 26, alertsHandler));
            }
        }
        else {
            massBoost = activity.settings.massBoost;
            massBoostDuration = TimeUtil.remainingSeconds(activity.settings.massBoostExpiry, activity.client.game.serverTime);
            refreshControls();
        }

        // getAndSet(null) consumes the stats, so a summary is offered only once. It is also
        // cleared when the dialog is skipped because the setting is off or there is no account.
        SessionState stats = activity.client.game.sessionStats.getAndSet(null);
        if ((stats != null) && (activity.settings.showSessionStats) && (activity.settings.account != null)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(A0(R.string.Session_Stats))
                    .setPositiveButton(A0(R.string.OK), null);
            LinearLayout parent = new LinearLayout(activity);
            parent.setOrientation(LinearLayout.VERTICAL);
            // Each label is paired with the stats field on its line; keep the pairs together when
            // editing.
            String message = A0(R.string.Time_) + " " + GameUtils.formatDurationHms(stats.endTime - stats.startTime) + "\n"
                    + A0(R.string.XP_) + " " + stats.elapsedTicks + "\n"
                    + A0(R.string.Max_XP_Chain_) + " " + stats.level + "\n"
                    + A0(R.string.Plasma_Collected_) + " " + stats.magicPower + "\n"
                    + A0(R.string.Dots_Eaten_) + " " + stats.strength + "\n"
                    + A0(R.string.Blobs_Eaten_) + " " + stats.hitRate + "\n"
                    + A0(R.string.Biggest_Blob_) + " " + stats.jumpPower + "\n"
                    + A0(R.string.Highest_Score_) + " " + stats.maxDamage + "\n"
                    + A0(R.string.Mass_Gained_) + " " + stats.moveRange + "\n";
            // Only TRICKS sessions add the tricks row.
            if (stats.owner == GameMode.TRICKS)
                message = message + A0(R.string.Tricks_Performed_) + " " + stats.pointsI + "\n";
            TextView text = new TextView(activity);
            text.setTextColor(t.e.b(activity, R.color.text_white));
            text.setText(message);
            CheckBox checkBox = new CheckBox(activity);
            checkBox.setText(A0(R.string.Dont_show_again));
            checkBox.setChecked(false);
            checkBox.setOnCheckedChangeListener(new ToggleCheckListener(5, this));
            parent.addView(text);
            parent.addView(checkBox);
            // The message text and the checkbox are stacked vertically as the dialog's custom
            // view.
            builder.setView(parent);
            builder.create().show();
        }
    }

    @Override
    public final void S0(View view, Bundle savedInstanceState) {

        nameEdit.setText(GameUtils.createTypefaceSpannable(activity.settings.playerName, activity.settings.getNameColors(), activity.settings.nameFont, activity));
        nameEdit.addTextChangedListener(new SoftTextWatcher(7, this));

        Attack atk = activity.client.game;
        // The three badges start INVISIBLE, keeping their space, until O0 or onSettingsChanged
        // shows them.
        friendChatView.setVisibility(View.INVISIBLE);
        clanInviteView.setVisibility(View.INVISIBLE);
        newFriendView.setVisibility(View.INVISIBLE);
        playButton.setOnClickListener(this);
        boostButton.setOnClickListener(this);
        boostButton.setOnLongClickListener(this);
        nameColorsButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        leaderboardsButton.setOnClickListener(this);
        optionsButton.setOnClickListener(this);
        namesCheckBox.setChecked(activity.settings.namesEnabled);
        namesCheckBox.setOnCheckedChangeListener(this);
        // Both skin checkboxes start from the one skinsEnabled flag.
        skins1CheckBox.setChecked(activity.settings.skinsEnabled);
        skins1CheckBox.setOnCheckedChangeListener(this);
        skins2CheckBox.setChecked(activity.settings.skinsEnabled);
        skins2CheckBox.setOnCheckedChangeListener(this);
        playersButton.setOnClickListener(this);
        recentPlayersButton.setOnClickListener(this);
        dqButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        noAdsButton.setOnClickListener(this);
        accountButton.setOnClickListener(this);
        shopButton.setOnClickListener(this);
        selectPartnerButton.setOnClickListener(this);
        blobColorView.setOnClickListener(this);
        skinButton.setOnClickListener(this);
        skinButton2.setOnClickListener(this);
        customSkinButton.setOnClickListener(this);
        customSkinButton2.setOnClickListener(this);
        ejectSkinButton.setOnClickListener(this);
        hatButton.setOnClickListener(this);
        pet1Button.setOnClickListener(this);
        pet2Button.setOnClickListener(this);
        haloButton.setOnClickListener(this);
        for (ImageView iv : particleViews)
            iv.setOnClickListener(this);

        // Each cosmetic view and every particle view also gets a long-click handler, which opens
        // the configuration dialog in onLongClick.
        blobColorView.setOnLongClickListener(this);
        skinButton.setOnLongClickListener(this);
        skinButton2.setOnLongClickListener(this);
        customSkinButton.setOnLongClickListener(this);
        customSkinButton2.setOnLongClickListener(this);
        ejectSkinButton.setOnLongClickListener(this);
        hatButton.setOnLongClickListener(this);
        pet1Button.setOnLongClickListener(this);
        pet2Button.setOnLongClickListener(this);
        haloButton.setOnLongClickListener(this);
        for (ImageView iv : particleViews)
            iv.setOnLongClickListener(this);

        // The partner row appears only in ROYALEDUO, and the players row only on connection type
        // 2.
        partnerLayout.setVisibility((atk.category == GameMode.ROYALEDUO) ? View.VISIBLE : View.GONE);
        playersLayout.setVisibility((activity.client.connectionType == 2) ? View.VISIBLE : View.GONE);

        // On connection type 2 with tier 1, the title is the region name over the game's coloured
        // label. Otherwise it is an optional region prefix, then a transport or mode name, a
        // newline, and the full mode name, with the MAYHEM label appended when contact is set.
        if ((activity.client.connectionType == 2) && (atk.tier == 1)) {
            SpannableString ss1 = new SpannableString(GameUtils.getRegionName(activity.settings.region, x0()) + "\n");
            SpannableString ss2 = new SpannableString(GameUtils.createColoredSpannable(atk.label, false, atk.payload));
            gameNameText.setText(TextUtils.concat(ss1, ss2));
        }
        else {
            String region = (activity.client.connectionType == 2) ? GameUtils.getRegionName(activity.settings.region, x0()) + " " : "";
            String format;
            // Bluetooth is tested before Wi-Fi, so if objects for both exist, the BLUETOOTH label
            // is shown.
            if (activity.client.connectionType == 0 && ((activity.bluetoothHost != null) || (activity.bluetoothClient != null)))
                format = A0(R.string.BLUETOOTH);
            else if (activity.client.connectionType == 0 && ((activity.wifiHost != null) || (activity.wifiClient != null)))
                format = A0(R.string.WIFI);
            else
                format = GameUtils.getPlayerModeName(activity.client.connectionType, x0());
            format = region + format + "\n" + GameUtils.getModeFullName(atk.category, x0());
            if (atk.contact)
                format += " " + A0(R.string.MAYHEM);
            gameNameText.setText(format);
        }

        refreshControls();
    }



    /**
     * This screen takes no action for this callback or the following three, nor for onClose.
     */
    @Override
    public final void onModeChanged(int newMode) {

    }

    @Override
    public final void onPacket(Effect pr) {

    }

    @Override
    public final void onStart2() {

    }

    @Override
    public final void onTick(int timeLeft) {

    }

    @Override
    public final void onClose() {

    }

    @Override
    public final void onSwap(final Effect skinsChecksum, Effect effectsChecksum) {
        // With no activity there is nothing to post to, so the event is dropped.
        if (activity == null)
            return;

        // View work is posted through runOnUiThread with code 5 and the first argument.
        activity.runOnUiThread(new MainThreadTask(this, 5, skinsChecksum));

    }

    /**
     * Recomputes widget visibility, labels and the play button's look from the settings, the
     * current game and the two mass boost fields. It reads activity without a null check, so
     * callers that may run detached test for it first.
     */
    public final void refreshControls() {
        Attack atk = activity.client.game;

        for (LinearLayout ll : contentLayouts)
            ll.setVisibility((atk.category != GameMode.PLAIN) ? View.VISIBLE : View.INVISIBLE);

        blobColorText.setVisibility((atk.category == GameMode.PLAIN) ? View.INVISIBLE : View.VISIBLE);
        blobColorView.setVisibility((atk.category == GameMode.PLAIN) ? View.INVISIBLE : View.VISIBLE);
        customSkinButton.setVisibility((atk.category == GameMode.PLAIN) ? View.INVISIBLE : View.VISIBLE);
        // In PLAIN the name colour button is GONE and frees its space, while the items above turn
        // INVISIBLE and keep theirs.
        nameColorsButton.setVisibility((atk.category == GameMode.PLAIN) ? View.GONE : View.VISIBLE);
        nameEdit.setVisibility((activity.settings.namesEnabled) ? View.VISIBLE : View.INVISIBLE);
        namesCheckBox.setText(activity.settings.namesEnabled ? A0(R.string.Name_) : A0(R.string.Show_Names));
        // This checkbox is visible only while skins are disabled, and skinsLayout only while they
        // are enabled, so exactly one of the two is shown.
        skins1CheckBox.setVisibility((!activity.settings.skinsEnabled) ? View.VISIBLE : View.GONE);
        // The listener is detached while setChecked runs, so this programmatic change does not
        // fire onCheckedChanged, which would call refreshControls again from inside itself.
        skins1CheckBox.setOnCheckedChangeListener(null);
        skins1CheckBox.setChecked(activity.settings.skinsEnabled);
        skins1CheckBox.setOnCheckedChangeListener(this);
        skins2CheckBox.setOnCheckedChangeListener(null);
        skins2CheckBox.setChecked(activity.settings.skinsEnabled);
        skins2CheckBox.setOnCheckedChangeListener(this);
        skinsLayout.setVisibility((activity.settings.skinsEnabled) ? View.VISIBLE : View.GONE);
        // The check mark needs a known partner (not -1) whose id matches the selected one.
        checkPartnerView.setVisibility((activity.client.partnerId != -1 && activity.client.selectedPartnerId == activity.client.partnerId) ? View.VISIBLE : View.GONE);

        boolean skipOK = atk.questsDone;
        // The DQ button needs an account, connection type 2 and no reconnect in progress. Its
        // image switches to the done variant once questsDone is set.
        boolean dqButtonVisible = (activity.settings.account != null && activity.client.connectionType == 2);
        // The boost row is hidden while the game can be continued, even when showBoostButton is
        // on.
        boostLayout.setVisibility(((activity.settings.showBoostButton) && (!activity.client.game.canContinue)) ? View.VISIBLE : View.GONE);
        dqButton.setVisibility((dqButtonVisible && !activity.client.reconnecting) ? View.VISIBLE : View.GONE);
        dqButton.setImageResource(!skipOK ? R.drawable.dq_exclamation : R.drawable.dq_exclamation_done);
        // Shown only while ads are not removed and the ad count is above zero.
        noAdsButton.setVisibility((activity.ads.removed == false && activity.ads.count > 0) ? View.VISIBLE : View.GONE);

        // The label needs a positive amount, a nonzero duration, a non-PLAIN category and none of
        // the four restriction flags. For example, an amount of 20 with 125 seconds left gives
        // "Mass Boost", a newline, "20 - ", and the text formatMinutesSeconds makes from 125000
        // ms.
        if (massBoost > 0 && massBoostDuration != 0 && atk.category != GameMode.PLAIN && !atk.noMassBoost && !atk.noBoosts && !atk.noBonuses && !atk.noPowerUps) {
            massBoostText.setVisibility(View.VISIBLE);

            String boostString = A0(R.string.Mass_Boost) + "\n" + massBoost + " - ";
            // a negative duration marks a permanent boost; positive values are seconds
            if (massBoostDuration > 0)
                boostString += GameUtils.formatMinutesSeconds((long) massBoostDuration * 1000L);
            else
                boostString += A0(R.string.Permanent);

            massBoostText.setText(boostString);
            // Amounts of 20 and 40 recolour the play button. Any other positive amount leaves
            // whatever background it already had.
            if (massBoost == 20)
                playButton.setBackgroundResource(R.drawable.button_menu_green);
            if (massBoost == 40)
                playButton.setBackgroundResource(R.drawable.button_menu_pink);

            // The play text is left-aligned while the continue button is visible, and centred
            // otherwise.
            playButton.setGravity((continueButton.getVisibility() == View.VISIBLE) ? (Gravity.CENTER_VERTICAL | Gravity.LEFT) : Gravity.CENTER);
        }
        else {
            // With no boost to show, the play button goes back to centred text and its plain
            // background.
            playButton.setGravity(Gravity.CENTER);
            massBoostText.setVisibility(View.GONE);
            playButton.setBackgroundResource(R.drawable.button_menu);
        }
    }

    @Override
    public final boolean onNotice(final String message, final int messageNumber, final int uid) {
        if (activity == null)
            return false;

        activity.runOnUiThread(new UiRunnable(this, uid, 1));

        return false;
    }

    @Override
    public final void onRefresh() {
        if (activity == null)
            return;

        activity.runOnUiThread(new RefreshRunnable(this, 1));
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == namesCheckBox) {
            activity.settings.namesEnabled = isChecked;
            refreshControls();
            activity.onNamesToggled();
        }
        else if (buttonView == skins1CheckBox || buttonView == skins2CheckBox) {
            activity.settings.skinsEnabled = isChecked;
            refreshControls();
        }
    }

    @Override
    public final void onClick(View v) {

        try {
            if (v == playButton) {
                // While in a game, rejoining first asks for confirmation, and Yes is handled by
                // MenuDialogListener with code 0. Otherwise the name is applied at once.
                if (activity.client.state == Effect.IN_GAME) {
                    new AlertDialog.Builder(activity)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(A0(R.string.Are_You_Sure_))
                            .setMessage(A0(R.string.Rejoin_Game))
                            .setPositiveButton(A0(R.string.Yes), new MenuDialogListener(this, 0))
                            .setNegativeButton(A0(R.string.No), null)
                            .show();
                }
                else
                    applyName();

            }
            else if (v == boostButton) {
                activity.showScreen((byte) 75, (byte) 0);
            }
            else if (v == homeButton) {
                // A title ending in "NULL" opens screen (1, 3); any other title goes through the
                // activity's back handling.
                if (gameNameText.getText().toString().endsWith("NULL"))
                    activity.showScreen((byte) 1, (byte) 3);
                else
                    activity.onBackPressed();

            }
            else if (v == continueButton) {
                activity.showScreen((byte) 10, (byte) 1);
            }
            else if (v == selectPartnerButton) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(A0(R.string.ROYALE_DUO));
                builder.setMessage(A0(R.string.Choose_Partner));
                builder.setPositiveButton(A0(R.string.Select_Friend), new MenuDialogListener(this, 1));
                builder.setNeutralButton(A0(R.string.Specify_Account_ID), new MenuDialogListener(this, 2));
                builder.setNegativeButton(A0(R.string.Select_Clan_Member), new MenuDialogListener(this, 3));
                builder.show();
            }
            else if (v == closeButton)
                activity.showScreen((byte) 10, (byte) 1);
            else if (v == skinButton || v == skinButton2) {
                // The category is stored in a static field before showScreen, the same pattern the
                // other cosmetic buttons below use.
                AvatarFragment.defaultCategory = ShopCategories.skinCategory;
                activity.showScreen((byte) 16, (byte) 0);
            }
            else if (v == customSkinButton) {
                // Custom skins need an account; without one the user is prompted to sign in.
                // Otherwise slot 1 is stored before the list screen opens.
                if (activity.settings.account == null)
                    activity.promptSignIn();
                else {
                    CustomSkinListFragment.skinSlot = 1;
                    activity.showScreen((byte) 37, (byte) 0);
                }
            }
            else if (v == customSkinButton2) {
                // Uses the same account rule as the first custom skin, storing slot 2.
                if (activity.settings.account == null)
                    activity.promptSignIn();
                else {
                    CustomSkinListFragment.skinSlot = 2;
                    activity.showScreen((byte) 37, (byte) 0);
                }
            }
            else if (v == ejectSkinButton) {
                AvatarFragment.defaultCategory = ListCategory.EJECT_SKIN;
                activity.showScreen((byte) 16, (byte) 0);
            }
            else if (v == pet1Button) {
                AvatarFragment.defaultCategory = ListCategory.PET1;
                activity.showScreen((byte) 16, (byte) 0);
            }
            else if (v == pet2Button) {
                AvatarFragment.defaultCategory = ListCategory.PET2;
                activity.showScreen((byte) 16, (byte) 0);
            }
            else if (v == hatButton) {
                AvatarFragment.defaultCategory = ListCategory.HAT;
                activity.showScreen((byte) 16, (byte) 0);
            }
            else if (v == haloButton) {
                AvatarFragment.defaultCategory = ListCategory.HALO;
                activity.showScreen((byte) 16, (byte) 0);
            }
            else if (com.facebook.appevents.j_2.a(particleViews, v)) {
                AvatarFragment.defaultCategory = ListCategory.PARTICLE;
                activity.showScreen((byte) 16, (byte) 0);
            }
            else if (v == blobColorView) {
                // Without an account this opens the same screen as accountButton. Otherwise the
                // picker is set to colour mode 0 and seeded with the current blob colour.
                if (activity.settings.account == null)
                    activity.showScreen((byte) 12, (byte) 0);
                else {
                    ColorBlobFragment.colorMode = 0;
                    ColorBlobFragment.selectedColor = TimeUtil.toColor(activity.settings.getBlobColor());
                    activity.showScreen((byte) 64, (byte) 0);
                }
            }
            else if (v == shareButton)
                activity.gameView.setScreenshot(true);
            else if (v == noAdsButton) {
                // Without an account this opens the same screen as accountButton; otherwise the
                // "remove_ads" purchase is started.
                if (activity.settings.account == null)
                    activity.showScreen((byte) 12, (byte) 0);
                else
                    activity.billing.purchase(-1, "remove_ads");
            }
            else if (v == nameColorsButton) {
                // Name colours use the same account rule, setting colour type 4 before opening the
                // colour screen.
                if (activity.settings.account == null)
                    activity.showScreen((byte) 12, (byte) 0);
                else {
                    ColorNameFragment.colorType = 4;
                    activity.showScreen((byte) 54, (byte) 0);
                }
            }
            else if (v == leaderboardsButton)
                activity.showScreen((byte) 9, (byte) 0);
            else if (v == optionsButton)
                activity.showScreen((byte) 11, (byte) 0);
            else if (v == playersButton) {
                // The players list mode is set to 2 only when notifications are present; otherwise
                // its previous value is kept.
                if (activity.friends.hasNotifications(true, true))
                    PlayerListFragment.menuMode = 2;
                activity.showScreen((byte) 19, (byte) 0);
            }
            else if (v == recentPlayersButton)
                activity.showScreen((byte) 68, (byte) 0);
            else if (v == dqButton)
                activity.showScreen((byte) 30, (byte) 0);
            else if (v == accountButton)
                activity.showScreen((byte) 12, (byte) 0);
            else if (v == shopButton)
                activity.showScreen((byte) 26, (byte) 0);

        }
        catch (Exception e) {
            StatsHelper.showDialog(activity, "Error", e.getMessage(), A0(R.string.OK), null);
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        if (v == blobColorView || v == skinButton || v == skinButton2 || v == customSkinButton || v == customSkinButton2 || v == pet1Button || v == pet2Button || v == haloButton || v == hatButton || v == ejectSkinButton || v == particleViews[0] || v == particleViews[1] || v == particleViews[2] || v == particleViews[3] || v == particleViews[4]) {
            new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(A0(R.string.Manage_Configurations))
                    .setMessage(A0(R.string.Manage_Configurations))
                    .setPositiveButton(A0(R.string.LOAD), new MenuDialogListener(this, 4))
                    .setNegativeButton(A0(R.string.SAVE), new MenuDialogListener(this, 5))
                    .show();
            return true;
        }
        if (v == boostButton) {
            new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(A0(R.string.Information))
                    .setMessage(A0(R.string.Hide_Button_))
                    .setPositiveButton(A0(R.string.OK), new MenuDialogListener(this, 6))
                    .setNegativeButton(A0(R.string.CANCEL), null)
                    .show();
        }

        return false;
    }

    @Override
    public final void onSettingsChanged( boolean newFriend, boolean clanInvite, String email, String publicName, boolean pmReceived, boolean globalChat, boolean clanChat, int reqSubscriptions, int subscriptions, boolean massBoostEnabled, int massBoost, int massBoostDuration, boolean muteVideos, boolean forceBigTexts, boolean chatParticles, Date lastKillTime, String accountID) {
        if (activity == null)
            return;

        // Each badge is INVISIBLE rather than GONE when off, so the layout does not shift.
        if (clanInvite)
            clanInviteView.setVisibility(View.VISIBLE);
        else
            clanInviteView.setVisibility(View.INVISIBLE);

        if (newFriend)
            newFriendView.setVisibility(View.VISIBLE);
        else
            newFriendView.setVisibility(View.INVISIBLE);

        // mass boost
        if (massBoostEnabled)
            this.massBoost = massBoost;
        else
            this.massBoost = 0;

        // For example, enabled with an amount of 40 and 300 seconds gives a pink play button and a
        // label built from 300000 ms.
        if (massBoostEnabled)
            this.massBoostDuration = massBoostDuration;
        else
            this.massBoostDuration = -1;

        // Redraws only after both fields are updated, so the label and play button reflect the new
        // pair together.
        refreshControls();
    }
}
