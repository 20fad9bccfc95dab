/*
 * Binds one settings slider, chosen by mode, to a field of the shared game settings.
 * onProgressChanged stores the value on every move and rewrites the matching label.
 * onStopTrackingTouch stores it again when the finger lifts, and for the two opacity modes it is
 * the only place that applies the new opacity to the screen. Touch-control modes also push the
 * value to the touch controller so the on-screen layout follows the slider. Most values are
 * percents, with two exceptions: name scale is offset by 50, and stick size is inverted against
 * the slider's maximum.
 */
package app.ui2;

import android.widget.SeekBar;

import settings.GameSettings;
import software.torrozo.nebulous.R;

public final class SettingsSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * Selects the setting: modes 0 to 10 are the listed cases, and any other value falls through
     * to stick margin.
     */
    public final int mode;
    public final OptionsFragment owner;

    public SettingsSeekBarListener(OptionsFragment owner, int i) {
        this.mode = i;
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        OptionsFragment frag = this.owner;
        // Every mode is skipped while the fragment has no activity.
        switch (this.mode) {
            case 0:
                if (frag.activity != null) {
                    frag.activity.gameState.buttonMargin = seekBar.getProgress();
                    // Margin and size changes refresh the touch layout on each step, not only at
                    // release.
                    frag.activity.touchController.refreshLayout();
                    frag.buttonMarginLabel.setText(frag.getString(R.string.Button_Margin_) + " " + progress + "%");
                }
                break;
            case 1:
                if (frag.activity != null) {
                    frag.activity.gameState.buttonSize = seekBar.getProgress();
                    frag.activity.touchController.refreshLayout();
                    frag.buttonSizeLabel.setText(frag.getString(R.string.Button_Size_) + " " + progress + "%");
                }
                break;
            case 2:
                if (frag.activity != null) {
                    frag.activity.gameState.maxTiltAngle3D = seekBar.getProgress();
                    // The tilt label reads maxTiltAngleSeekBar rather than the progress argument
                    // and ends in a degree sign instead of a percent.
                    frag.maxTiltLabel.setText(frag.getString(R.string.Max_Tilt_Angle_3D_) + " " +
                            frag.maxTiltAngleSeekBar.getProgress() + "\u00ba");
                }
                break;
            case 3:
                if (frag.activity != null) {
                    // Opacities are stored as fractions, so progress 40 gives 0.4; the visible
                    // effect waits for onStopTrackingTouch.
                    frag.activity.gameState.controlOpacity = seekBar.getProgress() / 100.0f;
                    frag.controlOpacityLabel.setText(frag.getString(R.string.Control_Opacity_) + " " + progress + "%");
                }
                break;
            case 4:
                if (frag.activity != null) {
                    frag.activity.gameState.uiOpacity = seekBar.getProgress() / 100.0f;
                    frag.uiOpacityLabel.setText(frag.getString(R.string.UI_Opacity_) + " " + progress + "%");
                }
                break;
            case 5:
                if (frag.activity != null) {
                    frag.activity.gameState.blobTextOpacity = seekBar.getProgress() / 100.0f;
                    frag.nameOpacityLabel.setText(frag.getString(R.string.Name_Opacity_) + " " + progress + "%");
                }
                break;
            case 6:
                if (frag.activity != null) {
                    // Progress is offset by 50, so 0 gives scale 0.5 and 50 gives 1.0, and the
                    // label shows the offset value, 100% in the second case.
                    frag.activity.gameState.nameScale = (seekBar.getProgress() + 50) / 100.0f;
                    frag.nameScaleLabel.setText(frag.getString(R.string.Name_Scale_) + " " + 
                            (frag.nameScaleSeekBar.getProgress() + 50) + "%");
                }
                break;
            case 7:
                if (frag.activity != null) {
                    frag.activity.gameState.volume = seekBar.getProgress() / 100.0f;
                    GameSettings state = frag.activity.gameState;
                    // Sound counts as enabled whenever the volume is anything but exactly zero,
                    // and the icon is refreshed to match.
                    state.soundEnabled = state.volume != 0.0f;
                    final String[] photoPaths = OptionsFragment.languageCodes;
                    frag.updateSoundIcon();
                }
                break;
            case 8:
                if (frag.activity != null) {
                    // Background percents are stored as raw progress, not divided by 100.
                    frag.activity.gameState.customBGLightnessPercent = progress;
                    frag.bgLightnessLabel.setText(frag.getText(R.string.Background_Lightness_) + " " + progress + "%");
                }
                break;
            case 9:
                if (frag.activity != null) {
                    frag.activity.gameState.customBGScalePercent = progress;
                    frag.bgScaleLabel.setText(frag.getText(R.string.Background_Scale_) + " " + progress + "%");
                }
                break;
            case 10:
                if (frag.activity != null) {
                    // Stick size runs opposite to the slider: with max 100, progress 30 stores 70,
                    // though the label still shows 30%.
                    frag.activity.gameState.stickSize = seekBar.getMax() - seekBar.getProgress();
                    frag.activity.touchController.setStickSize(frag.activity.gameState.stickSize);
                    frag.stickSizeLabel.setText(frag.getString(R.string.Stick_Size_) + " " + progress + "%");
                }
                break;
            // Mode 11 and any other unlisted mode set the stick margin.
            default:
                if (frag.activity != null) {
                    frag.activity.gameState.stickMargin = seekBar.getProgress();
                    frag.activity.touchController.setStickMargin(frag.activity.gameState.stickMargin);
                    frag.stickMarginLabel.setText(frag.getString(R.string.Stick_Margin_) + " " + progress + "%");
                }
                break;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    /**
     * Stores the final value where the thumb stopped and runs the steps that happen only at
     * release.
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        OptionsFragment frag = this.owner;
        switch (this.mode) {
            case 0:
                if (frag.activity != null) {
                    frag.activity.gameState.buttonMargin = seekBar.getProgress();
                    frag.activity.touchController.refreshLayout();
                }
                break;
            case 1:
                if (frag.activity != null) {
                    frag.activity.gameState.buttonSize = seekBar.getProgress();
                    frag.activity.touchController.refreshLayout();
                }
                break;
            case 2:
                if (frag.activity != null) {
                    frag.activity.gameState.maxTiltAngle3D = seekBar.getProgress();
                }
                break;
            case 3:
                if (frag.activity != null) {
                    frag.activity.gameState.controlOpacity = seekBar.getProgress() / 100.0f;
                    // applyUiOpacity is called only here, so control and UI opacity take effect
                    // when the finger lifts.
                    frag.activity.applyUiOpacity();
                }
                break;
            case 4:
                if (frag.activity != null) {
                    frag.activity.gameState.uiOpacity = seekBar.getProgress() / 100.0f;
                    frag.activity.applyUiOpacity();
                }
                break;
            case 5:
                if (frag.activity != null) {
                    frag.activity.gameState.blobTextOpacity = seekBar.getProgress() / 100.0f;
                }
                break;
            case 6:
                if (frag.activity != null) {
                    frag.activity.gameState.nameScale = (seekBar.getProgress() + 50) / 100.0f;
                }
                break;
            case 7:
                // Volume needs nothing at release, since onProgressChanged already stored it and
                // updated the icon.
                break;
            case 8:
                if (frag.activity != null) {
                    frag.activity.gameState.customBGLightnessPercent = seekBar.getProgress();
                    // Background modes rewrite their label at release too, using the final
                    // progress.
                    frag.bgLightnessLabel.setText(frag.getText(R.string.Background_Lightness_) + " " + seekBar.getProgress() + "%");
                }
                break;
            case 9:
                if (frag.activity != null) {
                    frag.activity.gameState.customBGScalePercent = seekBar.getProgress();
                    frag.bgScaleLabel.setText(frag.getText(R.string.Background_Scale_) + " " + seekBar.getProgress() + "%");
                }
                break;
            case 10:
                if (frag.activity != null) {
                    // Same inversion as during dragging: size is max minus progress.
                    frag.activity.gameState.stickSize = seekBar.getMax() - seekBar.getProgress();
                    frag.activity.touchController.setStickSize(frag.activity.gameState.stickSize);
                }
                break;
            default:
                if (frag.activity != null) {
                    frag.activity.gameState.stickMargin = seekBar.getProgress();
                    frag.activity.touchController.setStickMargin(frag.activity.gameState.stickMargin);
                }
                break;
        }
    }
}
