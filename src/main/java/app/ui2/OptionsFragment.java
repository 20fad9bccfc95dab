/*
 * Presents the options screen and keeps each control in step with the activity's gameState. I0
 * inflates the layout and looks up the widgets. S0 copies the stored gameState values into them
 * and attaches listeners only afterwards, so loading a value does not write it back. Checkbox
 * changes arrive in onCheckedChanged and button presses in onClick, and both write straight into
 * gameState. Seek bars and spinners forward to SettingsSeekBarListener and
 * SettingsSpinnerListener3 instances, each made with an integer tag. Background images come
 * through two activity-result launchers, one for a storage permission and one for the image
 * picker.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.j1_2;
import app.contract.PickImageContract;
import app.contract.RequestPermissionContract;
import app.dialog.DialogHelper;
import app.game.GameOptions;
import drawables.BackgroundResources;
import app.listeners.ClickListenerFactory;
import app.res.PermissionCompat;
import app.ui.AvatarListAdapter;
import com.facebook.login.g_2;
import settings.Opcode;
import settings.PlayerSettings;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.views.GameView;
import software.torrozo.nebulous.widgets.MySpinner;

/**
 * The fragment is its own click and checked-change listener, so both callbacks compare the
 * incoming view by reference against the fields below to find which control fired.
 */
public class OptionsFragment extends ThemedFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    public LinearLayout bgCustomizationLayout;
    /**
     * Seek bars hold settings as integer progress. S0 converts the stored values: several are
     * floats from 0 to 1 scaled by 100, one is offset and one is inverted.
     */
    public SeekBar stickSizeSeekBar;
    public SeekBar stickMarginSeekBar;
    public SeekBar buttonMarginSeekBar;
    public SeekBar buttonSizeSeekBar;
    public SeekBar maxTiltAngleSeekBar;
    public SeekBar controlOpacitySeekBar;
    public SeekBar uiOpacitySeekBar;
    public SeekBar blobTextOpacitySeekBar;
    public SeekBar bgLightnessSeekBar;
    public SeekBar bgScaleSeekBar;
    public SeekBar nameScaleSeekBar;
    public SeekBar volumeSeekBar;

    /**
     * buttonModeSpinner is typed as MySpinner because S0 registers its listener through that
     * class's own method.
     */
    public Spinner controlModesSpinner;
    public MySpinner buttonModeSpinner;
    public Spinner themesSpinner;
    public Spinner navButtonModeSpinner;
    public Spinner languagesSpinner;

    /**
     * Each label shows a caption followed by the bar's current number and a percent or degree
     * sign.
     */
    public TextView buttonSizeLabel;
    public TextView maxTiltLabel;
    public TextView buttonMarginLabel;
    public TextView bgLightnessLabel;
    public TextView bgScaleLabel;
    public TextView stickSizeLabel;
    public TextView stickMarginLabel;
    public TextView controlOpacityLabel;
    public TextView uiOpacityLabel;
    public TextView nameScaleLabel;
    public TextView nameOpacityLabel;

    public ImageButton bgImageButton;
    public ImageButton directionArrowButton;
    public CheckBox chatBaublesCheckBox;
    public CheckBox hatsCheckBox;
    public CheckBox particlesCheckBox;
    public CheckBox halosCheckBox;
    public CheckBox emotesCheckBox;
    public CheckBox petsCheckBox;
    public CheckBox mode3DCheckBox;
    public CheckBox button3DCheckBox;
    public CheckBox downloadSkinsCheckBox;
    public CheckBox specialEffectsCheckBox;
    public CheckBox blobMushinessCheckBox;
    public CheckBox blobOutlineCheckBox;
    public CheckBox gameBorderCheckBox;
    public CheckBox performanceStatsCheckBox;
    public CheckBox showClanNamesCheckBox;
    public CheckBox showLevelsCheckBox;
    public CheckBox showSessionStatsCheckBox;
    public CheckBox showBoostButtonCheckBox;
    public CheckBox spectateKillerCheckBox;
    public CheckBox gifSkinsCheckBox;
    public CheckBox levelColorsCheckBox;
    public CheckBox plainScoreTextCheckBox;
    public CheckBox showSpectatorCountCheckBox;
    public CheckBox alternateNamePlacementCheckBox;
    public CheckBox colorBlindModeCheckBox;
    public CheckBox extraTimeCheckBox;
    public CheckBox challengesCheckBox;
    public CheckBox invitesCheckBox;
    public CheckBox speedClickToggleCheckBox;
    public CheckBox inGameChatCheckBox;
    public CheckBox inGameMailCheckBox;
    public CheckBox enableProfileColorsCheckBox;
    public CheckBox haloAnimationsCheckBox;
    public CheckBox delayDisconnectCheckBox;
    public CheckBox trickNotificationsCheckBox;

    public ImageButton soundButton;

    public ImageButton closeButton;
    public ImageButton defaultsButton;
    public ImageButton regenTexturesButton;
    public ImageButton languageButton;

    /**
     * Static table of language tags. Most are a bare language code and some add a region after a
     * hyphen, such as "pt-BR" and "zh-TW". The first entry is "en".
     */
    public static final String[] languageCodes = new String[]{"en", "af", "ar", "ar-IQ", "az", "bg", "bn", "bs", "ca", "cs", "da", "de", "el", "es", "et", "fi", "fr", "ga", "hi", "hr", "hu", "in", "is", "it", "ja", "ka", "ko", "lt", "lv", "mk", "mr", "ms", "nl", "no", "pl", "pt-BR", "pt-PT", "ro", "ru", "si", "sk", "sq", "sr", "sv", "ta", "th", "tl", "tr", "uk", "vi", "zh-CN", "zh-TW"};

    /**
     * Built by W0 from an ImagePickResultCallback made with this fragment and tag 0, plus a
     * PickImageContract. requestImagePick launches it with the pick intent. The permission
     * launcher below uses tag 1 of the same callback class.
     */
    public final ActivityResultLauncher<Intent> pickImageLauncher = W0(new ImagePickResultCallback(this, 0), new PickImageContract());

    public boolean isFirstRun = true;

    /**
     * Static, so it is shared across instances and readable without a fragment reference. O0 sets
     * it and N0 clears it.
     */
    public static boolean optionsVisible;

    /**
     * Kept in a field so onCheckedChanged can detach it and attach the same instance again around
     * a programmatic theme change. Tag 1 marks the theme listener; elsewhere tag 0 is used for
     * language, 2 for control mode, 3 for button mode and 4 for navigation buttons.
     */
    public final SettingsSpinnerListener3 themeSelectionListener = new SettingsSpinnerListener3(this, 1);
    /**
     * Launched with a single permission name string. Tag 1 sets its callback apart from the
     * picker's, which uses tag 0.
     */
    public final ActivityResultLauncher<String> permissionLauncher = W0(new ImagePickResultCallback(this, 1), new RequestPermissionContract(0));

    public OptionsFragment() {
    }


    /**
     * With afterPermission true, the storage read permission is checked first. A non-zero check
     * result launches the permission request, and the picker is not opened on that call. With
     * afterPermission false the check is skipped and the picker opens directly.
     */
    public final void requestImagePick(boolean afterPermission) {
        if (afterPermission && PermissionCompat.checkPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
            this.permissionLauncher.launch("android.permission.READ_EXTERNAL_STORAGE");
        } else {
            Intent getContentIntent = new Intent("android.intent.action.PICK");
            getContentIntent.setType("image/*");

            try {
                // The activity's pickingImage flag is raised before the launch, so it is already
                // true when the picker takes over.
                activity.pickingImage = true;
                this.pickImageLauncher.launch(getContentIntent);
            } catch (ActivityNotFoundException ex) {
                DialogHelper.showDialog(activity, this.A0(R.string.ERROR), this.A0(R.string.No_file_browser_installed_), this.A0(R.string.OK), null);
            } catch (Exception ex) {
                // Any other launch failure shows the exception's own message in the same kind of
                // error dialog.
                DialogHelper.showDialog(activity, this.A0(R.string.ERROR), ex.getMessage(), this.A0(R.string.OK), null);
            }

        }
    }

    @Override
    public final View I0(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false, so the view is returned to the caller instead of being added to
        // container here.
        View rootView = inflater.inflate(R.layout.fragment_options, container, false);
        this.stickSizeSeekBar = rootView.findViewById(R.id.sbStickSize);
        this.controlOpacitySeekBar = rootView.findViewById(R.id.sbControlOpa);
        this.uiOpacitySeekBar = rootView.findViewById(R.id.sbUiOpa);
        this.nameScaleSeekBar = rootView.findViewById(R.id.sbNameScale);
        this.blobTextOpacitySeekBar = rootView.findViewById(R.id.sbBlobTextOpacity);
        this.stickMarginSeekBar = rootView.findViewById(R.id.sbStickMargin);
        this.buttonMarginSeekBar = rootView.findViewById(R.id.sbButtonMargin);
        this.buttonSizeSeekBar = rootView.findViewById(R.id.sbButtonSize);
        this.maxTiltAngleSeekBar = rootView.findViewById(R.id.sbMaxTiltAngle3D);
        this.controlModesSpinner = rootView.findViewById(R.id.sControlModes);
        this.buttonModeSpinner = rootView.findViewById(R.id.sButtonMode);
        this.navButtonModeSpinner = rootView.findViewById(R.id.sNavButtonMode);
        this.themesSpinner = rootView.findViewById(R.id.sThemes);
        this.bgCustomizationLayout = rootView.findViewById(R.id.llBGCustomization);
        this.bgImageButton = rootView.findViewById(R.id.ibBGImage);
        this.bgScaleLabel = rootView.findViewById(R.id.tvBGScale);
        this.bgScaleSeekBar = rootView.findViewById(R.id.sbBGScale);
        this.bgLightnessLabel = rootView.findViewById(R.id.tvBGLightness);
        this.bgLightnessSeekBar = rootView.findViewById(R.id.sbBGLightness);
        this.soundButton = rootView.findViewById(R.id.bSound);
        this.volumeSeekBar = rootView.findViewById(R.id.sbVolume);
        this.directionArrowButton = rootView.findViewById(R.id.ibDirectionArrow);
        this.closeButton = rootView.findViewById(R.id.bClose);
        this.defaultsButton = rootView.findViewById(R.id.bDefaults);
        this.regenTexturesButton = rootView.findViewById(R.id.bRegenTextures);
        this.chatBaublesCheckBox = rootView.findViewById(R.id.cbChatBaubles);
        this.hatsCheckBox = rootView.findViewById(R.id.cbHatsEnabled);
        this.particlesCheckBox = rootView.findViewById(R.id.cbParticles);
        this.halosCheckBox = rootView.findViewById(R.id.cbHalosEnabled);
        this.emotesCheckBox = rootView.findViewById(R.id.cbEmotesEnabled);
        this.petsCheckBox = rootView.findViewById(R.id.cbPetsEnabled);
        this.mode3DCheckBox = rootView.findViewById(R.id.cb3DMode);
        this.button3DCheckBox = rootView.findViewById(R.id.cb3DButton);
        this.downloadSkinsCheckBox = rootView.findViewById(R.id.cbDownloadSkins);
        this.specialEffectsCheckBox = rootView.findViewById(R.id.cbSpecialEffects);
        this.blobMushinessCheckBox = rootView.findViewById(R.id.cbBlobMushiness);
        this.gifSkinsCheckBox = rootView.findViewById(R.id.cbGifSkins);
        this.blobOutlineCheckBox = rootView.findViewById(R.id.cbBlobOutline);
        this.inGameChatCheckBox = rootView.findViewById(R.id.cbInGameChat);
        this.inGameMailCheckBox = rootView.findViewById(R.id.cbInGameMail);
        this.gameBorderCheckBox = rootView.findViewById(R.id.cbGameBorder);
        this.performanceStatsCheckBox = rootView.findViewById(R.id.cbPerformanceStatsEnabled);
        this.delayDisconnectCheckBox = rootView.findViewById(R.id.cbDelayDisconnect);
        this.showLevelsCheckBox = rootView.findViewById(R.id.cbShowLevels);
        this.showSessionStatsCheckBox = rootView.findViewById(R.id.cbShowSessionStats);
        this.showBoostButtonCheckBox = rootView.findViewById(R.id.cbShowBoostButton);
        this.spectateKillerCheckBox = rootView.findViewById(R.id.cbSpectateKillerOnDeath);
        this.levelColorsCheckBox = rootView.findViewById(R.id.cbLevelColors);
        this.plainScoreTextCheckBox = rootView.findViewById(R.id.cbPlainScoreText);
        this.speedClickToggleCheckBox = rootView.findViewById(R.id.cbSpeedClickToggle);
        this.showSpectatorCountCheckBox = rootView.findViewById(R.id.cbShowSpectatorCount);
        this.alternateNamePlacementCheckBox = rootView.findViewById(R.id.cbAlternateNamePlacement);
        this.extraTimeCheckBox = rootView.findViewById(R.id.cbExtraTime);
        this.colorBlindModeCheckBox = rootView.findViewById(R.id.cbColorBlindMode);
        this.showClanNamesCheckBox = rootView.findViewById(R.id.cbShowClanNames);
        this.challengesCheckBox = rootView.findViewById(R.id.cbChallenges);
        this.invitesCheckBox = rootView.findViewById(R.id.cbInvites);
        this.enableProfileColorsCheckBox = rootView.findViewById(R.id.cbEnableProfileColors);
        this.haloAnimationsCheckBox = rootView.findViewById(R.id.cbHaloAnimationsEnabled);
        this.trickNotificationsCheckBox = rootView.findViewById(R.id.cbTrickNotifications);
        this.languageButton = rootView.findViewById(R.id.bLanguage);
        this.languagesSpinner = rootView.findViewById(R.id.sLanguages);
        this.buttonSizeLabel = rootView.findViewById(R.id.tvButtonSize);
        this.maxTiltLabel = rootView.findViewById(R.id.tvMaxTiltAngle3D);
        this.buttonMarginLabel = rootView.findViewById(R.id.tvButtonMargin);
        this.stickSizeLabel = rootView.findViewById(R.id.tvStickSize);
        this.stickMarginLabel = rootView.findViewById(R.id.tvStickMargin);
        this.controlOpacityLabel = rootView.findViewById(R.id.tvControlOpacity);
        this.uiOpacityLabel = rootView.findViewById(R.id.tvUIOpacity);
        this.nameScaleLabel = rootView.findViewById(R.id.tvNameScale);
        this.nameOpacityLabel = rootView.findViewById(R.id.tvNameOpacity);
        // The language entries from the layout's adapter are copied into a mutable list, so the
        // first item can be replaced before a new adapter is installed.
        List<CharSequence> ls = new ArrayList<>();

        for(int i = 0; i < this.languagesSpinner.getAdapter().getCount(); ++i)
        {
            ls.add((CharSequence)this.languagesSpinner.getAdapter().getItem(i));
        }

        // The first entry of the language list serves as the cancel option
        ls.set(0, this.A0(R.string.CANCEL));
        // The replacement adapter uses spinner_item rows; S0 rebuilds the other spinners the same
        // way.
        this.languagesSpinner.setAdapter(new ArrayAdapter(this.activity, R.layout.spinner_item, ls));
        // -1 is AdapterView's invalid position, so no language starts selected. No selection
        // listener is set here; onClick adds one the first time the language button is pressed.
        this.languagesSpinner.setSelection(-1);

        return rootView;
    }



    @Override
    public final void N0() {
        U = true;
        // optionsVisible stays false until the next O0 call sets it again.
        optionsVisible = false;
    }

    @Override
    public final void O0() {
        U = true;
        // After marking options as shown, the session state is activated only when isActive
        // reports it inactive, so an active session is not activated twice.
        optionsVisible = true;
        if (!this.activity.sessionState.isActive(this.activity)) {
            this.activity.sessionState.activate(this.activity);
        }
    }



    @Override
    public final void S0(View view, Bundle savedInstanceState) {
        // The sound icon comes from gameState.soundEnabled before any listener is attached.
        this.updateSoundIcon();

        // The extra-time option shows only when the network client's current mode group is in
        // game.modeGroups. Otherwise it is GONE and takes no layout space, though its checked
        // state is still loaded and bound below.
        this.extraTimeCheckBox.setVisibility(this.activity.game.modeGroups.contains(this.activity.networkClient.getModeGroup()) ? View.VISIBLE : View.GONE);
        this.closeButton.setOnClickListener(this);
        this.languageButton.setOnClickListener(this);
        this.directionArrowButton.setOnClickListener(this);
        this.defaultsButton.setOnClickListener(this);
        this.regenTexturesButton.setOnClickListener(this);
        this.soundButton.setOnClickListener(this);
        // Volume is a float from 0 to 1, rounded to a percent: 0.456 becomes 46. Tag 7 marks the
        // volume listener; the twelve seek bars use tags 0 through 11, each tag once.
        this.volumeSeekBar.setProgress(Math.round(this.activity.gameState.volume * 100.0F));
        this.volumeSeekBar.setOnSeekBarChangeListener(new SettingsSeekBarListener(this, 7));
        // Raises the close button above its siblings in drawing order so overlapping views do not
        // cover it.
        this.closeButton.bringToFront();
        List<String> ls = new ArrayList<>();

        int i;
        // Each spinner's layout entries are copied into a new ArrayAdapter with spinner_item rows.
        // The stored setting is then used directly as the item index, so it must lie within the
        // entry count.
        for(i = 0; i < this.controlModesSpinner.getAdapter().getCount(); ++i)
        {
            ls.add((String)this.controlModesSpinner.getAdapter().getItem(i));
        }

        this.controlModesSpinner.setAdapter(new ArrayAdapter(this.activity, R.layout.spinner_item, ls));
        this.controlModesSpinner.setSelection(this.activity.gameState.controlMode);
        this.controlModesSpinner.setOnItemSelectedListener(new SettingsSpinnerListener3(this, 2));
        ls = new ArrayList<>();

        for(i = 0; i < this.buttonModeSpinner.getAdapter().getCount(); ++i)
        {
            ls.add((String)this.buttonModeSpinner.getAdapter().getItem(i));
        }

        this.buttonModeSpinner.setAdapter(new ArrayAdapter(this.activity, R.layout.spinner_item, ls));
        this.buttonModeSpinner.setSelection(this.activity.gameState.buttonMode);
        // Registered through MySpinner's own method rather than setOnItemSelectedListener.
        this.buttonModeSpinner.setOnItemSelectedEvenIfUnchangedListener(new SettingsSpinnerListener3(this, 3));
        ls = new ArrayList<>();

        // Only the first two entries are copied, so this spinner offers exactly two choices, and
        // its layout adapter must hold at least two items.
        for(i = 0; i < 2; ++i)
        {
            ls.add((String)this.navButtonModeSpinner.getAdapter().getItem(i));
        }

        this.navButtonModeSpinner.setAdapter(new ArrayAdapter(this.activity, R.layout.spinner_item, ls));
        this.navButtonModeSpinner.setSelection(j1_2.f(this.activity.gameState.navButtonMode));
        this.navButtonModeSpinner.setOnItemSelectedListener(new SettingsSpinnerListener3(this, 4));
        ls = new ArrayList<>();

        for(i = 0; i < this.themesSpinner.getAdapter().getCount(); ++i)
        {
            ls.add((String)this.themesSpinner.getAdapter().getItem(i));
        }

        this.themesSpinner.setAdapter(new ArrayAdapter(this.activity, R.layout.spinner_item, ls));
        // Each mode keeps its own theme: theme3D when 3D mode is on, theme otherwise. The chosen
        // theme's value field is the spinner index.
        this.themesSpinner.setSelection((this.activity.gameState.use3DMode ? this.activity.gameState.theme3D : this.activity.gameState.theme).value);
        this.themesSpinner.setOnItemSelectedListener(this.themeSelectionListener);
        // The background customization panel shows only when the active mode's theme is
        // Opcode.fourth.
        this.bgCustomizationLayout.setVisibility((this.activity.gameState.use3DMode ? this.activity.gameState.theme3D : this.activity.gameState.theme) == Opcode.fourth ? View.VISIBLE : View.GONE);
        // Zero is View.VISIBLE, so the saved background bitmap is loaded only when the panel is
        // shown.
        if (this.bgCustomizationLayout.getVisibility() == 0) {
            this.bgImageButton.setImageBitmap(PlayerSettings.loadBackgroundImage(this.activity));
        }

        this.bgImageButton.setOnClickListener(new ClickListenerFactory(11, this));
        // Background lightness and scale are stored as whole percents, so they go into the bars
        // and labels unchanged, with tags 8 and 9.
        this.bgLightnessSeekBar.setProgress(this.activity.gameState.customBGLightnessPercent);
        this.bgLightnessLabel.setText(this.C0(R.string.Background_Lightness_) + " " + this.activity.gameState.customBGLightnessPercent + "%");
        this.bgLightnessSeekBar.setOnSeekBarChangeListener(new SettingsSeekBarListener(this, 8));
        this.bgScaleSeekBar.setProgress(this.activity.gameState.customBGScalePercent);
        this.bgScaleLabel.setText(this.C0(R.string.Background_Scale_) + " " + this.activity.gameState.customBGScalePercent + "%");
        this.bgScaleSeekBar.setOnSeekBarChangeListener(new SettingsSeekBarListener(this, 9));
        // Stick size is stored inverted against the bar's maximum. With a maximum of 100 and a
        // stored size of 30, the bar shows 70. The label reports the bar position, 70%, not the
        // stored value.
        this.stickSizeSeekBar.setProgress(this.stickSizeSeekBar.getMax() - this.activity.gameState.stickSize);
        this.stickSizeLabel.setText(this.A0(R.string.Stick_Size_) + " " + this.stickSizeSeekBar.getProgress() + "%");
        this.stickSizeSeekBar.setOnSeekBarChangeListener(new SettingsSeekBarListener(this, 10));
        // Stick margin, button margin and button size are stored as integer percents and used as
        // progress unchanged.
        this.stickMarginSeekBar.setProgress(this.activity.gameState.stickMargin);
        this.stickMarginLabel.setText(this.A0(R.string.Stick_Margin_) + " " + this.stickMarginSeekBar.getProgress() + "%");
        this.stickMarginSeekBar.setOnSeekBarChangeListener(new SettingsSeekBarListener(this, 11));
        this.buttonMarginSeekBar.setProgress(this.activity.gameState.buttonMargin);
        this.buttonMarginLabel.setText(this.A0(R.string.Button_Margin_) + " " + this.buttonMarginSeekBar.getProgress() + "%");
        this.buttonMarginSeekBar.setOnSeekBarChangeListener(new SettingsSeekBarListener(this, 0));
        this.buttonSizeSeekBar.setProgress(this.activity.gameState.buttonSize);
        this.buttonSizeLabel.setText(this.A0(R.string.Button_Size_) + " " + this.buttonSizeSeekBar.getProgress() + "%");
        this.buttonSizeSeekBar.setOnSeekBarChangeListener(new SettingsSeekBarListener(this, 1));
        // The float angle is truncated to whole degrees, and its label ends in a degree sign
        // rather than a percent.
        this.maxTiltAngleSeekBar.setProgress((int)this.activity.gameState.maxTiltAngle3D);
        this.maxTiltLabel.setText(this.A0(R.string.Max_Tilt_Angle_3D_) + " " + this.maxTiltAngleSeekBar.getProgress() + "º");
        this.maxTiltAngleSeekBar.setOnSeekBarChangeListener(new SettingsSeekBarListener(this, 2));
        // Opacities are floats from 0 to 1 truncated to percents, so 0.755 becomes 75, unlike the
        // rounded volume. The blob text opacity bar feeds nameOpacityLabel.
        this.controlOpacitySeekBar.setProgress((int)(this.activity.gameState.controlOpacity * 100.0F));
        this.controlOpacityLabel.setText(this.A0(R.string.Control_Opacity_) + " " + this.controlOpacitySeekBar.getProgress() + "%");
        this.controlOpacitySeekBar.setOnSeekBarChangeListener(new SettingsSeekBarListener(this, 3));
        this.uiOpacitySeekBar.setProgress((int)(this.activity.gameState.uiOpacity * 100.0F));
        this.uiOpacityLabel.setText(this.A0(R.string.UI_Opacity_) + " " + this.uiOpacitySeekBar.getProgress() + "%");
        this.uiOpacitySeekBar.setOnSeekBarChangeListener(new SettingsSeekBarListener(this, 4));
        this.blobTextOpacitySeekBar.setProgress((int)(this.activity.gameState.blobTextOpacity * 100.0F));
        this.nameOpacityLabel.setText(this.A0(R.string.Name_Opacity_) + " " + this.blobTextOpacitySeekBar.getProgress() + "%");
        this.blobTextOpacitySeekBar.setOnSeekBarChangeListener(new SettingsSeekBarListener(this, 5));
        // Name scale is offset by 50, so bar position 0 means 50%. A scale of 1.2 gives 120 minus
        // 50, so the bar shows 70, and the label adds 50 back to show 120%.
        this.nameScaleSeekBar.setProgress((int)(this.activity.gameState.nameScale * 100.0F) - 50);
        this.nameScaleLabel.setText(this.A0(R.string.Name_Scale_) + " " + (this.nameScaleSeekBar.getProgress() + 50) + "%");
        this.nameScaleSeekBar.setOnSeekBarChangeListener(new SettingsSeekBarListener(this, 6));
        // The stored direction arrow indexes BackgroundResources.DIRECTION_ARROWS directly, so it
        // must stay within that array. onClick keeps it between 0 and 3.
        int directionArrow = this.activity.gameState.directionArrow;
        x0();
        this.activity.getPackageName();
        this.directionArrowButton.setImageResource(BackgroundResources.DIRECTION_ARROWS[directionArrow]);
        // Each box is set before this fragment becomes its listener, so loading the stored value
        // does not call onCheckedChanged and store it again.
        this.chatBaublesCheckBox.setChecked(this.activity.gameState.chatBubbles);
        this.chatBaublesCheckBox.setOnCheckedChangeListener(this);
        this.hatsCheckBox.setChecked(this.activity.gameState.hatsEnabled);
        this.hatsCheckBox.setOnCheckedChangeListener(this);
        this.halosCheckBox.setChecked(this.activity.gameState.halosEnabled);
        this.halosCheckBox.setOnCheckedChangeListener(this);
        this.particlesCheckBox.setChecked(this.activity.gameState.particlesEnabled);
        this.particlesCheckBox.setOnCheckedChangeListener(this);
        this.petsCheckBox.setChecked(this.activity.gameState.petsEnabled);
        this.petsCheckBox.setOnCheckedChangeListener(this);
        this.emotesCheckBox.setChecked(this.activity.gameState.emotesEnabled);
        this.emotesCheckBox.setOnCheckedChangeListener(this);
        this.downloadSkinsCheckBox.setChecked(this.activity.gameState.downloadSkins);
        this.downloadSkinsCheckBox.setOnCheckedChangeListener(this);
        this.mode3DCheckBox.setChecked(this.activity.gameState.use3DMode);
        this.mode3DCheckBox.setOnCheckedChangeListener(this);
        this.button3DCheckBox.setChecked(this.activity.gameState.show3DButton);
        this.button3DCheckBox.setOnCheckedChangeListener(this);
        this.specialEffectsCheckBox.setChecked(this.activity.gameState.specialEffectsEnabled);
        this.specialEffectsCheckBox.setOnCheckedChangeListener(this);
        this.blobMushinessCheckBox.setChecked(this.activity.gameState.mushinessEnabled);
        this.blobMushinessCheckBox.setOnCheckedChangeListener(this);
        this.gifSkinsCheckBox.setChecked(this.activity.gameState.enableGifSkins);
        this.gifSkinsCheckBox.setOnCheckedChangeListener(this);
        this.blobOutlineCheckBox.setChecked(this.activity.gameState.alwaysShowBorders);
        this.blobOutlineCheckBox.setOnCheckedChangeListener(this);
        this.inGameChatCheckBox.setChecked(this.activity.gameState.inGameChatEnabled);
        this.inGameChatCheckBox.setOnCheckedChangeListener(this);
        this.inGameMailCheckBox.setChecked(this.activity.gameState.inGameMailEnabled);
        this.inGameMailCheckBox.setOnCheckedChangeListener(this);
        this.gameBorderCheckBox.setChecked(this.activity.gameState.bordersEnabled);
        this.gameBorderCheckBox.setOnCheckedChangeListener(this);
        this.performanceStatsCheckBox.setChecked(this.activity.gameState.performanceStatsEnabled);
        this.performanceStatsCheckBox.setOnCheckedChangeListener(this);
        this.delayDisconnectCheckBox.setChecked(this.activity.gameState.delayDisconnect);
        this.delayDisconnectCheckBox.setOnCheckedChangeListener(this);
        this.showClanNamesCheckBox.setChecked(this.activity.gameState.showClanNames);
        this.showClanNamesCheckBox.setOnCheckedChangeListener(this);
        this.showLevelsCheckBox.setChecked(this.activity.gameState.showLevels);
        this.showLevelsCheckBox.setOnCheckedChangeListener(this);
        this.showSessionStatsCheckBox.setChecked(this.activity.gameState.showSessionStats);
        this.showSessionStatsCheckBox.setOnCheckedChangeListener(this);
        this.showBoostButtonCheckBox.setChecked(this.activity.gameState.showBoostButton);
        this.showBoostButtonCheckBox.setOnCheckedChangeListener(this);
        this.spectateKillerCheckBox.setChecked(this.activity.gameState.spectateKillerOnDeath);
        this.spectateKillerCheckBox.setOnCheckedChangeListener(this);
        this.levelColorsCheckBox.setChecked(this.activity.gameState.levelColorsEnabled);
        this.levelColorsCheckBox.setOnCheckedChangeListener(this);
        this.plainScoreTextCheckBox.setChecked(this.activity.gameState.plainScoreText);
        this.plainScoreTextCheckBox.setOnCheckedChangeListener(this);
        this.speedClickToggleCheckBox.setChecked(this.activity.gameState.speedClickToggle);
        this.speedClickToggleCheckBox.setOnCheckedChangeListener(this);
        this.showSpectatorCountCheckBox.setChecked(this.activity.gameState.showSpectatorCount);
        this.showSpectatorCountCheckBox.setOnCheckedChangeListener(this);
        this.alternateNamePlacementCheckBox.setChecked(this.activity.gameState.alternateNamePlacement);
        this.alternateNamePlacementCheckBox.setOnCheckedChangeListener(this);
        this.extraTimeCheckBox.setChecked(this.activity.gameState.extraConnectionTime);
        this.extraTimeCheckBox.setOnCheckedChangeListener(this);
        this.colorBlindModeCheckBox.setChecked(this.activity.gameState.colorBlind);
        this.colorBlindModeCheckBox.setOnCheckedChangeListener(this);
        this.challengesCheckBox.setChecked(this.activity.gameState.challengesEnabled);
        this.challengesCheckBox.setOnCheckedChangeListener(this);
        this.invitesCheckBox.setChecked(this.activity.gameState.invitesEnabled);
        this.invitesCheckBox.setOnCheckedChangeListener(this);
        this.enableProfileColorsCheckBox.setChecked(this.activity.gameState.profileColorsEnabled);
        this.enableProfileColorsCheckBox.setOnCheckedChangeListener(this);
        this.haloAnimationsCheckBox.setChecked(this.activity.gameState.haloAnimationsEnabled);
        this.haloAnimationsCheckBox.setOnCheckedChangeListener(this);
        // The trick notifications option shows only when the server's game mode equals
        // GameOptions.TRICK_MODE. Its value is still loaded and bound while hidden.
        this.trickNotificationsCheckBox.setVisibility(this.activity.game.serverInfo.gameMode == GameOptions.TRICK_MODE ? View.VISIBLE : View.GONE);
        this.trickNotificationsCheckBox.setChecked(this.activity.gameState.trickNotificationsEnabled);
        this.trickNotificationsCheckBox.setOnCheckedChangeListener(this);
        this.gifSkinsCheckBox.setChecked(this.activity.gameState.enableGifSkins);
        this.gifSkinsCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public final void onCheckedChanged(CompoundButton cb, boolean isChecked) {
        if (cb == this.gameBorderCheckBox) {
            this.activity.gameState.bordersEnabled = isChecked;
        } else if (cb == this.performanceStatsCheckBox) {
            this.activity.gameState.performanceStatsEnabled = isChecked;
        } else if (cb == this.delayDisconnectCheckBox) {
            this.activity.gameState.delayDisconnect = isChecked;
        } else if (cb == this.showClanNamesCheckBox) {
            this.activity.gameState.showClanNames = isChecked;
        } else if (cb == this.showLevelsCheckBox) {
            this.activity.gameState.showLevels = isChecked;
        } else if (cb == this.showSessionStatsCheckBox) {
            this.activity.gameState.showSessionStats = isChecked;
        } else if (cb == this.showBoostButtonCheckBox) {
            this.activity.gameState.showBoostButton = isChecked;
        } else if (cb == this.spectateKillerCheckBox) {
            this.activity.gameState.spectateKillerOnDeath = isChecked;
        } else if (cb == this.levelColorsCheckBox) {
            this.activity.gameState.levelColorsEnabled = isChecked;
        } else if (cb == this.plainScoreTextCheckBox) {
            this.activity.gameState.plainScoreText = isChecked;
        } else if (cb == this.speedClickToggleCheckBox) {
            this.activity.gameState.speedClickToggle = isChecked;
        } else if (cb == this.showSpectatorCountCheckBox) {
            this.activity.gameState.showSpectatorCount = isChecked;
        } else if (cb == this.alternateNamePlacementCheckBox) {
            this.activity.gameState.alternateNamePlacement = isChecked;
        } else if (cb == this.extraTimeCheckBox) {
            this.activity.gameState.extraConnectionTime = isChecked;
        } else if (cb == this.colorBlindModeCheckBox) {
            this.activity.gameState.colorBlind = isChecked;
        } else if (cb == this.emotesCheckBox) {
            this.activity.gameState.emotesEnabled = isChecked;
        } else if (cb == this.petsCheckBox) {
            this.activity.gameState.petsEnabled = isChecked;
        } else if (cb == this.hatsCheckBox) {
            this.activity.gameState.hatsEnabled = isChecked;
        } else if (cb == this.particlesCheckBox) {
            this.activity.gameState.particlesEnabled = isChecked;
        } else if (cb == this.halosCheckBox) {
            this.activity.gameState.halosEnabled = isChecked;
        } else if (cb == this.chatBaublesCheckBox) {
            this.activity.gameState.chatBubbles = isChecked;
        } else if (cb == this.mode3DCheckBox) {
            this.activity.gameState.use3DMode = isChecked;
            // update3DMode runs after the flag is stored, so it sees the new mode.
            this.activity.update3DMode();
            // Reselect the theme of the new mode without triggering the listener
            this.themesSpinner.setOnItemSelectedListener(null);
            this.themesSpinner.setSelection((this.activity.gameState.use3DMode ? this.activity.gameState.theme3D : this.activity.gameState.theme).value);
            this.themesSpinner.setOnItemSelectedListener(this.themeSelectionListener);
        } else if (cb == this.button3DCheckBox) {
            this.activity.gameState.show3DButton = isChecked;
            // The 3D button setting also calls update3DMode after storing its flag.
            this.activity.update3DMode();
        } else if (cb == this.downloadSkinsCheckBox) {
            this.activity.gameState.downloadSkins = isChecked;
            // Turning downloads off clears the activity's skin bitmap loader and the shared avatar
            // resources. The static field is cleared only when it is non-null. Turning downloads
            // on clears nothing.
            if (!isChecked) {
                this.activity.skinBitmapLoader.clear();
                if (AvatarListAdapter.sharedResources != null) {
                    AvatarListAdapter.sharedResources.clear();
                }
            }
        } else if (cb == this.specialEffectsCheckBox) {
            this.activity.gameState.specialEffectsEnabled = isChecked;
        } else if (cb == this.challengesCheckBox) {
            this.activity.gameState.challengesEnabled = isChecked;
        } else if (cb == this.invitesCheckBox) {
            this.activity.gameState.invitesEnabled = isChecked;
        } else if (cb == this.enableProfileColorsCheckBox) {
            this.activity.gameState.profileColorsEnabled = isChecked;
        } else if (cb == this.haloAnimationsCheckBox) {
            this.activity.gameState.haloAnimationsEnabled = isChecked;
        } else if (cb == this.trickNotificationsCheckBox) {
            this.activity.gameState.trickNotificationsEnabled = isChecked;
        } else if (cb == this.blobMushinessCheckBox) {
            this.activity.gameState.mushinessEnabled = isChecked;
        } else if (cb == this.blobOutlineCheckBox) {
            this.activity.gameState.alwaysShowBorders = isChecked;
        } else if (cb == this.inGameChatCheckBox) {
            this.activity.gameState.inGameChatEnabled = isChecked;
        } else if (cb == this.inGameMailCheckBox) {
            this.activity.gameState.inGameMailEnabled = isChecked;
        } else if (cb == this.gifSkinsCheckBox) {
            this.activity.gameState.enableGifSkins = isChecked;
        }

    }

    @Override
    public final void onClick(View v) {
        // The checks are separate if statements rather than an else-if chain; each compares v with
        // a different button.
        if (v == this.closeButton) {
            // Closing goes through the activity's back handling instead of removing the fragment
            // directly.
            this.activity.onBackPressed();
        }

        if (v == this.languageButton) {
            // The language listener is attached only on the first press and reused afterwards.
            // performClick then opens the spinner's list, so a pick from it reaches the listener
            // with tag 0.
            if (this.languagesSpinner.getOnItemSelectedListener() == null) {
                this.languagesSpinner.setOnItemSelectedListener(new SettingsSpinnerListener3(this, 0));
            }

            this.languagesSpinner.performClick();
        }

        // Asks for confirmation first. The OK button is handled by a g_2 made with tag 11 and this
        // fragment; Cancel has no listener and only closes the dialog.
        if (v == this.defaultsButton) {
            (new AlertDialog.Builder(this.activity)).setIcon(android.R.drawable.ic_dialog_alert).setTitle(this.A0(R.string.Are_You_Sure_)).setMessage(this.A0(R.string.DEFAULTS)).setPositiveButton(this.A0(R.string.OK), new g_2(11, this)).setNegativeButton(this.A0(R.string.CANCEL), null).show();
        }

        if (v == this.directionArrowButton) {
            // Cycles through four arrow styles: the index is incremented, and anything past 3
            // wraps to 0, so 3 becomes 4 and then 0.
            this.activity.gameState.directionArrow = this.activity.gameState.directionArrow + 1;
            if (this.activity.gameState.directionArrow > 3) {
                this.activity.gameState.directionArrow = 0;
            }

            x0();
            this.activity.getPackageName();
            // The button image is refreshed at once from the new index, using the same table
            // lookup as S0.
            this.directionArrowButton.setImageResource(BackgroundResources.DIRECTION_ARROWS[this.activity.gameState.directionArrow]);
        }

        if (v == this.regenTexturesButton) {
            // Raises the static GameView.regenerateTextures flag and drops the cached skin bitmaps
            // and shared avatar resources, null-checking the static field. An OK dialog then tells
            // the user.
            GameView.regenerateTextures = true;
            this.activity.skinBitmapLoader.clear();
            if (AvatarListAdapter.sharedResources != null) {
                AvatarListAdapter.sharedResources.clear();
            }

            DialogHelper.showDialog(this.activity, this.A0(R.string.OK), this.A0(R.string.Textures_will_be_regenerated_), this.A0(R.string.OK), null);
        }

        if (v == this.soundButton) {
            // Sound is a plain toggle with no remembered level. Enabling sets volume to 1.0 with
            // the bar at 100; disabling sets 0 with the bar at 0, so any earlier partial volume is
            // lost.
            this.activity.gameState.soundEnabled = !this.activity.gameState.soundEnabled;
            if (this.activity.gameState.soundEnabled) {
                this.activity.gameState.volume = 1.0F;
                // setProgress also notifies the volume bar's listener, with fromUser false.
                this.volumeSeekBar.setProgress(100);
            } else {
                this.activity.gameState.volume = 0.0F;
                this.volumeSeekBar.setProgress(0);
            }

            // The icon is refreshed last so it matches the new soundEnabled value.
            this.updateSoundIcon();
        }

    }

    /**
     * Picks audio_on or audio_off from gameState.soundEnabled. S0 calls it during setup and
     * onClick calls it after each sound toggle.
     */
    public final void updateSoundIcon() {
        this.soundButton.setImageResource(this.activity.gameState.soundEnabled ? R.drawable.audio_on : R.drawable.audio_off);
    }
}
