/*
 * Handles check box changes for many screens. The kind given at construction says which type the
 * owner is cast to and where the new checked state goes. Most kinds write it into the shared
 * activity.gameState, kind 4 writes MainActivity.filterEnabled, and several also show or hide a
 * related view or refresh the screen.
 */
package app.ui2;

import android.view.View;
import android.widget.CompoundButton;

import software.torrozo.nebulous.application.MainActivity;

public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object owner;
    public ToggleCheckListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // ACCOUNT is passed to refreshOnUiThread in kind 0 and is the mail mode used when the
        // default kind's box is unchecked.
        TargetKind targetKind = TargetKind.ACCOUNT;
        switch (kind) {
            case 0: {
                ArenaSetupFragment screen = (ArenaSetupFragment) owner;
                // Checking the box resets selectedPrice to 0 and refreshes. Unchecking disables
                // the practice box and calls requestArenaStatus.
                if (isChecked) {
                    screen.selectedPrice = 0;
                    screen.refreshOnUiThread(targetKind);
                } else {
                    screen.practiceCheckBox.setEnabled(false);
                    screen.requestArenaStatus();
                }
                return;
            }

            case 1: {
                ColorBlobFragment screen = (ColorBlobFragment) owner;
                byte mode = ColorBlobFragment.colorMode;
                screen.getClass();
                // Color mode 0 writes the shared blob config, modes 1 and 2 write the static
                // ColorBlobFragment.defaultEnabled, and other modes store nothing. updateViews
                // runs in every case.
                switch (ColorBlobFragment.colorMode) {
                    case 0:
                        screen.activity.gameState.blobConfig.enabled = isChecked;
                        break;

                    case 1:
                    case 2:
                        ColorBlobFragment.defaultEnabled = isChecked;
                        break;

                    default:
                        break;
                }
                screen.updateViews();
                return;
            }

            case 2: {
                ClanWarSetupFragment screen = (ClanWarSetupFragment) owner;
                int defaultIndex = ClanWarSetupFragment.DEFAULT_INDEX;
                // Kinds 2, 3, 8, 9 and 10 all write the same shared mayhem flag, so a toggle on
                // one screen changes the value the other setup screens read.
                screen.activity.gameState.mayhem = isChecked;
                return;
            }

            case 3: {
                CreateTeamFragment screen = (CreateTeamFragment) owner;
                int index = CreateTeamFragment.DEFAULT_INDEX;
                MainActivity activity = screen.activity;
                if (activity != null) {
                    activity.gameState.mayhem = isChecked;
                }
                return;
            }

            case 4: {
                GameFilterFragment screen = (GameFilterFragment) owner;
                int value = GameFilterFragment.DEFAULT_VALUE;
                screen.activity.filterEnabled = isChecked;
                return;
            }

            case 5: {
                GameMenuFragment screen = (GameMenuFragment) owner;
                int flag = GameMenuFragment.INIT_FLAG;
                MainActivity activity = screen.activity;
                if (activity != null) {
                    // The stored flag is the inverse of the box, so checking it turns session
                    // stats off.
                    activity.gameState.showSessionStats = !isChecked;
                }
                return;
            }

            case 6:
                ((MainActivity) owner).gameState.dontShowVoiceChatWarning = isChecked;
                return;

            case 7: {
                ModMenuFragment screen = (ModMenuFragment) owner;
                // GONE also frees the notes field's layout space, unlike INVISIBLE.
                if (isChecked) {
                    screen.notesEdit.setVisibility(View.VISIBLE);
                } else {
                    screen.notesEdit.setVisibility(View.GONE);
                }
                return;
            }

            case 8: {
                PlayerFragment screen = (PlayerFragment) owner;
                int flag = PlayerFragment.DEFAULT_MODE;
                MainActivity activity = screen.activity;
                if (activity != null) {
                    activity.gameState.mayhem = isChecked;
                }
                return;
            }

            case 9: {
                PrivateGameSetupFragment screen = (PrivateGameSetupFragment) owner;
                int index = PrivateGameSetupFragment.DEFAULT_INDEX;
                MainActivity activity = screen.activity;
                if (activity != null) {
                    activity.gameState.mayhem = isChecked;
                    // Each mayhem grid, here and in kind 10, is visible only while mayhem is on.
                    screen.mayhemGrid.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
                return;
            }

            case 10: {
                AdvancedSetupFragment screen = (AdvancedSetupFragment) owner;
                int index = AdvancedSetupFragment.DEFAULT_INDEX;
                MainActivity activity = screen.activity;
                if (activity != null) {
                    activity.gameState.mayhem = isChecked;
                    screen.mayhemPowerUpsGrid.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
                return;
            }

            default: {
                WriteMailFragment screen = (WriteMailFragment) owner;
                int selection = WriteMailFragment.NO_SELECTION;
                screen.getClass();
                // Checked selects CLAN; unchecked falls back to ACCOUNT.
                screen.setMode(isChecked ? TargetKind.CLAN : targetKind);
                return;
            }
        }
    }
}
