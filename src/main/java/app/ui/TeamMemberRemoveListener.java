package app.ui;

import android.content.DialogInterface;

import java.util.HashMap;

import app.core.MultiTypeArrayAdapter;

import settings.AccountApi;
import settings.ListCallback2;
import settings.ViewHelpers;

import software.torrozo.nebulous.application.MainActivity;

/**
 * A {@link DialogInterface.OnClickListener} that sends a request to remove a specific member
 * from a team when the user confirms the removal action. After sending the request,
 * it refreshes the team list via the server callback.
 */
public final class TeamMemberRemoveListener implements DialogInterface.OnClickListener
{
    /** The {@link MultiTypeArrayAdapter} that owns the team view and triggers the removal. */
    public final MultiTypeArrayAdapter fragment;

    /** The team identifier from which the member will be removed. */
    public final int teamId;

    /** The account identifier of the member to remove. */
    public final int accountId;

    /**
     * Constructs a TeamMemberRemoveListener for a remove-member action.
     *
     * @param fragment    the {@link MultiTypeArrayAdapter} managing the team view
     * @param teamId      the team identifier
     * @param accountId   the account identifier of the member to remove
     */
    public TeamMemberRemoveListener(MultiTypeArrayAdapter fragment, int teamId, int accountId)
    {
        this.fragment = fragment;
        this.teamId = teamId;
        this.accountId = accountId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        MultiTypeArrayAdapter adapter = fragment;
        MainActivity activity = (MainActivity) adapter.host;
        AccountApi api = activity.networkClient;
        // The request carries both TeamID and AccountID on top of the base params from
        // createParams.
        HashMap map = ViewHelpers.newHashMap(api);
        map.put("TeamID", teamId);
        map.put("AccountID", accountId);
        api.sendAction("RemoveTeamMember", map, 1, null);
        // The refresh is requested straight after sending, so the returned list may still include
        // the member.
        activity.networkClient.requestTeamList((ListCallback2) adapter.payload);
    }
}
