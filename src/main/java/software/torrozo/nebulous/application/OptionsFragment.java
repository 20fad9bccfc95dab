/*
 * Shows the options screen and keeps every widget on it in step with the shared settings object
 * reached through `activity.settings`. `onCreateView` inflates the layout and binds the widget
 * fields. `onViewCreated` then loads each widget from the settings and only afterwards attaches
 * its listener, so each later change is written back to the settings. Some handlers also call
 * `rearrangeViews` or the `gameNotifier` so the on-screen controls are laid out again.
 * `resetDefaults` works by driving the widgets themselves, which lets the same listeners carry the
 * default values into the settings. A custom background image goes from the system picker to
 * `onActivityResult`, where it is decoded, handed to `GameView` and saved.
 */
package software.torrozo.nebulous.application;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import software.torrozo.nebulous.control.ButtonMode;
import software.torrozo.nebulous.control.ControlMode;
import app.control.HandSide;
import app.control.TouchController;
import app.game.GameMode;
import app.model.BackgroundStyle;
import app.model.GameScreen;
import app.dialog.DialogHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ui.adapter.AvatarAdapter;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.views.GameView;
import software.torrozo.nebulous.widgets.MySpinner;

/**
 * Options game screen
 */
public class OptionsFragment extends BaseGameFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Static, so it is shared by every instance: set to true in `onResume` and back to false in
     * `onPause`, so it is true only while an options screen is in the foreground.
     */
    public static boolean resumed;

    public static final String TAG = OptionsFragment.class.getName();
    /**
     * Each of these boxes mirrors one boolean in `activity.settings`. The box is set from the
     * setting in `onViewCreated`, and `onCheckedChanged` writes the setting back when the box
     * changes.
     */
    CheckBox petsCheck, mode3DCheck, button3DCheck, downloadSkinsCheck, specialEffectsCheck, blobMushinessCheck, gifSkinsCheck,
            blobOutlineCheck, inGameChatCheck, inGameMailCheck, gameBorderCheck, performanceStatsCheck, delayDisconnectCheck, showLevelsCheck,
            showSessionStatsCheck, showBoostButtonCheck, spectateKillerCheck, levelColorsCheck, plainScoreTextCheck, speedClickToggleCheck,
            showSpectatorCountCheck, alternateNamePlacementCheck, extraTimeCheck, colorBlindCheck, showClanNamesCheck, challengesCheck, invitesCheck,
            profileColorsCheck, haloAnimationsCheck, trickNotificationsCheck, emotesCheck, halosCheck, particlesCheck, hatsCheck, chatBaublesCheck;
    /**
     * Slider positions are not always the stored value itself. Some handlers invert the position
     * or add an offset before storing it, as shown where each listener is attached.
     */
    SeekBar stickSizeSeek, controlOpacitySeek, uiOpacitySeek, nameScaleSeek, blobTextOpacitySeek, stickMarginSeek, buttonMarginSeek,
            buttonSizeSeek, maxTiltAngleSeek, backgroundScaleSeek, backgroundLightnessSeek, volumeSeek;
    /**
     * Labels that echo the matching slider value as a percentage, or in degrees for the tilt
     * angle, rebuilt on each progress change.
     */
    TextView buttonSizeLabel, maxTiltAngleLabel, backgroundScaleLabel, backgroundLightnessLabel, buttonMarginLabel, stickSizeLabel, stickMarginLabel,
            controlOpacityLabel, uiOpacityLabel, nameOpacityLabel, nameScaleLabel;
    /**
     * Each of these spinners gets a fresh adapter in `onViewCreated`, built from the entries of
     * the adapter it was inflated with.
     */
    Spinner controlModesSpinner, navButtonModeSpinner, themesSpinner;
    /**
     * Kept as `MySpinner` rather than `Spinner` because its listener is registered through
     * `setOnItemSelectedEvenIfUnchangedListener`, which plain `Spinner` does not have.
     */
    MySpinner buttonModeSpinner;
    /**
     * Holds the custom-background controls: the image button and the scale and lightness sliders.
     * It is visible only while the selected theme is CUSTOM.
     */
    LinearLayout backgroundCustomLayout;
    ImageButton soundButton, closeButton, defaultsButton, regenTexturesButton, backgroundImageButton;
    /**
     * Makes `themeSelectedListener` ignore its first callback after creation, so the selection
     * made programmatically in `onViewCreated` does not get written back into the settings.
     */
    private boolean ignoreFirstSelection = true;

    /**
     * Two theme slots are kept, one for 3D mode and one for 2D. This returns whichever slot
     * `use3DMode` currently makes active, and is used both to set the initial spinner position and
     * to decide whether the custom-background controls show.
     */
    private BackgroundStyle getSelectedTheme() {
        return activity.settings.use3DMode ? activity.settings.theme3D : activity.settings.theme;
    }

    /**
     * Kept in a field, not created inline, because the 3D-mode checkbox handler detaches and
     * reattaches this same instance around its own `setSelection` call.
     */
    private OnItemSelectedListener themeSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (activity == null)
                return;
            // The first callback is dropped once, then the flag stays false for the life of the
            // fragment. Every later selection is stored, including ones made by `resetDefaults`.
            if (ignoreFirstSelection) {
                ignoreFirstSelection = false;
                return;
            }

            // The position is used as an index into `BackgroundStyle.ALL`, while the initial
            // selection uses `ordinal()`. The two agree only if the spinner entries and `ALL` both
            // follow the enum's declaration order.
            BackgroundStyle theme = BackgroundStyle.ALL[position];
            if (activity.settings.use3DMode) {
                activity.settings.theme3D = theme;
            } else {
                activity.settings.theme = theme;
            }

            // Picking CUSTOM reloads the saved image and pushes it to `GameView.pendingBackground`
            // at once, so the game background changes without opening the picker. Any other theme
            // just hides the custom controls.
            if (theme == BackgroundStyle.CUSTOM) {
                Bitmap bitmap = activity.settings.loadBackgroundImage(activity);
                GameView.pendingBackground.set(bitmap);
                backgroundCustomLayout.setVisibility(View.VISIBLE);
                backgroundImageButton.setImageBitmap(bitmap);
            } else {
                backgroundCustomLayout.setVisibility(View.GONE);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Starts the system image chooser. Its result comes back through `onActivityResult` with
     * request code 0, which is the only code that method handles.
     */
    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, 0);
            // Set only after `startActivityForResult` returns, so if no chooser exists the
            // exception skips it and the activity is not marked busy.
            activity.isBusy = true;
        } catch (ActivityNotFoundException ex) {
            DialogHelper.showMessage(activity, getString(R.string.ERROR), getString(R.string.No_file_browser_installed_), getString(R.string.OK));
        }
    }

    /**
     * Called after every change to `soundEnabled`, whether it came from the sound button, the
     * volume slider or `resetDefaults`, so the icon always matches the flag.
     */
    private void updateSoundIcon() {
        soundButton.setImageResource(activity.settings.soundEnabled ? R.drawable.audio_on : R.drawable.audio_off);
    }

    /**
     * Handles the picked image. It decodes the stream at full size in ARGB_8888, then sends the
     * bitmap to three places: the game view, the preview button and the saved settings. A
     * cancelled pick, meaning any result other than RESULT_OK, changes nothing.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        final Uri imageUri = imageReturnedIntent.getData();
                        final InputStream imageStream = activity.getContentResolver().openInputStream(imageUri);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 1 with scaling turned off keeps the image at its source
                        // pixel size, and ARGB_8888 keeps 4 bytes per pixel. For example, a
                        // 1920x1080 image decodes to about 8 MB.
                        options.inSampleSize = 1; //no resizing
                        options.inScaled = false;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inMutable = false;
                        Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
                        // The bitmap is handed to the game view before it is saved. If
                        // `saveBackgroundImage` throws, the catch below shows the error, but the
                        // image is already on screen for this session.
                        GameView.pendingBackground.set(bitmap);
                        backgroundImageButton.setImageBitmap(bitmap);
                        activity.settings.saveBackgroundImage(bitmap, activity);
                    } catch (Exception ex) {
                        // Any failure is shown to the user with the exception's own message as the
                        // body text. This includes the stream failing to open and the save
                        // failing.
                        DialogHelper.showMessage(activity, getString(R.string.ERROR), ex.getMessage(), getString(R.string.OK));
                    }
                }
                break;
        }
    }

    /**
     * One handler shared by every checkbox. It finds the sender by comparing references and writes
     * `isChecked` into the matching settings field. A few boxes also have side effects: relayout,
     * theme switching, or clearing caches.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == gameBorderCheck) activity.settings.bordersEnabled = isChecked;
        else if (buttonView == performanceStatsCheck) activity.settings.performanceStatsEnabled = isChecked;
        else if (buttonView == delayDisconnectCheck) activity.settings.delayDisconnect = isChecked;
        else if (buttonView == showClanNamesCheck) activity.settings.showClanNames = isChecked;
        else if (buttonView == showLevelsCheck) activity.settings.showLevels = isChecked;
        else if (buttonView == showSessionStatsCheck) activity.settings.showSessionStats = isChecked;
        else if (buttonView == showBoostButtonCheck) activity.settings.showBoostButton = isChecked;
        else if (buttonView == spectateKillerCheck) activity.settings.spectateKillerOnDeath = isChecked;
        else if (buttonView == levelColorsCheck) activity.settings.levelColorsEnabled = isChecked;
        else if (buttonView == plainScoreTextCheck) activity.settings.plainScoreText = isChecked;
        else if (buttonView == speedClickToggleCheck) activity.settings.speedClickToggle = isChecked;
        else if (buttonView == showSpectatorCountCheck) activity.settings.showSpectatorCount = isChecked;
        else if (buttonView == alternateNamePlacementCheck) activity.settings.alternateNamePlacement = isChecked;
        else if (buttonView == extraTimeCheck) activity.settings.extraConnectionTime = isChecked;
        else if (buttonView == colorBlindCheck) activity.settings.colorBlind = isChecked;
        else if (buttonView == emotesCheck) activity.settings.emotesEnabled = isChecked;
        else if (buttonView == petsCheck) activity.settings.petsEnabled = isChecked;
        else if (buttonView == hatsCheck) activity.settings.hatsEnabled = isChecked;
        else if (buttonView == particlesCheck) activity.settings.particlesEnabled = isChecked;
        else if (buttonView == halosCheck) activity.settings.halosEnabled = isChecked;
        else if (buttonView == chatBaublesCheck) activity.settings.chatBubbles = isChecked;
        else if (buttonView == mode3DCheck) {
            // Changing 3D mode changes which theme slot is active. So after the views are
            // rearranged, the spinner is moved to the theme stored for the new mode. The listener
            // is detached around that call so the move is not handled as a user pick.
            activity.settings.use3DMode = isChecked;
            activity.rearrangeViews();
            themesSpinner.setOnItemSelectedListener(null);
            themesSpinner.setSelection((activity.settings.use3DMode ? activity.settings.theme3D : activity.settings.theme).ordinal());
            themesSpinner.setOnItemSelectedListener(themeSelectedListener);
        } else if (buttonView == button3DCheck) {
            activity.settings.show3DButton = isChecked;
            activity.rearrangeViews();
        } else if (buttonView == downloadSkinsCheck) {
            activity.settings.downloadSkins = isChecked;
            // Turning skin downloads off also empties both image caches.
            // `AvatarAdapter.bitmapCache` is static and is null-checked before it is cleared.
            if (!isChecked) {
                activity.imageCache.clear();
                if (AvatarAdapter.bitmapCache != null)
                    AvatarAdapter.bitmapCache.clear();
            }
        } else if (buttonView == specialEffectsCheck) activity.settings.specialEffectsEnabled = isChecked;
        else if (buttonView == challengesCheck) activity.settings.challengesEnabled = isChecked;
        else if (buttonView == invitesCheck) activity.settings.invitesEnabled = isChecked;
        else if (buttonView == profileColorsCheck) activity.settings.profileColorsEnabled = isChecked;
        else if (buttonView == haloAnimationsCheck) activity.settings.haloAnimationsEnabled = isChecked;
        else if (buttonView == trickNotificationsCheck) activity.settings.trickNotificationsEnabled = isChecked;
        else if (buttonView == blobMushinessCheck) activity.settings.mushinessEnabled = isChecked;
        else if (buttonView == blobOutlineCheck) activity.settings.alwaysShowBorders = isChecked;
        else if (buttonView == inGameChatCheck) activity.settings.inGameChatEnabled = isChecked;
        else if (buttonView == inGameMailCheck) activity.settings.inGameMailEnabled = isChecked;
        else if (buttonView == gifSkinsCheck) activity.settings.enableGifSkins = isChecked;
    }

    /**
     * Handles the four image buttons. The checks are separate `if` statements rather than `else
     * if`, so each one is tested on every click, but only one can match a given view.
     */
    @Override
    public void onClick(View v) {
        if (v == closeButton) activity.onBackPressed();
        // The reset happens only if the user confirms with OK. Cancel passes a null listener,
        // which simply dismisses the dialog.
        if (v == defaultsButton)
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Are_You_Sure_))
                    .setMessage(getString(R.string.DEFAULTS))
                    .setPositiveButton(getString(R.string.OK), (dialog, which) -> resetDefaults(dialog, which))
                    .setNegativeButton(getString(R.string.CANCEL), null).show();
        if (v == regenTexturesButton) {
            // Sets a flag for `GameView` to rebuild its textures, and clears both bitmap caches so
            // images are fetched or decoded again. The dialog only tells the user this will
            // happen.
            GameView.pendingReload = true;
            activity.imageCache.clear();
            if (AvatarAdapter.bitmapCache != null)
                AvatarAdapter.bitmapCache.clear();
            DialogHelper.showMessage(activity, getString(R.string.OK), getString(R.string.Textures_will_be_regenerated_), getString(R.string.OK));
        }
        if (v == soundButton) {
            // Toggling sound also moves the volume slider to 100 or 0. The slider's own listener
            // then recomputes `volume` and `soundEnabled` from that position, so both paths agree.
            activity.settings.soundEnabled = !activity.settings.soundEnabled;

            if (activity.settings.soundEnabled) {
                activity.settings.volume = 1f;
                volumeSeek.setProgress(100);
            } else {
                activity.settings.volume = 0f;
                volumeSeek.setProgress(0);
            }

            updateSoundIcon();
        }

    }

    /**
     * Only inflates the layout and binds the fields. Values and listeners are applied in
     * `onViewCreated`, which runs after this returns and relies on every field here being
     * non-null.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_options, container, false);

        stickSizeSeek = (SeekBar) view.findViewById(R.id.sbStickSize);
        controlOpacitySeek = (SeekBar) view.findViewById(R.id.sbControlOpa);
        uiOpacitySeek = (SeekBar) view.findViewById(R.id.sbUiOpa);
        nameScaleSeek = (SeekBar) view.findViewById(R.id.sbNameScale);
        blobTextOpacitySeek = (SeekBar) view.findViewById(R.id.sbBlobTextOpacity);
        stickMarginSeek = (SeekBar) view.findViewById(R.id.sbStickMargin);
        buttonMarginSeek = (SeekBar) view.findViewById(R.id.sbButtonMargin);
        buttonSizeSeek = (SeekBar) view.findViewById(R.id.sbButtonSize);
        maxTiltAngleSeek = (SeekBar) view.findViewById(R.id.sbMaxTiltAngle3D);
        controlModesSpinner = (Spinner) view.findViewById(R.id.sControlModes);
        buttonModeSpinner = (MySpinner) view.findViewById(R.id.sButtonMode);
        navButtonModeSpinner = (Spinner) view.findViewById(R.id.sNavButtonMode);
        themesSpinner = (Spinner) view.findViewById(R.id.sThemes);
        backgroundCustomLayout = (LinearLayout) view.findViewById(R.id.llBGCustomization);
        backgroundImageButton = (ImageButton) view.findViewById(R.id.ibBGImage);
        backgroundScaleLabel = (TextView) view.findViewById(R.id.tvBGScale);
        backgroundScaleSeek = (SeekBar) view.findViewById(R.id.sbBGScale);
        backgroundLightnessLabel = (TextView) view.findViewById(R.id.tvBGLightness);
        backgroundLightnessSeek = (SeekBar) view.findViewById(R.id.sbBGLightness);
        soundButton = (ImageButton) view.findViewById(R.id.bSound);
        volumeSeek = (SeekBar) view.findViewById(R.id.sbVolume);
        closeButton = (ImageButton) view.findViewById(R.id.bClose);
        defaultsButton = (ImageButton) view.findViewById(R.id.bDefaults);
        regenTexturesButton = (ImageButton) view.findViewById(R.id.bRegenTextures);
        chatBaublesCheck = (CheckBox) view.findViewById(R.id.cbChatBaubles);
        hatsCheck = (CheckBox) view.findViewById(R.id.cbHatsEnabled);
        particlesCheck = (CheckBox) view.findViewById(R.id.cbParticles);
        halosCheck = (CheckBox) view.findViewById(R.id.cbHalosEnabled);
        emotesCheck = (CheckBox) view.findViewById(R.id.cbEmotesEnabled);
        petsCheck = (CheckBox) view.findViewById(R.id.cbPetsEnabled);
        mode3DCheck = (CheckBox) view.findViewById(R.id.cb3DMode);
        button3DCheck = (CheckBox) view.findViewById(R.id.cb3DButton);
        downloadSkinsCheck = (CheckBox) view.findViewById(R.id.cbDownloadSkins);
        specialEffectsCheck = (CheckBox) view.findViewById(R.id.cbSpecialEffects);
        blobMushinessCheck = (CheckBox) view.findViewById(R.id.cbBlobMushiness);
        gifSkinsCheck = (CheckBox) view.findViewById(R.id.cbGifSkins);
        blobOutlineCheck = (CheckBox) view.findViewById(R.id.cbBlobOutline);
        inGameChatCheck = (CheckBox) view.findViewById(R.id.cbInGameChat);
        inGameMailCheck = (CheckBox) view.findViewById(R.id.cbInGameMail);
        gameBorderCheck = (CheckBox) view.findViewById(R.id.cbGameBorder);
        performanceStatsCheck = (CheckBox) view.findViewById(R.id.cbPerformanceStatsEnabled);
        delayDisconnectCheck = (CheckBox) view.findViewById(R.id.cbDelayDisconnect);
        showLevelsCheck = (CheckBox) view.findViewById(R.id.cbShowLevels);
        showSessionStatsCheck = (CheckBox) view.findViewById(R.id.cbShowSessionStats);
        showBoostButtonCheck = (CheckBox) view.findViewById(R.id.cbShowBoostButton);
        spectateKillerCheck = (CheckBox) view.findViewById(R.id.cbSpectateKillerOnDeath);
        levelColorsCheck = (CheckBox) view.findViewById(R.id.cbLevelColors);
        plainScoreTextCheck = (CheckBox) view.findViewById(R.id.cbPlainScoreText);
        speedClickToggleCheck = (CheckBox) view.findViewById(R.id.cbSpeedClickToggle);
        showSpectatorCountCheck = (CheckBox) view.findViewById(R.id.cbShowSpectatorCount);
        alternateNamePlacementCheck = (CheckBox) view.findViewById(R.id.cbAlternateNamePlacement);
        extraTimeCheck = (CheckBox) view.findViewById(R.id.cbExtraTime);
        colorBlindCheck = (CheckBox) view.findViewById(R.id.cbColorBlindMode);
        showClanNamesCheck = (CheckBox) view.findViewById(R.id.cbShowClanNames);
        challengesCheck = (CheckBox) view.findViewById(R.id.cbChallenges);
        invitesCheck = (CheckBox) view.findViewById(R.id.cbInvites);
        profileColorsCheck = (CheckBox) view.findViewById(R.id.cbEnableProfileColors);
        haloAnimationsCheck = (CheckBox) view.findViewById(R.id.cbHaloAnimationsEnabled);
        trickNotificationsCheck = (CheckBox) view.findViewById(R.id.cbTrickNotifications);
        buttonSizeLabel = (TextView) view.findViewById(R.id.tvButtonSize);
        maxTiltAngleLabel = (TextView) view.findViewById(R.id.tvMaxTiltAngle3D);
        buttonMarginLabel = (TextView) view.findViewById(R.id.tvButtonMargin);
        stickSizeLabel = (TextView) view.findViewById(R.id.tvStickSize);
        stickMarginLabel = (TextView) view.findViewById(R.id.tvStickMargin);

        controlOpacityLabel = (TextView) view.findViewById(R.id.tvControlOpacity);
        uiOpacityLabel = (TextView) view.findViewById(R.id.tvUIOpacity);

        nameScaleLabel = (TextView) view.findViewById(R.id.tvNameScale);
        nameOpacityLabel = (TextView) view.findViewById(R.id.tvNameOpacity);

        List<String> names = new ArrayList<>();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with `onResume` to keep the static `resumed` flag tracking whether this screen is
        // in the foreground.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * Restores defaults mostly by setting the widgets, so their listeners store the values. A
     * listener fires only when a value actually changes. The fields assigned directly near the end
     * are therefore set again, so they are correct even when a slider was already at its default
     * position.
     */
    private void resetDefaults(DialogInterface dialog, int which) {
        if (activity == null)
            return;

        // Each `setChecked` that changes a box's state calls `onCheckedChanged`, which writes the
        // setting. Boxes already in that state need no write, because they already mirror the
        // settings.
        chatBaublesCheck.setChecked(true);
        hatsCheck.setChecked(true);
        particlesCheck.setChecked(true);
        halosCheck.setChecked(true);
        emotesCheck.setChecked(true);
        petsCheck.setChecked(true);
        button3DCheck.setChecked(true);
        downloadSkinsCheck.setChecked(true);
        specialEffectsCheck.setChecked(true);
        blobMushinessCheck.setChecked(true);
        gifSkinsCheck.setChecked(false);
        blobOutlineCheck.setChecked(false);
        inGameChatCheck.setChecked(true);
        inGameMailCheck.setChecked(true);
        gameBorderCheck.setChecked(true);
        performanceStatsCheck.setChecked(false);
        delayDisconnectCheck.setChecked(true);
        showClanNamesCheck.setChecked(true);
        showLevelsCheck.setChecked(true);
        showSessionStatsCheck.setChecked(true);
        showBoostButtonCheck.setChecked(true);
        spectateKillerCheck.setChecked(true);
        levelColorsCheck.setChecked(true);
        plainScoreTextCheck.setChecked(false);
        speedClickToggleCheck.setChecked(false);
        showSpectatorCountCheck.setChecked(true);
        alternateNamePlacementCheck.setChecked(false);
        extraTimeCheck.setChecked(false);
        colorBlindCheck.setChecked(false);
        challengesCheck.setChecked(true);
        invitesCheck.setChecked(true);
        profileColorsCheck.setChecked(true);
        haloAnimationsCheck.setChecked(true);
        trickNotificationsCheck.setChecked(true);
        controlModesSpinner.setSelection(ControlMode.NORMAL.ordinal());
        // Because `buttonModeSpinner` was given its listener through the MySpinner setter, this
        // call runs the button-mode handler. That handler only starts stick positioning for
        // CUSTOM, so selecting LEFT just stores the mode and relayouts.
        buttonModeSpinner.setSelection(ButtonMode.LEFT.ordinal());
        navButtonModeSpinner.setSelection(HandSide.LEFT.ordinal());
        // 3D mode is turned off before the theme is chosen. That way `themeSelectedListener`
        // writes SPACE_DARK into the 2D slot, and the 3D slot is set directly below because no
        // spinner selection reaches it while 3D is off.
        mode3DCheck.setChecked(false);
        themesSpinner.setSelection(BackgroundStyle.SPACE_DARK.ordinal());
        backgroundLightnessSeek.setProgress(100);
        backgroundScaleSeek.setProgress(100);
        activity.settings.theme3D = BackgroundStyle.GRID_DARK;
        // The stick-size slider is inverted, storing max minus progress. With a max of 100, a
        // progress of 50 gives a stick size of 50. The direct assignment below sets the same
        // value.
        stickSizeSeek.setProgress(50);
        buttonSizeSeek.setProgress(50);
        maxTiltAngleSeek.setProgress(45);
        stickMarginSeek.setProgress(40);
        buttonMarginSeek.setProgress(20);
        // Opacity sliders go to their maximum rather than a fixed number. Through the +10 offset
        // used by their listeners, that is the highest opacity the slider allows.
        controlOpacitySeek.setProgress(controlOpacitySeek.getMax());
        uiOpacitySeek.setProgress(uiOpacitySeek.getMax());
        blobTextOpacitySeek.setProgress(blobTextOpacitySeek.getMax());
        nameScaleSeek.setProgress(50);
        // These four values are assigned directly, mirroring the slider defaults above. This
        // covers any slider that was already at its default and so sent no progress callback.
        activity.settings.stickSize = 50;
        activity.settings.stickMargin = 40;
        activity.settings.buttonSize = 50;
        activity.settings.buttonMargin = 20;
        activity.settings.soundEnabled = true;
        activity.settings.volume = 1f;
        updateSoundIcon();
        // The notifier is given the new stick values and then relaid out, so the game controls
        // reflect the defaults without waiting for a slider release.
        activity.gameNotifier.setStickRadius(activity.settings.stickSize);
        activity.gameNotifier.setStickSize(activity.settings.stickMargin);
        activity.gameNotifier.recalculateLayout();
    }

    /**
     * Fills every widget from `activity.settings` and then attaches its listener. Setting the
     * value first keeps that initial assignment from echoing back into the settings, or from
     * triggering relayouts, while the screen opens.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateSoundIcon();
        // The extra-connection-time box is shown only when the current account id appears in
        // `gameClient.ignoredIds`. Otherwise it is hidden, though its value is still loaded below.
        extraTimeCheck.setVisibility(activity.gameClient.ignoredIds.contains(activity.account.getAccountId()) ? View.VISIBLE : View.GONE);

        closeButton.setOnClickListener(this);
        defaultsButton.setOnClickListener(this);
        regenTexturesButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);

        // Volume is stored as 0..1 and shown as 0..100. For example, 0.35 becomes
        // `Math.round(35.0)`, which is 35.
        volumeSeek.setProgress(Math.round(activity.settings.volume * 100));
        volumeSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (activity == null)
                    return;

                // Reads the position back from the slider, dividing by 100. Reaching 0 switches
                // sound off and any other position switches it on, so dragging the slider up from
                // 0 re-enables sound.
                activity.settings.volume = (float) volumeSeek.getProgress() / 100f;

                if (activity.settings.volume == 0)
                    activity.settings.soundEnabled = false;
                else
                    activity.settings.soundEnabled = true;

                updateSoundIcon();
            }

        });

        // Raises the close button above its siblings in z-order so other views in the same parent
        // cannot cover it.
        closeButton.bringToFront();


        //controlModes Spinner
        {
            // Copies the entries the inflated adapter already holds into a new `ArrayAdapter` that
            // uses `spinner_item` rows. Each entry is cast to `String`, so the source entries must
            // be strings.
            List<String> names = new ArrayList<>();
            for (int i = 0; i < controlModesSpinner.getAdapter().getCount(); i++)
                names.add((String) controlModesSpinner.getAdapter().getItem(i));
            controlModesSpinner.setAdapter(
                    new ArrayAdapter<String>(activity,
                            R.layout.spinner_item,
                            names));
            // The initial position comes from the enum ordinal. The listener below maps the row
            // back through `CONTROL_MODES`.
            controlModesSpinner.setSelection(activity.settings.controlMode.ordinal());
            controlModesSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                    if (activity == null)
                        return;

                    // The row id indexes ControlMode.CONTROL_MODES. For an ArrayAdapter the item id equals
                    // the position, so the spinner entries must stay in the same order as
                    // ControlMode.CONTROL_MODES, which the initial selection also assumes through
                    // ordinal().
                    activity.settings.controlMode = ControlMode.CONTROL_MODES[(int) id];
                    // The relayout takes effect immediately, and the mode's string form is stored
                    // under the key "controlMode" in `appState`.
                    activity.gameNotifier.recalculateLayout();
                    activity.appState.saveString("controlMode", activity.settings.controlMode.toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });
        }

        //buttonModes Spinner
        {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < buttonModeSpinner.getAdapter().getCount(); i++)
                names.add((String) buttonModeSpinner.getAdapter().getItem(i));
            buttonModeSpinner.setAdapter(
                    new ArrayAdapter<String>(activity,
                            R.layout.spinner_item,
                            names));
            // Position and ordinal are taken to match here, as with the handler's lookup in
            // `BUTTON_MODES[position]`.
            buttonModeSpinner.setSelection(activity.settings.buttonMode.ordinal());
            buttonModeSpinner.setOnItemSelectedEvenIfUnchangedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                    if (activity == null)
                        return;

                    activity.settings.buttonMode = ButtonMode.BUTTON_MODES[position];
                    activity.gameNotifier.recalculateLayout();
                    activity.appState.saveString("buttonMode", activity.settings.buttonMode.toString());

                    // Choosing CUSTOM leaves the options screen for the in-game screen and starts
                    // interactive stick positioning, so the user places the controls there.
                    if (activity.settings.buttonMode == ButtonMode.CUSTOM) {
                        activity.changeState(GameScreen.IN_GAME, NavigationAction.ADD_OR_BACK_TO_FIRST);
                        activity.gameNotifier.startStickPositioning();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });
        }

        //navButtonModes Spinner
        {
            List<String> names = new ArrayList<>();
            // Only the first two entries of the inflated adapter are copied, so this spinner
            // offers exactly two rows. Those two rows are the indices used into `HandSide.VALUES`.
            for (int i = 0; i < 2; i++)
                names.add((String) navButtonModeSpinner.getAdapter().getItem(i));
            navButtonModeSpinner.setAdapter(
                    new ArrayAdapter<String>(activity,
                            R.layout.spinner_item,
                            names));
            navButtonModeSpinner.setSelection(activity.settings.navButtonMode.ordinal());
            navButtonModeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                    if (activity == null)
                        return;

                    // Changing the nav button side needs both a view rearrangement and a control
                    // relayout before the choice is stored under "navButtonMode".
                    activity.settings.navButtonMode = HandSide.VALUES[(int) id];
                    activity.rearrangeViews();
                    activity.gameNotifier.recalculateLayout();
                    activity.appState.saveString("navButtonMode", activity.settings.navButtonMode.toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });
        }

        //Themes Spinner
        {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < themesSpinner.getAdapter().getCount(); i++)
                names.add((String) themesSpinner.getAdapter().getItem(i));
            themesSpinner.setAdapter(
                    new ArrayAdapter<String>(activity,
                            R.layout.spinner_item,
                            names));
            // Starts on the theme of the active mode. `themeSelectedListener` then skips its first
            // callback, so this initial position is not stored back.
            themesSpinner.setSelection(getSelectedTheme().ordinal());
            themesSpinner.setOnItemSelectedListener(themeSelectedListener);
            backgroundCustomLayout.setVisibility(getSelectedTheme() == BackgroundStyle.CUSTOM ? View.VISIBLE : View.GONE);
            // The saved custom image is loaded only when the custom controls are actually visible,
            // which avoids decoding it for other themes.
            if (backgroundCustomLayout.getVisibility() == View.VISIBLE)
                backgroundImageButton.setImageBitmap(activity.settings.loadBackgroundImage(activity));
            backgroundImageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens only if storage read permission is already granted.
                    // Otherwise `askPermission` is called, and the image button is disabled when
                    // that call returns true.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        openImagePicker();
                    else if (activity.askPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.Nebulous_needs_Storage_permissions_to_choose_an_image_file_)))
                        backgroundImageButton.setEnabled(false);
                }

            });

            backgroundLightnessSeek.setProgress(activity.settings.customBGLightnessPercent);
            // The label is built as the localized prefix, then the number and a percent sign. A
            // stored 80, for example, shows as the prefix followed by "80%".
            backgroundLightnessLabel.setText(getText(R.string.Background_Lightness_) + " " + activity.settings.customBGLightnessPercent + "%");

            backgroundLightnessSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (activity == null)
                        return;

                    // This repeats the same write done during dragging, so the value is stored
                    // even if the last progress callback was skipped. Both paths store the raw
                    // progress as a percentage.
                    activity.settings.customBGLightnessPercent = seekBar.getProgress();
                    backgroundLightnessLabel.setText(getText(R.string.Background_Lightness_) + " " + seekBar.getProgress() + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (activity == null)
                        return;

                    activity.settings.customBGLightnessPercent = progress;
                    backgroundLightnessLabel.setText(getText(R.string.Background_Lightness_) + " " + progress + "%");
                }

            });

            backgroundScaleSeek.setProgress(activity.settings.customBGScalePercent);
            // Scale works like lightness: the raw slider progress is the stored percentage, and
            // the label shows it with a percent sign.
            backgroundScaleLabel.setText(getText(R.string.Background_Scale_) + " " + activity.settings.customBGScalePercent + "%");

            backgroundScaleSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (activity == null)
                        return;

                    activity.settings.customBGScalePercent = seekBar.getProgress();
                    backgroundScaleLabel.setText(getText(R.string.Background_Scale_) + " " + seekBar.getProgress() + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (activity == null)
                        return;

                    activity.settings.customBGScalePercent = progress;
                    backgroundScaleLabel.setText(getText(R.string.Background_Scale_) + " " + progress + "%");
                }

            });

        }

        //Stick
        stickSizeSeek.setProgress(stickSizeSeek.getMax() - activity.settings.stickSize);
        // The label shows the slider position, not the stored value. With a max of 100 and a
        // stored stick size of 30, the slider sits at 70 and the label reads 70%.
        stickSizeLabel.setText(getString(R.string.Stick_Size_) + " " + stickSizeSeek.getProgress() + "%");
        stickSizeSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (activity == null)
                    return;

                // Stored as max minus progress and passed straight to the notifier's
                // `setStickRadius`, so the stick resizes on release as well as while dragging.
                activity.settings.stickSize = seekBar.getMax() - seekBar.getProgress();
                activity.gameNotifier.setStickRadius(activity.settings.stickSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (activity == null)
                    return;

                activity.settings.stickSize = seekBar.getMax() - seekBar.getProgress();
                activity.gameNotifier.setStickRadius(activity.settings.stickSize);
                stickSizeLabel.setText(getString(R.string.Stick_Size_) + " " + progress + "%");
            }

        });

        // Unlike stick size, the margin is not inverted: progress is stored as is and passed to
        // `setStickSize`.
        stickMarginSeek.setProgress(activity.settings.stickMargin);
        stickMarginLabel.setText(getString(R.string.Stick_Margin_) + " " + stickMarginSeek.getProgress() + "%");
        stickMarginSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (activity == null)
                    return;

                activity.settings.stickMargin = seekBar.getProgress();
                TouchController notifier = activity.gameNotifier;
                // Only this release handler checks `gameNotifier` for null. The progress handler
                // below calls it unconditionally.
                if (notifier != null)
                    notifier.setStickSize(activity.settings.stickMargin);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (activity == null)
                    return;

                activity.settings.stickMargin = seekBar.getProgress();
                activity.gameNotifier.setStickSize(activity.settings.stickMargin);
                stickMarginLabel.setText(getString(R.string.Stick_Margin_) + " " + progress + "%");
            }

        });

        //Buttons
        buttonMarginSeek.setProgress(activity.settings.buttonMargin);
        buttonMarginLabel.setText(getString(R.string.Button_Margin_) + " " + buttonMarginSeek.getProgress() + "%");
        buttonMarginSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (activity == null)
                    return;

                activity.settings.buttonMargin = seekBar.getProgress();
                // Button margin and size both trigger a full `recalculateLayout` on every progress
                // step and on release, instead of a size-specific notifier call.
                activity.gameNotifier.recalculateLayout();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (activity == null)
                    return;

                activity.settings.buttonMargin = seekBar.getProgress();
                activity.gameNotifier.recalculateLayout();
                buttonMarginLabel.setText(getString(R.string.Button_Margin_) + " " + progress + "%");
            }

        });

        buttonSizeSeek.setProgress(activity.settings.buttonSize);
        buttonSizeLabel.setText(getString(R.string.Button_Size_) + " " + buttonSizeSeek.getProgress() + "%");
        buttonSizeSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (activity == null)
                    return;

                activity.settings.buttonSize = seekBar.getProgress();
                activity.gameNotifier.recalculateLayout();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (activity == null)
                    return;

                activity.settings.buttonSize = seekBar.getProgress();
                activity.gameNotifier.recalculateLayout();
                buttonSizeLabel.setText(getString(R.string.Button_Size_) + " " + progress + "%");
            }

        });

        // The stored tilt angle is truncated to an int for the slider. A stored 37.8, for example,
        // shows as 37. Moving the slider then stores whole degrees only.
        maxTiltAngleSeek.setProgress((int) activity.settings.maxTiltAngle3D);
        // Degrees are shown with the "º" sign rather than a percent sign, unlike the other slider
        // labels.
        maxTiltAngleLabel.setText(getString(R.string.Max_Tilt_Angle_3D_) + " " + maxTiltAngleSeek.getProgress() + "º");
        maxTiltAngleSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (activity == null)
                    return;

                activity.settings.maxTiltAngle3D = seekBar.getProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (activity == null)
                    return;

                activity.settings.maxTiltAngle3D = seekBar.getProgress();
                maxTiltAngleLabel.setText(getString(R.string.Max_Tilt_Angle_3D_) + " " + maxTiltAngleSeek.getProgress() + "º");
            }

        });

        // Control opacity is stored as 0..1 and the slider is offset by 10. A stored 1.0 gives
        // progress 90 and a label of 100%. Progress 0 maps back to 0.10, so the lowest opacity
        // reachable here is 10%.
        controlOpacitySeek.setProgress((int) (activity.settings.controlOpacity * 100 - 10));
        controlOpacityLabel.setText(getString(R.string.Control_Opacity_) + " " + (controlOpacitySeek.getProgress() + 10) + "%");
        controlOpacitySeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (activity == null)
                    return;

                activity.settings.controlOpacity = ((float) seekBar.getProgress() + 10) / 100;
                // The views are rearranged only on release, so dragging updates the stored opacity
                // and the label without relaying the screen out at every step.
                activity.rearrangeViews();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (activity == null)
                    return;

                activity.settings.controlOpacity = ((float) seekBar.getProgress() + 10) / 100;
                controlOpacityLabel.setText(getString(R.string.Control_Opacity_) + " " + (progress + 10) + "%");
            }

        });

        // Same +10 offset as control opacity. For example, a stored 0.5 gives progress 40 and a
        // label of 50%.
        uiOpacitySeek.setProgress((int) (activity.settings.uiOpacity * 100 - 10));
        uiOpacityLabel.setText(getString(R.string.UI_Opacity_) + " " + (uiOpacitySeek.getProgress() + 10) + "%");
        uiOpacitySeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (activity == null)
                    return;

                activity.settings.uiOpacity = ((float) seekBar.getProgress() + 10) / 100;
                activity.rearrangeViews();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (activity == null)
                    return;

                activity.settings.uiOpacity = ((float) seekBar.getProgress() + 10) / 100;
                uiOpacityLabel.setText(getString(R.string.UI_Opacity_) + " " + (progress + 10) + "%");
            }

        });

        // Name opacity has no offset: a stored 0.75 gives progress 75 and a label of 75%, and
        // progress 0 stores 0.
        blobTextOpacitySeek.setProgress((int) (activity.settings.blobTextOpacity * 100));
        nameOpacityLabel.setText(getString(R.string.Name_Opacity_) + " " + blobTextOpacitySeek.getProgress() + "%");
        blobTextOpacitySeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (activity == null)
                    return;

                activity.settings.blobTextOpacity = (float) seekBar.getProgress() / 100;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (activity == null)
                    return;

                activity.settings.blobTextOpacity = (float) seekBar.getProgress() / 100;
                nameOpacityLabel.setText(getString(R.string.Name_Opacity_) + " " + progress + "%");
            }

        });

        // Name scale is offset by 50. A stored 1.0 gives progress 50 and a label of 100%. Progress
        // 0 stores 0.5, so 50% is the smallest scale reachable from this slider.
        nameScaleSeek.setProgress((int) (activity.settings.nameScale * 100) - 50);
        nameScaleLabel.setText(getString(R.string.Name_Scale_) + " " + (nameScaleSeek.getProgress() + 50) + "%");
        nameScaleSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (activity == null)
                    return;

                activity.settings.nameScale = ((float) seekBar.getProgress() + 50) / 100;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (activity == null)
                    return;

                activity.settings.nameScale = ((float) seekBar.getProgress() + 50) / 100;
                nameScaleLabel.setText(getString(R.string.Name_Scale_) + " " + (nameScaleSeek.getProgress() + 50) + "%");
            }

        });

        // Every box is checked from its setting before `this` is attached as its listener, so
        // loading the screen does not call `onCheckedChanged`.
        chatBaublesCheck.setChecked(activity.settings.chatBubbles);
        chatBaublesCheck.setOnCheckedChangeListener(this);
        hatsCheck.setChecked(activity.settings.hatsEnabled);
        hatsCheck.setOnCheckedChangeListener(this);
        halosCheck.setChecked(activity.settings.halosEnabled);
        halosCheck.setOnCheckedChangeListener(this);
        particlesCheck.setChecked(activity.settings.particlesEnabled);
        particlesCheck.setOnCheckedChangeListener(this);
        petsCheck.setChecked(activity.settings.petsEnabled);
        petsCheck.setOnCheckedChangeListener(this);
        emotesCheck.setChecked(activity.settings.emotesEnabled);
        emotesCheck.setOnCheckedChangeListener(this);
        downloadSkinsCheck.setChecked(activity.settings.downloadSkins);
        downloadSkinsCheck.setOnCheckedChangeListener(this);
        // The 3D-mode box is loaded before its listener is attached, so opening the screen does
        // not run the rearrange and theme-switch logic in `onCheckedChanged`.
        mode3DCheck.setChecked(activity.settings.use3DMode);
        mode3DCheck.setOnCheckedChangeListener(this);
        button3DCheck.setChecked(activity.settings.show3DButton);
        button3DCheck.setOnCheckedChangeListener(this);
        specialEffectsCheck.setChecked(activity.settings.specialEffectsEnabled);
        specialEffectsCheck.setOnCheckedChangeListener(this);
        blobMushinessCheck.setChecked(activity.settings.mushinessEnabled);
        blobMushinessCheck.setOnCheckedChangeListener(this);
        gifSkinsCheck.setChecked(activity.settings.enableGifSkins);
        gifSkinsCheck.setOnCheckedChangeListener(this);
        blobOutlineCheck.setChecked(activity.settings.alwaysShowBorders);
        blobOutlineCheck.setOnCheckedChangeListener(this);
        inGameChatCheck.setChecked(activity.settings.inGameChatEnabled);
        inGameChatCheck.setOnCheckedChangeListener(this);
        inGameMailCheck.setChecked(activity.settings.inGameMailEnabled);
        inGameMailCheck.setOnCheckedChangeListener(this);
        gameBorderCheck.setChecked(activity.settings.bordersEnabled);
        gameBorderCheck.setOnCheckedChangeListener(this);
        performanceStatsCheck.setChecked(activity.settings.performanceStatsEnabled);
        performanceStatsCheck.setOnCheckedChangeListener(this);
        delayDisconnectCheck.setChecked(activity.settings.delayDisconnect);
        delayDisconnectCheck.setOnCheckedChangeListener(this);
        showClanNamesCheck.setChecked(activity.settings.showClanNames);
        showClanNamesCheck.setOnCheckedChangeListener(this);
        showLevelsCheck.setChecked(activity.settings.showLevels);
        showLevelsCheck.setOnCheckedChangeListener(this);
        showSessionStatsCheck.setChecked(activity.settings.showSessionStats);
        showSessionStatsCheck.setOnCheckedChangeListener(this);
        showBoostButtonCheck.setChecked(activity.settings.showBoostButton);
        showBoostButtonCheck.setOnCheckedChangeListener(this);
        spectateKillerCheck.setChecked(activity.settings.spectateKillerOnDeath);
        spectateKillerCheck.setOnCheckedChangeListener(this);
        levelColorsCheck.setChecked(activity.settings.levelColorsEnabled);
        levelColorsCheck.setOnCheckedChangeListener(this);
        plainScoreTextCheck.setChecked(activity.settings.plainScoreText);
        plainScoreTextCheck.setOnCheckedChangeListener(this);
        speedClickToggleCheck.setChecked(activity.settings.speedClickToggle);
        speedClickToggleCheck.setOnCheckedChangeListener(this);
        showSpectatorCountCheck.setChecked(activity.settings.showSpectatorCount);
        showSpectatorCountCheck.setOnCheckedChangeListener(this);
        alternateNamePlacementCheck.setChecked(activity.settings.alternateNamePlacement);
        alternateNamePlacementCheck.setOnCheckedChangeListener(this);
        extraTimeCheck.setChecked(activity.settings.extraConnectionTime);
        extraTimeCheck.setOnCheckedChangeListener(this);
        colorBlindCheck.setChecked(activity.settings.colorBlind);
        colorBlindCheck.setOnCheckedChangeListener(this);
        challengesCheck.setChecked(activity.settings.challengesEnabled);
        challengesCheck.setOnCheckedChangeListener(this);
        invitesCheck.setChecked(activity.settings.invitesEnabled);
        invitesCheck.setOnCheckedChangeListener(this);
        profileColorsCheck.setChecked(activity.settings.profileColorsEnabled);
        profileColorsCheck.setOnCheckedChangeListener(this);
        haloAnimationsCheck.setChecked(activity.settings.haloAnimationsEnabled);
        haloAnimationsCheck.setOnCheckedChangeListener(this);
        // Trick notifications are offered only when the current game's mode is X9. Otherwise the
        // box is hidden, though its stored value is still loaded.
        trickNotificationsCheck.setVisibility(activity.gameClient.getCurrentGame().gameMode == GameMode.X9 ? View.VISIBLE : View.GONE);
        trickNotificationsCheck.setChecked(activity.settings.trickNotificationsEnabled);
        trickNotificationsCheck.setOnCheckedChangeListener(this);
        gifSkinsCheck.setChecked(activity.settings.enableGifSkins);
        gifSkinsCheck.setOnCheckedChangeListener(this);
    }
}
