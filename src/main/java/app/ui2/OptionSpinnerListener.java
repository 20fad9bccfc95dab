/*
 * Writes a spinner's selected position into the activity's gameState, and mode chooses which
 * setting is written. There is no null check on activity, so the owning fragment must still have
 * its activity when a selection fires. Selecting nothing leaves the state unchanged.
 */
package app.ui2;

import android.view.View;
import android.widget.AdapterView;

import app.enums.LevelFormatter;
import app.game.Difficulty;
import app.game.MathUtil;

public final class OptionSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final SinglePlayerSetupFragment owner;

    public OptionSpinnerListener(SinglePlayerSetupFragment owner, int i) {
        mode = i;
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        int i2 = mode;
        SinglePlayerSetupFragment owner = this.owner;
        switch (i2) {
            case 0:
                // The position is used directly as an index, so the spinner entries must follow
                // the order of Difficulty.VALUES. A position past its end throws
                // ArrayIndexOutOfBoundsException.
                owner.activity.gameState.difficulty = Difficulty.VALUES[i];
                return;
            case 1:
                // The position is cast to byte and clamped, and only after it is stored is
                // updateMaxPlayers called, so that method sees the new stance.
                owner.activity.gameState.stance = MathUtil.clampStance((byte) i);
                owner.updateMaxPlayers();
                return;
            case 2:
                // one minute per spinner step
                owner.activity.gameState.timeLimitSeconds = (short) ((i + 1) * 60);
                return;
            default:
                owner.activity.gameState.level = LevelFormatter.fromByte((byte) i);
                return;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
