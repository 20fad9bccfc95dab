/*
 * Presents the game-list filter screen, whose controls mirror filter fields stored on the
 * activity. onCreateView only looks up the views. onViewCreated fills each spinner with its
 * options, usually led by a NONE entry that stands for no filter, attaches a
 * SettingsSpinnerListener with a distinct id, and then calls restoreFilterValues.
 * restoreFilterValues maps each activity field to a spinner index. Reset clears every field and
 * runs that mapping again, so it can only run after onViewCreated has built modeAdapter.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import app.ui.ItemAdapter;
import app.game.GameMode;
import software.torrozo.nebulous.R;

public class GameFilterFragment extends ThemedFragment implements View.OnClickListener {

    public Spinner gameModeSpinner;
    public Spinner gameSizeSpinner;
    public Spinner maxPlayersSpinner;
    public Spinner minPlayersSpinner;
    public Spinner listCountSpinner;
    public Spinner mayhemSpinner;
    public Spinner splitSpinner;
    public Spinner allowClickSpinner;
    public Spinner allowMassBoostSpinner;
    public Spinner allowRecombineSpinner;
    public LinearLayout allowRecombineLayout;
    public CheckBox hiddenOnlyCheckBox;

    public ItemAdapter modeAdapter;

    public Button resetButton;
    public Button doneButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_game_filter, container, false);

        gameModeSpinner = rootView.findViewById(R.id.sGameModes);
        gameSizeSpinner = rootView.findViewById(R.id.sGameSize);

        resetButton = rootView.findViewById(R.id.bReset);
        doneButton = rootView.findViewById(R.id.bDone);

        maxPlayersSpinner = rootView.findViewById(R.id.sMaxPlayerCount);
        minPlayersSpinner = rootView.findViewById(R.id.sMinPlayerCount);
        mayhemSpinner = rootView.findViewById(R.id.sMayhem);
        listCountSpinner = rootView.findViewById(R.id.sListCount);
        splitSpinner = rootView.findViewById(R.id.sSplitPreference);
        allowClickSpinner = rootView.findViewById(R.id.sAllowClick);
        allowMassBoostSpinner = rootView.findViewById(R.id.sAllowMassBoost);
        allowRecombineSpinner = rootView.findViewById(R.id.sAllowRecombine);
        hiddenOnlyCheckBox = rootView.findViewById(R.id.cbHiddenOnly);
        allowRecombineLayout = rootView.findViewById(R.id.llAllowRecombine);

        return rootView;
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        //GAME MODES
        modeAdapter = new ItemAdapter(11, activity);
        // Null entries are placed before and after GameMode.SELECTABLE. addIfAbsent then appends
        // the current mode filter only when it is not already present, so a filter outside the
        // selectable set still has an entry to select.
        modeAdapter.add(null);

        modeAdapter.addAll(GameMode.SELECTABLE);
        modeAdapter.add(null);
        modeAdapter.addIfAbsent(activity.gameModeFilter);

        gameModeSpinner.setSelection(modeAdapter.indexOfEntry(activity.gameModeFilter));

        gameModeSpinner.setAdapter(modeAdapter);
        // Each spinner's listener gets its own id: 1 mode, 2 size, 3 list count, 4 min, 5 max, 6
        // mayhem, 7 split, 8 click, 9 mass boost and 0 recombine.
        gameModeSpinner.setOnItemSelectedListener(new SettingsSpinnerListener(this, 1));

        //GAME SIZE
        List<String> list = new ArrayList<>();
        // The size options come from the adapter the layout already gave the spinner, with NONE
        // added in front. That is why restoreFilterValues uses gameSizeFilter + 1; for example, a
        // filter of 0 selects index 1, the first layout entry.
        list.add(A0(R.string.NONE));

        for (int i = 0; i < gameSizeSpinner.getAdapter().getCount(); i++)
            list.add((String) gameSizeSpinner.getAdapter().getItem(i));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner_item, list);
        gameSizeSpinner.setAdapter(adapter);
        gameSizeSpinner.setOnItemSelectedListener(new SettingsSpinnerListener(this, 2));

        //PLAYER LISTING COUNT
        ArrayList<String> playerCounts = new ArrayList<>();
        // Sixteen options from "5" to "20", so index = listCount - 5; listCount 10 gives index 5,
        // the entry "10".
        for (int i = 0; i <= 15; i++)
            playerCounts.add(5 + i + "");

        ArrayAdapter<String> playerCountAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, playerCounts);
        listCountSpinner.setAdapter(playerCountAdapter);

        listCountSpinner.setOnItemSelectedListener(new SettingsSpinnerListener(this, 3));

        //PLAYER FILTER MIN
        ArrayList<String> playerMin = new ArrayList<>();
        playerMin.add(A0(R.string.NONE));
        // NONE sits at index 0 and the numbers 1 to 32 at indexes 1 to 32, so a player count n is
        // selected at index n.
        for (int i = 1; i <= 32; i++)
            playerMin.add(i + "");

        ArrayAdapter<String> minPlayerAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, playerMin);
        minPlayersSpinner.setAdapter(minPlayerAdapter);

        minPlayersSpinner.setOnItemSelectedListener(new SettingsSpinnerListener(this, 4));

        //PLAYER FILTER MAX
        ArrayList<String> playerMax = new ArrayList<>();
        playerMax.add(A0(R.string.NONE));
        for (int i = 1; i <= 32; i++)
            playerMax.add(i + "");

        ArrayAdapter<String> maxPlayerAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, playerMax);
        maxPlayersSpinner.setAdapter(maxPlayerAdapter);

        maxPlayersSpinner.setOnItemSelectedListener(new SettingsSpinnerListener(this, 5));

        //MAYHEM
        List<String> mayhemList = new ArrayList<>();
        // The index order is 0 NONE, 1 Standard and 2 MAYHEM, which restoreFilterValues relies on
        // when it maps false to 1 and true to 2.
        mayhemList.add(A0(R.string.NONE));
        mayhemList.add(A0(R.string.Standard));
        mayhemList.add(A0(R.string.MAYHEM));
        ArrayAdapter<String> mayhemAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, mayhemList);
        mayhemSpinner.setAdapter(mayhemAdapter);

        mayhemSpinner.setOnItemSelectedListener(new SettingsSpinnerListener(this, 6));

        //SPLIT
        List<String> splitList = new ArrayList<>();
        splitList.add(A0(R.string.NONE));
        // Split multipliers sit at indexes 1 to 4, so splitFilter 0 selects "8X" and splitFilter 3
        // selects "64X".
        splitList.add("8X");
        splitList.add("16X");
        splitList.add("32X");
        splitList.add("64X");
        ArrayAdapter<String> splitAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, splitList);
        splitSpinner.setAdapter(splitAdapter);

        splitSpinner.setOnItemSelectedListener(new SettingsSpinnerListener(this, 7));

        //ALLOW CLICK
        List<String> allowClickList = new ArrayList<>();
        // The same three-way order is used for click, mass boost and recombine: 0 NONE, 1 Yes and
        // 2 No.
        allowClickList.add(A0(R.string.NONE));
        allowClickList.add(A0(R.string.Yes));
        allowClickList.add(A0(R.string.No));
        ArrayAdapter<String> allowClickAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item,
                allowClickList);
        allowClickSpinner.setAdapter(allowClickAdapter);

        allowClickSpinner.setOnItemSelectedListener(new SettingsSpinnerListener(this, 8));

        //ALLOW MASS BOOST
        List<String> allowBoostList = new ArrayList<>();
        allowBoostList.add(A0(R.string.NONE));
        allowBoostList.add(A0(R.string.Yes));
        allowBoostList.add(A0(R.string.No));
        ArrayAdapter<String> allowBoostAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item,
                allowBoostList);
        allowMassBoostSpinner.setAdapter(allowBoostAdapter);

        allowMassBoostSpinner.setOnItemSelectedListener(new SettingsSpinnerListener(this, 9));

        //ALLOW RECOMBINE
        List<String> allowRecombineList = new ArrayList<>();
        allowRecombineList.add(A0(R.string.NONE));
        allowRecombineList.add(A0(R.string.Yes));
        allowRecombineList.add(A0(R.string.No));
        ArrayAdapter<String> allowRecombineAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item,
                allowRecombineList);
        allowRecombineSpinner.setAdapter(allowRecombineAdapter);

        allowRecombineSpinner.setOnItemSelectedListener(new SettingsSpinnerListener(this, 0));

        //HIDDEN ONLY
        hiddenOnlyCheckBox.setVisibility(activity.game.privilegedAccountIds.contains(activity.networkClient.getAccountId()) ? View.VISIBLE : View.GONE);
        hiddenOnlyCheckBox.setOnCheckedChangeListener(new ToggleCheckListener(4, this));

        // Spinners are given their saved values only after every adapter is set, since
        // setSelection indexes into those adapters.
        restoreFilterValues();

        doneButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    /**
     * Converts each nullable activity filter into a spinner index, with null always giving index 0
     * (NONE). It runs at setup and after a reset.
     */
    public void restoreFilterValues() {

        modeAdapter.addIfAbsent(activity.gameModeFilter);
        gameModeSpinner.setSelection(modeAdapter.indexOfEntry(activity.gameModeFilter));

        // A null size filter selects NONE; otherwise the filter is shifted by one past the NONE
        // entry.
        gameSizeSpinner.setSelection(activity.gameSizeFilter == null ? 0 : (activity.gameSizeFilter + 1));
        // A listCount outside 5 to 20 would give an index outside the sixteen list-count options.
        listCountSpinner.setSelection(activity.listCount - 5);
        // The expression reduces to the filter value itself: a minimum of 4 selects index 4, the
        // entry "4".
        minPlayersSpinner.setSelection(activity.minPlayersFilter == null ? 0 : ((activity.minPlayersFilter - 1) + 1));
        maxPlayersSpinner.setSelection(activity.maxPlayersFilter == null ? 0 : ((activity.maxPlayersFilter - 1) + 1));

        // null maps to NONE (0), true to MAYHEM (2) and false to Standard (1).
        if (activity.mayhemFilter == null)
            mayhemSpinner.setSelection(0);
        else if (activity.mayhemFilter)
            mayhemSpinner.setSelection(2);
        else mayhemSpinner.setSelection(1);

        if (activity.splitFilter == null)
            splitSpinner.setSelection(0);
        else
            splitSpinner.setSelection(activity.splitFilter + 1);

        if (activity.allowClickFilter == null)
            allowClickSpinner.setSelection(0);
        else if (activity.allowClickFilter)
            allowClickSpinner.setSelection(1);
        else allowClickSpinner.setSelection(2);

        if (activity.allowMassBoostFilter == null)
            allowMassBoostSpinner.setSelection(0);
        else if (activity.allowMassBoostFilter)
            allowMassBoostSpinner.setSelection(1);
        else allowMassBoostSpinner.setSelection(2);

        // The recombine control is shown only while the game-mode filter is RECOMBINE.
        allowRecombineLayout.setVisibility(activity.gameModeFilter == GameMode.RECOMBINE ? View.VISIBLE : View.GONE);

        // When the control is hidden, its stored filter is cleared so that a value left from an
        // earlier RECOMBINE choice does not stay active; the spinner then shows NONE.
        if (allowRecombineLayout.getVisibility() != View.VISIBLE)
            activity.allowRecombineFilter = null;

        if (activity.allowRecombineFilter == null)
            allowRecombineSpinner.setSelection(0);
        else if (activity.allowRecombineFilter)
            allowRecombineSpinner.setSelection(1);
        else allowRecombineSpinner.setSelection(2);

        // hiddenOnlyFilter is unboxed here, so it must not be null.
        hiddenOnlyCheckBox.setChecked(activity.hiddenOnlyFilter);
    }

    @Override
    public void onClick(View v) {

        // Done only navigates back; the filters are already stored on the activity.
        if (v == doneButton)
            activity.onBackPressed();

        // Reset sets every filter to null, listCount to 10 and hidden-only to false. It then calls
        // restoreFilterValues so the controls show these defaults.
        if (v == resetButton) {
            activity.gameModeFilter = null;
            activity.gameSizeFilter = null;
            activity.mayhemFilter = null;
            activity.minPlayersFilter = null;
            activity.maxPlayersFilter = null;
            activity.listCount = 10;
            activity.splitFilter = null;
            activity.allowClickFilter = null;
            activity.allowMassBoostFilter = null;
            activity.allowRecombineFilter = null;
            activity.hiddenOnlyFilter = false;
            restoreFilterValues();
        }
    }
}
