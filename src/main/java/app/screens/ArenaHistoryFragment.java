/*
 * Shows a player's arena match history with filters for season, server, game mode, mayhem and
 * account id, plus an option to sort by id. Every filter change except the account-id text goes
 * through reloadHistory, which clears the list, shows a loading message and asks activity.account
 * for the history. The result comes back through a callback to showResults, which may sort it and
 * then fills historyAdapter. Views are looked up and the server and season lists are built in
 * onCreateView. onViewCreated then creates the adapter, attaches the listeners and runs the first
 * load, so no reload can happen before historyAdapter exists.
 */
package app.screens;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.game.Region;
import app.model.Message;

import app.util.DisplayUtils;

import arena.GameMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.BaseGameFragment;

import ui.adapter.HistoryAdapter;

public class ArenaHistoryFragment extends BaseGameFragment implements View.OnClickListener
{
    public static final String className = ArenaHistoryFragment.class.getName();
    /**
     * Static, so every instance shares one value; it is sent with each history request, and
     * compareResults uses it to pick which entries are ordered by rank.
     */
    public static int seasonFilter = -1;

    Button doneButton;
    ListView historyList;
    TextView statusText;
    Spinner seasonSpinner;
    CheckBox mayhemCheckBox;
    CheckBox sortByIdCheckBox;
    EditText accountIdEdit;
    Spinner arenaModeSpinner;
    Spinner serverSpinner;

    /**
     * Created in onViewCreated; reloadHistory and showResults dereference it, so neither may run
     * before that point.
     */
    private HistoryAdapter historyAdapter;
    /**
     * Index of the chosen season spinner entry, where the last index is the current season; it is
     * passed as the season argument of each request.
     */
    private int selectedSeason = 0;

    private void reloadHistory()
    {
        // The list is emptied before the request goes out, so old rows never stay on screen under
        // a new filter while the load is pending.
        historyAdapter.clear();
        historyAdapter.notifyDataSetChanged();
        statusText.setText(getString(R.string.Loading___));
        // The arena mode spinner position is cast to a byte and decoded by GameMode.fromByte, so
        // the order of the mode list built in onViewCreated must match the byte values fromByte
        // expects.
        activity.account.getArenaHistory(selectedSeason, mayhemCheckBox.isChecked(), seasonFilter, GameMode.fromByte((byte) arenaModeSpinner.getSelectedItemPosition()), getSelectedServer(), history ->
        {
            showResults(history);
        });
    }

    // Sorts by id, falling back to rank when either id equals the filter value
    private static int compareResults(Message o1, Message o2)
    {
        // With seasonFilter at -1, ids 5 and 3 give 5 - 3 = 2, so the entry with id 3 sorts first;
        // if either id is -1, their ranks are compared instead.
        if (o1.id != seasonFilter && o2.id != seasonFilter)
            return o1.id - o2.id;

        return o1.rank - o2.rank;
    }

    private void showResults(List<Message> history)
    {
        // The history callback can arrive after the fragment has been detached; with no activity,
        // the result is dropped rather than touching the views.
        if (activity == null)
            return;

        statusText.setText("");

        // The received list itself is sorted in place; when the box is unchecked, the order in
        // which the history was delivered is kept.
        if (sortByIdCheckBox.isChecked())
            Collections.sort(history, (o1, o2) -> compareResults(o1, o2));

        // Clearing before addAll makes each result replace the list instead of appending to rows
        // already shown.
        historyAdapter.clear();
        historyAdapter.addAll(history);
        historyAdapter.notifyDataSetChanged();
    }

    private void onMayhemChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (activity == null)
            return;

        // Mayhem is part of the request, so toggling it fetches the history again.
        reloadHistory();
    }

    private void onSortChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (activity == null)
            return;

        // Sorting happens only inside showResults, so toggling the sort box fetches again to get a
        // list that can be re-sorted.
        reloadHistory();
    }

    // Position 0 is the "Global" entry, so it maps to no server
    public Region getSelectedServer()
    {
        // Position 0 gives -1 and returns null; position 3 gives index 2 and returns
        // Region.VALUES[2]; any position past the end of VALUES also returns null.
        int index = serverSpinner.getSelectedItemPosition() - 1;
        if (index < 0 || index >= Region.VALUES.length)
            return null;

        return Region.VALUES[index];
    }

    @Override
    public void onClick(View v)
    {
        if (v == doneButton)
        {
            // Only doneButton has this fragment as its click listener, so other views never reach
            // this method.
            activity.onBackPressed();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_arena_history, container, false);

        doneButton = (Button) view.findViewById(R.id.bDone);
        historyList = (ListView) view.findViewById(R.id.lvHistory);
        statusText = (TextView) view.findViewById(R.id.tvStatus);
        seasonSpinner = (Spinner) view.findViewById(R.id.sSeason);
        serverSpinner = (Spinner) view.findViewById(R.id.sServer);
        mayhemCheckBox = (CheckBox) view.findViewById(R.id.cbMayhem);
        sortByIdCheckBox = (CheckBox) view.findViewById(R.id.cbSortAID);
        accountIdEdit = (EditText) view.findViewById(R.id.etAccountID);
        arenaModeSpinner = (Spinner) view.findViewById(R.id.sArenaMode);

        // The server spinner already holds entries from the layout; they are copied into a new
        // list after a leading Global entry, and that list replaces the adapter.
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.Global));
        for (int i = 0; i < serverSpinner.getAdapter().getCount(); i++)
            items.add((String) serverSpinner.getAdapter().getItem(i));

        serverSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, items));
        // The saved region id is shifted by one to skip Global, so getSelectedServer turns this
        // position back into index id.
        serverSpinner.setSelection(activity.settings.region.id + 1);

        // With 5 months the choices are Season 1 to Season 4 followed by Current at index 4.
        int monthsSinceLaunch = DisplayUtils.getMonthsSinceLaunch();
        String[] seasonChoices = new String[monthsSinceLaunch];

        for (int i = 0; i < monthsSinceLaunch; i++)
        {
            if (i == monthsSinceLaunch - 1)
                seasonChoices[i] = getResources().getString(R.string.Current);
            else
                seasonChoices[i] = getResources().getString(R.string.Season) + " " + (i + 1);
        }
        ArrayAdapter adapter = new ArrayAdapter<>(activity, R.layout.season_spinner_item, seasonChoices);
        seasonSpinner.setAdapter(adapter);
        seasonSpinner.setSelection(adapter.getCount() - 1);
        // The spinner and selectedSeason both point at the last entry, so the first load targets
        // the current season.
        selectedSeason = monthsSinceLaunch - 1;

        return view;

    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        doneButton.setOnClickListener(this);

        historyAdapter = new HistoryAdapter(activity);
        historyList.setAdapter(historyAdapter);

        // When offline the saved mayhem setting is used, otherwise whether the current game is
        // solo; the box is set before its listener is attached, so this does not trigger a reload.
        mayhemCheckBox.setChecked(!activity.gameClient.isConnected() ? activity.settings.mayhem : activity.gameClient.getCurrentGame().isSolo);
        mayhemCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onMayhemChanged(buttonView, isChecked));

        sortByIdCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onSortChanged(buttonView, isChecked));

        seasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                // ArrayAdapter reports an item's position as its id, so this stores the chosen
                // position.
                selectedSeason = (int) id;
                reloadHistory();
            }

            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        accountIdEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // The account-id text is handed to the adapter as a local filter and the list is
                // redrawn; no new request is made.
                historyAdapter.filter = s.toString();
                historyAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {

            }
        });

        List<String> gameModes = new ArrayList<>();
        gameModes.add(getString(R.string.ALL));
        gameModes.add(getString(R.string.FFA));
        gameModes.add(getString(R.string._1v1));
        gameModes.add(getString(R.string._1v1_Ultra));
        gameModes.add(getString(R.string._1v1_Pure));
        arenaModeSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, gameModes));
        // The initial mode entry is the position equal to GameMode.INVALID's ordinal.
        arenaModeSpinner.setSelection(GameMode.INVALID.ordinal());
        arenaModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id)
            {
                reloadHistory();
            }

            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id)
            {
                reloadHistory();
            }

            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // First load with the defaults set above.
        reloadHistory();
    }
}
