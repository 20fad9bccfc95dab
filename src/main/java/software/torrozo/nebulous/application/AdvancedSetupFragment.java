/*
 * Lets the player tune a single-player match before it starts, writing most spinner choices
 * straight into activity.settings as they change. Checkbox states and power-up flags are copied
 * into the activity only when OK is pressed. onCreateView binds the views and onViewCreated fills
 * the adapters and attaches listeners, ending with applySettingsToViews. The game-mode, size and
 * player-count spinners all funnel into refreshPlayerCountSpinners, which clamps the stored counts
 * and rebuilds the count lists. Turning on arena practice locks the main spinners and forces fixed
 * arena values through setSettingsEnabled, and five preset slots can be saved to or loaded from
 * the activity's private preferences.
 */
package software.torrozo.nebulous.application;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import ui.adapter.MayhemPowerupAdapter;
import ui.adapter.GameModeSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.model.SettingsManager;

import app.game.Difficulty;
import app.game.GameLoop;
import app.game.GameMode;
import app.game.ServerCapacity;
import app.game.WorldSize;

import software.torrozo.nebulous.R;

/**
 * Serves as its own click, item-selected and checked-change listener. Each callback tells its
 * widgets apart by comparing the source view against the bound fields.
 */
public class AdvancedSetupFragment extends BaseGameFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    public static final String TAG = AdvancedSetupFragment.class.getName();

    private MayhemPowerupAdapter powerUpAdapter;
    private GameModeSpinnerAdapter gameModeAdapter;

    Spinner gameModesSpinner, difficultySpinner, gameSizeSpinner, saveSlotSpinner, loadSlotSpinner, maxPlayerCountSpinner, minPlayerCountSpinner, durationSpinner, arenaModeSpinner, splitPreferenceSpinner, wallsSpinner;
    Button cancelButton, okButton, loadButton, saveButton;
    CheckBox arenaPracticeCheckBox, allowClickCheckBox, allowMassBoostCheckBox, rainbowHolesCheckBox, allowRecombineCheckBox, mayhemCheckBox;
    ScrollView scrollView;
    GridView mayhemPowerUpGrid;
    LinearLayout durationLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        // Only finds and stores views. Adapters and listeners are set in onViewCreated, which runs
        // after this and relies on every field here being non-null.
        View view = inflater.inflate(R.layout.sp_advanced_setup, root, false);
        gameModesSpinner = view.findViewById(R.id.sGameModes);
        difficultySpinner = view.findViewById(R.id.sDifficulty);
        gameSizeSpinner = view.findViewById(R.id.sGameSize);
        cancelButton = view.findViewById(R.id.bCancel);
        loadButton = view.findViewById(R.id.bLoad);
        saveButton = view.findViewById(R.id.bSave);
        saveSlotSpinner = view.findViewById(R.id.sSave);
        loadSlotSpinner = view.findViewById(R.id.sLoad);
        okButton = view.findViewById(R.id.bOk);
        maxPlayerCountSpinner = view.findViewById(R.id.sMaxPlayerCount);
        minPlayerCountSpinner = view.findViewById(R.id.sMinPlayerCount);
        durationSpinner = view.findViewById(R.id.sDuration);
        arenaPracticeCheckBox = view.findViewById(R.id.cbArenaPractice);
        splitPreferenceSpinner = view.findViewById(R.id.sSplitPreference);
        wallsSpinner = view.findViewById(R.id.sWalls);
        allowClickCheckBox = view.findViewById(R.id.cbAllowClick);
        allowMassBoostCheckBox = view.findViewById(R.id.cbAllowMassBoost);
        allowRecombineCheckBox = view.findViewById(R.id.cbAllowRecombine);
        rainbowHolesCheckBox = view.findViewById(R.id.cbRainbowHoles);
        durationLayout = view.findViewById(R.id.llDuration);
        mayhemCheckBox = view.findViewById(R.id.cbMayhem);
        mayhemPowerUpGrid = view.findViewById(R.id.gvMayhemPUs);
        scrollView = view.findViewById(R.id.svScroll);
        arenaModeSpinner = view.findViewById(R.id.sArenaMode);
        return view;
    }

    /**
     * Handles only the two player-count spinners, whose entries start at 1, so position p means a
     * count of p + 1. For example, position 2 stores 3 players.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView == maxPlayerCountSpinner) {
            // Returns early when the count is unchanged. refreshPlayerCountSpinners reattaches
            // this listener after resetting the selection, and the spinner then reports that
            // selection back, so without this check every refresh would trigger another refresh.
            if (activity.settings.maxPlayersPriv == (position + 1))
                return;

            activity.settings.maxPlayersPriv = (position + 1);

            refreshPlayerCountSpinners();
        }

        if (adapterView == minPlayerCountSpinner) {
            if (activity.settings.minPlayersPriv == (position + 1))
                return;

            activity.settings.minPlayersPriv = (position + 1);

            refreshPlayerCountSpinners();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter lists free-for-all modes, then team modes, then special modes. A spinner
        // position is therefore an index into that concatenation, and findPosition maps a mode
        // back to it.
        gameModeAdapter = new GameModeSpinnerAdapter(activity);
        gameModeAdapter.addAll(GameMode.freeForAllModes);
        gameModeAdapter.addAll(GameMode.TEAM_MODES);
        gameModeAdapter.addAll(GameMode.specialModes);

        gameModesSpinner.setAdapter(gameModeAdapter);
        gameModesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Selection events can arrive after the fragment has been detached, when activity
                // is null, so each such listener bails out instead of dereferencing it.
                if (activity == null)
                    return;

                activity.settings.gameMode = gameModeAdapter.getItem(position);
                refreshPlayerCountSpinners();

                // Campaign forces mayhem on and disables the checkbox. setChecked(true) fires
                // setMayhemEnabled, which also records mayhem in settings and shows the power-up
                // grid.
                if (activity.settings.gameMode == GameMode.CAMPAIGN) {
                    mayhemCheckBox.setChecked(true);
                    mayhemCheckBox.setEnabled(false);
                } else
                    mayhemCheckBox.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Copies the entries already on the spinner, taken from the layout, into a new
        // ArrayAdapter so they are displayed with the spinner_item row layout. The same copy is
        // done for the size and duration spinners below.
        List<String> difficulties = new ArrayList<>();
        for (int i = 0; i < difficultySpinner.getAdapter().getCount(); ++i)
            difficulties.add((String) difficultySpinner.getAdapter().getItem(i));

        difficultySpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, difficulties));
        difficultySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (activity == null)
                    return;

                // Spinner order must match Difficulty.VALUES. applySettingsToViews maps back with
                // ordinal().
                activity.settings.difficulty = Difficulty.VALUES[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        List<String> gameSizes = new ArrayList<>();
        for (int i = 0; i < gameSizeSpinner.getAdapter().getCount(); ++i)
            gameSizes.add((String) gameSizeSpinner.getAdapter().getItem(i));

        gameSizeSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, gameSizes));
        gameSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (activity == null)
                    return;

                // Position indexes WorldSize.VALUES, and applySettingsToViews maps back with
                // ordinal(), so the entry order must follow that enum. The size changes the player
                // cap, hence the refresh.
                activity.settings.gameSize = WorldSize.VALUES[position];
                refreshPlayerCountSpinners();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        List<String> durations = new ArrayList<>();
        for (int i = 0; i < durationSpinner.getAdapter().getCount(); ++i)
            durations.add((String) durationSpinner.getAdapter().getItem(i));

        durationSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, durations));
        durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (activity == null)
                    return;

                // Each entry is one more minute than the last: position p stores 60 * (p + 1)
                // seconds, so position 4 gives 300. applySettingsToViews inverts this with
                // (gameDuration - 1) / 60, and 299 / 60 is 4.
                activity.settings.gameDuration = (short) (60 * (position + 1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Applies the campaign rule to the stored settings before the checkbox is initialized, so
        // the checkbox and settings agree even when campaign was chosen earlier.
        if (activity.settings.gameMode == GameMode.CAMPAIGN)
            activity.settings.mayhem = true;

        mayhemCheckBox.setEnabled(activity.settings.gameMode != GameMode.CAMPAIGN);
        mayhemCheckBox.setChecked(activity.settings.mayhem);
        // Attached after setChecked above, so the initial state does not call setMayhemEnabled.
        // The grid's visibility is set later in applySettingsToViews.
        mayhemCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> setMayhemEnabled(buttonView, isChecked));

        powerUpAdapter = new MayhemPowerupAdapter(activity);
        mayhemPowerUpGrid.setAdapter(powerUpAdapter);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        loadButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Any touch on the scroll view lets the grid's parent intercept touches again, undoing the
        // request the grid's listener makes below. Both listeners return false so normal touch
        // handling still runs.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mayhemPowerUpGrid.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        mayhemPowerUpGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Asks the ancestors, including the ScrollView, not to steal this gesture, so the
                // power-up grid can scroll inside the outer scroll view.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        arenaPracticeCheckBox.setOnCheckedChangeListener(this);

        // Four arena choices. Position p is sent as byte p + 1, and applySettingsToViews maps back
        // with ordinal() - 1, so this list order has to follow that arena enum's order, starting
        // at its second constant.
        List<String> arenaModes = new ArrayList<>();
        arenaModes.add(getString(R.string.FFA));
        arenaModes.add(getString(R.string._1v1));
        arenaModes.add(getString(R.string._1v1_Ultra));
        arenaModes.add(getString(R.string._1v1_Pure));

        arenaModeSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, arenaModes));
        arenaModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                activity.settings.arenaMode = arena.GameMode.fromByte((byte) (position + 1));
                // Reapplies the arena presets for the newly chosen arena mode. When practice is
                // off, this only keeps the other spinners enabled and the arena spinner hidden.
                setSettingsEnabled(arenaPracticeCheckBox.isChecked());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        List<String> splitPreferences = new ArrayList<>();
        splitPreferences.add("8X");
        splitPreferences.add("16X");
        splitPreferences.add("32X");

        splitPreferenceSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, splitPreferences));
        splitPreferenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The raw position is passed as the byte, and applySettingsToViews reads it back
                // through ordinal(), so these three labels must follow ServerCapacity's order.
                activity.settings.splitPreference = ServerCapacity.fromByteOrDefault((byte) position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        List<String> wallList = new ArrayList<>();
        // Builds eight entries, 0 through 7, so the position equals the wall count stored and read
        // back directly.
        for (int i = 0; i <= 7; ++i)
            wallList.add(i + "");

        wallsSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, wallList));
        wallsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                activity.settings.wallCount = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Runs last, once every adapter is set, because it selects positions in those adapters and
        // rebuilds the player-count spinners.
        applySettingsToViews();
    }

    /**
     * Pushes activity.settings and the saved flags into the spinners and checkboxes, then rebuilds
     * the player-count spinners from the current mode and size.
     */
    private void applySettingsToViews() {
        // Each selection below inverts the mapping its spinner's listener uses: difficulty by id,
        // size and split preference by ordinal, duration by (seconds - 1) / 60, and arena mode by
        // ordinal - 1.
        gameModesSpinner.setSelection(gameModeAdapter.findPosition(activity.settings.gameMode));
        difficultySpinner.setSelection(activity.settings.difficulty.id);
        gameSizeSpinner.setSelection(activity.settings.gameSize.ordinal());
        durationSpinner.setSelection((activity.settings.gameDuration - 1) / 60);
        mayhemCheckBox.setChecked(activity.settings.mayhem);
        mayhemPowerUpGrid.setVisibility(activity.settings.mayhem ? View.VISIBLE : View.GONE);
        arenaModeSpinner.setSelection(activity.settings.arenaMode.ordinal() - 1);
        splitPreferenceSpinner.setSelection(activity.settings.splitPreference.ordinal());
        wallsSpinner.setSelection(activity.settings.wallCount);
        // These five flags live on the activity rather than in settings. The checkboxes write them
        // back only in the OK handler.
        allowClickCheckBox.setChecked(activity.allowClick);
        allowMassBoostCheckBox.setChecked(activity.allowMassBoost);
        allowRecombineCheckBox.setChecked(activity.allowRecombine);
        rainbowHolesCheckBox.setChecked(activity.rainbowHoles);
        arenaPracticeCheckBox.setChecked(activity.arenaPractice);

        refreshPlayerCountSpinners();
    }

    /**
     * Keeps the mayhem setting and the power-up grid's visibility in step with the checkbox. The
     * grid is hidden with GONE, so it takes no space when mayhem is off.
     */
    private void setMayhemEnabled(CompoundButton compoundButton, boolean b) {
        if (activity == null)
            return;

        activity.settings.mayhem = b;
        mayhemPowerUpGrid.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view == okButton) {
            // Spinner choices are already in activity.settings. OK copies the remaining checkbox
            // state and power-up flags and marks advanced setup as used. Cancel only goes back, so
            // it does not undo spinner changes already written.
            activity.enabledPowerUps = powerUpAdapter.powerupEnabled;
            activity.allowClick = allowClickCheckBox.isChecked();
            activity.allowMassBoost = allowMassBoostCheckBox.isChecked();
            activity.allowRecombine = allowRecombineCheckBox.isChecked();
            activity.rainbowHoles = rainbowHolesCheckBox.isChecked();
            activity.arenaPractice = arenaPracticeCheckBox.isChecked();
            activity.advancedSetupEnabled = true;
            activity.onBackPressed();
        }

        if (view == cancelButton)
            activity.onBackPressed();

        if (view == loadButton) {
            // The listener is removed before the adapter swap and the reset to entry 0, so those
            // changes cannot trigger a load. The dropdown is then opened with performClick, and
            // the listener is attached only for the user's pick.
            loadSlotSpinner.setOnItemSelectedListener(null);

            ArrayAdapter<CharSequence> loadAdapter = createSaveSlotAdapter();
            loadSlotSpinner.setAdapter(loadAdapter);
            loadAdapter.notifyDataSetChanged();
            loadSlotSpinner.setSelection(0, false);
            loadSlotSpinner.performClick();
            loadSlotSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Entry 0 is the Cancel label from createSaveSlotAdapter, so it does nothing.
                    // Entries 1 to 5 map to preset slots 0 to 4 through position - 1.
                    if (position == 0)
                        return;

                    SettingsManager.GamePreset gamePreset = activity.settings.loadGamePreset(activity.getPreferences(Context.MODE_PRIVATE), position - 1);
                    // A null preset leaves the current views untouched. Otherwise the power-up
                    // flags and checkboxes are set from the preset, and applySettingsToViews then
                    // re-syncs every view from activity.settings and the activity flags.
                    if (gamePreset != null) {
                        powerUpAdapter.powerupEnabled = gamePreset.flags;
                        powerUpAdapter.notifyDataSetChanged();
                        arenaPracticeCheckBox.setChecked(gamePreset.arenaRules);
                        allowClickCheckBox.setChecked(gamePreset.allowClick);
                        allowMassBoostCheckBox.setChecked(gamePreset.allowMassBoost);
                        allowRecombineCheckBox.setChecked(gamePreset.allowRecombine);
                        rainbowHolesCheckBox.setChecked(gamePreset.rainbowHoles);
                        applySettingsToViews();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        if (view == saveButton) {
            ArrayAdapter<CharSequence> saveAdapter = createSaveSlotAdapter();
            // Uses the same detach, reset and open sequence as loading, so rebuilding the slot
            // list never writes a preset by itself.
            saveSlotSpinner.setOnItemSelectedListener(null);
            saveSlotSpinner.setAdapter(saveAdapter);
            saveAdapter.notifyDataSetChanged();
            saveSlotSpinner.setSelection(0, false);
            saveSlotSpinner.performClick();
            saveSlotSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    if (position == 0)
                        return;

                    // Saves into slot position - 1 under a name made from the single-player label
                    // and the activity's request counter. getAndIncrement makes each save in this
                    // session take the next number.
                    activity.settings.saveGamePreset(activity.getPreferences(Context.MODE_PRIVATE).edit(), position - 1, getString(R.string.SINGLE_PLAYER) + " " + activity.requestCounter.getAndIncrement(), powerUpAdapter.powerupEnabled, arenaPracticeCheckBox.isChecked(), false, allowClickCheckBox.isChecked(), allowMassBoostCheckBox.isChecked(), rainbowHolesCheckBox.isChecked(), false, true, allowRecombineCheckBox.isChecked());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only the arena-practice checkbox is registered with this listener, in onViewCreated. The
        // other checkboxes are read directly when needed.
        if (compoundButton == arenaPracticeCheckBox) {
            setSettingsEnabled(b);
        }
    }

    /**
     * Builds the slot dropdown used by both Load and Save: a Cancel entry at position 0 followed
     * by five preset names. The names array must have at least five entries, or the loop throws.
     */
    private ArrayAdapter<CharSequence> createSaveSlotAdapter() {
        String[] ldn = activity.settings.loadGamePresetNames(activity.getPreferences(Context.MODE_PRIVATE));
        ArrayAdapter<CharSequence> saveAdapter = new ArrayAdapter<>(activity, R.layout.spectate_spinner_item);
        saveAdapter.add(getString(R.string.CANCEL));
        for (int i = 0; i < 5; ++i)
            saveAdapter.add(ldn[i]);

        return saveAdapter;
    }

    /**
     * When practice is on, this locks the main spinners and forces arena values. Difficulty is set
     * to HARD and the duration to position 4, which is 300 seconds under the duration mapping.
     * When practice is off, it only unlocks them, so the forced values stay until the user changes
     * them.
     */
    private void setSettingsEnabled(boolean enabled) {
        if (enabled) {
            gameModesSpinner.setEnabled(false);
            difficultySpinner.setEnabled(false);
            difficultySpinner.setSelection(Difficulty.HARD.id);
            durationSpinner.setEnabled(false);
            durationSpinner.setSelection(4);
            gameSizeSpinner.setEnabled(false);
            maxPlayerCountSpinner.setEnabled(false);
            minPlayerCountSpinner.setEnabled(false);

            // Sets the mode, world size and player counts for each arena mode. There is no default
            // branch, so any other arena value leaves these settings as they are.
            switch (activity.settings.arenaMode) {
                case ONE_V_ONE_P:
                case ONE_V_ONE: {
                    gameModesSpinner.setSelection(gameModeAdapter.findPosition(GameMode.SURVIVAL));
                    gameSizeSpinner.setSelection(WorldSize.TINY.ordinal());
                    // Mode, size and counts are written to settings directly so the refresh below
                    // already uses them; the spinners report their new selections later.
                    activity.settings.gameMode = GameMode.SURVIVAL;
                    activity.settings.gameSize = WorldSize.TINY;
                    activity.settings.maxPlayersPriv = 2;
                    activity.settings.minPlayersPriv = 2;
                    break;
                }
                case ONE_V_ONE_U: {
                    gameModesSpinner.setSelection(gameModeAdapter.findPosition(GameMode.FFA_ULTRA));
                    gameSizeSpinner.setSelection(WorldSize.TINY.ordinal());
                    activity.settings.gameMode = GameMode.FFA_ULTRA;
                    activity.settings.gameSize = WorldSize.TINY;
                    activity.settings.maxPlayersPriv = 2;
                    activity.settings.minPlayersPriv = 2;
                    break;
                }
                case FFA: {
                    gameModesSpinner.setSelection(gameModeAdapter.findPosition(GameMode.SURVIVAL));
                    gameSizeSpinner.setSelection(WorldSize.SMALL.ordinal());
                    activity.settings.gameMode = GameMode.SURVIVAL;
                    activity.settings.gameSize = WorldSize.SMALL;
                    // FFA arena allows up to 8 players with a minimum of 2.
                    // refreshPlayerCountSpinners still clamps these against the cap for SURVIVAL
                    // on a SMALL world.
                    activity.settings.maxPlayersPriv = 8;
                    activity.settings.minPlayersPriv = 2;
                    break;
                }
            }

            arenaModeSpinner.setVisibility(View.VISIBLE);
            refreshPlayerCountSpinners();
        } else {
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
     * Listeners are detached while the adapters are replaced and reselected, so onItemSelected
     * does not run against half-built lists. They are reattached at the end, and onItemSelected's
     * equality check then absorbs the selection the spinners report.
     */
    private void refreshPlayerCountSpinners() {
        maxPlayerCountSpinner.setOnItemSelectedListener(null);
        minPlayerCountSpinner.setOnItemSelectedListener(null);

        SettingsManager st = activity.settings;
        int duration = GameLoop.defaultRoundTime(st.gameMode, false, false);
        // Hides the duration row when the mode's default round time is 0x7FFF, and shows it
        // otherwise.
        durationLayout.setVisibility(duration == 0x7FFF ? View.GONE : View.VISIBLE);

        // The maximum-count list allows 1 to teamSizeFor(mode, size), and any stored maximum above
        // that is lowered to it.
        int maxPlayers = GameLoop.teamSizeFor(st.gameMode, st.gameSize);
        if (st.maxPlayersPriv > maxPlayers)
            st.maxPlayersPriv = maxPlayers;

        // The minimum cannot exceed the chosen maximum, the mode's own size cap, or 20. For
        // example, a cap of 30, a chosen maximum of 25 and a mode cap of 40 give a minimum of at
        // most 20.
        int minMax = Math.min(maxPlayers, st.maxPlayersPriv);

        if (minMax > GameLoop.teamSizeFor(st.gameMode, GameLoop.sizeForMode(st.gameMode)))
            minMax = GameLoop.teamSizeFor(st.gameMode, GameLoop.sizeForMode(st.gameMode));

        if (minMax > 20)
            minMax = 20;

        if (st.minPlayersPriv > minMax)
            st.minPlayersPriv = minMax;

        List<String> maxPlayersList = new ArrayList<>();
        for (int i = 1; i <= maxPlayers; ++i)
            maxPlayersList.add(i + "");

        ArrayAdapter<String> maxPlayersAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, maxPlayersList.toArray(new String[maxPlayersList.size()]));
        maxPlayerCountSpinner.setAdapter(maxPlayersAdapter);
        // Spinner positions are counts minus one, matching onItemSelected's position + 1.
        maxPlayerCountSpinner.setSelection(activity.settings.maxPlayersPriv - 1);

        List<String> minPlayersList = new ArrayList<>();
        for (int i = 1; i <= minMax; ++i)
            minPlayersList.add(i + "");

        ArrayAdapter<String> minPlayersAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, minPlayersList.toArray(new String[minPlayersList.size()]));
        minPlayerCountSpinner.setAdapter(minPlayersAdapter);
        minPlayerCountSpinner.setSelection(activity.settings.minPlayersPriv - 1);

        maxPlayerCountSpinner.setOnItemSelectedListener(this);
        minPlayerCountSpinner.setOnItemSelectedListener(this);
    }
}
