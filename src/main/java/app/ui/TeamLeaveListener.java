package app.ui;

import android.content.DialogInterface;

import java.util.HashMap;

import app.core.MultiTypeArrayAdapter;

import settings.AccountApi;
import settings.ListCallback2;
import settings.ViewHelpers;

import software.torrozo.nebulous.application.MainActivity;

/**
 * A {@link DialogInterface.OnClickListener} that sends a request to leave a team
 * when the user confirms a "Leave Team" prompt. After sending the request,
 * it refreshes the team list via the server callback.
 */
public final class TeamLeaveListener implements DialogInterface.OnClickListener
{
    /** Selects the branch to run; both branches send the same request. */
    @SuppressWarnings("FieldCanBeLocal")
    public final int kind;

    /** The {@link MultiTypeArrayAdapter} that owns the team list and triggers the leave action. */
    public final MultiTypeArrayAdapter fragment;

    /** The team identifier for which the leave action is being performed. */
    public final int teamId;

    /**
     * Constructs a {@code TeamLeaveListener} for a leave‑team action.
     *
     * @param fragment    the {@link MultiTypeArrayAdapter} managing the team view
     * @param teamId      the team identifier to leave
     * @param kind        the branch selector
     */
    public TeamLeaveListener(MultiTypeArrayAdapter fragment, int teamId, int kind)
    {
        this.kind = kind;
        this.fragment = fragment;
        this.teamId = teamId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Both branches are identical, so any kind sends LeaveTeam and refreshes the team list.
        if(kind == 0)
        {
            MainActivity activity = (MainActivity) fragment.host;
            AccountApi api = activity.networkClient;
            HashMap map = ViewHelpers.newHashMap(api);
            // createParams builds the base request map, and TeamID is added on top of it.
            map.put("TeamID", teamId);
            api.sendAction("LeaveTeam", map, 1, null);
            // The team list is requested immediately after the leave request. It is not chained to
            // that request's completion.
            activity.networkClient.requestTeamList((ListCallback2) fragment.payload);
        }
        else
        {
            MainActivity activity = (MainActivity) fragment.host;
            AccountApi api = activity.networkClient;
            HashMap map = ViewHelpers.newHashMap(api);
            map.put("TeamID", teamId);
            api.sendAction("LeaveTeam", map, 1, null);
            activity.networkClient.requestTeamList((ListCallback2) fragment.payload);
        }
    }
}
