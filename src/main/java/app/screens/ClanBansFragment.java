/*
 * Lists the clan's bans in a filterable player list. Each onResume shows the status text and calls
 * loadBans, which empties the adapter and asks the account API for bans with showBans as the
 * callback. showBans replaces the adapter contents and hides the status. Text typed in the account
 * ID field becomes the adapter's filter and triggers a redraw.
 */
package app.screens;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import ui.adapter.PlayerAdapter;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.BaseGameFragment;

public class ClanBansFragment extends BaseGameFragment implements View.OnClickListener {
    public static final String TAG = ClanBansFragment.class.getName();

    Button doneButton;
    ListView clanmatesList;
    TextView statusText;
    PlayerAdapter clanmatesAdapter;
    EditText accountIdInput;

    private void loadBans() {
        // Clearing first keeps a previous load from showing while the new request is outstanding.
        clanmatesAdapter.clear();
        clanmatesAdapter.notifyDataSetChanged();

        activity.account.getClanBans(this::showBans);
    }

    private void showBans(List bans) {
        // If the reply comes when activity is null, the views are left untouched.
        if (activity == null)
            return;

        // Clear then addAll, so repeated loads replace the list rather than append to it.
        clanmatesAdapter.clear();
        clanmatesAdapter.addAll(bans);
        clanmatesAdapter.notifyDataSetChanged();

        statusText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == doneButton)
            this.activity.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_clan_bans, container, false);

        clanmatesList = (ListView) rootView.findViewById(R.id.lvClanmates);
        statusText = (TextView) rootView.findViewById(R.id.tvStatus);
        doneButton = (Button) rootView.findViewById(R.id.bDone);
        accountIdInput = (EditText) rootView.findViewById(R.id.etAccountID);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        statusText.setVisibility(View.VISIBLE);
        loadBans();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        doneButton.setOnClickListener(this);
        clanmatesAdapter = new PlayerAdapter(activity);
        clanmatesList.setAdapter(clanmatesAdapter);

        accountIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sets the filter to the full current text, so deleting all text leaves
                // an empty filter; the adapter applies it when it redraws.
                clanmatesAdapter.filter = s.toString();
                clanmatesAdapter.notifyDataSetChanged();
            }
        });
    }
}
