/*
 * Shows the pre-game menu: the name field, previews of the chosen skins, pets, hat, halo and
 * particles, the play and continue buttons, links to other screens, and 15 saved cosmetic
 * configuration slots. onCreateView only finds the widgets, onViewCreated wires the listeners and
 * builds the game title, and onResume refreshes the views, registers this instance in three
 * gameClient listener lists and activity.listeners, and sets activity.currentState; onPause undoes
 * that registration. Callbacks from the client mostly post to the UI thread and end in refreshMenu
 * or refreshSkinViews. The massBoost and boostSeconds fields carry boost data from
 * onSettingsChanged or onResume into refreshMenu, and blobConfigs is filled by createConfigAdapter
 * before showConfigNameDialog reads it.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.logging.Level;

import app.game.Avatar;
import app.game.DataListener;
import app.game.EjectType;
import app.game.GameCallbacks;
import app.game.GameClient;
import app.game.GameClient.ConnectionState;
import app.game.GameMode;
import app.game.GameWorld;
import app.game.Halo;
import app.game.Hat;
import app.game.IntCallback;
import app.game.ItemEffect;
import app.game.MatchSettings;
import app.game.Matcher;
import app.game.PurchaseSource;
import app.game.ParticleType;
import app.game.Pet;
import app.game.PlayMode;
import app.game.RoomConfig;
import app.game.Theme;
import app.game.TimeUtil;
import app.game.Visibility;
import app.model.CosmeticType;
import app.model.GameScreen;
import app.model.AccountApi;
import app.model.ProfileCategory;
import app.model.ProfileImageType;
import app.model.SettingsListener;
import app.model.SettingsManager;
import app.model.ShopCategory;
import app.state.GameState;
import app.dialog.DialogHelper;
import app.util.DisplayUtils;
import array.ArrayUtils;
import logging.Logger;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.views.GameView;
import ui.adapter.AvatarAdapter;

/**
 * One instance serves as click, long-click and checkbox listener for its own widgets, and as game,
 * settings, data and int callback for the activity's client. It only receives client callbacks
 * between onResume and onPause.
 */
public class GameMenuFragment extends BaseGameFragment implements OnClickListener, GameCallbacks, OnCheckedChangeListener,
        Matcher, SettingsListener, DataListener, GameState, IntCallback, OnLongClickListener {

    public static final String TAG = GameMenuFragment.class.getName();
    ImageButton homeButton, boostButton, closeButton, dqButton, nameColorsButton, leaderboardsButton, optionsButton, playersButton, recentPlayersButton, shareButton, shopButton, accountButton,
            selectPartnerButton;
    private ImageView saleIapView;
    ImageView friendChatView, clanInviteView, newFriendView, checkPartnerView;
    private TextView saleInfoText;
    TextView boostText, gameNameText, massBoostText, blobColorText;
    CheckBox namesCheckBox, skinsCheckBox1, skinsCheckBox2;
    LinearLayout skinsLayout;

    EditText nameEdit;
    ImageView blobColorView;
    Button playButton, continueButton;
    ImageView skinView, skinView2, customSkinView, customSkinView2, ejectSkinView, pet1View, pet2View, hatView, haloView;
    FrameLayout skinFrame, customSkinFrame;
    /**
     * Five particle preview slots, filled in onCreateView. onLongClick tests indexes 0 to 4 by
     * hand, so a change in size must also be made there.
     */
    ImageView particleViews[] = new ImageView[5];
    /**
     * Four content rows, filled from llContent2 to llContent5 in onCreateView. refreshMenu makes
     * them invisible in FFA_CLASSIC.
     */
    LinearLayout contentLayouts[] = new LinearLayout[4];
    RelativeLayout playersLayout, boostLayout;
    private RelativeLayout partnerLayout;
    /**
     * One spinner serves both the LOAD and the SAVE picker. Each use swaps in a fresh adapter and
     * a new selection listener.
     */
    Spinner configSpinner;

    /**
     * Seeded from System.nanoTime and used only for the number in the guest name that joinGame
     * builds.
     */
    private Random r = new Random(System.nanoTime());

    /**
     * Filled by onSettingsChanged in multiplayer or from settings in onResume otherwise. In
     * refreshMenu a positive boostSeconds shows a remaining time, a negative one shows
     * "Permanent", and zero hides the label.
     */
    private int massBoost = 0, boostSeconds = 0;

    /**
     * Cache of the 15 stored slots under keys "blobConfig[0]" to "blobConfig[14]". Spinner
     * position p shows slot p - 1, because position 0 is the CANCEL entry.
     */
    private SettingsManager.BlobConfig[] blobConfigs = new SettingsManager.BlobConfig[15];


    /**
     * Sends either a quick enter or a full join request carrying the player's name and every
     * cosmetic choice. With names on, an invalid name stops the method before anything is sent.
     * With names off, a random guest name goes out with default font, no effect and no name
     * colors.
     */
    private void joinGame() {
        // The region spinner is moved back to its first entry before every join.
        if (activity.regionSpinner.getSelectedItemPosition() != 0) activity.regionSpinner.setSelection(0);
        nameEdit.setError(null);
        RoomConfig currentGame = activity.gameClient.getCurrentGame();

        String name = null;
        if (activity.settings.namesEnabled) {

            // The name is sanitized and then written back with the player's font and colors.
            // Reading it back with toString drops the styling, so the checked and stored name
            // matches what the field shows.
            name = TimeUtil.sanitizeName(nameEdit.getText().toString());
            nameEdit.setText(DisplayUtils.getFontStyledText(name, activity.settings.getPlayerAliasColors(), activity.settings.playerAliasFont, activity));
            name = nameEdit.getText().toString();

            // On an invalid name the player gets a toast and a field error, and no join request is
            // sent.
            if (!TimeUtil.isValidName(name)) {
                Toast.makeText(activity, getString(R.string.Name_Invalid_), Toast.LENGTH_SHORT).show();
                nameEdit.setError(getString(R.string.Name_Invalid_));
                return;
            }

            // The alias is stored only once the name has passed validation.
            activity.settings.playerAlias = name;

            // In quick-join mode no name or cosmetics are sent; only the current game's
            // playerCount goes to enterGame.
            if (activity.gameClient.quickJoin)
                activity.gameClient.enterGame(currentGame.playerCount);
            else
                activity.gameClient.requestJoin(name, activity.settings.playerAliasFont, activity.settings.playerAliasAnimation,
                        activity.settings.getPlayerAliasColors(), activity.settings.blobConfig.avatar, activity.settings.blobConfig.avatar2, activity.settings.blobConfig.multiskinPeriod,
                        activity.settings.blobConfig.ejectSkin, activity.getCustomSkinId(), activity.getCustomSkin2Id(), activity.settings.getPet(1), activity.settings.getPet(2),
                        activity.settings.getBlobColor(), activity.settings.getPetName(1), activity.settings.getPetName(2),
                        activity.settings.blobConfig.hat, activity.getCustomPetId(1), activity.getCustomPetId(2), activity.settings.blobConfig.halo, activity.getCustomParticleId(), activity.settings.blobConfig.particle, activity.settings.clanName, activity.settings.clanColors);
        } else {
            // Names are disabled here, so the name field is ignored entirely.
            if (activity.gameClient.quickJoin)
                activity.gameClient.enterGame(currentGame.playerCount);
            else
                activity.gameClient.requestJoin(TimeUtil.sanitizeName("Noob " + r.nextInt(99999)), Theme.DEFAULT, ItemEffect.NONE, new byte[0],
                        activity.settings.blobConfig.avatar, activity.settings.blobConfig.avatar2, activity.settings.blobConfig.multiskinPeriod, activity.settings.blobConfig.ejectSkin,
                        activity.getCustomSkinId(), activity.getCustomSkin2Id(), activity.settings.getPet(1), activity.settings.getPet(2),
                        activity.settings.getBlobColor(), activity.settings.getPetName(1), activity.settings.getPetName(2),
                        activity.settings.blobConfig.hat, activity.getCustomPetId(1), activity.getCustomPetId(2), activity.settings.blobConfig.halo, activity.getCustomParticleId(), activity.settings.blobConfig.particle, activity.settings.clanName, activity.settings.clanColors);
        }
    }

    /**
     * Builds a 16-entry adapter: CANCEL at position 0, then the names of slots 0 to 14. As a side
     * effect it reloads every slot from preferences into blobConfigs, so names shown later by
     * showConfigNameDialog are current. For example, the key "blobConfig[3]" appears at position
     * 4.
     */
    private ArrayAdapter<CharSequence> createConfigAdapter() {
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(activity, R.layout.spectate_spinner_item);
        adapter.add(getString(R.string.CANCEL));
        for (int i = 0; i < 15; i++) {
            blobConfigs[i] = activity.settings.loadBlobConfig(activity.getPreferences(Context.MODE_PRIVATE), "blobConfig[" + i + "]");
            adapter.add(blobConfigs[i].name);
        }

        return adapter;
    }

    /**
     * Asks for a name for slot i (0 to 14), prefilled with the cached name. OK hands the text to
     * saveConfigName. blobConfigs[i] must already have been loaded by createConfigAdapter, or the
     * prefill line gets a null entry.
     */
    private void showConfigNameDialog(final int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.Name_));
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(blobConfigs[i].name);
        // Selecting the whole prefilled name lets the first keystroke replace it.
        input.setSelection(0, input.getText().toString().length());
        builder.setView(input);

        builder.setPositiveButton(getString(R.string.OK), (dialog, which) -> saveConfigName(input, i, dialog, which));

        builder.setNegativeButton(getString(R.string.CANCEL), null);
        AlertDialog alertDialog = builder.create();
        // The window is not focusable while shown, so the activity's system UI visibility can be
        // copied onto the dialog first. The flag is then cleared so the text field can take focus
        // and the keyboard asked for below can appear.
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
        alertDialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Updates every cosmetic preview. Each item comes from its GameWorld override when that is not
     * -1, otherwise from the active blobConfig or settings. Drawables are then looked up by the
     * item's toString name. It returns early when detached, because the bitmap callbacks from a
     * config load can arrive after the fragment has left its activity.
     */
    private void refreshSkinViews() {
        if (activity == null) return;

        // A single skinOverride drives both skins. With an override of 12, both previews show
        // Avatar.fromId(12).
        Avatar skin = GameWorld.skinOverride.get() == -1 ? activity.settings.blobConfig.avatar : Avatar.fromId((short) GameWorld.skinOverride.get());
        Avatar skin2 = GameWorld.skinOverride.get() == -1 ? activity.settings.blobConfig.avatar2 : Avatar.fromId((short) GameWorld.skinOverride.get());

        EjectType ejectType = GameWorld.ejectOverride.get() == -1 ? activity.settings.blobConfig.ejectSkin : EjectType.fromId(GameWorld.ejectOverride.get());
        Hat hat = GameWorld.hatOverride.get() == -1 ? activity.settings.blobConfig.hat : Hat.fromIndex(GameWorld.hatOverride.get());
        ParticleType particleType = GameWorld.particleOverride.get() == -1 ? activity.settings.blobConfig.particle : ParticleType.fromId(GameWorld.particleOverride.get());
        Pet pet1 = GameWorld.pet1Override.get() == -1 ? activity.settings.getPet(1) : Pet.of(GameWorld.pet1Override.get());
        Pet pet2 = GameWorld.pet2Override.get() == -1 ? activity.settings.getPet(2) : Pet.of(GameWorld.pet2Override.get());
        Halo halo = GameWorld.haloOverride.get() == -1 ? activity.settings.blobConfig.halo : Halo.fromIndex(GameWorld.haloOverride.get());

        // The mode decides below whether the second skin slots are shown.
        GameMode currentGameMode = activity.gameClient.getCurrentGame().mode;


        // Guests in multiplayer get no cosmetics
        if (activity.settings.loginTicket == null && activity.gameClient.getPlayMode() == PlayMode.MULTI) {
            particleType = ParticleType.NONE;
            ejectType = EjectType.NONE;
            hat = Hat.none;
            pet2 = pet1 = Pet.NONE;
            halo = Halo.background;
        }

        // The drawable is found by name through getIdentifier, so each enum's toString must match
        // a drawable resource name.
        skinView.setImageResource(getResources().getIdentifier(skin.toString(), "drawable", activity.getPackageName()));
        ViewGroup.LayoutParams lp = skinFrame.getLayoutParams();
        // With a multiskin period outside FFA_CLASSIC, both skins sit in one frame 32dp wide each.
        // Otherwise the second is hidden and the frame is 64dp wide. At a density of 2.0 that is
        // 64px against 128px.
        if (activity.settings.blobConfig.multiskinPeriod != 0 && currentGameMode != GameMode.FFA_CLASSIC) {
            skinView2.setVisibility(View.VISIBLE);
            skinView2.setImageResource(getResources().getIdentifier(skin2.toString(), "drawable", activity.getPackageName()));
            lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
        } else {
            skinView2.setVisibility(View.GONE);
            lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        }
        skinFrame.setLayoutParams(lp);

        // A trial community skin, when present, takes priority over the account's primary custom
        // skin. The same trial bitmap also fills the second custom slot below.
        Bitmap customSkin = GameView.trialCommunitySkinBitmap != null ? GameView.trialCommunitySkinBitmap : GameView.primarySkin;

        // Half alpha marks a custom slot that is switched off. A switched-on slot with no bitmap
        // yet shows the empty avatar at full alpha.
        if (activity.settings.blobConfig.useCustomSkin) {
            if (customSkin != null) {
                customSkinView.setImageDrawable(new BitmapDrawable(getResources(), customSkin));
            } else
                customSkinView.setImageResource(getResources().getIdentifier(Avatar.NONE.toString(), "drawable", activity.getPackageName()));
            customSkinView.setAlpha(1.0f);
        } else {
            customSkinView.setImageResource(getResources().getIdentifier(Avatar.NONE.toString(), "drawable", activity.getPackageName()));
            customSkinView.setAlpha(0.5f);
        }

        // The second custom slot follows the same layout rule as the regular skins: 32dp beside
        // the first when multiskin applies, otherwise hidden with the frame at 64dp.
        Bitmap customSkin2 = GameView.trialCommunitySkinBitmap != null ? GameView.trialCommunitySkinBitmap : GameView.secondarySkin;

        ViewGroup.LayoutParams lp2 = customSkinFrame.getLayoutParams();
        if (activity.settings.blobConfig.multiskinPeriod != 0 && currentGameMode != GameMode.FFA_CLASSIC) {
            customSkinView2.setVisibility(View.VISIBLE);
            if (activity.settings.blobConfig.useCustomSkin2) {
                if (customSkin2 != null)
                    customSkinView2.setImageDrawable(new BitmapDrawable(getResources(), customSkin2));
                else
                    customSkinView2.setImageResource(getResources().getIdentifier(Avatar.NONE.toString(), "drawable", activity.getPackageName()));
                customSkinView2.setAlpha(1.0f);
            } else {
                customSkinView2.setImageResource(getResources().getIdentifier(Avatar.NONE.toString(), "drawable", activity.getPackageName()));
                customSkinView2.setAlpha(0.5f);
            }
            lp2.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
        } else {
            customSkinView2.setVisibility(View.GONE);
            lp2.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        }
        customSkinFrame.setLayoutParams(lp2);

        // The custom pet bitmap is used only when the flag is on and a bitmap exists. Otherwise
        // the enum pet's drawable is shown.
        Bitmap customPet1 = GameView.trialCommunityPet1Bitmap != null ? GameView.trialCommunityPet1Bitmap : GameView.petImage1;
        if (activity.settings.blobConfig.useCustomPet1 && customPet1 != null)
            pet1View.setImageDrawable(new BitmapDrawable(getResources(), customPet1));
        else
            pet1View.setImageResource(getResources().getIdentifier(pet1.toString(), "drawable", activity.getPackageName()));

        // The pet is dimmed only when nothing real is shown: the pet is NONE and no custom bitmap
        // is in use.
        if (pet1 == Pet.NONE && (!activity.settings.blobConfig.useCustomPet1 || customPet1 == null))
            pet1View.setAlpha(0.5f);
        else
            pet1View.setAlpha(1.0f);

        Bitmap customPet2 = GameView.trialCommunityPet2Bitmap != null ? GameView.trialCommunityPet2Bitmap : GameView.petImage2;
        if (activity.settings.blobConfig.useCustomPet2 && customPet2 != null)
            pet2View.setImageDrawable(new BitmapDrawable(getResources(), customPet2));
        else
            pet2View.setImageResource(getResources().getIdentifier(pet2.toString(), "drawable", activity.getPackageName()));

        if (pet2 == Pet.NONE && (!activity.settings.blobConfig.useCustomPet2 || customPet2 == null))
            pet2View.setAlpha(0.5f);
        else
            pet2View.setAlpha(1.0f);

        // The tinted grey blob shows only for a logged-in player with blob color enabled. The
        // color filter multiplies the grey shape by the chosen color, and everyone else sees the
        // color wheel.
        if (activity.settings.loginTicket != null && activity.settings.blobConfig.blobColorEnabled) {
            blobColorView.setImageResource(R.drawable.grey_blob);
            blobColorView.setColorFilter(TimeUtil.toColor(activity.settings.blobConfig.blobColor), PorterDuff.Mode.MULTIPLY);
        } else {
            blobColorView.setImageResource(R.drawable.color_wheel);
        }

        Bitmap customParticle = GameView.trialCommunityParticleBitmap != null ? GameView.trialCommunityParticleBitmap : GameView.particleImage;
        // All five particle views get the same image. A guest sees "misc_none" at half alpha in
        // every play mode, which is stricter than the multiplayer-only guest rule above.
        for (ImageView particleView : particleViews)
            if (activity.settings.loginTicket == null) {
                particleView.setImageResource(getResources().getIdentifier("misc_none", "drawable", activity.getPackageName()));
                particleView.setAlpha(0.5f);
            } else if (activity.settings.blobConfig.useCustomParticle && customParticle != null) {
                particleView.setImageDrawable(new BitmapDrawable(getResources(), customParticle));
                particleView.setAlpha(1.0f);
            } else {
                particleView.setImageResource(getResources().getIdentifier(particleType.toString(), "drawable", activity.getPackageName()));
                particleView.setAlpha(1.0f);
            }

        // The halo preview is blanked for guests in any mode other than SINGLE.
        if (activity.settings.loginTicket == null && activity.gameClient.getPlayMode() != PlayMode.SINGLE) {
            haloView.setImageResource(getResources().getIdentifier("misc_none", "drawable", activity.getPackageName()));
            haloView.setAlpha(0.5f);
        } else {
            haloView.setImageResource(getResources().getIdentifier(halo.toString(), "drawable", activity.getPackageName()));
            haloView.setAlpha(1.0f);
        }

        // The eject skin and the hat are dimmed only when they are NONE or none.
        ejectSkinView.setImageResource(getResources().getIdentifier(ejectType.toString(), "drawable", activity.getPackageName()));
        ejectSkinView.setAlpha(ejectType == EjectType.NONE ? 0.5f : 1.0f);
        hatView.setImageResource(getResources().getIdentifier(hat.toString(), "drawable", activity.getPackageName()));
        hatView.setAlpha(hat == Hat.none ? 0.5f : 1.0f);
    }

    /**
     * Shows a stats dialog only when stats exist, the player has not turned it off, and a login
     * ticket is present. Each line is a localized label followed by a value from matchSettings.
     */
    private void showSessionStats(MatchSettings matchSettings) {
        if (matchSettings == null || !activity.settings.showSessionStats || activity.settings.loginTicket == null) return;
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Session_Stats))
                .setPositiveButton(getString(R.string.OK), null);

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // The duration is endTime minus startTime, passed to formatHms.
        String report = getString(R.string.Time_) + " " + DisplayUtils.formatHms(matchSettings.endTime - matchSettings.startTime) + "\n";
        report += getString(R.string.XP_) + " " + matchSettings.randomSeed + "\n";
        report += getString(R.string.Max_XP_Chain_) + " " + matchSettings.playerCount + "\n";
        report += getString(R.string.Plasma_Collected_) + " " + matchSettings.statW + "\n";
        report += getString(R.string.Dots_Eaten_) + " " + matchSettings.statJ + "\n";
        report += getString(R.string.Blobs_Eaten_) + " " + matchSettings.statX + "\n";
        report += getString(R.string.Biggest_Blob_) + " " + matchSettings.statB + "\n";
        report += getString(R.string.Highest_Score_) + " " + matchSettings.statC + "\n";
        report += getString(R.string.Mass_Gained_) + " " + matchSettings.statZ + "\n";
        // The extra tricks line appears only for X9 games.
        if (matchSettings.mode == GameMode.X9) report += getString(R.string.Tricks_Performed_) + " " + matchSettings.statN2 + "\n";


        TextView textView = new TextView(activity);
        textView.setTextColor(getResources().getColor(R.color.text_white));
        textView.setText(report);

        CheckBox checkBox = new CheckBox(activity);
        checkBox.setText(getString(R.string.Dont_show_again));
        checkBox.setChecked(false);
        // Ticking sets showSessionStats to false and unticking sets it back to true, so the choice
        // can be undone while the dialog is open.
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (activity == null) return;
                activity.settings.showSessionStats = !b;
            }
        });

        linearLayout.addView(textView);
        linearLayout.addView(checkBox);
        confirmDialog.setView(linearLayout);

        AlertDialog dialog = confirmDialog.create();
        dialog.show();
    }

    /**
     * Saves the whole active blobConfig into slot i under the typed name, so it overwrites that
     * slot's cosmetics as well as renaming it. For i = 2 the key is "blobConfig[2]". Any exception
     * is only logged.
     */
    private void saveConfigName(EditText input, int i, DialogInterface dialog, int which) {
        if (activity == null) return;
        try {
            activity.settings.blobConfig.name = input.getText().toString();
            activity.settings.saveBlobConfig(activity.getPreferences(Context.MODE_PRIVATE).edit(), "blobConfig[" + i + "]", activity.settings.blobConfig, true);
        } catch (Exception ex) {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Used by apply, which posts this call to the UI thread.
     */
    private void refreshIfAttached() {
        if (activity == null) return;
        refreshMenu();
    }

    /**
     * After confirmation the boost button setting is turned off, and refreshMenu then hides
     * boostLayout.
     */
    private void hideBoostConfirmed(DialogInterface dialog, int which) {
        if (activity == null) return;
        activity.settings.showBoostButton = false;
        refreshMenu();
    }

    /**
     * The callback may come off the UI thread, so the refresh is posted. activity is checked again
     * inside run because the fragment can detach between posting and running.
     */
    @Override
    public void onPlayerStateChanged() {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null) return;
                refreshMenu();
            }
        });
    }

    /**
     * Uses only the friend-request and clan-invite flags and the mass boost values. Unlike onData
     * and onStatusChanged, it updates views directly without posting through runOnUiThread.
     */
    @Override
    public void onSettingsChanged(final boolean friendRequests, final boolean clanInvites,
                                  String motd, String serverMessage, boolean showRateRequest,
                                  boolean newMail, int daysSinceRegistration, final int additionalPlasmaYesterday, final boolean massBoostEnabled,
                                  final int pctMassBoost, final int massBoostDurationS, final boolean showHalloweenAd, final boolean showXMasAd,
                                  final boolean showVDayAd, final Date unbanUtc, String banReason) {

        if (activity == null) return;

        // INVISIBLE rather than GONE keeps the badge's space in the layout.
        if (clanInvites) clanInviteView.setVisibility(View.VISIBLE);
        else clanInviteView.setVisibility(View.INVISIBLE);

        if (friendRequests) newFriendView.setVisibility(View.VISIBLE);
        else newFriendView.setVisibility(View.INVISIBLE);

        // With the boost enabled, the amount and the remaining seconds are taken as given.
        // Otherwise the boost is cleared and boostSeconds is set to -1, so refreshMenu hides the
        // boost label.
        if (massBoostEnabled) {
            this.massBoost = pctMassBoost;
            boostSeconds = massBoostDurationS;
        } else {
            this.massBoost = 0;
            boostSeconds = -1;
        }

        refreshMenu();
    }

    /**
     * Replaces the title with the colored room name only in private multiplayer rooms. In other
     * cases the title built by onViewCreated stays.
     */
    @Override
    public void onData(final String gameName, final byte[] payload) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null) return;
                if (activity.gameClient.getPlayMode() == PlayMode.MULTI && activity.gameClient.getCurrentGame().options == Visibility.PRIVATE)
                    gameNameText.setText(DisplayUtils.getColoredText(gameName, payload, false));
            }
        });
    }

    /**
     * Adds the daily quest screen on top of this menu; the dqButton click also uses it.
     */
    public void openDailyQuest() {
        activity.changeState(GameScreen.DAILY_QUEST_MENU, NavigationAction.ADD);
    }

    /**
     * Applies the current game mode and settings to visibility, checkbox states, the daily-quest
     * icon and the boost label. It reads activity without a null check, so callers check first.
     */
    public void refreshMenu() {
        GameWorld currentGame = activity.gameClient.getCurrentGame();

        // FFA_CLASSIC hides the content rows, blob color, custom skin and name colors. The name
        // colors button becomes GONE, while the others stay INVISIBLE and keep their space.
        for (LinearLayout linearLayout : contentLayouts)
            linearLayout.setVisibility(currentGame.mode == GameMode.FFA_CLASSIC ? View.INVISIBLE : View.VISIBLE);
        blobColorText.setVisibility(currentGame.mode == GameMode.FFA_CLASSIC ? View.INVISIBLE : View.VISIBLE);
        blobColorView.setVisibility(currentGame.mode == GameMode.FFA_CLASSIC ? View.INVISIBLE : View.VISIBLE);
        customSkinView.setVisibility(currentGame.mode == GameMode.FFA_CLASSIC ? View.INVISIBLE : View.VISIBLE);
        nameColorsButton.setVisibility(currentGame.mode == GameMode.FFA_CLASSIC ? View.GONE : View.VISIBLE);

        // The name field keeps its space when hidden, so the layout does not shift when names are
        // toggled.
        nameEdit.setVisibility(activity.settings.namesEnabled ? View.VISIBLE : View.INVISIBLE);

        namesCheckBox.setText(getString(activity.settings.namesEnabled ? R.string.Name_ : R.string.Show_Names));
        // skinsCheckBox1 shows only while avatars are off, and skinsLayout only while they are on.
        skinsCheckBox1.setVisibility(!activity.settings.avatarsEnabled ? View.VISIBLE : View.GONE);
        // The listener is removed while setChecked runs. Otherwise onCheckedChanged would fire,
        // call refreshMenu again and rewrite the preference.
        skinsCheckBox1.setOnCheckedChangeListener(null);
        skinsCheckBox1.setChecked(activity.settings.avatarsEnabled);
        skinsCheckBox1.setOnCheckedChangeListener(this);

        skinsCheckBox2.setOnCheckedChangeListener(null);
        skinsCheckBox2.setChecked(activity.settings.avatarsEnabled);
        skinsCheckBox2.setOnCheckedChangeListener(this);
        skinsLayout.setVisibility(activity.settings.avatarsEnabled ? View.VISIBLE : View.GONE);

        // The check mark shows only when a partner id is set (not -1) and matches the desired
        // partner.
        checkPartnerView.setVisibility(activity.gameClient.duoPartnerId != -1 && activity.gameClient.desiredDuoPartner == activity.gameClient.duoPartnerId ? View.VISIBLE : View.GONE);

        // The daily-quest icon's done state follows currentGame.showNames.
        boolean dqComplete = currentGame.showNames;
        // True only for a logged-in player in multiplayer; the daily-quest button is shown only in
        // that case and outside quick join.
        boolean isSubscriber = activity.settings.loginTicket != null && activity.gameClient.getPlayMode() == PlayMode.MULTI;

        boostLayout.setVisibility(activity.settings.showBoostButton && !activity.gameClient.getCurrentGame().finished ? View.VISIBLE : View.GONE);

        dqButton.setVisibility(isSubscriber && !activity.gameClient.quickJoin ? View.VISIBLE : View.GONE);
        dqButton.setImageResource(!dqComplete ? R.drawable.dq_exclamation : R.drawable.dq_exclamation_done);

        // The label needs a positive boost, a nonzero boostSeconds, a mode other than FFA_CLASSIC,
        // and none of the four game flags set. For example, massBoost 20 with boostSeconds 5400
        // gives "Mass Boost\n20 - " plus formatHoursMinutes(5400000) and a green button. massBoost
        // 40 with -1 gives "Permanent" and a pink button.
        if (massBoost > 0 && boostSeconds != 0 && currentGame.mode != GameMode.FFA_CLASSIC && !currentGame.showLabels && !currentGame.showTimer && !currentGame.fullScreen && !currentGame.readyFlag) {
            massBoostText.setVisibility(View.VISIBLE);
            String text = getString(R.string.Mass_Boost) + "\n";
            text += massBoost + " - ";
            if (boostSeconds > 0) {
                text += DisplayUtils.formatHoursMinutes(boostSeconds * 1000);
            } else {
                text += getString(R.string.Permanent);
            }
            massBoostText.setText(text);
            // Only the values 20 and 40 choose a colored play button background.
            if (massBoost == 20)
                playButton.setBackgroundResource(R.drawable.button_menu_green);
            if (massBoost == 40)
                playButton.setBackgroundResource(R.drawable.button_menu_pink);
            // When the continue button is visible the play text sits to the left, which leaves
            // room for the boost label.
            playButton.setGravity(continueButton.getVisibility() == View.VISIBLE ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        } else {
            playButton.setGravity(Gravity.CENTER);
            massBoostText.setVisibility(View.GONE);
            playButton.setBackgroundResource(R.drawable.button_menu);
        }
    }

    /**
     * Only the JOINING_GAME and CONNECTED_GAME states change the play button; any other state
     * leaves it as it is.
     */
    @Override
    public void onStatusChanged(final ConnectionState newState, final ConnectionState oldState) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null) return;
                // Entering JOINING_GAME disables the button with WAIT; entering CONNECTED_GAME
                // re-enables PLAY.
                if (newState == ConnectionState.JOINING_GAME) {
                    playButton.setText(getString(R.string.WAIT));
                    playButton.setEnabled(false);
                } else if (newState == ConnectionState.CONNECTED_GAME) {
                    playButton.setText(getString(R.string.PLAY));
                    playButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * These GameCallbacks events require no change to the menu, so the overrides do nothing.
     */
    @Override
    public void onClosed() {
    }

    @Override
    public void onCountdown(int countdown) {
    }

    @Override
    public void onConnected2() {
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onRoleChanged(ConnectionState role) {
    }

    /**
     * Always returns false. Its only effect is a posted UI update that shows the friend chat badge
     * when accountId equals the signed-in account's id.
     */
    @Override
    public boolean matches(final int sid, final int accountId, String serverName) {
        if (activity == null) return false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null) return;
                if (accountId == activity.account.getAccountId()) friendChatView.setVisibility(View.VISIBLE);
            }
        });

        return false;
    }

    /**
     * The names box updates the setting, refreshes the menu, asks the activity to rearrange views,
     * and stores "true" or "false". Both skins boxes share one setting, so ticking either changes
     * the same value.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == namesCheckBox) {
            activity.settings.namesEnabled = isChecked;
            refreshMenu();
            activity.rearrangeViews();
            activity.appState.setPreference("namesEnabled", "" + activity.settings.namesEnabled);
        } else if (buttonView == skinsCheckBox1 || buttonView == skinsCheckBox2) {
            activity.settings.avatarsEnabled = isChecked;
            refreshMenu();
            activity.appState.setPreference("avatarsEnabled", "" + isChecked);
        }
    }

    /**
     * Picks the action by comparing the clicked view with each field. Any exception thrown by an
     * action is caught and shown in a dialog titled "Error" instead of crashing.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v == playButton) {
                // When the player is already in a game, joining again needs a yes in a
                // confirmation dialog.
                if (activity.gameClient.getConnectionState() == GameClient.ConnectionState.JOINED_GAME)
                    new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Are_You_Sure_)).setMessage(getString(R.string.Rejoin_Game))
                            .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (activity == null) return;
                                    joinGame();

                                }
                            }).setNegativeButton(getString(R.string.No), null).show();
                else joinGame();
            } else if (v == boostButton) activity.changeState(GameScreen.TEMP_BOOST_MENU, NavigationAction.ADD);
            else if (v == homeButton) {
                // A title ending in "NULL" clears navigation back to the home menu; any other
                // title just goes back.
                if (gameNameText.getText().toString().endsWith("NULL"))
                    activity.changeState(GameScreen.HOME_MENU, NavigationAction.CLEAR);
                else activity.onBackPressed();
            } else if (v == continueButton) activity.changeState(GameScreen.IN_GAME, NavigationAction.IGNORE);
            else if (v == selectPartnerButton) {

                // Three ways to pick a duo partner fill the positive, neutral and negative
                // buttons: a friend, a typed account id, or a clan member.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(getString(R.string.ROYALE_DUO));
                builder.setMessage(getString(R.string.Choose_Partner));

                builder.setPositiveButton(getString(R.string.Select_Friend), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity == null) return;
                        // The static mode is set before the screen change so the friend picker
                        // reads it when it opens.
                        FriendSelectFragment.mode = FriendSelectFragment.SelectMode.DUO_PARTNER;
                        activity.changeState(GameScreen.SELECTING_FRIEND, NavigationAction.ADD);
                    }
                });

                builder.setNeutralButton(getString(R.string.Specify_Account_ID), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity == null) return;
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(getString(R.string.Specify_Account_ID));
                        final EditText input = new EditText(activity);
                        // Only digits can be typed, but an empty field or a number such as
                        // "99999999999" still makes Integer.valueOf throw. The exception is logged
                        // and the partner id stays unchanged.
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        builder.setView(input);

                        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (activity == null) return;
                                try {
                                    activity.gameClient.setDuoPartnerId(Integer.valueOf(input.getText().toString()));
                                } catch (Exception e) {
                                    Logger.log(Level.SEVERE, e.getMessage(), e);
                                }
                            }
                        });

                        builder.setNegativeButton(getString(R.string.CANCEL), null);
                        AlertDialog alertDialog = builder.create();
                        // Same focus sequence as showConfigNameDialog: not focusable while the
                        // system UI visibility is copied, then focusable for typing.
                        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        alertDialog.show();
                        alertDialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                });

                builder.setNegativeButton(getString(R.string.Select_Clan_Member), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity == null) return;
                        ClanmateSelectFragment.action = ClanmateSelectFragment.ClanmateAction.DUO_PARTNER;
                        activity.changeState(GameScreen.SELECTING_CLANMATE, NavigationAction.ADD);
                    }
                });
                builder.show();

            } else if (v == closeButton) activity.changeState(GameScreen.IN_GAME, NavigationAction.IGNORE);
            else if (v == skinView || v == skinView2) {
                // Either skin preview reopens the picker at the category last used in
                // AvatarAdapter.
                SkinCustomizeFragment.pendingSkinCategory = AvatarAdapter.lastMode;
                activity.changeState(GameScreen.SELECTING_AVATAR, NavigationAction.ADD);
            } else if (v == customSkinView) {
                CustomSkinFragment.pendingSkin = CosmeticType.SKIN_1;
                activity.changeState(GameScreen.CUSTOMIZE_AVATAR, NavigationAction.ADD);
            } else if (v == customSkinView2) {
                CustomSkinFragment.pendingSkin = CosmeticType.SKIN_2;
                activity.changeState(GameScreen.CUSTOMIZE_AVATAR, NavigationAction.ADD);
            } else if (v == ejectSkinView) {
                SkinCustomizeFragment.pendingSkinCategory = ShopCategory.EJECT;
                activity.changeState(GameScreen.SELECTING_AVATAR, NavigationAction.ADD);
            } else if (v == pet1View) {
                SkinCustomizeFragment.pendingSkinCategory = ShopCategory.PET_1;
                activity.changeState(GameScreen.SELECTING_AVATAR, NavigationAction.ADD);
            } else if (v == pet2View) {
                SkinCustomizeFragment.pendingSkinCategory = ShopCategory.PET_2;
                activity.changeState(GameScreen.SELECTING_AVATAR, NavigationAction.ADD);
            } else if (v == hatView) {
                SkinCustomizeFragment.pendingSkinCategory = ShopCategory.HAT;
                activity.changeState(GameScreen.SELECTING_AVATAR, NavigationAction.ADD);
            } else if (v == haloView) {
                SkinCustomizeFragment.pendingSkinCategory = ShopCategory.HALO;
                activity.changeState(GameScreen.SELECTING_AVATAR, NavigationAction.ADD);
            } else if (ArrayUtils.contains(particleViews, v)) {
                SkinCustomizeFragment.pendingSkinCategory = ShopCategory.PARTICLE;
                activity.changeState(GameScreen.SELECTING_AVATAR, NavigationAction.ADD);
            } else if (v == blobColorView) {
                // Guests are sent to the account menu instead of the color picker; the name colors
                // button does the same.
                if (activity.settings.loginTicket == null) activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
                else {
                    ColorCustomizeFragment.colorTarget = ProfileImageType.BLOB;
                    // The picker's target and starting color are set statically before the screen
                    // opens.
                    ColorCustomizeFragment.selectedColor = TimeUtil.toColor(activity.settings.getBlobColor());
                    activity.changeState(GameScreen.BLOB_COLOR, NavigationAction.ADD);
                }
            } else if (v == shareButton) {
                // The screenshot is prepared first, and then the game view is flagged to take it.
                activity.appState.prepareScreenshot();
                activity.gameView.setScreenshot(true);
            } else if (v == nameColorsButton) {
                if (activity.settings.loginTicket == null) activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
                else {
                    ColorNameFragment.mode = ProfileCategory.PLAYER;
                    activity.changeState(GameScreen.COLORING_NAME, NavigationAction.ADD);
                }
            } else if (v == leaderboardsButton) activity.changeState(GameScreen.LEADER_BOARDS_MENU, NavigationAction.ADD);
            else if (v == optionsButton) activity.changeState(GameScreen.OPTIONS_MENU, NavigationAction.ADD);
            else if (v == playersButton) {
                // With pending alerts the players screen opens on the friends tab; otherwise it
                // keeps its last tab.
                if (activity.audio.hasAlerts(true, true)) PlayerListFragment.currentTab = PlayerListFragment.PlayerListTab.FRIENDS;
                activity.changeState(GameScreen.PLAYERS_MENU, NavigationAction.ADD);
            } else if (v == recentPlayersButton) activity.changeState(GameScreen.RECENT_PLAYERS, NavigationAction.ADD);
            else if (v == dqButton) openDailyQuest();
            else if (v == accountButton) activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
            else if (v == shopButton) activity.changeState(GameScreen.SHOP_FRONT, NavigationAction.ADD);

        } catch (Exception ex) {
            DialogHelper.showMessage(activity, "Error", ex.getMessage(), getString(R.string.OK));
        }
    }

    /**
     * Long-pressing any cosmetic preview opens a LOAD/SAVE choice for the 15 slots and consumes
     * the press. Long-pressing the boost button offers to hide it but still returns false. Every
     * other view returns false.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v == skinView || v == skinView2 || v == customSkinView || v == customSkinView2 || v == pet1View || v == pet2View || v == haloView || v == hatView || ejectSkinView == v || blobColorView == v
                || v == particleViews[0] || v == particleViews[1] || v == particleViews[2] || v == particleViews[3] || v == particleViews[4]) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Manage_Configurations))
                    .setMessage(getString(R.string.Manage_Configurations)).setPositiveButton(getString(R.string.LOAD), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (activity == null) return;
                            // The listener is cleared before the adapter and selection change, so
                            // setting position 0 cannot run an old listener. performClick opens
                            // the dropdown, and only then is the new listener attached.
                            ArrayAdapter<CharSequence> adapter = createConfigAdapter();
                            configSpinner.setPrompt(getString(R.string.LOAD));
                            configSpinner.setOnItemSelectedListener(null);
                            configSpinner.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            configSpinner.setSelection(0, false);
                            configSpinner.performClick();
                            configSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    if (activity == null) return;
                                    // Position 0 is CANCEL and does nothing; positions 1 to 15
                                    // load slot position - 1. With 16 entries every other position
                                    // passes the upper bound.
                                    if (position != 0 && position <= 15) {
                                        // The loaded slot replaces the active configuration
                                        // outright.
                                        activity.settings.blobConfig = activity.settings.loadBlobConfig(activity.getPreferences(Context.MODE_PRIVATE), "blobConfig[" + (position - 1) + "]");

                                        // Whatever requestBitmap returns is stored right away.
                                        // When the bitmap result arrives, the listener stores it
                                        // and redraws the previews. All five custom images follow
                                        // this pattern.
                                        GameView.primarySkin = activity.imageCache.requestBitmap(activity.settings.blobConfig.customSkinID, new AccountApi.BitmapResultListener() {
                                            @Override
                                            public void onBitmapResult(int bitmapVer, Bitmap bitmap) {
                                                GameView.primarySkin = bitmap;
                                                refreshSkinViews();
                                            }
                                        });
                                        GameView.secondarySkin = activity.imageCache.requestBitmap(activity.settings.blobConfig.customSkinID2, new AccountApi.BitmapResultListener() {
                                            @Override
                                            public void onBitmapResult(int bitmapVer, Bitmap bitmap) {
                                                GameView.secondarySkin = bitmap;
                                                refreshSkinViews();
                                            }
                                        });
                                        GameView.petImage1 = activity.imageCache.requestBitmap(activity.settings.blobConfig.customPet1ID, new AccountApi.BitmapResultListener() {
                                            @Override
                                            public void onBitmapResult(int bitmapVer, Bitmap bitmap) {
                                                GameView.petImage1 = bitmap;
                                                refreshSkinViews();
                                            }
                                        });
                                        GameView.petImage2 = activity.imageCache.requestBitmap(activity.settings.blobConfig.customPet2ID, new AccountApi.BitmapResultListener() {
                                            @Override
                                            public void onBitmapResult(int bitmapVer, Bitmap bitmap) {
                                                GameView.petImage2 = bitmap;
                                                refreshSkinViews();
                                            }
                                        });
                                        GameView.particleImage = activity.imageCache.requestBitmap(activity.settings.blobConfig.customParticleID, new AccountApi.BitmapResultListener() {
                                            @Override
                                            public void onBitmapResult(int bitmapVer, Bitmap bitmap) {
                                                GameView.particleImage = bitmap;
                                                refreshSkinViews();
                                            }
                                        });
                                        // This first redraw uses the images available now; the
                                        // listeners redraw again as bitmaps arrive.
                                        refreshSkinViews();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        }
                    }).setNegativeButton(getString(R.string.SAVE), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (activity == null) return;
                            // Same spinner setup as LOAD. Picking a slot asks for a name, and
                            // blobConfigs has just been reloaded, so the prefill is current.
                            ArrayAdapter<CharSequence> adapter = createConfigAdapter();
                            configSpinner.setPrompt(getString(R.string.SAVE));
                            configSpinner.setOnItemSelectedListener(null);
                            configSpinner.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            configSpinner.setSelection(0, false);
                            configSpinner.performClick();
                            configSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    if (activity == null) return;
                                    if (position != 0 && position <= 15) {
                                        showConfigNameDialog(position - 1);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });

                        }
                    });
            dialog.show();
            return true;
        } else if (v == boostButton)
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Information)).setMessage(getString(R.string.Hide_Button_))
                    .setPositiveButton(getString(R.string.OK), (dialog, which) -> hideBoostConfirmed(dialog, which)).setNegativeButton(getString(R.string.CANCEL), null).show();
        return false;
    }

    /**
     * Only looks up widgets from the inflated layout. Listeners and text are set in onViewCreated
     * once every field is assigned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_game_menu, container, false);
        nameEdit = (EditText) root.findViewById(R.id.etName);
        nameColorsButton = (ImageButton) root.findViewById(R.id.ibNameColors);
        blobColorView = (ImageView) root.findViewById(R.id.ibBlobColor);
        blobColorText = (TextView) root.findViewById(R.id.tvBlobColor);
        homeButton = (ImageButton) root.findViewById(R.id.bHome);
        playButton = (Button) root.findViewById(R.id.bPlay);
        boostButton = (ImageButton) root.findViewById(R.id.ibBoost);
        boostLayout = (RelativeLayout) root.findViewById(R.id.rlBoost);
        boostText = (TextView) root.findViewById(R.id.tvBoost);
        continueButton = (Button) root.findViewById(R.id.bContinue);
        closeButton = (ImageButton) root.findViewById(R.id.ibClose);
        dqButton = (ImageButton) root.findViewById(R.id.ibDQ);
        gameNameText = (TextView) root.findViewById(R.id.tvGameName);
        massBoostText = (TextView) root.findViewById(R.id.tvMassBoost);
        skinView = (ImageView) root.findViewById(R.id.ibSkin);
        skinView2 = (ImageView) root.findViewById(R.id.ibSkin2);
        customSkinView = (ImageView) root.findViewById(R.id.ibCustomSkin);
        customSkinView2 = (ImageView) root.findViewById(R.id.ibCustomSkin2);
        skinFrame = (FrameLayout) root.findViewById(R.id.flSkin);
        customSkinFrame = (FrameLayout) root.findViewById(R.id.flCustomSkin);
        ejectSkinView = (ImageView) root.findViewById(R.id.ibEjectSkin);
        pet1View = (ImageView) root.findViewById(R.id.ibPet1);
        pet2View = (ImageView) root.findViewById(R.id.ibPet2);
        hatView = (ImageView) root.findViewById(R.id.ibHat);
        configSpinner = (Spinner) root.findViewById(R.id.sConfigs);
        shareButton = (ImageButton) root.findViewById(R.id.ibShare);
        haloView = (ImageView) root.findViewById(R.id.ibHalo);
        particleViews[0] = (ImageView) root.findViewById(R.id.ibParticle1);
        particleViews[1] = (ImageView) root.findViewById(R.id.ibParticle2);
        particleViews[2] = (ImageView) root.findViewById(R.id.ibParticle3);
        particleViews[3] = (ImageView) root.findViewById(R.id.ibParticle4);
        particleViews[4] = (ImageView) root.findViewById(R.id.ibParticle5);
        leaderboardsButton = (ImageButton) root.findViewById(R.id.bLeaderboards);
        optionsButton = (ImageButton) root.findViewById(R.id.bOptions);
        namesCheckBox = (CheckBox) root.findViewById(R.id.cbNamesEnabled);
        skinsCheckBox1 = (CheckBox) root.findViewById(R.id.cbSkinsEnabled1);
        skinsCheckBox2 = (CheckBox) root.findViewById(R.id.cbSkinsEnabled2);
        playersButton = (ImageButton) root.findViewById(R.id.ibPlayers);
        recentPlayersButton = (ImageButton) root.findViewById(R.id.ibRecentPlayers);
        playersLayout = (RelativeLayout) root.findViewById(R.id.rlPlayers);
        skinsLayout = (LinearLayout) root.findViewById(R.id.llSkins);
        friendChatView = (ImageView) root.findViewById(R.id.ivFriendChat);
        clanInviteView = (ImageView) root.findViewById(R.id.ivClanInvite);
        newFriendView = (ImageView) root.findViewById(R.id.ivNewFriend);
        shopButton = (ImageButton) root.findViewById(R.id.ibShop);
        accountButton = (ImageButton) root.findViewById(R.id.ibAccount);
        saleInfoText = (TextView) root.findViewById(R.id.tvSaleInfo);
        saleIapView = (ImageView) root.findViewById(R.id.ivSaleIAP);
        selectPartnerButton = (ImageButton) root.findViewById(R.id.ibSelectPartner);
        checkPartnerView = (ImageView) root.findViewById(R.id.ivCheckPartner);
        partnerLayout = (RelativeLayout) root.findViewById(R.id.rlPartner);

        // Layout ids llContent2 to llContent5 go into indexes 0 to 3.
        contentLayouts[0] = (LinearLayout) root.findViewById(R.id.llContent2);
        contentLayouts[1] = (LinearLayout) root.findViewById(R.id.llContent3);
        contentLayouts[2] = (LinearLayout) root.findViewById(R.id.llContent4);
        contentLayouts[3] = (LinearLayout) root.findViewById(R.id.llContent5);

        return root;
    }

    /**
     * Reverses the four registrations made in onResume, so no client callback reaches this
     * fragment while it is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        activity.gameClient.gameListeners.remove(this);
        activity.gameClient.preferenceListeners.remove(this);
        activity.gameClient.configListeners.remove(this);
        // The next screen is resumed before this one pauses and may have set its own state.
        activity.listeners.remove(this);
        // The next screen is resumed before this one pauses and may have set its own state.
        if (activity.currentState == this)
            activity.currentState = MainActivity.EMPTY_CALLBACK;
    }

    /**
     * Refreshes every view and registers for callbacks. It returns early when checkRateLimit is
     * true, and on the connecting screen when an event is active; in both cases the menu is not
     * refreshed and not registered.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (activity.checkRateLimit()) return;
        activity.showPoorConnectionWarning();

        // Coming from the connecting screen, an active event opens its pack menu instead, and a
        // forced update shows the rating dialog.
        if (activity.currentScreen2 == GameScreen.CONNECTING_GAME) {
            if (activity.activeEvent != null) {
                activity.openPackMenuAtDefault(activity.activeEvent);
                return;
            }

            if (activity.forceUpdate) activity.showRatingDialog();
        }

        // A sale counts as active while the current time is before activity.lastUpdate. The ingame
        // text needs the INGAME source and multiplayer; the IAP icon needs only the IAP source.
        boolean saleActive = new Date().before(activity.lastUpdate);
        if (saleActive && activity.playerList.contains(PurchaseSource.INGAME) && activity.gameClient.getPlayMode() == PlayMode.MULTI) {
            // Short date and time in the device's default locale.
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
            saleInfoText.setText(getString(R.string.Double_Plasma__) + "\n" + getString(R.string.Ends) + " " + df.format(activity.lastUpdate.getTime()));
            saleInfoText.setVisibility(View.VISIBLE);
        } else saleInfoText.setVisibility(View.GONE);

        saleIapView.setVisibility(saleActive && activity.playerList.contains(PurchaseSource.IAP) ? View.VISIBLE : View.GONE);
        refreshSkinViews();
        // Continue is offered only when the current game has finished.
        continueButton.setVisibility(activity.gameClient.getCurrentGame().finished ? View.VISIBLE : View.GONE);
        // The play button is reset here, since onStatusChanged may have left it disabled with
        // WAIT.
        playButton.setEnabled(true);
        playButton.setText(getString(R.string.PLAY));

        // When the client has an auth seed, the boost button turns green and shows the countdown.
        boostButton.setBackgroundResource(activity.gameClient.hasAuthSeed() ? R.drawable.button_menu_green : R.drawable.button_menu_default);
        boostText.setVisibility(activity.gameClient.hasAuthSeed() ? View.VISIBLE : View.GONE);
        boostText.setText("" + activity.gameClient.getAuthCountdown());

        // hasAlerts(true, false) controls the chat badge and hasAlerts(false, true) the new-friend
        // badge.
        if (activity.audio.hasAlerts(true, false)) friendChatView.setVisibility(View.VISIBLE);
        else friendChatView.setVisibility(View.INVISIBLE);

        if (activity.audio.hasAlerts(false, true)) newFriendView.setVisibility(View.VISIBLE);
        else newFriendView.setVisibility(View.INVISIBLE);

        // The menu is refreshed before registration so the first callbacks act on current views.
        refreshMenu();

        activity.gameClient.gameListeners.add(this);
        activity.gameClient.preferenceListeners.add(this);
        activity.gameClient.configListeners.add(this);
        activity.listeners.add(this);
        activity.currentState = this;

        // In multiplayer a logged-in player's alerts are loaded with this fragment as callback.
        // Otherwise the boost comes from settings, with the remaining seconds computed from the
        // expiry and the game's last tick, and the menu is refreshed again.
        if (activity.gameClient.getPlayMode() == PlayMode.MULTI) {
            if (activity.settings.loginTicket != null) activity.loadAlerts(activity.settings.loginTicket, this);
        } else {
            massBoost = activity.settings.massBoost;
            boostSeconds = TimeUtil.remainingSeconds(activity.settings.massBoostExpirationMS, activity.gameClient.getCurrentGame().lastTickMillis);
            refreshMenu();
        }

        // A null result from takeSessionStats makes showSessionStats do nothing.
        showSessionStats(activity.gameClient.getCurrentGame().takeSessionStats());
    }

    /**
     * Fills the name field, wires every listener, shows the partner and players rows only in their
     * modes, and builds the game title before the first refreshMenu.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The stored alias is set before the watcher is added, so this initial text does not count
        // as an edit.
        nameEdit.setText(DisplayUtils.getFontStyledText(activity.settings.playerAlias, activity.settings.getPlayerAliasColors(), activity.settings.playerAliasFont, activity));
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (activity == null) return;
                activity.settings.playerAlias = nameEdit.getText().toString();
                activity.gameClient.resetMatchTimer();
            }
        });

        RoomConfig currentGame = activity.gameClient.getCurrentGame();

        // All three badges start hidden; onResume, onSettingsChanged and matches reveal them.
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
        // Each box is set before its listener is attached, so the initial state does not trigger
        // onCheckedChanged.
        namesCheckBox.setChecked(activity.settings.namesEnabled);
        namesCheckBox.setOnCheckedChangeListener(this);
        skinsCheckBox1.setChecked(activity.settings.avatarsEnabled);
        skinsCheckBox1.setOnCheckedChangeListener(this);
        skinsCheckBox2.setChecked(activity.settings.avatarsEnabled);
        skinsCheckBox2.setOnCheckedChangeListener(this);
        playersButton.setOnClickListener(this);
        recentPlayersButton.setOnClickListener(this);
        dqButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        accountButton.setOnClickListener(this);
        shopButton.setOnClickListener(this);
        selectPartnerButton.setOnClickListener(this);
        blobColorView.setOnClickListener(this);
        skinView.setOnClickListener(this);
        skinView2.setOnClickListener(this);
        customSkinView.setOnClickListener(this);
        customSkinView2.setOnClickListener(this);
        ejectSkinView.setOnClickListener(this);
        hatView.setOnClickListener(this);
        pet1View.setOnClickListener(this);
        pet2View.setOnClickListener(this);
        haloView.setOnClickListener(this);
        for (ImageView particleView : particleViews) {
            particleView.setOnClickListener(this);
        }

        // Long-press handling goes only to the cosmetic previews, plus the boost button wired
        // above.
        blobColorView.setOnLongClickListener(this);
        skinView.setOnLongClickListener(this);
        skinView2.setOnLongClickListener(this);
        customSkinView.setOnLongClickListener(this);
        customSkinView2.setOnLongClickListener(this);
        ejectSkinView.setOnLongClickListener(this);
        hatView.setOnLongClickListener(this);
        pet1View.setOnLongClickListener(this);
        pet2View.setOnLongClickListener(this);
        haloView.setOnLongClickListener(this);
        for (ImageView particleView : particleViews)
            particleView.setOnLongClickListener(this);

        // The duo partner row shows only in ROYALEDUO.
        partnerLayout.setVisibility(currentGame.mode == GameMode.ROYALEDUO ? View.VISIBLE : View.GONE);

        playersLayout.setVisibility(activity.gameClient.getPlayMode() == PlayMode.MULTI ? View.VISIBLE : View.GONE);

        // A private multiplayer room is titled with the region name, a line break, and the room
        // name in its own colors.
        if (activity.gameClient.getPlayMode() == PlayMode.MULTI && currentGame.options == Visibility.PRIVATE) {
            SpannableString spannableString1 = new SpannableString(DisplayUtils.getRegionName(activity.settings.region, getResources()) + "\n");
            SpannableString spannableString = new SpannableString(DisplayUtils.getColoredText(currentGame.name, currentGame.payload, false));
            CharSequence finalText = TextUtils.concat(spannableString1, spannableString);
            gameNameText.setText(finalText);
        } else {
            // Any other game is titled "<region> <play mode>\n<game mode>", with the region only
            // in multiplayer. Arena and clan-war single player use the BLUETOOTH and WIFI labels
            // instead of the play mode name, and a private room appends MAYHEM.
            String text = "";
            if (activity.gameClient.getPlayMode() == PlayMode.MULTI) text = DisplayUtils.getRegionName(activity.settings.region, getResources()) + " ";
            if (activity.isArenaSinglePlayer()) text += getString(R.string.BLUETOOTH);
            else if (activity.isClanWarSinglePlayer()) text += getString(R.string.WIFI);
            else text += DisplayUtils.getPlayModeName(activity.gameClient.getPlayMode(), getResources());
            text += "\n" + DisplayUtils.getGameModeName(currentGame.mode, getResources());
            if (currentGame.privateRoom) text += " " + getString(R.string.MAYHEM);
            gameNameText.setText(text);
        }

        refreshMenu();
    }

    /**
     * The int argument is not used; any call just posts a menu refresh to the UI thread.
     */
    @Override
    public void apply(int x) {
        if (activity == null) return;
        activity.runOnUiThread(() -> refreshIfAttached());
    }
}
