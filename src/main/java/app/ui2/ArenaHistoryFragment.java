/*
 * Shows a player's arena match history, filtered by season, server region, arena mode, mayhem and
 * account. onCreateView binds the views and fills the server and season spinners. onViewCreated
 * adds the remaining adapters and listeners, then triggers the first load. loadHistory clears the
 * list and sends one network request built from the current filter state, and the list is filled
 * later through the dispatcher chain passed with that request.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.dispatch.TaskDispatcher;
import app.game.Region;
import app.ui.HistoryAdapter;
import app.util.GameUtils;
import arena.ArenaMode;
import input.AccountIdTextWatcher;
import software.torrozo.nebulous.R;

public class ArenaHistoryFragment extends ThemedFragment implements View.OnClickListener {

    /**
     * Static, so every instance of this fragment shares the selected account and it survives
     * recreating the fragment; -1 is the starting value sent as AccountID.
     */
    public static int accountId = -1;
    /**
     * Zero-based index into the season spinner; onCreateView sets it to the last entry, which is
     * labeled Current.
     */
    public int season = 0;
    public HistoryAdapter historyAdapter;
    public ListView historyList;
    public TextView statusText;
    public Button doneButton;
    public Spinner seasonSpinner, serverSpinner, arenaModeSpinner;
    public CheckBox mayhemCheck, sortByIdCheck;
    public EditText accountIdInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.fragment_arena_history, container, false);

        doneButton = (Button) rootView.findViewById(R.id.bDone);
        historyList = (ListView) rootView.findViewById(R.id.lvHistory);
        statusText = (TextView) rootView.findViewById(R.id.tvStatus);
        seasonSpinner = (Spinner) rootView.findViewById(R.id.sSeason);
        serverSpinner = (Spinner) rootView.findViewById(R.id.sServer);
        mayhemCheck = (CheckBox) rootView.findViewById(R.id.cbMayhem);
        sortByIdCheck = (CheckBox) rootView.findViewById(R.id.cbSortAID);
        accountIdInput = (EditText) rootView.findViewById(R.id.etAccountID);
        arenaModeSpinner = (Spinner) rootView.findViewById(R.id.sArenaMode);


        // Rebuilds the server list with a global entry at position 0, ahead of the entries the
        // layout's adapter already held, so every server moves down one position; the +1 in the
        // selection below and the -1 in loadHistory depend on this.
        ArrayList<String> items = new ArrayList<String>();
        items.add(getString(R.string.Global));

        for (int i = 0; i < serverSpinner.getAdapter().getCount(); i++)
            items.add((String) serverSpinner.getAdapter().getItem(i));

        serverSpinner.setAdapter(new ArrayAdapter<String>(activity, R.layout.spinner_item, items));
        serverSpinner.setSelection(activity.gameState.selectedServer.index + 1);
        // One entry per month counted by GameUtils; all but the last are numbered from 1, and the
        // last reads Current. With 3 months the list is Season 1, Season 2, Current, and season
        // becomes 2.
        int months = GameUtils.getMonthsSince2015();
        String seasons[] = new String[months];
        for (int i = 0; i < months; i++) {
            if (i == months - 1)
                seasons[i] = getResources().getString(R.string.Current);
            else
                seasons[i] = getResources().getString(R.string.Season) + " " + (i + 1);
        }

        ArrayAdapter<String> seasonAdap = new ArrayAdapter<String>(activity, R.layout.season_spinner_item, seasons);
        seasonSpinner.setAdapter(seasonAdap);
        seasonSpinner.setSelection(seasonAdap.getCount() - 1);
        season = months - 1;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        doneButton.setOnClickListener(this);
        historyAdapter = new HistoryAdapter(0, activity);
        historyList.setAdapter(historyAdapter);
        // The box is set before its listener is attached, so this initial value does not reach
        // CheckListener. When disconnected it mirrors the stored game state, otherwise the current
        // session.
        mayhemCheck.setChecked(activity.game.disconnected ? activity.gameState.mayhem : activity.game.currentSession.mayhem);
        mayhemCheck.setOnCheckedChangeListener(new CheckListener(this, 0));
        sortByIdCheck.setOnCheckedChangeListener(new CheckListener(this, 1));
        seasonSpinner.setOnItemSelectedListener(new HistorySpinnerListener(this, 0));
        accountIdInput.addTextChangedListener(new AccountIdTextWatcher(3, this));

        // The position in this list is cast to a byte and passed to ArenaMode.fromByte, so this
        // order must stay aligned with those codes; position 2 (1v1) is sent as byte 2.
        ArrayList<String> items3 = new ArrayList<String>();
        items3.add(getString(R.string.ALL));
        items3.add(getString(R.string.FFA));
        items3.add(getString(R.string._1v1));
        items3.add(getString(R.string._1v1_Ultra));
        items3.add(getString(R.string._1v1_Pure));
        arenaModeSpinner.setAdapter(new ArrayAdapter<String>(activity, R.layout.spinner_item, items3));
        arenaModeSpinner.setSelection(0);
        arenaModeSpinner.setOnItemSelectedListener(new HistorySpinnerListener(this, 1));
        serverSpinner.setOnItemSelectedListener(new HistorySpinnerListener(this, 2));
        // Runs last because loadHistory reads the adapter and spinners set up above.
        loadHistory();
    }

    public final void loadHistory() {
        // Empties the list at once so the previous filter's results are not shown while the new
        // request is pending.
        historyAdapter.clear();
        historyAdapter.notifyDataSetChanged();

        statusText.setText(getString(R.string.Loading___));

        ArenaMode arenaMode = ArenaMode.fromByte((byte) arenaModeSpinner.getSelectedItemPosition());
        // Position 0 of the server spinner is the global entry
        int regionIndex = serverSpinner.getSelectedItemPosition() - 1;
        // Spinner position 0 gives -1, which falls through to null and is sent as "GLOBAL";
        // position 3 gives Region.ALL[2]. Only indices 0 to 12 are looked up.
        Object region = regionIndex >= 0 && regionIndex < 13 ? Region.ALL[regionIndex] : null;

        HashMap<String, Object> params = new HashMap<>();
        params.put("Season", season);
        params.put("AccountID", accountId);
        params.put("ArenaMode", arenaMode);
        params.put("Region", region == null ? "GLOBAL" : region);
        params.put("Mayhem", mayhemCheck.isChecked());
        // The reply is routed through TaskDispatcher(18, this) wrapped inside TaskDispatcher(2,
        // ...), which is how the result gets back to this fragment.
        activity.networkClient.sendRequest("GetArenaHistory", params, 1, new TaskDispatcher(2, new TaskDispatcher(18, this)));
    }

    @Override
    public void onClick(View v) {
        if (v == doneButton)
            activity.onBackPressed();
    }

}
