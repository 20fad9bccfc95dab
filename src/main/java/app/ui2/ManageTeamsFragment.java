/*
 * Shows a list of teams with Create and Done buttons. onResume shows the status text and requests
 * the teams with this fragment as callback. onItemsLoaded then replaces the adapter's contents
 * with the returned items and either hides the status text or shows a no-teams message. Create
 * sends request code 35 through the activity, and Done closes the screen.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.core.MultiTypeArrayAdapter;
import settings.ListCallback2;
import settings.ShopSection;
import software.torrozo.nebulous.R;

public class ManageTeamsFragment extends ThemedFragment implements Button.OnClickListener, ListCallback2
{
    public ListView teamList;
    public TextView statusText;
    public Button createButton;
    public Button doneButton;
    public MultiTypeArrayAdapter teamAdapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_manage_teams, container, false);
        teamList = (ListView) v.findViewById(R.id.lvTeams);
        statusText = (TextView) v.findViewById(R.id.tvStatus);
        createButton = (Button) v.findViewById(R.id.bCreate);
        doneButton = (Button) v.findViewById(R.id.bDone);

        return v;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        createButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // The adapter is given this fragment as its callback.
        teamAdapter = new MultiTypeArrayAdapter(activity, this);
        teamList.setAdapter(teamAdapter);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        visibleAndInMainActivity = true;
        // The status text is shown again on every resume, so it stays visible until a non-empty
        // list arrives.
        statusText.setVisibility(View.VISIBLE);

        activity.networkClient.requestTeams(this);
    }

    @Override
    public final void onItemsLoaded(ArrayList users)
    {
        if (activity == null)
            return;

        // The adapter is cleared first so that a repeat load replaces the list instead of
        // appending duplicates.
        teamAdapter.clear();
        // The cast is unchecked, so an element that is not a ShopSection throws ClassCastException
        // during iteration.
        for (ShopSection userStat : (ArrayList<ShopSection>) users)
            teamAdapter.add(userStat);
        teamAdapter.notifyDataSetChanged();

        // With zero items the status text, already visible from onResume, now reads No_Teams. With
        // one or more items it is hidden.
        if (users.size() > 0)
            statusText.setVisibility(View.GONE);
        else
            statusText.setText(R.string.No_Teams);
    }

    @Override
    public final void onClick(View v)
    {
        if (v == doneButton)
            activity.onBackPressed();
        if (v == createButton)
            activity.sendRequest((byte) 35, (byte) 0);
    }
}
