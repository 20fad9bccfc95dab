/*
 * Sets the private game duration from the spinner choice. The infinity entry stores 32767, the
 * largest short; any other entry stores (position + 1) * 60, so position 0 gives 60 and position 4
 * gives 300.
 */
package app.ui2;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public final class TimeLimitSelectedListener implements AdapterView.OnItemSelectedListener {
    public final ArrayList<String> options;
    public final PrivateGameSetupFragment owner;

    public TimeLimitSelectedListener(PrivateGameSetupFragment owner, ArrayList<String> options) {
        this.owner = owner;
        this.options = options;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        PrivateGameSetupFragment d = this.owner;
        if (d.activity != null) {
            String option = this.options.get(pos);
            // The infinity entry is found by its text, so it can sit at any position; every other
            // value depends only on position.
            if (option.equals("\u221e"))
                d.activity.gameState.gameDuration = 32767;
            else
                this.owner.activity.gameState.gameDuration = (short) ((1 + pos) * 60);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
