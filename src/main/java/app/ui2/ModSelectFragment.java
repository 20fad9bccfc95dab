/*
 * Screen listing mods fetched from the server, where tapping one sends a request for that mod and
 * Done goes back. onViewCreated must run before onResume, because onResume clears the adapter that
 * onViewCreated creates. onResume then starts a GetMods call and registers the fragment in the
 * game's bufferFillers, and fillArrays hands the arrays it receives to a ViewUpdater on the UI
 * thread. onPause removes the registration, so updates stop while the fragment is paused.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.game.BufferFiller;
import app.game.Record;
import app.game.Region;
import app.game.Temperament;
import app.ui2.ResponseCallback;
import app.ui.FriendListAdapter;
import settings.AccountApi;
import software.torrozo.nebulous.R;

public class ModSelectFragment extends ThemedFragment implements View.OnClickListener, AdapterView.OnItemClickListener, BufferFiller
{
    public static final int UNUSED_INT = 0;
    public ListView modList;
    public TextView statusText;
    public Button doneButton;
    public FriendListAdapter adapter;
    public ArrayList mods = new ArrayList();

    public ModSelectFragment()
    {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_select_mod, container, false);
        modList = view.findViewById(R.id.lvMods);
        statusText = view.findViewById(R.id.tvStatus);
        doneButton = view.findViewById(R.id.bDone);

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        activity.game.bufferFillers.remove(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        activity.game.bufferFillers.add(this);

        statusText.setVisibility(View.VISIBLE);

        // Emptying the adapter first keeps entries from a previous visit off screen until new data
        // arrives.
        adapter.clear();
        adapter.notifyDataSetChanged();

        AccountApi accountApi = activity.networkClient;
        AuditResponseHandler responseHandler = new AuditResponseHandler(11, this);
        accountApi.callApi("GetMods", null, 1, new ResponseCallback(3, responseHandler));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        doneButton.setOnClickListener(this);
        modList.setOnItemClickListener(this);

        adapter = new FriendListAdapter(activity, 3);
        modList.setAdapter(adapter);
    }

    @Override
    public void fillArrays(int[] ids, byte[] statuses, byte[] swords, boolean[] feud, Region[] types, Temperament[] flags, short[] arenaWins)
    {
        if (activity == null)
            return;

        // The arrays go to a ViewUpdater run on the UI thread, since Android views may only be
        // changed there; a detached fragment drops them.
        activity.runOnUiThread(new ViewUpdater(this, ids, statuses, swords, feud, types, flags, arenaWins, 5));
    }

    @Override
    public void onClick(View v)
    {
        if (v == doneButton)
        {
            activity.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Record friendInfo = (Record) adapter.getItem(position);

        // A position without a Record is ignored.
        if (friendInfo == null)
            return;

        activity.requestedIds = 1;
        // The mod id comes from the Record's count field; requestedIds and mSelectedId are set
        // alongside it before request 20 is sent.
        activity.selectedModId = friendInfo.count;
        activity.mSelectedId = null;
        activity.sendRequest((byte) 20, (byte) 0);
    }
}
