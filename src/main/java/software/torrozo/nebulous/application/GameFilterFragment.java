/*
 * Builds a filter screen of spinners and one checkbox that edit the server-list filter fields held
 * on the shared activity object. onCreateView looks up the views. onViewCreated gives most
 * spinners a leading NONE entry (all but list count) and a listener that decodes the chosen
 * position into the matching activity field. syncSelections encodes those fields back into
 * positions so the views show the current filters, so each pair of mappings must stay inverse to
 * each other. Reset restores the defaults and re-syncs the views, and done hands control to the
 * activity's back handling.
 */
package software.torrozo.nebulous.application;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import app.game.GameMode;
import app.game.ServerCapacity;
import app.game.WorldSize;

import ui.adapter.GameModeSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

import software.torrozo.nebulous.R;

/**
 * Keeps no filter values of its own; every read and write goes through the activity field
 * inherited from BaseGameFragment.
 */
public class GameFilterFragment extends BaseGameFragment implements View.OnClickListener
{
    @SuppressWarnings("unused")
    public static final String TAG = GameFilterFragment.class.getName();

    /**
     * Pushes each activity filter field into its view using the same position scheme the listeners
     * decode: null selects the NONE row at 0 where one exists, otherwise the value's position. It
     * must run only after onViewCreated has installed the adapters and created gameModeAdapter.
     */
    private void syncSelections()
    {
        // The adapter's first item is null, standing for no mode filter; findPosition looks
        // activity.gameMode up in that list rather than computing an index.
        gameModesSpinner.setSelection(gameModeAdapter.findPosition(activity.gameMode));
        // Ordinal plus one skips the NONE row; for example, the WorldSize with ordinal 2 selects
        // position 3, which the listener turns back into WorldSize.VALUES[2].
        gameSizeSpinner.setSelection(activity.sizeFilter == null ? 0 : activity.sizeFilter.ordinal() + 1);
        // The list count spinner has no NONE entry and holds 5..20 at positions 0..15. listCount
        // must stay within 5..20; for example, 10 selects position 5.
        listCountSpinner.setSelection(activity.listCount - 5);
        // The minus one and plus one cancel, so the position equals the count: 1 to 32 map to
        // positions 1 to 32, and null maps to the NONE row at 0.
        minPlayerCountSpinner.setSelection(activity.minPlayerCountFilter == null ? 0 : activity.minPlayerCountFilter - 1 + 1);
        // Same encoding as the minimum: position equals the count, with null at 0.
        maxPlayerCountSpinner.setSelection(activity.maxPlayerCountFilter == null ? 0 : activity.maxPlayerCountFilter - 1 + 1);

        // Mayhem lists Standard before MAYHEM, so false is position 1 and true is position 2, the
        // reverse of the Yes/No spinners below.
        if (activity.mayhemFilter == null)
            mayhemSpinner.setSelection(0);
        else if (activity.mayhemFilter)
            mayhemSpinner.setSelection(2);
        else
            mayhemSpinner.setSelection(1);

        // Encoded as ordinal plus one, while the listener decodes through
        // ServerCapacity.fromByteOrNull(position - 1), so the round trip holds only while each
        // capacity's ordinal equals its byte code.
        if (activity.splitPreferenceFilter == null)
            splitPreferenceSpinner.setSelection(0);
        else
            splitPreferenceSpinner.setSelection(activity.splitPreferenceFilter.ordinal() + 1);

        // Yes/No spinners: true is position 1 (Yes) and false is position 2 (No).
        if (activity.allowClickFilter == null)
            allowClickSpinner.setSelection(0);
        else if (activity.allowClickFilter)
            allowClickSpinner.setSelection(1);
        else
            allowClickSpinner.setSelection(2);

        if (activity.allowMassBoostFilter == null)
            allowMassBoostSpinner.setSelection(0);
        else if (activity.allowMassBoostFilter)
            allowMassBoostSpinner.setSelection(1);
        else
            allowMassBoostSpinner.setSelection(2);

        if (activity.allowRecombineFilter == null)
            allowRecombineSpinner.setSelection(0);
        else if (activity.allowRecombineFilter)
            allowRecombineSpinner.setSelection(1);
        else
            allowRecombineSpinner.setSelection(2);

        // Unlike the spinners this filter has no unset state; setChecked also fires the checkbox
        // listener when the state changes.
        hiddenOnlyCheckBox.setChecked(activity.hiddenOnlyFilter);
    }

    /**
     * Both buttons share this handler; the two checks are separate ifs, but a view can match only
     * one of them.
     */
    @Override
    public void onClick(View v)
    {
        // Nothing is saved here because the listeners have already written every choice onto the
        // activity.
        if (v == doneButton)
            activity.onBackPressed();

        if (v == resetButton)
        {
            // Writes the defaults straight into the activity fields first, then syncSelections
            // moves the views to match; any listener callbacks that follow write the same values
            // back.
            activity.gameMode = null;
            activity.sizeFilter = null;
            activity.mayhemFilter = null;
            activity.minPlayerCountFilter = null;
            activity.maxPlayerCountFilter = null;
            // The only non-null default among the spinner fields; 10 lies in the 5 to 20 range the
            // list count spinner requires and selects position 5.
            activity.listCount = 10;
            activity.splitPreferenceFilter = null;
            activity.allowClickFilter = null;
            activity.allowMassBoostFilter = null;
            activity.allowRecombineFilter = null;
            activity.hiddenOnlyFilter = false;
            syncSelections();
        }
    }

    /**
     * View references filled in onCreateView from fragment_game_filter and read by onViewCreated,
     * syncSelections and onClick.
     */
    Spinner gameModesSpinner;
    Spinner gameSizeSpinner;
    Button resetButton;
    Button doneButton;
    Spinner maxPlayerCountSpinner;
    Spinner minPlayerCountSpinner;
    Spinner listCountSpinner;
    Spinner mayhemSpinner;
    Spinner splitPreferenceSpinner;
    Spinner allowClickSpinner;
    Spinner allowMassBoostSpinner;
    Spinner allowRecombineSpinner;
    CheckBox hiddenOnlyCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_game_filter, container, false);
        gameModesSpinner = (Spinner) v.findViewById(R.id.sGameModes);
        gameSizeSpinner = (Spinner) v.findViewById(R.id.sGameSize);
        resetButton = (Button) v.findViewById(R.id.bReset);
        doneButton = (Button) v.findViewById(R.id.bDone);
        maxPlayerCountSpinner = (Spinner) v.findViewById(R.id.sMaxPlayerCount);
        minPlayerCountSpinner = (Spinner) v.findViewById(R.id.sMinPlayerCount);
        mayhemSpinner = (Spinner) v.findViewById(R.id.sMayhem);
        listCountSpinner = (Spinner) v.findViewById(R.id.sListCount);
        splitPreferenceSpinner = (Spinner) v.findViewById(R.id.sSplitPreference);
        allowClickSpinner = (Spinner) v.findViewById(R.id.sAllowClick);
        allowMassBoostSpinner = (Spinner) v.findViewById(R.id.sAllowMassBoost);
        allowRecombineSpinner = (Spinner) v.findViewById(R.id.sAllowRecombine);
        hiddenOnlyCheckBox = (CheckBox) v.findViewById(R.id.cbHiddenOnly);
        return v;
    }

    /**
     * Created in onViewCreated and read by syncSelections and the mode listener, so neither may
     * run before onViewCreated.
     */
    private GameModeSpinnerAdapter gameModeAdapter;

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);

        gameModeAdapter = new GameModeSpinnerAdapter(activity);
        // The leading null item is the no-mode-filter row at position 0, which the listener stores
        // directly.
        gameModeAdapter.add(null);
        // The order of the three addAll calls fixes the positions; findPosition and getItem both
        // read this same list.
        gameModeAdapter.addAll(GameMode.freeForAllModes);
        gameModeAdapter.addAll(GameMode.TEAM_MODES);
        gameModeAdapter.addAll(GameMode.specialModes);
        gameModesSpinner.setAdapter(gameModeAdapter);
        // Initial selection comes from activity.settings.gameMode; the syncSelections call at the
        // end of this method replaces it with activity.gameMode.
        gameModesSpinner.setSelection(gameModeAdapter.findPosition(activity.settings.gameMode));
        gameModesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
            {
                // Returns without writing when activity is null, so a late callback touches no
                // state.
                if (activity == null)
                    return;

                // getItem(0) is the null row, so picking position 0 clears the mode filter.
                activity.gameMode = gameModeAdapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        // Copies the entries of the adapter the spinner already has from its layout and prepends
        // NONE, so layout entry i ends up at position i + 1.
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.NONE));

        // Each item is cast to String, so the layout-supplied adapter must hold strings.
        for (int i = 0; i < gameSizeSpinner.getAdapter().getCount(); i++)
            list.add((String) gameSizeSpinner.getAdapter().getItem(i));

        gameSizeSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, list));
        gameSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
            {
                if (activity == null)
                    return;

                // Position 0 is NONE; any other position p selects WorldSize.VALUES[p - 1], so the
                // layout entries must appear in the same order as VALUES.
                if (position == 0)
                    activity.sizeFilter = null;
                else
                    activity.sizeFilter = WorldSize.VALUES[position - 1];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        List<String> listCounts = new ArrayList<>();

        // Builds the sixteen labels 5 through 20; with no NONE row, position p means a count of 5
        // + p.
        for (int i = 0; i <= 15; i++)
            listCounts.add(5 + i + "");

        listCountSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, listCounts));
        listCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
            {
                if (activity == null)
                    return;

                // Example: position 5 gives 10, the reset default; position 15 gives 20.
                activity.listCount = 5 + position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        List<String> minPlayerCounts = new ArrayList<>();
        minPlayerCounts.add(getString(R.string.NONE));

        // Labels 1 to 32 follow NONE, so a label's position equals its player count.
        for (int i = 1; i <= 32; i++)
            minPlayerCounts.add(i + "");

        minPlayerCountSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, minPlayerCounts));
        minPlayerCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
            {
                if (activity == null)
                    return;

                // Position 0 is NONE; otherwise position - 1 + 1 equals the position, so position
                // 8 stores 8.
                if (position == 0)
                    activity.minPlayerCountFilter = null;
                else
                    activity.minPlayerCountFilter = position - 1 + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        List<String> maxPlayerCounts = new ArrayList<>();
        maxPlayerCounts.add(getString(R.string.NONE));

        // Same layout as the minimum list: NONE at 0, then 1 to 32 at their own positions.
        for (int i = 1; i <= 32; i++)
            maxPlayerCounts.add(i + "");

        maxPlayerCountSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, maxPlayerCounts));
        maxPlayerCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
            {
                if (activity == null)
                    return;

                // Position 0 clears the maximum; any other position is stored as the count itself.
                if (position == 0)
                    activity.maxPlayerCountFilter = null;
                else
                    activity.maxPlayerCountFilter = position - 1 + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        // Order matters: NONE, then Standard (false), then MAYHEM (true), matching the switch
        // below and syncSelections.
        List<String> mayhemOptions = new ArrayList<>();
        mayhemOptions.add(getString(R.string.NONE));
        mayhemOptions.add(getString(R.string.Standard));
        mayhemOptions.add(getString(R.string.MAYHEM));

        mayhemSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, mayhemOptions));
        mayhemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
            {
                if (activity == null)
                    return;

                // Positions outside 0..2 leave mayhemFilter unchanged.
                switch (position)
                {
                    case 0:
                        activity.mayhemFilter = null;
                        break;
                    case 1:
                        activity.mayhemFilter = false;
                        break;
                    case 2:
                        activity.mayhemFilter = true;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        List<String> splitPreferences = new ArrayList<>();
        splitPreferences.add(getString(R.string.NONE));
        // Labels follow NONE in the order 8X, 16X, 32X, which the byte codes passed below and the
        // ordinal-plus-one encoding in syncSelections both depend on.
        splitPreferences.add("8X");
        splitPreferences.add("16X");
        splitPreferences.add("32X");

        splitPreferenceSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, splitPreferences));
        splitPreferenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
            {
                if (activity == null)
                    return;

                // Position 0 passes byte -1 and positions 1 to 3 pass 0 to 2; whatever
                // fromByteOrNull returns, null included, becomes the filter.
                activity.splitPreferenceFilter = ServerCapacity.fromByteOrNull((byte) (position - 1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        // Order matters: NONE, then Yes (true), then No (false), matching the switch below and
        // syncSelections.
        List<String> allowClickOptions = new ArrayList<>();
        allowClickOptions.add(getString(R.string.NONE));
        allowClickOptions.add(getString(R.string.Yes));
        allowClickOptions.add(getString(R.string.No));

        allowClickSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, allowClickOptions));
        allowClickSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
            {
                if (activity == null)
                    return;

                // Only positions 0 to 2 exist; any other position leaves allowClickFilter as it
                // was.
                switch (position)
                {
                    case 0:
                        activity.allowClickFilter = null;
                        break;
                    case 1:
                        activity.allowClickFilter = true;
                        break;
                    case 2:
                        activity.allowClickFilter = false;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        // Same NONE/Yes/No order as the allow-click spinner, with the same true-at-1, false-at-2
        // encoding.
        List<String> allowMassBoostOptions = new ArrayList<>();
        allowMassBoostOptions.add(getString(R.string.NONE));
        allowMassBoostOptions.add(getString(R.string.Yes));
        allowMassBoostOptions.add(getString(R.string.No));

        allowMassBoostSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, allowMassBoostOptions));
        allowMassBoostSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
            {
                if (activity == null)
                    return;

                // Position 0 clears the filter, 1 requires mass boost and 2 excludes it.
                switch (position)
                {
                    case 0:
                        activity.allowMassBoostFilter = null;
                        break;
                    case 1:
                        activity.allowMassBoostFilter = true;
                        break;
                    case 2:
                        activity.allowMassBoostFilter = false;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        // Same NONE/Yes/No order as the other allow spinners.
        List<String> allowRecombineOptions = new ArrayList<>();
        allowRecombineOptions.add(getString(R.string.NONE));
        allowRecombineOptions.add(getString(R.string.Yes));
        allowRecombineOptions.add(getString(R.string.No));

        allowRecombineSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, allowRecombineOptions));
        allowRecombineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
            {
                if (activity == null)
                    return;

                // Position 0 clears the filter, 1 requires recombine and 2 excludes it.
                switch (position)
                {
                    case 0:
                        activity.allowRecombineFilter = null;
                        break;
                    case 1:
                        activity.allowRecombineFilter = true;
                        break;
                    case 2:
                        activity.allowRecombineFilter = false;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        // The hidden-only filter is only offered to accounts in the client's allowed list
        hiddenOnlyCheckBox.setVisibility(activity.gameClient.ignoredIds.contains(activity.account.getAccountId()) ? View.VISIBLE : View.GONE);
        // Writes straight to activity.hiddenOnlyFilter on every change, including changes made by
        // syncSelections after a reset.
        hiddenOnlyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                activity.hiddenOnlyFilter = b;
            }
        });

        // Runs only after every adapter and listener is in place, so each selection indexes the
        // new adapters.
        syncSelections();

        // Button listeners are attached last, so reset cannot call syncSelections before the
        // adapters exist.
        doneButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }
}
