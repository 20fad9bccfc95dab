/*
 * Lists teams from webApi for arena play and acts on the team that is tapped. onResume filters the
 * teams by the static mode. QUEUE keeps teams whose every seat holds an owner or member. INVITE
 * keeps teams with a seat left after counting pending invites. A tap either queues the team
 * through arenaClient or invites mainActivity.invitee to it, then returns to the previous screen.
 */
package software.torrozo.nebulous.application;

import app.ui2.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.adapters.TeamListAdapter;
import software.torrozo.nebulous.models.ApiCallbacks;
import software.torrozo.nebulous.models.Team;
import software.torrozo.nebulous.models.TeamMember;
import software.torrozo.nebuluous_engine.team_arenas.TeamMembership;

public class SelectArenaTeamFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    public static final String TAG = SelectArenaTeamFragment.class.getName();

    /**
     * Read from the static mode field, which callers set before showing the fragment.
     */
    public enum Mode
    {QUEUE, INVITE}

    public static Mode mode = Mode.QUEUE;

    ListView teamListView;
    Button doneButton;
    TextView statusText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_select_team, container, false);

        teamListView = (ListView) view.findViewById(R.id.lvTeams);
        statusText = (TextView) view.findViewById(R.id.tvStatus);
        doneButton = (Button) view.findViewById(R.id.bDone);

        return view;
    }

    TeamListAdapter teamAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        doneButton.setOnClickListener(this);
        teamListView.setOnItemClickListener(this);

        teamAdapter = new TeamListAdapter(mainActivity);
        teamListView.setAdapter(teamAdapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        statusText.setVisibility(View.VISIBLE);

        // mainActivity is checked inside the callback because the response arrives after the
        // request returns.
        mainActivity.webApi.requestTeams(new ApiCallbacks.TeamsListener()
        {
            @Override
            public void onTeamsLoaded(ArrayList<Team> teams)
            {
                if (mainActivity != null)
                {
                    // Cleared first so that repeated onResume calls do not pile up duplicate
                    // teams.
                    teamAdapter.clear();

                    for (Team team : teams)
                    {
                        // Teams where this account's membership is INVALID, or only INVITED, are
                        // never listed.
                        if (team.membership == TeamMembership.INVALID || team.membership == TeamMembership.INVITED)
                            continue;

                        // The seat count is the length of the members list; a seat with accountId
                        // -1 counts as empty. Example: 3 seats holding an owner, a member and an
                        // invite give size 2 and sizeIncludingInvited 3. That team passes neither
                        // QUEUE (2 ≠ 3) nor INVITE (3 is not < 3).
                        int maxSize = team.members.size();
                        int size = 0;
                        int sizeIncludingInvited = 0;

                        for (TeamMember tm : team.members)
                        {
                            if (tm.accountId != -1)
                            {
                                if (tm.membership == TeamMembership.OWNER || tm.membership == TeamMembership.MEMBER)
                                {
                                    ++size;
                                    ++sizeIncludingInvited;
                                }

                                if (tm.membership == TeamMembership.INVITED)
                                    ++sizeIncludingInvited;
                            }
                        }

                        boolean addTeam = false;
                        if (SelectArenaTeamFragment.mode == Mode.QUEUE)
                            addTeam = size == maxSize;
                        else if (SelectArenaTeamFragment.mode == Mode.INVITE)
                            addTeam = sizeIncludingInvited < maxSize;
                        else
                            addTeam = true;

                        if (addTeam)
                            teamAdapter.add(team);
                    }

                    teamAdapter.notifyDataSetChanged();

                    // The text is hidden whenever the server returned any team, even if the filter
                    // kept none.
                    if (teams.size() > 0)
                        statusText.setVisibility(View.GONE);
                    else
                        statusText.setText(R.string.No_Teams);
                }
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        if (view == doneButton)
            mainActivity.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // position indexes the adapter, which holds only the teams that passed the filter.
        Team team = teamAdapter.getItem(position);

        // Any mode other than QUEUE is handled as an invite. Both branches go back after acting.
        if (mode == Mode.QUEUE)
        {
            mainActivity.arenaClient.queueTeam(team.id, false);
            mainActivity.onBackPressed();
        }
        else
        {
            mainActivity.webApi.inviteToTeam(team.id, mainActivity.invitee);
            mainActivity.onBackPressed();
        }
    }
}
