/*
 * Lists the players held in the game client's player cache in reverse order, with a Done button
 * that goes back.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import ui.adapter.RecentPlayerAdapter;

import java.util.ArrayList;
import java.util.Collections;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.BaseGameFragment;

public class RecentPlayersFragment extends BaseGameFragment
{
    ListView playerList;
    Button doneButton;
    RecentPlayerAdapter playerAdapter;

    private void onDoneClicked(View v)
    {activity.onBackPressed();}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_recent_players, container, false);
        playerList = (ListView) view.findViewById(R.id.lvRecentPlayers);
        doneButton = (Button) view.findViewById(R.id.bDone);

        return view;
    }
    
    @Override
    public void onPause() 
    {super.onPause();}

    @Override
    public void onResume() 
    {
        super.onResume();
        // The list is rebuilt on every resume from a copy of the cache, reversed so the cache's
        // last entry shows first; clearing it first keeps entries from piling up across resumes.
        playerAdapter.clear();
        ArrayList recPlayers = new ArrayList<>(activity.gameClient.playerCache);
        Collections.reverse(recPlayers);
        playerAdapter.addAll(recPlayers);
        playerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        doneButton.setOnClickListener(v -> onDoneClicked(v));
        // The adapter is created here, before onResume fills it.
        playerAdapter = new RecentPlayerAdapter(activity);
        playerList.setAdapter(playerAdapter);
    }
}
