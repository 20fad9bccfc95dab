/*
 * Applies a spinner choice on the advanced setup screen to the shared game settings, with the
 * spinner chosen by mode. Modes 0 to 6 turn the position into a game mode, difficulty, size,
 * duration, arena mode, split preference or wall count. Mode 7 loads a saved preset into the
 * views, and any higher mode saves the current choices as a preset.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import app.game.Difficulty;
import app.game.GameMode;
import app.game.MathUtil;
import app.enums.LevelFormatter;
import arena.ArenaMode;
import settings.SettingsProfile;
import software.torrozo.nebulous.R;

public final class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {

    public final int mode;
    public final AdvancedSetupFragment owner;

    public SpinnerItemSelectedListener(AdvancedSetupFragment owner, int i) {
        this.mode = i;
        this.owner = owner;
    }

    @Override
    public final void onNothingSelected(android.widget.AdapterView<?> parent) {}

    @Override
    public final void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
        AdvancedSetupFragment frag = this.owner;
        switch (this.mode) {
            case 0:
                if (frag.activity != null) {
                    GameMode gameMode = frag.gameModeAdapter.getItem(position);
                    // A null item opens the game mode picker with a kind-7 ResponseCallback
                    // instead of changing the mode.
                    if (gameMode == null)
                        frag.activity.showGameModeSelect(new ResponseCallback(7, this));
                    else {
                        frag.activity.gameState.gameMode = gameMode;
                        frag.loadSettingsIntoViews();
                    }
                }
                break;
            case 1:
                if (frag.activity != null) {
                    // Position indexes Difficulty.VALUES directly, so the spinner order must match
                    // that array.
                    Difficulty difficulty = Difficulty.VALUES[position];
                    frag.activity.gameState.difficulty = difficulty;
                }
                break;
            case 2:
                if (frag.activity != null) {
                    // Position passes through clampStance before it becomes the game size, and the
                    // limit spinners are then refreshed.
                    frag.activity.gameState.gameSize = MathUtil.clampStance((byte) position);
                    final int DEFAULT_INDEX = AdvancedSetupFragment.DEFAULT_INDEX;
                    frag.updateLimitSpinners();
                }
                break;
            case 3:
                if (frag.activity != null)
                    frag.activity.gameState.gameDuration = (short)((position + 1) * 60);
                break;
            case 4:
                // Arena ids start at 1, so position 0 selects id 1; practice mode is then
                // reapplied from the checkbox state.
                frag.activity.gameState.arenaMode = ArenaMode.fromId((byte) (position + 1));
                frag.applyArenaPracticeMode(frag.arenaPracticeCheckBox.isChecked());
                break;
            case 5:
                frag.activity.gameState.splitPreference = LevelFormatter.fromId((byte) position);
                break;
            case 6:
                frag.activity.gameState.wallCount = position;
                break;
            case 7:
                // Position 0 loads nothing, and position n reads preset slot n-1 from the
                // activity's private preferences; a missing preset leaves the views unchanged.
                if (position != 0) {
                    SettingsProfile preset = frag.activity.gameState.loadGamePreset(frag.activity.getPreferences(Context.MODE_PRIVATE), position - 1);
                    if (preset != null) {
                        frag.powerUpAdapter.enabled = preset.powerUps;
                        frag.powerUpAdapter.notifyDataSetChanged();
                        frag.arenaPracticeCheckBox.setChecked(preset.arenaPractice);
                        frag.allowClickCheckBox.setChecked(preset.allowClick);
                        frag.allowMassBoostCheckBox.setChecked(preset.allowMassBoost);
                        frag.allowRecombineCheckBox.setChecked(preset.allowRecombine);
                        frag.rainbowHolesCheckBox.setChecked(preset.rainbowHoles);
                        frag.loadSettingsIntoViews();
                    }
                }
                break;
            default:
                // Position n saves to slot n-1 under the SINGLE_PLAYER string plus a counter that
                // increments on each save, and position 0 saves nothing.
                if (position != 0) {
                    frag.activity.gameState.saveGamePreset(frag.activity.getPreferences(Context.MODE_PRIVATE).edit(),
                            position - 1, frag.getString(R.string.SINGLE_PLAYER) + " " + frag.activity.requestCounter.getAndIncrement(),
                            frag.powerUpAdapter.enabled, frag.arenaPracticeCheckBox.isChecked(),
                            false, frag.allowClickCheckBox.isChecked(),
                            frag.allowMassBoostCheckBox.isChecked(), frag.rainbowHolesCheckBox.isChecked(),
                            false, true, frag.allowRecombineCheckBox.isChecked());
                }
                break;
        }
    }
}
