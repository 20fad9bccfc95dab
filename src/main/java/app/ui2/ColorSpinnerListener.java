/*
 * Handles two arena setup spinners: case 0 sets the arena mode and any other caseIndex sets the
 * mayhem mode in the shared game state. Each has a one-shot flag on the fragment: while that flag
 * is set, a selection only clears it; otherwise the selection asks the fragment to request arena
 * status.
 */
package app.ui2;

import android.view.View;
import android.widget.AdapterView;

import arena.ArenaMayhemMode;
import app.arena.ArenaMode;
import settings.PlayerSettings;

public final class ColorSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final int caseIndex;
    public final ArenaSetupFragment owner;

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        int index = this.caseIndex;
        ArenaSetupFragment arenaSetupFragment = this.owner;
        switch (index) {
            case 0:
                // Arena ids start at 1, so position 0 maps to id 1.
                arenaSetupFragment.activity.gameState.arenaMode = ArenaMode.fromId((byte) (position + 1));
                // While the flag is set, one selection is absorbed without a status request and
                // the flag is cleared.
                if (!arenaSetupFragment.isPracticeAllowed) {
                    arenaSetupFragment.requestArenaStatus();
                } else {
                    arenaSetupFragment.isPracticeAllowed = false;
                }
                return;
            default:
                {
                    PlayerSettings playerSettings = arenaSetupFragment.activity.gameState;
                    byte modeIndex = (byte) position;
                    // Positions outside 0 to 2 fall back to DEFAULT instead of indexing VALUES.
                    playerSettings.arenaMayhemMode = modeIndex >= 0 && modeIndex < 3 ? ArenaMayhemMode.VALUES[modeIndex] : ArenaMayhemMode.DEFAULT;
                    if (!arenaSetupFragment.isRatingSelectable) {
                        arenaSetupFragment.requestArenaStatus();
                    } else {
                        arenaSetupFragment.isRatingSelectable = false;
                    }
                    return;
                }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }

    public ColorSpinnerListener(ArenaSetupFragment arenaSetupFragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = arenaSetupFragment;
    }
}
