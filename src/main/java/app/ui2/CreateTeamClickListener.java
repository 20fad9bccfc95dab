/*
 * Handles a button in the create-team dialog, with the action chosen by the index given at
 * construction. Index 0 reads the name field, the team size spinner and the current mayhem flag,
 * then posts a CreateTeam request. Any other index sends request code 27 through the activity.
 * Both paths do nothing once the fragment has lost its activity.
 */
package app.ui2;

import android.content.DialogInterface;

import java.util.HashMap;

import app.arena.TeamArenaSize;
import app.dispatch.TaskDispatcher;

import software.torrozo.nebulous.application.MainActivity;

public final class CreateTeamClickListener implements DialogInterface.OnClickListener {
    public final int which;
    public final CreateTeamFragment owner;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final int type = this.which;
        final CreateTeamFragment owner = this.owner;
        MainActivity activity;
        switch (type) {
            default:
                activity = owner.activity;
                if (activity != null)
                    activity.sendRequest((byte)27, (byte)0);
                return;
            case 0:
                activity = owner.activity;
                if (activity != null) {
                    var teamName = owner.nameInput.getText().toString();
                    var teamSize = TeamArenaSize.DEFAULT;
                    try {
                        // An invalid position, such as -1 when nothing is selected, throws out of
                        // the VALUES lookup. The exception is swallowed, so the size stays
                        // DEFAULT.
                        teamSize = TeamArenaSize.VALUES[owner.teamSizeSpinner.getSelectedItemPosition()];
                    }
                    catch (Exception ignore) {}
                    var mayhem = owner.activity.gameState.mayhem;
                    var holder = new ConfigHolder(owner);
                    var api = activity.networkClient;
                    var config = new HashMap<String, Object>();
                    config.put("Name", teamName);
                    config.put("Size", teamSize);
                    config.put("Mayhem", mayhem);
                    // The reply is routed through a TaskDispatcher of kind 4 holding a
                    // ConfigHolder for this fragment.
                    api.postRequest("CreateTeam", config, 0, new TaskDispatcher(4, holder));
                }
        }
    }

    public CreateTeamClickListener(CreateTeamFragment createTeamFragment, int i) {
        this.which = i;
        this.owner = createTeamFragment;
    }
}
