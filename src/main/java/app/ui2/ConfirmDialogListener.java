/*
 * Handles a dialog button press for an avatar screen by asking the hosting activity to show the
 * stored team, but only while the fragment still has an activity.
 */
package app.ui2;

import android.content.DialogInterface;

import app.game.Team;
import software.torrozo.nebulous.application.MainActivity;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int type;
    public final AvatarFragment parent;
    public final Team team;

    public ConfirmDialogListener(AvatarFragment parent, Team team, int type) {
        this.type = type;
        this.parent = parent;
        this.team = team;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        final Team team = this.team;
        final AvatarFragment parent = this.parent;

        // None of the cases has a statement, so every type and every button falls through to the
        // block below, which always runs.
        switch (type) {
            case 5:
            case 4:
            case 3:
            case 2:
            case 1:
            case 0:
        }
        {
            MainActivity act = parent.activity;
            // If the fragment has no activity when the button is pressed, nothing happens.
            if (act != null) {
                act.showTeam(team, -1);
            }
        }
    }
}
