/*
 * Holds mode flags, a tourney state and a countdown value for a GameListFragment, and applies them
 * to it when run. A checkbox is changed only when its value differs from the stored game setting.
 * The fragment's views are then refreshed from the new fields.
 */
package app.ui2;

import android.widget.CompoundButton;

import app.game.Effect;

public final class DeferredUiUpdate implements Runnable {
    public final boolean flag;
    public final boolean notesFlag;
    public final Effect state;
    public final int page;
    public final GameListFragment owner;

    public DeferredUiUpdate(GameListFragment owner, boolean flag, boolean notesFlag, Effect state, int page) {
        this.owner = owner;
        this.flag = flag;
        this.notesFlag = notesFlag;
        this.state = state;
        this.page = page;
    }

    @Override
    public void run() {
        GameListFragment d = this.owner;
        // With no activity there are no game settings to compare against, so the whole update is
        // dropped.
        if (d.activity != null) {
            CompoundButton box;
            // The flag is compared with gameState.mayhem, not with the box, so the box is set
            // whenever the stored setting disagrees.
            if (this.flag != d.activity.gameState.mayhem) {
                box = this.owner.mayhemCheckBox;
                box.setChecked(this.flag);
            }

            if (this.notesFlag != this.owner.activity.teamsMode) {
                box = this.owner.teamsCheckBox;
                box.setChecked(this.notesFlag);
            }

            // These fields must be stored before updateViews, which reads them; the int named page
            // is stored as the start countdown.
            this.owner.tourneyState = this.state;
            this.owner.startsInSeconds = this.page;
            this.owner.updateViews();
        }
    }
}
