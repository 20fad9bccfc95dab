/*
 * Seek bar handler shared by two screens, with the kind code choosing the screen. Kind 0 sets the
 * arena opponent rating limit on an ArenaSetupFragment, and any other kind sets the skin scale on
 * a CustomSkinFragment. The owner is cast to the matching type, so a kind that does not match its
 * owner throws ClassCastException. Only progress changes are handled.
 */
package app.ui2;

import android.widget.SeekBar;

import app.game.TimeUtil;
import settings.PlayerSettings;
import software.torrozo.nebulous.R;

public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final ThemedFragment owner;
    public final int kind;

    public SeekBarChangeListener(ThemedFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ThemedFragment owner = this.owner;
        switch (kind) {
            default: {
                CustomSkinFragment f = (CustomSkinFragment) owner;

                // Linear mapping: progress 0 gives 1.0, 50 gives 2.5 and 100 gives 4.0.
                f.skinScale = 1.0f + 3.0f * progress / 100.0f;
                f.refreshPreview();
                break;
            }
            case 0: {
                ArenaSetupFragment f = (ArenaSetupFragment) owner;
                PlayerSettings s = f.activity.gameState;
                // Each step adds 50 to a base of 100. Progress 0 gives 100 and 38 gives 2000.
                // Progress 39 gives 2050, which is outside the range, so it is stored as
                // Integer.MAX_VALUE.
                int val = 100 + progress * 50;
                byte[] ab = TimeUtil.emptyBytes;

                if ((val >= 100) && (val <= 2000))
                    s.arenaRatingLimit = 50 * Math.round(val / 50.0f);
                else
                    s.arenaRatingLimit = Integer.MAX_VALUE;

                // The label shows the infinity sign whenever the stored limit is above 2000, which
                // after the step above happens only for MAX_VALUE.
                String k = f.getString(R.string.Opponent_Rating_Limit_) + " +/-" +
                        (f.activity.gameState.arenaRatingLimit > 2000 ? "\u221e" : f.activity.gameState.arenaRatingLimit);
                f.ratingLimitView.setText(k);
                break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
