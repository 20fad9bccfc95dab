/*
 * Builds the private-game setup screen, where the user configures a lobby and then creates it.
 * Spinners and check boxes write their choices into activity.settings. updateSizeLimits rebuilds
 * the player-count spinners whenever the mode, world size or counts change, so the counts stay
 * within what the mode and size allow. The Load and Save buttons open a slot spinner backed by
 * SharedPreferences presets. Start validates the name and passes the settings and check-box states
 * to gameClient.createLobby. onCreateView binds the views, onViewCreated wires adapters and
 * listeners and ends with populateViews, and the game listener is registered only between onResume
 * and onPause so that connection-state changes can enable and disable the buttons.
 */
package software.torrozo.nebulous.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import ui.adapter.GameModeSpinnerAdapter;
import ui.adapter.MayhemPowerupAdapter;


import app.game.Difficulty;
import app.game.GameCallbacks;
import app.game.GameClient.ConnectionState;
import app.game.GameLoop;
import app.game.GameMode;
import app.game.ServerCapacity;
import app.game.TimeUtil;
import app.game.WorldSize;

import app.model.SettingsManager.GamePreset;

import software.torrozo.nebuluous_engine.lobbies.LobbyType;

import java.util.ArrayList;
import java.util.List;

import software.torrozo.nebulous.R;

/**
 * Serves as its own listener for the four buttons, the two player-count spinners, the
 * arena-practice check box and the game client's callbacks; the other controls use anonymous
 * listeners.
 */
public class PrivateGameSetupFragment extends BaseGameFragment implements View.OnClickListener, OnItemSelectedListener, GameCallbacks, CompoundButton.OnCheckedChangeListener
{
    public static final String TAG = PrivateGameSetupFragment.class.getName();

    EditText nameField;
    Spinner gameModeSpinner, gameSizeSpinner, difficultySpinner;
    Spinner maxPlayersSpinner, minPlayersSpinner;
    Spinner loadSlotSpinner, saveSlotSpinner;
    Spinner durationSpinner;
    Spinner arenaModeSpinner;
    Spinner splitPreferenceSpinner;
    Spinner wallsSpinner;
    ScrollView scrollView;
    /**
     * Shown only while mayhem is on, both when mayhem is toggled and when populateViews runs.
     */
    GridView mayhemPowerUps;

    CheckBox allowClick, allowMassBoost;
    CheckBox allowRecombine;
    CheckBox arenaPractice;
    CheckBox adminCheckBox;
    CheckBox guestsCheckBox;
    CheckBox hiddenCheckBox;
    CheckBox mayhemCheckBox;
    CheckBox rainbowHoles;
    Button startButton, cancelButton, loadButton, saveButton;
    LinearLayout durationLayout;

    /**
     * Holds the powerupEnabled flags that are sent with createLobby and saved with presets;
     * loading a preset replaces them.
     */
    private MayhemPowerupAdapter powerUpAdapter;
    /**
     * Maps spinner positions to GameMode values in its own list order, so selections are resolved
     * with findPosition and getItem rather than enum ordinals.
     */
    private GameModeSpinnerAdapter gameModeAdapter;

    // Lets the scroll view intercept touches again once they leave the power-up grid
    private boolean onScrollTouch(View v, MotionEvent event)
    {
        // Returns false so the scroll view still handles the event itself.
        mayhemPowerUps.getParent().requestDisallowInterceptTouchEvent(false);
        return false;
    }

    // Keeps the enclosing scroll view from stealing touches meant for the grid
    private static boolean onGridTouch(View v, MotionEvent event)
    {
        // Returns false so the grid still receives and scrolls with the touch it has claimed.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    /**
     * GameCallbacks requires this method, but role changes need no response on this screen.
     */
    @Override
    public void onRoleChanged(ConnectionState oldState)
    {
    }

    @Override
    public void onClosed()
    {
    }

    /**
     * Returns false and leaves settings untouched when the sanitized name fails isValidName;
     * onClick then aborts before any lobby is requested.
     */
    private boolean validateName()
    {
        // Clears any earlier error first, so a name that is now valid shows no stale error marker.
        nameField.setError(null);

        // Writes the sanitized text back into the field, so createLobby, which reads the field
        // again, receives the sanitized name and the user can see it.
        nameField.setText(TimeUtil.sanitizeName(nameField.getText().toString()));
        String name = nameField.getText().toString();

        if (TimeUtil.isValidName(name))
            activity.settings.privGameName = name;
        else
        {
            Toast.makeText(activity, getString(R.string.Name_Invalid_), Toast.LENGTH_SHORT).show();
            nameField.setError(getString(R.string.Name_Invalid_));
            return false;
        }

        return true;
    }
    
    /**
     * Only arenaPractice registers this listener; the mayhem box uses its own lambda.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
    {
        if (buttonView == arenaPractice)
            setPresetLocked(isChecked);
    }

    /**
     * When locked, forces the arena preset and disables the controls it governs; when unlocked,
     * re-enables them but keeps whatever values were forced into settings. The game mode,
     * difficulty and duration are applied through their spinners' listeners, while size and player
     * counts are written into settings directly because updateSizeLimits reads them.
     */
    private void setPresetLocked(boolean locked)
    {
        if (locked)
        {
            gameModeSpinner.setEnabled(false);
            difficultySpinner.setEnabled(false);
            // This relies on the spinner order matching Difficulty ids, as do populateViews
            // and Difficulty.VALUES[pos].
            difficultySpinner.setSelection(Difficulty.HARD.id);
            durationSpinner.setEnabled(false);
            // Position 4 makes the duration listener store 60 * (4 + 1) = 300 seconds.
            durationSpinner.setSelection(4);
            gameSizeSpinner.setEnabled(false);
            maxPlayersSpinner.setEnabled(false);
            minPlayersSpinner.setEnabled(false);

            // Any arena mode without a case here keeps the current mode, size and player counts
            // and only locks the controls.
            switch (activity.settings.arenaMode)
            {
                case FFA:
                    gameModeSpinner.setSelection(gameModeAdapter.findPosition(GameMode.SURVIVAL));
                    gameSizeSpinner.setSelection(WorldSize.SMALL.ordinal());
                    activity.settings.gameSize = WorldSize.SMALL;
                    // These counts are still clamped by updateSizeLimits below against the team
                    // size for the mode and size.
                    activity.settings.maxPlayersPriv = 8;
                    activity.settings.minPlayersPriv = 2;
                    break;
                case ONE_V_ONE: case ONE_V_ONE_P:
                    gameModeSpinner.setSelection(gameModeAdapter.findPosition(GameMode.SURVIVAL));
                    gameSizeSpinner.setSelection(WorldSize.TINY.ordinal());
                    activity.settings.gameSize = WorldSize.TINY;
                    activity.settings.maxPlayersPriv = 2;
                    activity.settings.minPlayersPriv = 2;
                    break;
                case ONE_V_ONE_U:
                    gameModeSpinner.setSelection(gameModeAdapter.findPosition(GameMode.FFA_ULTRA));
                    gameSizeSpinner.setSelection(WorldSize.TINY.ordinal());
                    activity.settings.gameSize = WorldSize.TINY;
                    activity.settings.maxPlayersPriv = 2;
                    activity.settings.minPlayersPriv = 2;
                    break;
                default:
                    break;
            }

            // The arena-mode chooser appears only while practice is on; hiding it again happens in
            // the unlock branch.
            arenaModeSpinner.setVisibility(View.VISIBLE);
            // Rebuilds the player-count spinners so they show the forced counts.
            updateSizeLimits();
        }
        else
        {
            gameModeSpinner.setEnabled(true);
            gameSizeSpinner.setEnabled(true);
            difficultySpinner.setEnabled(true);
            maxPlayersSpinner.setEnabled(true);
            minPlayersSpinner.setEnabled(true);
            durationSpinner.setEnabled(true);
            arenaModeSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches the player-count listeners while both adapters are replaced and reselected, then
     * attaches them again; onItemSelected's equality check stops any selection event that arrives
     * afterwards from calling this method in a loop.
     */
    private void updateSizeLimits()
    {
        maxPlayersSpinner.setOnItemSelectedListener(null);
        minPlayersSpinner.setOnItemSelectedListener(null);

        // The duration row is hidden when defaultRoundTime returns Short.MAX_VALUE for the current
        // mode.
        durationLayout.setVisibility(GameLoop.defaultRoundTime(activity.settings.gameMode, false, false) == Short.MAX_VALUE ? View.GONE : View.VISIBLE);

        // Clamps the maximum player count down to the team size for the chosen mode and world
        // size.
        int maxCap = GameLoop.teamSizeFor(activity.settings.gameMode, activity.settings.gameSize);
        if (activity.settings.maxPlayersPriv > maxCap)
            activity.settings.maxPlayersPriv = maxCap;

        // The minimum cap is the smallest of maxCap, the current maximum, the team size at the
        // mode's default world size, and 20. For example, with maxCap 30, a maximum of 25 and a
        // default-size cap of 16, minCap becomes 16.
        int minCap = Math.min(maxCap, activity.settings.maxPlayersPriv);

        //Capacity may not be greater than capacity for the default world size.
        if (minCap > GameLoop.teamSizeFor(activity.settings.gameMode, GameLoop.sizeForMode(activity.settings.gameMode)))
            minCap = GameLoop.teamSizeFor(activity.settings.gameMode, GameLoop.sizeForMode(activity.settings.gameMode));
        if (minCap > 20)
            minCap = 20;
        if (activity.settings.minPlayersPriv > minCap)
            activity.settings.minPlayersPriv = minCap;

        // Entries run from 2 up to the cap, so a count is shown at position count - 2; for
        // example, 8 players sit at position 6.
        List<String> entries = new ArrayList<>();
        for (int i = 2; i <= maxCap; ++i)
            entries.add(i + "");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner_item, entries.toArray(new String[entries.size()]));
        maxPlayersSpinner.setAdapter(adapter);
        maxPlayersSpinner.setSelection(activity.settings.maxPlayersPriv - 2);

        // Uses the same 2-based offset as the maximum list, here bounded by minCap.
        entries = new ArrayList<>();
        for (int i = 2; i <= minCap; ++i)
            entries.add(i + "");

        adapter = new ArrayAdapter<>(activity, R.layout.spinner_item, entries.toArray(new String[entries.size()]));
        minPlayersSpinner.setAdapter(adapter);
        minPlayersSpinner.setSelection(activity.settings.minPlayersPriv - 2);

        maxPlayersSpinner.setOnItemSelectedListener(this);
        minPlayersSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Matches the clicked view by identity; each button matches exactly one branch.
     */
    @Override
    public void onClick(View view)
    {
        if (view == startButton)
        {
            // An invalid name stops the start request before anything is sent to the game client.
            if (!validateName())
                return;
            
            // Player counts, mode, difficulty, size, duration, walls and split preference come
            // from settings, while the visibility and rule toggles are read straight from the
            // check boxes. The spore count is derived from the world size. The arena mode is sent
            // only when practice is checked and is arena.GameMode.INVALID otherwise.
            activity.gameClient.createLobby
                (
                    nameField.getText().toString(), hiddenCheckBox.isChecked(), activity.settings.maxPlayersPriv, activity.settings.minPlayersPriv,
                    activity.settings.playerAlias, activity.settings.playerAliasFont,
                    activity.settings.getPlayerAliasColors(),
                    activity.settings.gameMode, activity.settings.difficulty,
                    LobbyType.PRIVATE_GAME, "", activity.settings.gameSize, 15.65f,
                    GameLoop.sporeCountFor(activity.settings.gameSize), activity.settings.gameDuration,
                    activity.settings.mayhem, activity.settings.wallCount,
                    powerUpAdapter.powerupEnabled,
                    arenaPractice.isChecked() ? activity.settings.arenaMode : arena.GameMode.INVALID,
                    activity.settings.splitPreference,
                    allowClick.isChecked(), allowMassBoost.isChecked(), rainbowHoles.isChecked(),
                    adminCheckBox.isChecked(), guestsCheckBox.isChecked(), allowRecombine.isChecked()
                );
        }
        // Leaves the screen through the activity's back handling.
        if (view == cancelButton)
            activity.onBackPressed();
        // The listener is cleared before the adapter swap and the programmatic selection of row 0,
        // so neither triggers a load. performClick then opens the dropdown, and the new listener
        // is attached afterwards to handle the user's pick.
        if (view == loadButton)
        {
            loadSlotSpinner.setOnItemSelectedListener(null);

            ArrayAdapter<CharSequence> adapter = buildSaveSlotAdapter();
            loadSlotSpinner.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            loadSlotSpinner.setSelection(0, false);
            loadSlotSpinner.performClick();
            loadSlotSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
            {
                @Override public void onNothingSelected(AdapterView<?> arg0) {}

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id)
                {
                    // Row 0 is the Cancel entry; rows 1 to 5 map to preset slots 0 to 4 through
                    // index - 1. For example, the third row (index 2) loads slot 1.
                    if (index == 0)
                        return;

                    SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
                    GamePreset preset = activity.settings.loadGamePreset(prefs, index - 1);

                    // A null preset leaves the form exactly as it was.
                    if (preset != null)
                    {
                        // Replaces the flag array and then notifies the adapter so the grid
                        // redraws with the loaded choices.
                        powerUpAdapter.powerupEnabled = preset.flags;
                        powerUpAdapter.notifyDataSetChanged();

                        // setChecked calls onCheckedChanged only when the state actually changes,
                        // which locks or unlocks the preset controls to match the loaded preset.
                        arenaPractice.setChecked(preset.arenaRules);
                        hiddenCheckBox.setChecked(preset.hidden);
                        adminCheckBox.setChecked(preset.admin);
                        guestsCheckBox.setChecked(preset.guests);
                        allowClick.setChecked(preset.allowClick);
                        allowMassBoost.setChecked(preset.allowMassBoost);
                        rainbowHoles.setChecked(preset.rainbowHoles);
                        allowRecombine.setChecked(preset.allowRecombine);
                        // Reapplies the form from activity.settings, including the spinners,
                        // mayhem visibility and player-count limits.
                        populateViews();
                    }
                }
            });
        }
        // Follows the same pattern as Load: row 0 is Cancel, and a pick at index i writes slot i -
        // 1.
        if (view == saveButton)
        {
            ArrayAdapter<CharSequence> adapter = buildSaveSlotAdapter();

            saveSlotSpinner.setOnItemSelectedListener(null);
            saveSlotSpinner.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            saveSlotSpinner.setSelection(0, false);
            saveSlotSpinner.performClick();

            saveSlotSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
            {
                @Override public void onNothingSelected(AdapterView<?> arg0) {}

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id)
                {
                    if (index == 0)
                        return;

                    SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
                    // Only the field's current name, the power-up flags and the check-box states
                    // are passed here; the name is not validated before it is saved.
                    activity.settings.saveGamePreset(prefs.edit(), index - 1,
                        nameField.getText().toString(),
                        powerUpAdapter.powerupEnabled,
                        arenaPractice.isChecked(),
                        hiddenCheckBox.isChecked(),
                        allowClick.isChecked(),
                        allowMassBoost.isChecked(),
                        rainbowHoles.isChecked(),
                        adminCheckBox.isChecked(),
                        guestsCheckBox.isChecked(),
                        allowRecombine.isChecked()
                    );
                }
            });
        }
    }

    /**
     * Produces six rows: Cancel, then the five preset names. The loop reads names[0] to names[4],
     * so loadGamePresetNames must return at least five entries.
     */
    private ArrayAdapter<CharSequence> buildSaveSlotAdapter()
    {
        String[] names = activity.settings.loadGamePresetNames(activity.getPreferences(Context.MODE_PRIVATE));
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this.activity, R.layout.spectate_spinner_item);
        adapter.add(getString(R.string.CANCEL));

        for (int i = 0; i < 5; ++i)
            adapter.add(names[i]);

        return adapter;
    }

    /**
     * Only inflates the layout and binds the views; adapters and listeners are set later in
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_private_game_setup, container, false);

        nameField = (EditText) view.findViewById(R.id.etName);
        gameModeSpinner = (Spinner) view.findViewById(R.id.sGameModes);
        difficultySpinner = (Spinner) view.findViewById(R.id.sDifficulty);
        gameSizeSpinner = (Spinner) view.findViewById(R.id.sGameSize);
        cancelButton = (Button) view.findViewById(R.id.bCancel);
        loadButton = (Button) view.findViewById(R.id.bLoad);
        saveButton = (Button) view.findViewById(R.id.bSave);
        saveSlotSpinner = (Spinner) view.findViewById(R.id.sSave);
        loadSlotSpinner = (Spinner) view.findViewById(R.id.sLoad);
        startButton = (Button) view.findViewById(R.id.bStart);
        maxPlayersSpinner = (Spinner) view.findViewById(R.id.sMaxPlayerCount);
        minPlayersSpinner = (Spinner) view.findViewById(R.id.sMinPlayerCount);
        durationSpinner = (Spinner) view.findViewById(R.id.sDuration);
        arenaPractice = (CheckBox) view.findViewById(R.id.cbArenaPractice);
        hiddenCheckBox = (CheckBox) view.findViewById(R.id.cbHidden);
        adminCheckBox = (CheckBox) view.findViewById(R.id.cbAdmin);
        guestsCheckBox = (CheckBox) view.findViewById(R.id.cbGuests);
        splitPreferenceSpinner = (Spinner) view.findViewById(R.id.sSplitPreference);
        wallsSpinner = (Spinner) view.findViewById(R.id.sWalls);
        allowClick = (CheckBox) view.findViewById(R.id.cbAllowClick);
        allowMassBoost = (CheckBox) view.findViewById(R.id.cbAllowMassBoost);
        allowRecombine = (CheckBox) view.findViewById(R.id.cbAllowRecombine);
        rainbowHoles = (CheckBox) view.findViewById(R.id.cbRainbowHoles);
        durationLayout = (LinearLayout) view.findViewById(R.id.llDuration);
        mayhemCheckBox = (CheckBox) view.findViewById(R.id.cbMayhem);
        mayhemPowerUps = (GridView) view.findViewById(R.id.gvMayhemPUs);
        scrollView = (ScrollView) view.findViewById(R.id.svScroll);
        arenaModeSpinner = (Spinner) view.findViewById(R.id.sArenaMode);

        return view;
    }

    /**
     * Only the two player-count spinners route here; a spinner position plus 2 is the player
     * count. The early return when the count is unchanged is what stops the selection event raised
     * by updateSizeLimits from calling it again in a loop.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id)
    {
        if (adapterView == maxPlayersSpinner)
        {
            if (activity.settings.maxPlayersPriv == index + 2)
                return;
            activity.settings.maxPlayersPriv = index + 2;
            updateSizeLimits();
        }
        if (adapterView == minPlayersSpinner)
        {
            if (activity.settings.minPlayersPriv == index + 2)
                return;
            activity.settings.minPlayersPriv = index + 2;
            updateSizeLimits();
        }
    }

    @Override public void onNothingSelected(AdapterView<?> adapterView) {}

    /**
     * Unregisters from the game client so status callbacks stop while the screen is paused;
     * onResume registers it again.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        activity.gameClient.gameListeners.remove(this);
    }

    /**
     * Re-enables all four buttons, which a JOINING or DISCONNECTED state may have disabled, before
     * listening for status changes again.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        startButton.setEnabled(true);
        cancelButton.setEnabled(true);
        loadButton.setEnabled(true);
        saveButton.setEnabled(true);
        
        activity.gameClient.gameListeners.add(this);
    }

    /**
     * Order matters: the adapters and listeners are set up first, and populateViews runs last so
     * every spinner shows the stored settings and the player-count limits are built.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Lists free-for-all modes first, then team modes, then special modes.
        gameModeAdapter = new GameModeSpinnerAdapter(activity);
        gameModeAdapter.addAll(GameMode.freeForAllModes);
        gameModeAdapter.addAll(GameMode.TEAM_MODES);
        gameModeAdapter.addAll(GameMode.specialModes);
        gameModeSpinner.setAdapter(gameModeAdapter);
        gameModeSpinner.setSelection(gameModeAdapter.findPosition(activity.settings.gameMode));
        gameModeSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override public void onNothingSelected(AdapterView<?> arg0) {}

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long index)
            {
                // Skips the update when the fragment has no activity, such as when an event
                // arrives after detaching.
                if (activity == null)
                    return;
                
                activity.settings.gameMode = gameModeAdapter.getItem(pos);
                updateSizeLimits();
                // Campaign forces mayhem on and locks the box; setChecked(true) goes through
                // onMayhemToggled, which stores the flag and shows the power-up grid.
                if (activity.settings.gameMode == GameMode.CAMPAIGN)
                {
                    mayhemCheckBox.setChecked(true);
                    mayhemCheckBox.setEnabled(false);
                }
                else
                {
                    mayhemCheckBox.setEnabled(true);
                }
            }

        });

		// Copies the entries defined in the layout into a new adapter that uses
		// R.layout.spinner_item. The order is kept, so each position still maps to
		// Difficulty.VALUES.
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < difficultySpinner.getAdapter().getCount(); ++i)
			entries.add((String) difficultySpinner.getAdapter().getItem(i));

		difficultySpinner.setAdapter( new ArrayAdapter<String>(activity, R.layout.spinner_item, entries));
        difficultySpinner.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long index)
            {
                if (activity == null)
                    return;

                activity.settings.difficulty = Difficulty.VALUES[pos];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });

      
		entries = new ArrayList<String>();
		for (int i = 0; i < gameSizeSpinner.getAdapter().getCount(); ++i)
			entries.add((String) gameSizeSpinner.getAdapter().getItem(i));

		gameSizeSpinner.setAdapter( new ArrayAdapter<String>(activity, R.layout.spinner_item, entries));
        gameSizeSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long index)
            {
                if (activity == null)
                    return;
                
                // Uses the position as an index into WorldSize.VALUES; populateViews selects with
                // ordinal, so the spinner entries must follow the enum order.
                activity.settings.gameSize = WorldSize.VALUES[pos];
                updateSizeLimits();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });

		entries = new ArrayList<String>();
		for (int i = 0; i < durationSpinner.getAdapter().getCount(); ++i)
			entries.add((String) durationSpinner.getAdapter().getItem(i));

		durationSpinner.setAdapter( new ArrayAdapter<String>(activity, R.layout.spinner_item, entries));
        durationSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long index)
            {
                if (activity == null)
                    return;
                
                // Each position is one more minute: position 0 gives 60 seconds and position 4
                // gives 300. populateViews inverts this with (gameDuration - 1) / 60, so 300 maps
                // back to 4, and a stored 90 maps to position 1, which then shows as 120 seconds.
                activity.settings.gameDuration = (short) (60 * (pos + 1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });

        // Forces mayhem on for campaign before the check-box listener is attached, so this
        // setChecked does not fire onMayhemToggled; populateViews sets the grid's visibility
        // afterwards.
        if (activity.settings.gameMode == GameMode.CAMPAIGN)
            activity.settings.mayhem = true;
        mayhemCheckBox.setEnabled(activity.settings.gameMode != GameMode.CAMPAIGN);
        mayhemCheckBox.setChecked(activity.settings.mayhem);
        mayhemCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onMayhemToggled(buttonView, isChecked));

        // Created here, so the Start, Save and Load handlers can rely on it existing.
        powerUpAdapter = new MayhemPowerupAdapter(activity);
        mayhemPowerUps.setAdapter(powerUpAdapter);

        startButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        loadButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        scrollView.setOnTouchListener((v, event) -> onScrollTouch(v, event));
        mayhemPowerUps.setOnTouchListener((v, event) -> onGridTouch(v, event));

        // Routes arena-practice changes to onCheckedChanged, which locks or unlocks the preset
        // controls.
        arenaPractice.setOnCheckedChangeListener(this);

        // Position p is stored as arena mode byte p + 1, and populateViews selects ordinal() - 1.
        // This entry order must therefore match the arena enum from its second constant onward;
        // for example, position 1 becomes byte 2.
        List<String> entries2 = new ArrayList<>();
        entries2.add(this.getString(R.string.FFA));
        entries2.add(this.getString(R.string._1v1));
        entries2.add(this.getString(R.string._1v1_Ultra));
        entries2.add(this.getString(R.string._1v1_Pure));
        arenaModeSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, entries2));
        arenaModeSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                activity.settings.arenaMode = arena.GameMode.fromByte((byte) (position + 1));
                // Reapplies the lock so the newly chosen arena mode's forced values take effect;
                // if practice is unchecked, this runs the unlock branch instead.
                setPresetLocked(arenaPractice.isChecked());
            }
        });

        List<String> entries3 = new ArrayList<>();
        entries3.add("8X");
        entries3.add("16X");
        entries3.add("32X");
        splitPreferenceSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, entries3));
        splitPreferenceSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions 0 to 2 are passed as a byte to fromByteOrDefault, and populateViews
                // selects by ordinal, so the entries must follow that enum's order.
                activity.settings.splitPreference = ServerCapacity.fromByteOrDefault((byte) position);
            }
        });

        List<String> entries4 = new ArrayList<>();
        // Positions equal wall counts 0..7, so settings.wallCount is used directly as the position.
        for (int i = 0; i <= 7; ++i)
            entries4.add(i + "");
        wallsSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, entries4));
        wallsSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                activity.settings.wallCount = position;
            }
        });

        // Called last, so the selections it makes land on the adapters built above.
        populateViews();
    }

    /**
     * Pushes the stored settings into every control. The spinners' own listeners write the same
     * values back, and updateSizeLimits runs last to rebuild the player-count lists.
     */
    private void populateViews()
    {
        nameField.setText(activity.settings.privGameName);
        gameModeSpinner.setSelection(gameModeAdapter.findPosition(activity.settings.gameMode));
        difficultySpinner.setSelection(activity.settings.difficulty.id);
        gameSizeSpinner.setSelection(activity.settings.gameSize.ordinal());
        // Inverse of the duration listener: 300 seconds gives (300 - 1) / 60 = 4.
        durationSpinner.setSelection((activity.settings.gameDuration - 1) / 60);
        mayhemCheckBox.setChecked(activity.settings.mayhem);
        mayhemPowerUps.setVisibility(activity.settings.mayhem ? View.VISIBLE : View.GONE);
        // Undoes the +1 applied when an arena mode is picked; an arena mode with ordinal 2 selects
        // position 1.
        arenaModeSpinner.setSelection(activity.settings.arenaMode.ordinal() - 1);
        splitPreferenceSpinner.setSelection(activity.settings.splitPreference.ordinal());
        wallsSpinner.setSelection(activity.settings.wallCount);

        updateSizeLimits();
    }

    /**
     * Stores the mayhem flag and shows or hides the power-up grid to match. Campaign triggers this
     * when it forces the box on.
     */
    private void onMayhemToggled(CompoundButton buttonView, boolean isChecked)
    {
        if (activity == null)
            return;

        activity.settings.mayhem = isChecked;
        mayhemPowerUps.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * Progress, countdown and connection events need no response on this screen.
     */
    @Override public void onProgress(int percent) {}
    @Override public void onCountdown(int seconds) {}
    @Override public void onConnected2() {}

    /**
     * May be called off the UI thread, so the button changes are posted to the UI thread. activity
     * is checked both before posting and inside run, because the fragment can detach in between.
     */
    @Override
    public void onStatusChanged(final ConnectionState newState, ConnectionState oldState)
    {
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (activity == null)
                    return;

                // The buttons are keyed on the state entered. Entering a joining state disables
                // them all, and entering DISCONNECTED enables only start and cancel. Other
                // transitions leave them as they are.
                if (newState == ConnectionState.JOINING_LOBBY || newState == ConnectionState.JOINING_GAME)
                {
                    startButton.setEnabled(false);
                    cancelButton.setEnabled(false);
                    loadButton.setEnabled(false);
                    saveButton.setEnabled(false);
                }
                else if (newState == ConnectionState.DISCONNECTED)
                {
                    startButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                    loadButton.setEnabled(false);
                    saveButton.setEnabled(false);
                }
            }
        });
    }
}
