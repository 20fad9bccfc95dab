/*
 * Lets the user choose the clan war mode, size, mayhem flag and hidden flag, then asks the game
 * client to create a clan war with them. Spinner and mayhem choices are written straight into
 * activity.settings as they change, so the start button reads the settings rather than those
 * widgets. The hidden flag lives only in its checkbox. Choosing a mode rebuilds the size spinner
 * through updateSizeOptions, because the set of offered sizes depends on the mode.
 */
package software.torrozo.nebulous.application;

import software.torrozo.nebuluous_engine.clanwars.ClanWarControlEvent;
import software.torrozo.nebuluous_engine.clanwars.ClanWarSize;
import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;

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

import java.util.ArrayList;
import java.util.List;

import software.torrozo.nebulous.R;

public class ClanWarSetupFragment extends BaseGameFragment implements View.OnClickListener
{
    public static final String TAG = ClanWarSetupFragment.class.getName();

    Spinner gameModeSpinner;
    Spinner sizeSpinner;
    Button cancelButton;
    Button startButton;
    CheckBox mayhemCheckBox;
    CheckBox hiddenCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_clan_war_setup, container, false);

        gameModeSpinner = (Spinner) view.findViewById(R.id.sGameModes);
        sizeSpinner = (Spinner) view.findViewById(R.id.sGameSize);
        cancelButton = (Button) view.findViewById(R.id.bCancel);
        startButton = (Button) view.findViewById(R.id.bStart);
        mayhemCheckBox = (CheckBox) view.findViewById(R.id.cbMayhem);
        hiddenCheckBox = (CheckBox) view.findViewById(R.id.cbHidden);

        return view;
    }

    /**
     * Rebuilds the size spinner for the current settings.cwMode and keeps the previous choice when
     * it still fits. Soccer, CTF and domination get the first three labels from the clan_war_sizes
     * array; every other mode gets the first four.
     */
    private void updateSizeOptions()
    {
        final int originalSelection = sizeSpinner.getSelectedItemPosition();
        String[] sizeLabels = getResources().getStringArray(R.array.clan_war_sizes);

        ArrayAdapter<CharSequence> sizeAdapter;
        // The adapter starts empty and is filled below from the label array.
        sizeAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item);

        // Team modes offer one size fewer
        int entryCount = (activity.settings.cwMode == ClanWarMode.SOCCER || activity.settings.cwMode == ClanWarMode.CTF ||
                activity.settings.cwMode == ClanWarMode.DOMINATION) ? 3 : 4;

        for (int i = 0; i < entryCount; ++i)
            sizeAdapter.add(sizeLabels[i]);

        sizeSpinner.setAdapter(sizeAdapter);

        // The old position is clamped to the last entry. With position 3 selected and a team mode
        // giving 3 entries, the spinner lands on position 2; a position still in range is kept as
        // is.
        int finalSelection = (originalSelection > entryCount - 1) ? entryCount - 1 : originalSelection;
        sizeSpinner.setSelection(finalSelection);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Copies the items that the layout put in the mode spinner into an ArrayAdapter backed by
        // an ArrayList, so the spinner now shows a modifiable list.
        List<CharSequence> removedEvents = new ArrayList<>();
        for (int i = 0; i < gameModeSpinner.getAdapter().getCount(); i++)
            removedEvents.add((CharSequence) gameModeSpinner.getAdapter().getItem(i));
        ArrayAdapter<CharSequence> gameModeAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, removedEvents);
        gameModeSpinner.setAdapter(gameModeAdapter);

        // Restores the saved mode's position. Modes with no position here fall back to position 0,
        // which the listener below maps to ALL.
        switch (activity.settings.cwMode)
        {
            case ALL:
                gameModeSpinner.setSelection(0);
                break;
            case FFA_TIME:
                gameModeSpinner.setSelection(1);
                break;
            case SURVIVAL:
                gameModeSpinner.setSelection(2);
                break;
            case FFA_ULTRA:
                gameModeSpinner.setSelection(3);
                break;
            default:
                gameModeSpinner.setSelection(0);
                break;
        }

        gameModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                // Positions 0 to 3 map to ALL, FFA_TIME, SURVIVAL and FFA_ULTRA, matching the
                // order used to restore the selection above. Any other position leaves the setting
                // unchanged.
                switch (pos)
                {
                    case 0:
                        activity.settings.cwMode = ClanWarMode.ALL;
                        break;
                    case 1:
                        activity.settings.cwMode = ClanWarMode.FFA_TIME;
                        break;
                    case 2:
                        activity.settings.cwMode = ClanWarMode.SURVIVAL;
                        break;
                    case 3:
                        activity.settings.cwMode = ClanWarMode.FFA_ULTRA;
                        break;
                }

                // Called on each selection so the size list always follows the mode that was just
                // stored.
                updateSizeOptions();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Restores the saved size; a size outside these four leaves the spinner at its current
        // position.
        switch (activity.settings.cwSize)
        {
            case DUO:
                sizeSpinner.setSelection(0);
                break;
            case TINY:
                sizeSpinner.setSelection(1);
                break;
            case SMALL:
                sizeSpinner.setSelection(2);
                break;
            case NORMAL:
                sizeSpinner.setSelection(3);
                break;
        }

        sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                // Uses the same position order as the restore switch above: DUO, TINY, SMALL,
                // NORMAL.
                switch (pos)
                {
                    case 0:
                        activity.settings.cwSize = ClanWarSize.DUO;
                        break;
                    case 1:
                        activity.settings.cwSize = ClanWarSize.TINY;
                    break;
                    case 2:
                        activity.settings.cwSize = ClanWarSize.SMALL;
                    break;
                    case 3:
                        activity.settings.cwSize = ClanWarSize.NORMAL;
                    break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        mayhemCheckBox.setChecked(activity.settings.mayhem);
        mayhemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Stored at once in the shared settings, which the history screen also reads to
                // set its own mayhem box.
                activity.settings.mayhem = isChecked;
            }
        });

        startButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v == startButton)
        {
            // Sends a CREATE event with the stored mode, size and mayhem values and the hidden
            // box's current state, then leaves the screen.
            activity.gameClient.sendMatchSearchWithTeams(ClanWarControlEvent.CREATE, activity.settings.cwMode, activity.settings.cwSize,
                    activity.settings.mayhem, hiddenCheckBox.isChecked());
            activity.onBackPressed();
        }

        if (v == cancelButton)
            activity.onBackPressed();
    }
}
