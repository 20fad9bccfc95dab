/*
 * Reacts to selections in the options screen's spinners, with the action number choosing the
 * setting. Action 0 asks for confirmation before a language change and 1 switches the 2D or 3D
 * theme. Actions 2 and 3 set the control and button modes, and any other value sets the navigation
 * button mode. The last three then lay out the touch buttons again, and every branch does nothing
 * while the fragment has no activity.
 */
package app.ui2;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.input.TouchInputHandler;
import settings.Opcode;
import settings.PlayerSettings;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.views.GameView;

public final class SettingsSpinnerListener3 implements AdapterView.OnItemSelectedListener {
    public final int action;
    public final OptionsFragment fragment;

    public SettingsSpinnerListener3(OptionsFragment fragment,int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        switch (action) {
            case 0:
                // Position 0 never prompts. Any other position opens a warning whose OK button
                // passes that position to LanguageChangeListener.
                if (position != 0 && fragment.activity != null) {
                    new AlertDialog.Builder(fragment.activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(fragment.A0(R.string.Warning)).setMessage(fragment.A0(R.string.language_change_warning))
                            .setPositiveButton(fragment.A0(R.string.OK), new LanguageChangeListener(this, position, 1)).setNegativeButton(fragment.A0(R.string.CANCEL), null).show();
                }
            break;
            case 1:
                if (fragment.activity != null) {
                    // The first selection event is skipped, because a spinner reports its initial
                    // selection when it is set up and that must not overwrite the saved theme.
                    if (fragment.isFirstRun) {
                        fragment.isFirstRun = false;
                    } else {
                        // The position indexes Opcode.VALUES directly, so the spinner entries must
                        // follow that array's order.
                        Opcode theme = Opcode.VALUES[position];

                        // Only the theme for the current mode changes, and the other mode's theme
                        // is kept.
                        if (fragment.activity.gameState.use3DMode)
                            fragment.activity.gameState.theme3D = theme;
                        else
                            fragment.activity.gameState.theme = theme;

                        // Choosing the fourth theme loads the saved background image, hands it to
                        // the game view, and shows the background controls with a preview. Any
                        // other theme hides those controls.
                        if (theme == Opcode.fourth) {
                            Bitmap bg0 = PlayerSettings.loadBackgroundImage(fragment.activity);
                            GameView.pendingRendererRef.set(bg0);
                            fragment.bgCustomizationLayout.setVisibility(View.VISIBLE);
                            fragment.bgImageButton.setImageBitmap(bg0);
                        } else {
                            fragment.bgCustomizationLayout.setVisibility(View.GONE);
                        }
                    }
                }

            break;
            case 2:
                if (fragment.activity != null) {
                    byte controlModeId = (byte) id;
                    // Out-of-range IDs fall back to 0: id 3 gives mode 3 and id 7 gives 0. The
                    // byte cast happens first, so id 259 becomes 3.
                    byte useTablayoutButtonTWmastkeyStates = controlModeId < 0 || controlModeId >= 6 ? 0 : controlModeId;

                    fragment.activity.gameState.controlMode = useTablayoutButtonTWmastkeyStates;
                    fragment.activity.touchController.layoutButtons();
                }

            break;
            case 3:
                if (fragment.activity != null) {
                    byte buttonModeId = (byte) position;
                    // Same clamp as above, but taken from the position instead of the row ID.
                    byte useTablayoutButtonTWmastkeyStates16 = buttonModeId < 0 || buttonModeId >= 6 ? 0 : buttonModeId;

                    fragment.activity.gameState.buttonMode = useTablayoutButtonTWmastkeyStates16;
                    fragment.activity.touchController.layoutButtons();

                    // Button mode 5 sends request 10 with 4, puts the touch controller in touch
                    // mode 2, and tells the user to position the control stick.
                    if (fragment.activity.gameState.buttonMode == 5) {
                        fragment.activity.sendRequest((byte) 10, (byte) 4);
                        TouchInputHandler tc = fragment.activity.touchController;
                        tc.touchMode = 2;
                        Toast.makeText(tc.activity, R.string.POSITION_CONTROL_STICK, Toast.LENGTH_SHORT).show();
                    }
                }

            break;
            default:
                if (fragment.activity != null) {
                    // Row ID 0 maps to nav mode 1, and every other ID maps to 2.
                    int navButtonMode = (int) id == 0 ? 1 : 2;

                    fragment.activity.gameState.navButtonMode = navButtonMode;
                    fragment.activity.updateNavLayout();
                    fragment.activity.touchController.layoutButtons();
                }
        }
    }

    /**
     * Nothing to do here, because every branch acts only on an actual selection.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parentView) {

    }
}
