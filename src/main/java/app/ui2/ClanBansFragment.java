/*
 * Lists clan bans and offers an account ID field. onCreateView looks up the views, and
 * onViewCreated creates the adapter and attaches the listeners. startLoading then clears the list
 * and posts a GetClanBans request, whose result goes to a TaskDispatcher bound to this fragment.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.dispatch.TaskDispatcher;
import app.ui.PlayerListAdapter;
import app.widget.AccountIdTextWatcher;
import software.torrozo.nebulous.R;

public class ClanBansFragment extends ThemedFragment implements View.OnClickListener
{
    public ListView clanmatesList;
    public TextView statusText;

    public PlayerListAdapter clanmateAdapter;
    public Button doneButton;
    public EditText accountIdInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_clan_bans, container, false);
        clanmatesList = (ListView) v.findViewById(R.id.lvClanmates);
        statusText = (TextView) v.findViewById(R.id.tvStatus);
        doneButton = (Button) v.findViewById(R.id.bDone);
        accountIdInput = (EditText) v.findViewById(R.id.etAccountID);
        return v;
    }

    @Override
    public void startLoading()
    {
        isLoading = true;
        statusText.setVisibility(View.VISIBLE);
        // clanmateAdapter is only created in onViewCreated, so startLoading must run after it or
        // this throws NullPointerException.
        clanmateAdapter.clear();
        clanmateAdapter.notifyDataSetChanged();

        // The request carries no parameters; the reply is wrapped in a RequestCallback before
        // reaching the dispatcher.
        activity.networkClient.postRequest("GetClanBans", null, 1, new RequestCallback(29, new TaskDispatcher(25, this)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        doneButton.setOnClickListener(this);

        clanmateAdapter = new PlayerListAdapter(1, activity);
        clanmatesList.setAdapter(clanmateAdapter);

        // Typing in the account ID field is watched by an AccountIdTextWatcher bound to this
        // fragment.
        accountIdInput.addTextChangedListener(new AccountIdTextWatcher(5, this));
    }

    @Override
    public void onClick(View v)
    {
        if (v == doneButton)
            activity.onBackPressed();
    }
}
