/*
 * Handles spinner selections on the private game setup screen, with caseIndex choosing which
 * setting a position writes into the shared game state. The settings are game mode, difficulty,
 * game size, arena mode, split preference and wall count. The last two cases load a saved preset
 * into the checkboxes and mayhem adapter, or save the current form as a preset. Some cases then
 * refresh the fragment, because other controls depend on the changed setting.
 */
package app.ui2;

import android.view.View;
import android.widget.AdapterView;

import software.torrozo.nebulous.application.MainActivity;
import app.arena.ArenaMode;
import app.enums.LevelFormatter;
import app.game.Difficulty;
import app.game.GameMode;
import app.game.MathUtil;
import app.ui.PowerUpAdapter;
import settings.SettingsProfile;

public final class SettingsSpinnerListener2 implements AdapterView.OnItemSelectedListener {
    public final int caseIndex;
    public final PrivateGameSetupFragment owner;

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        int index = this.caseIndex;
        PrivateGameSetupFragment owner = this.owner;
        switch (index) {
            case 0:
                if (owner.activity != null) {
                    // A null entry opens the game mode selector, with a ResponseCallback tagged 4,
                    // instead of storing a mode.
                    GameMode mode = owner.gameModeAdapter.getEntryAt(position);
                    if (mode == null) {
                        owner.activity.showGameModeSelect(new ResponseCallback(4, this));
                    } else {
                        owner.activity.gameState.gameMode = mode;
                        owner.refreshFromSettings();
                    }
                }
                return;
            case 1:
                {
                    MainActivity mainActivity = owner.activity;
                    if (mainActivity != null) {
                        // The position indexes VALUES directly, so the spinner's entries must line
                        // up with the Difficulty order.
                        Difficulty difficulty = Difficulty.VALUES[position];
                        mainActivity.gameState.difficulty = difficulty;
                    }
                    return;
                }
            case 2:
                {
                    MainActivity mainActivity = owner.activity;
                    if (mainActivity != null) {
                        // The position goes through MathUtil.clampStance before it is stored. The
                        // limit spinners are then updated because they depend on the size.
                        byte size = MathUtil.clampStance((byte) position);
                        mainActivity.gameState.gameSize = size;
                        int defaultIndex = PrivateGameSetupFragment.DEFAULT_INDEX;
                        owner.updateLimitSpinners();
                    }
                    return;
                }
            case 3:
                // Arena ids start at 1, so position 0 stores id 1.
                owner.activity.gameState.arenaMode = ArenaMode.fromId((byte) (position + 1));
                // Locks or unlocks the settings to match the current arena practice checkbox.
                owner.setSettingsLocked(owner.arenaPractice.isChecked());
                return;
            case 4:
                owner.activity.gameState.splitPreference = LevelFormatter.fromIndex((byte) position);
                return;
            case 5:
                owner.activity.gameState.wallCount = position;
                return;
            case 6:
                // Position 0 is skipped here and in the save case. Position n refers to preset
                // slot n - 1, so position 1 is slot 0.
                if (position != 0) {
                    MainActivity mainActivity = owner.activity;
                    SettingsProfile profile = mainActivity.gameState.loadGamePreset(mainActivity.getPreferences(0), position - 1);
                    // A null profile, for example an empty slot, leaves the form unchanged.
                    if (profile != null) {
                        PowerUpAdapter mayhemAdapter = owner.mayhemAdapter;
                        // The profile's enabled value replaces the adapter's, and the notify call
                        // makes the list redraw it.
                        mayhemAdapter.enabled = profile.enabled;
                        mayhemAdapter.notifyDataSetChanged();
                        owner.arenaPractice.setChecked(profile.arenaPractice);
                        owner.hiddenGame.setChecked(profile.hiddenGame);
                        owner.allowClick.setChecked(profile.allowClick);
                        owner.allowMassBoost.setChecked(profile.allowMassBoost);
                        owner.rainbowHoles.setChecked(profile.rainbowHoles);
                        owner.adminOnly.setChecked(profile.adminOnly);
                        owner.allowGuests.setChecked(profile.allowGuests);
                        owner.allowRecombine.setChecked(profile.allowRecombine);
                        // Runs after all checkboxes are set, so the refresh sees the loaded
                        // preset.
                        owner.refreshFromSettings();
                    }
                }
                return;
            default:
                if (position != 0) {
                    MainActivity mainActivity = owner.activity;
                    // Saves the name field text, the mayhem adapter's enabled value and eight
                    // checkbox states, in this argument order, into slot position - 1.
                    mainActivity.gameState.saveGamePreset(mainActivity.getPreferences(0).edit(), position - 1, owner.nameField.getText().toString(), owner.mayhemAdapter.enabled, owner.arenaPractice.isChecked(),
                            owner.hiddenGame.isChecked(), owner.rainbowHoles.isChecked(), owner.adminOnly.isChecked(), owner.allowGuests.isChecked(), owner.allowClick.isChecked(),
                            owner.allowMassBoost.isChecked(), owner.allowRecombine.isChecked());
                }
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }

    public SettingsSpinnerListener2(PrivateGameSetupFragment privateGameSetupFragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = privateGameSetupFragment;
    }
}
