/*
 * Shows the player's arena teams and lets them open team creation or leave. Every onResume shows
 * the status text and requests the team list with this fragment as listener. onSkinListLoaded then
 * refills the adapter and hides the status, or sets it to a no-teams message when the list is
 * empty. The adapter is created in onViewCreated, which runs before onResume, so it exists when
 * the callback arrives.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ui.adapter.ArenaTeamAdapter;

import java.util.ArrayList;

import app.model.Clan;
import app.model.AccountApi;
import app.model.GameScreen;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.BaseGameFragment;
import software.torrozo.nebulous.application.NavigationAction;

public class TeamManageFragment extends BaseGameFragment implements View.OnClickListener, AccountApi.SkinListListener
{
    public static final String TAG = TeamManageFragment.class.getName();
    
    ListView teamList;
    TextView statusText;
    Button createButton;
    Button doneButton;
    ArenaTeamAdapter teamAdapter;

    @Override
    public void onClick(View v)
    {
        if (v == doneButton)
            activity.onBackPressed();
        
        if (v == createButton)
            activity.changeState(GameScreen.CREATING_ARENA_TEAM, NavigationAction.ADD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_manage_teams, container, false);

        teamList = rootView.findViewById(R.id.lvTeams);
        statusText = rootView.findViewById(R.id.tvStatus);
        createButton = rootView.findViewById(R.id.bCreate);
        doneButton = rootView.findViewById(R.id.bDone);
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        statusText.setVisibility(View.VISIBLE);
        // The result arrives later through onSkinListLoaded.
        activity.account.requestTeamList(this);
    }
    
    @Override
    public void onSkinListLoaded(ArrayList<Clan> clanList)
    {
        // Skips the update if the fragment is detached by the time the list arrives.
        if (activity == null)
            return;

        teamAdapter.clear();
        for (Clan clan : clanList)
            teamAdapter.add(clan);

        teamAdapter.notifyDataSetChanged();

        // An empty list leaves the status visible and changes its text to the no-teams message.
        if (clanList.size() > 0)
            statusText.setVisibility(View.GONE);
        else
            statusText.setText(R.string.No_Teams);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);
        createButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // The adapter receives this fragment as well as the activity.
        teamAdapter = new ArenaTeamAdapter(activity, this);
        teamList.setAdapter(teamAdapter);
    }
}
