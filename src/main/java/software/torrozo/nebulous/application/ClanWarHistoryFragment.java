/*
 * Shows a paged, filterable list of clan war history entries for a chosen season, server region,
 * mode, size and mayhem flag. Changing the season or pressing refresh, next or previous clears the
 * list, shows a loading status and sends a request through activity.account. The reply comes back
 * through a callback into showHistory, which refills the adapter. seasonIndex and pageIndex are
 * the fragment state that each request reads, and the clan ID box only narrows what the adapter
 * already holds, without sending a new request.
 */
package software.torrozo.nebulous.application;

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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import software.torrozo.nebulous.R;

import app.game.Region;
import app.util.DisplayUtils;
import ui.adapter.HistoryAdapter2;

public class ClanWarHistoryFragment extends BaseGameFragment implements View.OnClickListener
{
    public static final String TAG = ClanWarHistoryFragment.class.getName();

    Button doneButton;
    Button refreshButton;
    ImageButton nextButton;
    ImageButton prevButton;
    Spinner cwModeSpinner;
    Spinner cwSizeSpinner;
    CheckBox mayhemCheckBox;
    EditText clanIdEdit;
    ListView historyList;
    TextView statusText;
    Spinner seasonSpinner;
    Spinner serverSpinner;

    private HistoryAdapter2 historyAdapter;
    /**
     * Zero-based season position in the spinner, which is also the season value sent with each
     * request.
     */
    private int seasonIndex = 0;
    /**
     * Zero-based page number; each page covers 100 entries, so the request offset is pageIndex
     * times 100.
     */
    private int pageIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_clanwar_history, container, false);

        doneButton = (Button) view.findViewById(R.id.bDone);
        refreshButton = (Button) view.findViewById(R.id.bRefresh);
        nextButton = (ImageButton) view.findViewById(R.id.ibNext);
        prevButton = (ImageButton) view.findViewById(R.id.ibPrev);
        historyList = (ListView) view.findViewById(R.id.lvHistory);
        statusText = (TextView) view.findViewById(R.id.tvStatus);
        seasonSpinner = (Spinner) view.findViewById(R.id.sSeason);
        serverSpinner = (Spinner) view.findViewById(R.id.sServer);
        cwModeSpinner = (Spinner) view.findViewById(R.id.sCWMode);
        cwSizeSpinner = (Spinner) view.findViewById(R.id.sCWSize);
        mayhemCheckBox = (CheckBox) view.findViewById(R.id.cbMayhem);
        clanIdEdit = (EditText) view.findViewById(R.id.etClanID);

        // Builds one spinner entry per month since launch, with the last one labelled as current.
        // For example, 5 gives Season 1 to Season 4, then Current at position 4, which is selected
        // and stored as seasonIndex.
        int season = DisplayUtils.getMonthsSinceLaunch();
        String[] spinnerArray = new String[season];
        for (int i = 0; i < season; i++)
        {
            // The last entry is the season in progress
            if (i == season - 1)
                spinnerArray[i] = getResources().getString(R.string.Current);
            else
                spinnerArray[i] = getResources().getString(R.string.Season) + " " + (i + 1);
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(activity, R.layout.season_spinner_item, spinnerArray);
        seasonSpinner.setAdapter(spinnerArrayAdapter);
        seasonSpinner.setSelection(spinnerArrayAdapter.getCount() - 1);
        seasonIndex = season - 1;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        doneButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        historyAdapter = new HistoryAdapter2(activity);
        historyList.setAdapter(historyAdapter);
        mayhemCheckBox.setChecked(activity.settings.mayhem);

        // The listener does nothing; the box's state is read only when loadHistory builds a
        // request.
        mayhemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
            }
        });

        // This selection callback starts every season load, including the first, since
        // onViewCreated sends no request itself; pageIndex keeps its current value when the season
        // changes.
        seasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                // For an ArrayAdapter the item ID equals its position, so this is the spinner
                // position.
                seasonIndex = (int) id;
                loadHistory();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        clanIdEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){}

            @Override
            public void afterTextChanged(Editable s)
            {
                // Filtering happens in the adapter on entries that are already loaded; changing
                // the text sends no new request.
                historyAdapter.filter = s.toString();
                historyAdapter.notifyDataSetChanged();
            }
        });
    }

    private void loadHistory()
    {
        // Clearing first means the old page is not shown while the new one loads.
        historyAdapter.clear();
        historyAdapter.notifyDataSetChanged();
        statusText.setText(getString(R.string.Loading___));
        // Previous is usable only beyond the first page; nothing here disables next.
        prevButton.setEnabled(pageIndex > 0);

        // Pages hold 100 entries each
        final ClanWarHistoryFragment fragment = this;
        // Page 2, for instance, asks for 100 entries starting at offset 200. The region, mode and
        // size come from the spinners' current positions, mapped through Region.VALUES and
        // DisplayUtils.
        activity.account.requestClanWarHistory(activity.pendingTitle, pageIndex * 100, 100, Region.VALUES[serverSpinner.getSelectedItemPosition()],
                DisplayUtils.getModeForCode(cwModeSpinner.getSelectedItemPosition()), DisplayUtils.getSizeForCode(cwSizeSpinner.getSelectedItemPosition()),
                seasonIndex, mayhemCheckBox.isChecked(), list -> fragment.showHistory(list));
    }

    private void showHistory(List list)
    {
        // The reply may arrive after the fragment has lost its activity, and in that case the list
        // is dropped.
        if (activity == null)
            return;

        statusText.setText("");
        historyAdapter.clear();
        historyAdapter.addAll(list);
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        // Done leaves the screen through the activity's back handling; the later checks still run
        // but cannot match the same view.
        if (v == doneButton)
            activity.onBackPressed();

        if (v == refreshButton)
        {
            // Refresh goes back to the first page with the current filters.
            pageIndex = 0;
            loadHistory();
        }

        if (v == nextButton)
        {
            pageIndex++;
            loadHistory();
        }

        if (v == prevButton)
        {
            // Clamped at zero, so repeated presses cannot make the request offset negative.
            pageIndex--;
            if (pageIndex < 0)
                pageIndex = 0;

            loadHistory();
        }
    }
}
