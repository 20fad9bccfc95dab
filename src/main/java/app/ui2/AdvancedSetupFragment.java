/*
 * Screen for adjusting a single-player match before it starts: it inflates the setup layout, fills
 * each spinner, then copies the activity's current game state into the views. The player-count
 * spinners are handled here. Their choices write straight into activity.gameState and rebuild both
 * lists through updateLimitSpinners. The other spinners, the mayhem box and the touch handlers go
 * to separate listener objects keyed by small integers. Ticking arena practice locks most controls
 * and forces mode, size and player limits, while OK copies the remaining checkboxes into the
 * activity and marks the setup confirmed; load and save each open a dropdown of stored preset
 * names.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import app.game.GameMode;
import app.game.GameWorld;
import app.ui.ItemAdapter;
import app.ui.PowerUpAdapter;
import settings.PlayerSettings;
import software.torrozo.nebulous.R;

/**
 * Receives its own button clicks, the two player-count spinner selections and the arena-practice
 * checkbox changes; each callback compares the source view against the fields before acting, so
 * one listener instance can serve several views.
 */
public class AdvancedSetupFragment extends ThemedFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener
{
    public static final int DEFAULT_VALUE = 0;

    public Spinner gameModesSpinner;
    public ItemAdapter gameModeAdapter;
    public Spinner difficultySpinner;
    public Spinner gameSizeSpinner;
    public Button cancelButton;
    public Button loadButton;
    public Button saveButton;
    public Spinner saveSpinner;
    public Spinner loadSpinner;
    public Button okButton;
    public PowerUpAdapter powerUpAdapter;
    public CheckBox allowClickCheckBox;
    public CheckBox allowMassBoostCheckBox;
    public CheckBox allowRecombineCheckBox;
    public CheckBox rainbowHolesCheckBox;
    public CheckBox arenaPracticeCheckBox;
    public Spinner arenaModeSpinner;
    public Spinner splitPreferenceSpinner;
    public Spinner wallsSpinner;
    public CheckBox mayhemCheckBox;
    public LinearLayout durationLayout;
    public Spinner durationSpinner;
    public ScrollView scrollView;
    public GridView mayhemPowerUpsGrid;
    public Spinner minPlayerCountSpinner;
    public Spinner maxPlayerCountSpinner;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only looks up views here; adapters and listeners are wired in onViewCreated, which uses
        // every field assigned below, so a missing id in the layout would surface there.
        View v = inflater.inflate(R.layout.sp_advanced_setup, container, false);
        gameModesSpinner = v.findViewById(R.id.sGameModes);
        difficultySpinner = v.findViewById(R.id.sDifficulty);
        gameSizeSpinner = v.findViewById(R.id.sGameSize);
        cancelButton = v.findViewById(R.id.bCancel);
        loadButton = v.findViewById(R.id.bLoad);
        saveButton = v.findViewById(R.id.bSave);
        saveSpinner = v.findViewById(R.id.sSave);
        loadSpinner = v.findViewById(R.id.sLoad);
        okButton = v.findViewById(R.id.bOk);
        maxPlayerCountSpinner = v.findViewById(R.id.sMaxPlayerCount);
        minPlayerCountSpinner = v.findViewById(R.id.sMinPlayerCount);
        durationSpinner = v.findViewById(R.id.sDuration);
        arenaPracticeCheckBox = v.findViewById(R.id.cbArenaPractice);
        splitPreferenceSpinner = v.findViewById(R.id.sSplitPreference);
        wallsSpinner = v.findViewById(R.id.sWalls);
        allowClickCheckBox = v.findViewById(R.id.cbAllowClick);
        allowMassBoostCheckBox = v.findViewById(R.id.cbAllowMassBoost);
        allowRecombineCheckBox = v.findViewById(R.id.cbAllowRecombine);
        rainbowHolesCheckBox = v.findViewById(R.id.cbRainbowHoles);
        durationLayout = v.findViewById(R.id.llDuration);
        mayhemCheckBox = v.findViewById(R.id.cbMayhem);
        mayhemPowerUpsGrid = v.findViewById(R.id.gvMayhemPUs);
        scrollView = v.findViewById(R.id.svScroll);
        arenaModeSpinner = v.findViewById(R.id.sArenaMode);

        return v;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The mode list holds the featured modes, then a null entry, then the current mode if it
        // is not already among them, so the active mode always has an index the spinner can
        // select.
        gameModeAdapter = new ItemAdapter(11, activity);
        gameModeAdapter.addAll(GameMode.featuredModes);
        gameModeAdapter.add(null);
        gameModeAdapter.addIfAbsent(activity.gameState.gameMode);
        gameModesSpinner.setAdapter(gameModeAdapter);
        gameModesSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, 0));

        // Rebuilds the adapter from the entries the layout supplied, keeping their order and text
        // but switching to the spinner_item row layout; each entry must be a String or the cast
        // fails. Game size and duration below follow the same pattern.
        List<String> difficulty = new ArrayList<>();
        for (int a = 0; a < difficultySpinner.getAdapter().getCount(); a++)
            difficulty.add(a, (String) difficultySpinner.getAdapter().getItem(a));
        difficultySpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, difficulty));
        difficultySpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, 1));

        List<String> gamesize = new ArrayList<>();
        for (int a = 0; a < gameSizeSpinner.getAdapter().getCount(); a++)
            gamesize.add(a, (String) gameSizeSpinner.getAdapter().getItem(a));
        gameSizeSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, gamesize));
        gameSizeSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, 2));

        List<String> duration = new ArrayList<>();
        for (int a = 0; a < durationSpinner.getAdapter().getCount(); a++)
            duration.add(a, (String) durationSpinner.getAdapter().getItem(a));
        durationSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, duration));
        durationSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, 3));

        // Campaign modes force mayhem on in the game state before the checkbox reads it, and the
        // box is disabled so the user cannot turn it off.
        if (activity.gameState.gameMode == GameMode.CAMPAIGN || activity.gameState.gameMode == GameMode.CAMPAIGN_2)
            activity.gameState.mayhem = true;

        mayhemCheckBox.setEnabled(!(activity.gameState.gameMode == GameMode.CAMPAIGN || activity.gameState.gameMode == GameMode.CAMPAIGN_2));
        mayhemCheckBox.setChecked(activity.gameState.mayhem);
        mayhemCheckBox.setOnCheckedChangeListener(new ToggleCheckListener(10, this));

        powerUpAdapter = new PowerUpAdapter(activity);

        mayhemPowerUpsGrid.setAdapter(powerUpAdapter);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        loadButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        scrollView.setOnTouchListener(new TouchListener(4, this));
        mayhemPowerUpsGrid.setOnTouchListener(new com.facebook.internal.q0_2(2));
        // Arena practice is the one checkbox with an immediate effect; the others are only read
        // when OK is pressed. Because this listener is attached before loadSettingsIntoViews,
        // restoring a checked state there runs applyArenaPracticeMode.
        arenaPracticeCheckBox.setOnCheckedChangeListener(this);

        // Order matters: loadSettingsIntoViews selects arena mode id minus one, so entry n stands
        // for id n+1.
        List<String> arenamode = new ArrayList<>();
        arenamode.add(getString(R.string.FFA));
        arenamode.add(getString(R.string._1v1));
        arenamode.add(getString(R.string._1v1_Ultra));
        arenamode.add(getString(R.string._1v1_Pure));
        arenaModeSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, arenamode));
        arenaModeSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, 4));

        List<String> splitpref = new ArrayList<>();
        splitpref.add("8X");
        splitpref.add("16X");
        splitpref.add("32X");
        splitpref.add("64X");
        splitPreferenceSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, splitpref));
        splitPreferenceSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, 5));

        List<String> walls = new ArrayList<>();
        // Eight entries, 0 through 7; the stored wall count is used directly as the selection
        // index.
        for (int a = 0; a <= 7; a++)
            walls.add("" + a);
        wallsSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, walls));
        wallsSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, 6));

        loadSettingsIntoViews();
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Entries read "1", "2" and so on, so position p means p+1 players. When a selection event
        // reports the value already stored, nothing is rebuilt, which stops updateLimitSpinners'
        // own reselection from starting another rebuild.
        if (parent == maxPlayerCountSpinner)
        {
            if (activity.gameState.maxPlayersPriv == position + 1)
                return;

            activity.gameState.maxPlayersPriv = position + 1;
            updateLimitSpinners();
        }
        if (parent == minPlayerCountSpinner)
        {
            if (activity.gameState.minPlayersPriv == position + 1)
                return;

            activity.gameState.minPlayersPriv = position + 1;
            updateLimitSpinners();
        }
    }

    /**
     * Row 0 is the CANCEL label and rows 1 to 5 are the first five stored preset names, so row p
     * stands for preset p-1. The names array must hold at least five entries or the loop throws.
     */
    public final ArrayAdapter createSavedSetupAdapter()
    {
        String[] strings = PlayerSettings.loadGamePresetNames(activity.getPreferences(Context.MODE_PRIVATE));

        ArrayAdapter<String> result = new ArrayAdapter<>(activity, R.layout.spectate_spinner_item);
        result.add(getString(R.string.CANCEL));
        for (int a = 0; a < 5; a++)
            result.add(strings[a]);

        return result;
    }

    /**
     * Enabling locks mode, difficulty, duration, size and both player counts, then forces values
     * by the current arena mode and shows the arena mode spinner; disabling unlocks them and hides
     * it.
     */
    public final void applyArenaPracticeMode(boolean enable)
    {
        if (enable)
        {
            gameModesSpinner.setEnabled(false);
            difficultySpinner.setEnabled(false);
            // Fixed indices into the layout-supplied lists, difficulty entry 2 and duration entry
            // 4, which the user cannot change while these spinners stay disabled.
            difficultySpinner.setSelection(2);
            durationSpinner.setEnabled(false);
            durationSpinner.setSelection(4);
            gameSizeSpinner.setEnabled(false);
            maxPlayerCountSpinner.setEnabled(false);
            minPlayerCountSpinner.setEnabled(false);
            // arena mode ids start at 1 and follow the order of the arena mode spinner
            switch(activity.gameState.arenaMode.id)
            {
                // FFA: survival at size 1 with 2 to 8 players; updateLimitSpinners then lowers the
                // maximum if size 1 allows fewer.
                case 1:
                {
                    activity.gameState.gameMode = GameMode.SURVIVAL;
                    // addIfAbsent gives the forced mode an index before it is selected, since it
                    // may not be among the featured modes.
                    gameModeAdapter.addIfAbsent(GameMode.SURVIVAL);
                    gameModesSpinner.setSelection(gameModeAdapter.indexOfEntry(GameMode.SURVIVAL));
                    gameSizeSpinner.setSelection(1);
                    activity.gameState.gameSize = 1;
                    activity.gameState.maxPlayersPriv = 8;
                    activity.gameState.minPlayersPriv = 2;
                    break;
                }
                // Ids 2 and 4, the 1v1 and 1v1 Pure entries, share one setup: survival at size 0
                // with exactly two players.
                case 2:
                case 4:
                {
                    activity.gameState.gameMode = GameMode.SURVIVAL;
                    gameModeAdapter.addIfAbsent(GameMode.SURVIVAL);
                    gameModesSpinner.setSelection(gameModeAdapter.indexOfEntry(GameMode.SURVIVAL));
                    gameSizeSpinner.setSelection(0);
                    activity.gameState.gameSize = 0;
                    activity.gameState.maxPlayersPriv = 2;
                    activity.gameState.minPlayersPriv = 2;
                    break;
                }
                // 1v1 Ultra switches to FFA_ULTRA instead of survival, still two players at size
                // 0.
                case 3:
                {
                    activity.gameState.gameMode = GameMode.FFA_ULTRA;
                    gameModeAdapter.addIfAbsent(GameMode.FFA_ULTRA);
                    gameModesSpinner.setSelection(gameModeAdapter.indexOfEntry(GameMode.FFA_ULTRA));
                    gameSizeSpinner.setSelection(0);
                    activity.gameState.gameSize = 0;
                    activity.gameState.maxPlayersPriv = 2;
                    activity.gameState.minPlayersPriv = 2;
                    break;
                }
            }
            // Reached for every id, including one outside 1 to 4 that changed nothing above; the
            // player-count lists are then rebuilt from the forced values.
            arenaModeSpinner.setVisibility(View.VISIBLE);
            updateLimitSpinners();
        }
        else
        {
            // Turning practice off re-enables the controls but keeps the values practice forced;
            // nothing earlier is restored.
            gameModesSpinner.setEnabled(true);
            gameSizeSpinner.setEnabled(true);
            difficultySpinner.setEnabled(true);
            maxPlayerCountSpinner.setEnabled(true);
            minPlayerCountSpinner.setEnabled(true);
            durationSpinner.setEnabled(true);
            arenaModeSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds both player-count spinners from the current mode and size, clamping the stored
     * limits first so each selection index exists in its list.
     */
    public final void updateLimitSpinners()
    {
        // Listeners are detached so the setAdapter and setSelection calls below are not taken as
        // user choices; they are reattached at the end.
        maxPlayerCountSpinner.setOnItemSelectedListener(null);
        minPlayerCountSpinner.setOnItemSelectedListener(null);

        int timeLimit = GameWorld.getTimeLimit(activity.gameState.gameMode);
        // A time limit of exactly 32767 hides the duration row; any other value shows it.
        durationLayout.setVisibility(timeLimit == 32767 ? View.GONE : View.VISIBLE);

        int maxPossiblePlayers = GameWorld.getMaxPlayers(activity.gameState.gameSize, activity.gameState.gameMode);
        // The maximum is clamped to what this size and mode allow; the minimum's ceiling is that
        // maximum, further capped by the largest size's limit and by 20. For example, with 16
        // allowed players a stored maximum of 25 becomes 16, the ceiling is 16, and a stored
        // minimum of 18 drops to 16.
        if (activity.gameState.maxPlayersPriv > maxPossiblePlayers)
            activity.gameState.maxPlayersPriv = maxPossiblePlayers;

        int maxMinPlayers = activity.gameState.maxPlayersPriv;
        if (maxMinPlayers > GameWorld.getMaxPlayers(GameWorld.getMaxGameSize(activity.gameState.gameMode), activity.gameState.gameMode))
            maxMinPlayers = GameWorld.getMaxPlayers(GameWorld.getMaxGameSize(activity.gameState.gameMode), activity.gameState.gameMode);

        if (maxMinPlayers > 20)
            maxMinPlayers = 20;

        if (activity.gameState.minPlayersPriv > maxMinPlayers)
            activity.gameState.minPlayersPriv = maxMinPlayers;


        List<String> maxList = new ArrayList<>();
        for (int a = 1; a <= maxPossiblePlayers; a++)
            maxList.add(a + "");
        // The list holds "1" up to the allowed maximum, so a stored value v sits at index v-1; the
        // minimum list below is built the same way up to its ceiling.
        ArrayAdapter<String> maxPlayersAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, maxList.toArray(new String[0]));
        maxPlayerCountSpinner.setAdapter(maxPlayersAdapter);
        maxPlayerCountSpinner.setSelection(activity.gameState.maxPlayersPriv - 1);

        List<String> minList = new ArrayList<>();
        for (int a = 1; a <= maxMinPlayers; a++)
            minList.add(a + "");
        ArrayAdapter<String> minPlayersAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, minList.toArray(new String[0]));
        minPlayerCountSpinner.setAdapter(minPlayersAdapter);
        minPlayerCountSpinner.setSelection(activity.gameState.minPlayersPriv - 1);

        maxPlayerCountSpinner.setOnItemSelectedListener(this);
        minPlayerCountSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Pushes activity.gameState and the activity's flags into the views; called at the end of
     * onViewCreated, and it ends by rebuilding the player-count spinners.
     */
    public final void loadSettingsIntoViews()
    {
        gameModeAdapter.addIfAbsent(activity.gameState.gameMode);
        gameModesSpinner.setSelection(gameModeAdapter.indexOfEntry(activity.gameState.gameMode));
        difficultySpinner.setSelection(activity.gameState.difficulty.id);
        gameSizeSpinner.setSelection(activity.gameState.gameSize);
        // Duration in seconds maps to 60-second buckets: 300 gives 299/60 = 4, 60 gives 0 and 61
        // gives 1.
        durationSpinner.setSelection((activity.gameState.gameDuration - 1) / 60);
        mayhemCheckBox.setChecked(activity.gameState.mayhem);
        mayhemPowerUpsGrid.setVisibility(activity.gameState.mayhem ? View.VISIBLE : View.GONE);
        // Arena mode ids start at 1, so id 1 selects entry 0.
        arenaModeSpinner.setSelection(activity.gameState.arenaMode.id - 1);
        splitPreferenceSpinner.setSelection(activity.gameState.splitPreference);
        wallsSpinner.setSelection(activity.gameState.wallCount);
        allowClickCheckBox.setChecked(activity.allowClick);
        allowMassBoostCheckBox.setChecked(activity.allowMassBoost);
        allowRecombineCheckBox.setChecked(activity.allowRecombine);
        rainbowHolesCheckBox.setChecked(activity.rainbowHoles);
        arenaPracticeCheckBox.setChecked(activity.arenaPractice);

        // Campaign modes keep mayhem checked and locked whatever the state said; any other mode
        // unlocks the box.
        if (activity.gameState.gameMode == GameMode.CAMPAIGN || activity.gameState.gameMode == GameMode.CAMPAIGN_2)
        {
            mayhemCheckBox.setChecked(true);
            mayhemCheckBox.setEnabled(false);
        }
        else
            mayhemCheckBox.setEnabled(true);

        allowRecombineCheckBox.setVisibility(View.VISIBLE);

        updateLimitSpinners();
    }

    @Override
    public final void onClick(View v)
    {
        // Only OK writes the checkbox flags and power-up choices back to the activity and sets
        // setupConfirmed; cancel leaves them unchanged. Values written straight into gameState
        // while the screen was open, such as the player limits and anything arena practice forced,
        // are not undone by cancel.
        if (v == okButton)
        {
            activity.enabledPowerUps = powerUpAdapter.enabled;
            activity.allowClick = allowClickCheckBox.isChecked();
            activity.allowMassBoost = allowMassBoostCheckBox.isChecked();
            activity.allowRecombine = allowRecombineCheckBox.isChecked();
            activity.rainbowHoles = rainbowHolesCheckBox.isChecked();
            activity.arenaPractice = arenaPracticeCheckBox.isChecked();
            activity.setupConfirmed = true;

            activity.onBackPressed();
        }
        if (v == cancelButton)
        {
            activity.onBackPressed();
        }

        if (v == loadButton)
        {
            // The listener is detached while the adapter is replaced and the selection reset to
            // the CANCEL row without animation, then the dropdown is opened and a fresh listener
            // attached; the save branch below does the same with its own tag.
            loadSpinner.setOnItemSelectedListener(null);
            ArrayAdapter aa = createSavedSetupAdapter();
            loadSpinner.setAdapter(aa);
            aa.notifyDataSetChanged();
            loadSpinner.setSelection(0, false);
            loadSpinner.performClick();
            loadSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, 7));
        }

        if (v == saveButton)
        {
            ArrayAdapter aa = createSavedSetupAdapter();
            saveSpinner.setOnItemSelectedListener(null);
            saveSpinner.setAdapter(aa);
            aa.notifyDataSetChanged();
            saveSpinner.setSelection(0, false);
            saveSpinner.performClick();
            saveSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, 8));
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView)
    {
        // ignore
    }

    @Override
    public final void onCheckedChanged(CompoundButton v, boolean checked)
    {
        // The mayhem box has its own listener object, so arena practice is the only checkbox
        // routed to this method.
        if (v == arenaPracticeCheckBox)
            applyArenaPracticeMode(checked);
    }
}
