/*
 * Screen listing recent players from the game's lanes list, newest last entry first, with a done
 * button handled by ClickListenerFactory code 12; O0 rebuilds the rows each time it runs.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

import app.ui.ItemAdapter;
import listeners.ClickListenerFactory;
import software.torrozo.nebulous.R;

public class RecentPlayersFragment extends ThemedFragment
{
    public static final int ZERO_VALUE = 0;
    public Button doneButton;
    public ListView recentPlayersList;
    public ItemAdapter playerAdapter;

    @Override
    public final View I0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_recent_players, container, false);
        recentPlayersList = rootView.findViewById(R.id.lvRecentPlayers);
        doneButton = rootView.findViewById(R.id.bDone);
        return rootView;
    }

    @Override
    public final void S0(View view, Bundle savedInstanceState)
    {
        doneButton.setOnClickListener(new ClickListenerFactory(12, this));
        playerAdapter = new ItemAdapter(14, activity);
        recentPlayersList.setAdapter(playerAdapter);
    }

    @Override
    public final void O0()
    {
        U = true;
        // Clearing first makes each call replace the rows instead of adding to the earlier ones.
        playerAdapter.clear();

        // Most recent players first
        ArrayList playerRecords = new ArrayList<>(activity.game.lanes);
        Collections.reverse(playerRecords);
        playerAdapter.addAll(playerRecords);
        // The list view redraws only after this notification, once all records are in the adapter.
        playerAdapter.notifyDataSetChanged();
    }
}
