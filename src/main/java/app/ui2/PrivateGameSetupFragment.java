/*
 * Builds the private-game setup screen. onCreateView binds the widgets, onViewCreated fills the
 * spinners and attaches listeners, and refreshFromSettings copies activity.gameState into the
 * widgets. Most spinners report to SettingsSpinnerListener2 with an index from 0 to 7. The max and
 * min player spinners are handled here by onItemSelected, which writes gameState and calls
 * updateLimitSpinners to rebuild both lists. The start button validates the name and passes
 * gameState plus the checkbox states to activity.game.createPrivateGame. O0 registers the fragment
 * in activity.game.gameListeners, N0 removes it, and onSwap hands state changes to the UI thread.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import app.game.Effect;
import app.game.GameMode;
import app.game.GameWorld;
import app.game.TimeUtil;
import app.game.StateListener;
import app.model.ArenaMode;
import app.ui.ItemAdapter;
import app.ui.PowerUpAdapter;
import software.torrozo.nebulous.R;

public class PrivateGameSetupFragment extends ThemedFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, StateListener, CompoundButton.OnCheckedChangeListener
{
    public static final int DEFAULT_INDEX = 0;

    /**
     * Backs mayhemGrid; its enabled value is sent to createPrivateGame when start is pressed.
     */
    public PowerUpAdapter mayhemAdapter;
    /**
     * Entries vary with the mode and arena choices, so spinner positions are always looked up with
     * indexOfEntry rather than fixed numbers.
     */
    public ItemAdapter gameModeAdapter;

    /**
     * Rebuilt from createSaveSlotAdapter on every load or save press; position 0 holds the cancel
     * label and positions 1 to 5 the preset names.
     */
    public Spinner saveSlotSpinner, loadSlotSpinner;
    public ScrollView scrollView;
    public EditText nameField;
    public Spinner gameModesSpinner, gameSizeSpinner, difficultySpinner, maxPlayerSpinner, minPlayerSpinner, durationSpinner, splitPreference, arenaModeSpinner, wallsSpinner;
    public GridView mayhemGrid;
    public Button loadButton, saveButton, cancelButton, startButton;
    /**
     * Most of these are read only when start is pressed; arenaPractice also drives
     * setSettingsLocked, and mayhemToggle reports to a ToggleCheckListener.
     */
    public CheckBox mayhemToggle, arenaPractice, hiddenGame, adminOnly, allowGuests, allowClick, allowMassBoost, rainbowHoles, allowRecombine;
    public LinearLayout durationLayout;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only binds widgets here; onViewCreated relies on every field below being set before it
        // adds adapters and listeners.
        View v = inflater.inflate(R.layout.fragment_private_game_setup, container, false);

        nameField = (EditText) v.findViewById(R.id.etName);
        gameModesSpinner = (Spinner) v.findViewById(R.id.sGameModes);
        difficultySpinner = (Spinner) v.findViewById(R.id.sDifficulty);
        gameSizeSpinner = (Spinner) v.findViewById(R.id.sGameSize);
        cancelButton = (Button) v.findViewById(R.id.bCancel);
        loadButton = (Button) v.findViewById(R.id.bLoad);
        saveButton = (Button) v.findViewById(R.id.bSave);
        saveSlotSpinner = (Spinner) v.findViewById(R.id.sSave);
        loadSlotSpinner = (Spinner) v.findViewById(R.id.sLoad);
        startButton = (Button) v.findViewById(R.id.bStart);
        maxPlayerSpinner = (Spinner) v.findViewById(R.id.sMaxPlayerCount);
        minPlayerSpinner = (Spinner) v.findViewById(R.id.sMinPlayerCount);
        durationSpinner = (Spinner) v.findViewById(R.id.sDuration);
        arenaPractice = (CheckBox) v.findViewById(R.id.cbArenaPractice);
        hiddenGame = (CheckBox) v.findViewById(R.id.cbHidden);
        adminOnly = (CheckBox) v.findViewById(R.id.cbAdmin);
        allowGuests = (CheckBox) v.findViewById(R.id.cbGuests);
        splitPreference = (Spinner) v.findViewById(R.id.sSplitPreference);
        wallsSpinner = (Spinner) v.findViewById(R.id.sWalls);
        allowClick = (CheckBox) v.findViewById(R.id.cbAllowClick);
        allowMassBoost = (CheckBox) v.findViewById(R.id.cbAllowMassBoost);
        allowRecombine = (CheckBox) v.findViewById(R.id.cbAllowRecombine);
        rainbowHoles = (CheckBox) v.findViewById(R.id.cbRainbowHoles);
        durationLayout = (LinearLayout) v.findViewById(R.id.llDuration);
        mayhemToggle = (CheckBox) v.findViewById(R.id.cbMayhem);
        mayhemGrid = (GridView) v.findViewById(R.id.gvMayhemPUs);
        scrollView = (ScrollView) v.findViewById(R.id.svScroll);
        arenaModeSpinner = (Spinner) v.findViewById(R.id.sArenaMode);

        return v;
    }

    // stops receiving game state updates
    @Override
    public final void N0()
    {
        U = true;
        activity.game.gameListeners.remove(this);
    }

    // re-enables the buttons and starts receiving game state updates
    @Override
    public final void O0()
    {
        U = true;
        startButton.setEnabled(true);
        cancelButton.setEnabled(true);
        loadButton.setEnabled(true);
        saveButton.setEnabled(true);

        activity.game.gameListeners.add(this);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        // GAME MODE SPINNER //
        gameModeAdapter = new ItemAdapter(11, activity);
        gameModeAdapter.addAll(GameMode.featuredModes);
        // A null entry follows the featured modes, and addIfAbsent appends the saved mode only
        // when it is not already listed, so indexOfEntry below can find it.
        gameModeAdapter.add(null);
        gameModeAdapter.addIfAbsent(activity.gameState.gameMode);

        gameModesSpinner.setAdapter(gameModeAdapter);
        gameModesSpinner.setSelection(gameModeAdapter.indexOfEntry((activity.gameState.gameMode)));

        // The index tells the shared listener class which setting it serves: 0 mode, 1 difficulty,
        // 2 size, 3 arena mode, 4 split, 5 walls, 6 load slot, 7 save slot.
        gameModesSpinner.setOnItemSelectedListener(new SettingsSpinnerListener2(this, 0));

        // DIFFICULTY SPINNER //
        List<String> spinnerItems = new ArrayList<>();
        // Copies the String entries the spinner already holds and rewraps them in an ArrayAdapter
        // that uses R.layout.spinner_item; game size and duration repeat this pattern.
        for (int i = 0; i < difficultySpinner.getAdapter().getCount(); i++)
            spinnerItems.add((String) difficultySpinner.getAdapter().getItem(i));

        difficultySpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, spinnerItems));
        difficultySpinner.setOnItemSelectedListener(new SettingsSpinnerListener2(this, 1));

        // GAME SIZE SPINNER //
        List<String> spinnerItems2 = new ArrayList<>();
        for (int i = 0; i < gameSizeSpinner.getAdapter().getCount(); i++)
            spinnerItems2.add((String) gameSizeSpinner.getAdapter().getItem(i));

        gameSizeSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, spinnerItems2));
        gameSizeSpinner.setOnItemSelectedListener(new SettingsSpinnerListener2(this, 2));

        // TIME LIMIT SPINNER //
        List<String> spinnerItems3 = new ArrayList<>();
        for (int i = 0; i < durationSpinner.getAdapter().getCount(); i++)
            spinnerItems3.add((String) durationSpinner.getAdapter().getItem(i));

        // When clampTimeout returns Short.MAX_VALUE unchanged for the current mode, an infinity
        // entry is appended as the last duration choice; TimeLimitSelectedListener receives the
        // same list.
        if (GameWorld.clampTimeout(activity.gameState.gameMode, Short.MAX_VALUE, false) == Short.MAX_VALUE)
            spinnerItems3.add("\u221e");

        durationSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, spinnerItems3));
        durationSpinner.setOnItemSelectedListener(new TimeLimitSelectedListener(this, spinnerItems3));

        // MAYHEM CHECKBOX //
        if (activity.gameState.gameMode == GameMode.CAMPAIGN || activity.gameState.gameMode == GameMode.CAMPAIGN_2)
            activity.gameState.mayhem = true;

        mayhemToggle.setEnabled(activity.gameState.gameMode != GameMode.CAMPAIGN && activity.gameState.gameMode != GameMode.CAMPAIGN_2);
        mayhemToggle.setChecked(activity.gameState.mayhem);
        mayhemToggle.setOnCheckedChangeListener(new ToggleCheckListener(9, this));

        mayhemAdapter = new PowerUpAdapter(activity);
        mayhemGrid.setAdapter(mayhemAdapter);

        startButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        loadButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        scrollView.setOnTouchListener(new TouchListener(3, this));

        mayhemGrid.setOnTouchListener(new com.facebook.internal.q0_2(1));
        // Only arenaPractice reports to this fragment's onCheckedChanged.
        arenaPractice.setOnCheckedChangeListener(this);

        // Four arena entries; refreshFromSettings selects arenaMode.id - 1, so position 0 matches
        // id 1, and setSettingsLocked handles ids 1 to 4.
        List<String> modes = new ArrayList<>();
        modes.add(A0(R.string.FFA));
        modes.add(A0(R.string._1v1));
        modes.add(A0(R.string._1v1_Ultra));
        modes.add(A0(R.string._1v1_Pure));

        arenaModeSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, modes));
        arenaModeSpinner.setOnItemSelectedListener(new SettingsSpinnerListener2(this, 3));

        // SPLIT ACTION //
        List<String> splits = new ArrayList<>();
        // Positions 0 to 3 match gameState.splitPreference, which refreshFromSettings uses
        // directly as the selection.
        splits.add("8X");
        splits.add("16X");
        splits.add("32X");
        splits.add("64X");

        splitPreference.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, splits));
        splitPreference.setOnItemSelectedListener(new SettingsSpinnerListener2(this, 4));

        List<String> walls = new ArrayList<>();
        // Eight entries, 0 to 7, so wallCount doubles as the spinner position.
        for (int i = 0; i <= 7; i++)
            walls.add("" + i);

        wallsSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_item, walls));
        wallsSpinner.setOnItemSelectedListener(new SettingsSpinnerListener2(this, 5));

        // Runs last because it sets selections on every adapter created above.
        refreshFromSettings();
    }

    /**
     * Position 0 is the cancel label and positions 1 to 5 are the first five preset names.
     * loadGamePresetNames must return at least five names or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public final ArrayAdapter createSaveSlotAdapter()
    {
        String[] savedSettingNames = activity.gameState.loadGamePresetNames(activity.getPreferences(Context.MODE_PRIVATE));
        ArrayAdapter result = new ArrayAdapter<>(activity, R.layout.spectate_spinner_item);
        result.add(A0(R.string.CANCEL));

        for (int i = 0; i < 5; i++)
            result.add(savedSettingNames[i]);

        return result;
    }

    /**
     * With b true the general settings are disabled, difficulty is pinned to position 2 and
     * duration to position 4, and mode, size and player limits are forced by arenaMode.id; any
     * other id leaves those three as they are. With b false the spinners are enabled again and the
     * arena spinner is hidden, but values forced earlier stay in gameState.
     */
    public final void setSettingsLocked(boolean b)
    {
        if (b) {
            gameModesSpinner.setEnabled(false);
            difficultySpinner.setEnabled(false);
            difficultySpinner.setSelection(2);
            durationSpinner.setEnabled(false);
            durationSpinner.setSelection(4);
            gameSizeSpinner.setEnabled(false);
            maxPlayerSpinner.setEnabled(false);
            minPlayerSpinner.setEnabled(false);

            // Id 1 picks SURVIVAL, size 1 and 2 to 8 players; ids 2 and 4 pick SURVIVAL and id 3
            // picks FFA_ULTRA, each with size 0 and exactly two players.
            switch (activity.gameState.arenaMode.id) {
                case 1:
                    gameModeAdapter.addIfAbsent(GameMode.SURVIVAL);
                    gameModesSpinner.setSelection(gameModeAdapter.indexOfEntry(GameMode.SURVIVAL));

                    gameSizeSpinner.setSelection(1);
                    activity.gameState.gameSize = 1;

                    activity.gameState.maxPlayersPriv = 8;
                    activity.gameState.minPlayersPriv = 2;
                    break;

                case 2:
                    gameModeAdapter.addIfAbsent(GameMode.SURVIVAL);
                    gameModesSpinner.setSelection(gameModeAdapter.indexOfEntry(GameMode.SURVIVAL));

                    gameSizeSpinner.setSelection(0);
                    activity.gameState.gameSize = 0;

                    activity.gameState.maxPlayersPriv = 2;
                    activity.gameState.minPlayersPriv = 2;
                    break;

                case 3:
                    gameModeAdapter.addIfAbsent(GameMode.FFA_ULTRA);
                    gameModesSpinner.setSelection(gameModeAdapter.indexOfEntry(GameMode.FFA_ULTRA));

                    gameSizeSpinner.setSelection(0);
                    activity.gameState.gameSize = 0;

                    activity.gameState.maxPlayersPriv = 2;
                    activity.gameState.minPlayersPriv = 2;
                    break;

                case 4:
                    gameModeAdapter.addIfAbsent(GameMode.SURVIVAL);
                    gameModesSpinner.setSelection(gameModeAdapter.indexOfEntry(GameMode.SURVIVAL));

                    gameSizeSpinner.setSelection(0);
                    activity.gameState.gameSize = 0;

                    activity.gameState.maxPlayersPriv = 2;
                    activity.gameState.minPlayersPriv = 2;
                    break;
            }

            arenaModeSpinner.setVisibility((View.VISIBLE));
            // Rebuilds the player-count spinners so they show the limits written above.
            updateLimitSpinners();
        } else {
            gameModesSpinner.setEnabled(true);
            gameSizeSpinner.setEnabled(true);
            difficultySpinner.setEnabled(true);
            maxPlayerSpinner.setEnabled(true);
            minPlayerSpinner.setEnabled(true);
            durationSpinner.setEnabled(true);
            arenaModeSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * The player-count listeners are cleared while the adapters are swapped and set again at the
     * end, because onItemSelected calls back into this method whenever a value differs from
     * gameState.
     */
    public final void updateLimitSpinners()
    {
        maxPlayerSpinner.setOnItemSelectedListener(null);
        minPlayerSpinner.setOnItemSelectedListener(null);

        // The duration row is hidden when clampTimeout turns a request of 60 into Short.MAX_VALUE
        // for the current mode.
        durationLayout.setVisibility(GameWorld.clampTimeout(activity.gameState.gameMode, (short) 60,false) == Short.MAX_VALUE ? View.GONE : View.VISIBLE);

        // maxPlayersPriv is only ever lowered here, never raised, to fit the current size and
        // mode.
        int maxAllowed = GameWorld.getMaxPlayers(activity.gameState.gameSize, activity.gameState.gameMode);
        if (activity.gameState.maxPlayersPriv > maxAllowed)
            activity.gameState.maxPlayersPriv = maxAllowed;

        // the minimum may not exceed the current maximum, the mode's largest game or 20
        int minAllowed = activity.gameState.maxPlayersPriv;
        if (minAllowed > GameWorld.getMaxPlayers(GameWorld.getMaxGameSize(activity.gameState.gameMode), activity.gameState.gameMode))
            minAllowed = GameWorld.getMaxPlayers(GameWorld.getMaxGameSize(activity.gameState.gameMode), activity.gameState.gameMode);

        if (minAllowed > 20)
            minAllowed = 20;

        // Example: maxPlayersPriv 30 with a mode allowing 50 at its largest size gives minAllowed
        // 20 after the cap; maxPlayersPriv 8 gives minAllowed 8, so a minPlayersPriv of 10 drops
        // to 8.
        if (activity.gameState.minPlayersPriv > minAllowed)
            activity.gameState.minPlayersPriv = minAllowed;

        // Entries start at 2, so position p means p + 2 players; both setSelection calls and
        // onItemSelected rely on this offset. If the limit is below 2 the list is empty.
        List<String> maxPlayerList = new ArrayList<>();
        for (int i = 2; i <= maxAllowed; i++)
            maxPlayerList.add("" + i);

        ArrayAdapter aa = new ArrayAdapter<>(activity, R.layout.spinner_item, maxPlayerList.toArray(new String[]{}));
        maxPlayerSpinner.setAdapter(aa);
        // Example: maxPlayersPriv 8 selects position 6, the entry 8.
        maxPlayerSpinner.setSelection(activity.gameState.maxPlayersPriv - 2);

        List<String> minPlayerList = new ArrayList<>();
        for (int i = 2; i <= minAllowed; i++)
            minPlayerList.add("" + i);

        aa = new ArrayAdapter<>(activity, R.layout.spinner_item, minPlayerList.toArray(new String[]{}));
        minPlayerSpinner.setAdapter(aa);
        minPlayerSpinner.setSelection(activity.gameState.minPlayersPriv - 2);

        maxPlayerSpinner.setOnItemSelectedListener(this);
        minPlayerSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Pushes each stored setting from activity.gameState into the widgets, then rebuilds the
     * player-count spinners last because their limits depend on the mode and size set here.
     */
    public final void refreshFromSettings()
    {
        nameField.setText(activity.gameState.privGameName);
        gameModeAdapter.addIfAbsent(activity.gameState.gameMode);
        gameModesSpinner.setSelection(gameModeAdapter.indexOfEntry((activity.gameState.gameMode)));
        difficultySpinner.setSelection(activity.gameState.difficulty.id);
        gameSizeSpinner.setSelection(activity.gameState.gameSize);

        // Durations fall into buckets of 60: gameDuration 60 gives (59)/60 = 0, 61 gives 1 and 300
        // gives 4; a value past the list end, such as 32767, selects the last entry.
        int timeIndex = (activity.gameState.gameDuration - 1) / 60;
        if (timeIndex > durationSpinner.getCount() - 1)
            timeIndex = durationSpinner.getCount() - 1;
        durationSpinner.setSelection(timeIndex);
        mayhemToggle.setChecked(activity.gameState.mayhem);
        mayhemGrid.setVisibility(activity.gameState.mayhem ? View.VISIBLE : View.GONE);
        // arenaMode.id starts at 1 for the first spinner entry, hence the minus one.
        arenaModeSpinner.setSelection(activity.gameState.arenaMode.id - 1);
        splitPreference.setSelection(activity.gameState.splitPreference);
        wallsSpinner.setSelection(activity.gameState.wallCount);

        if (activity.gameState.gameMode == GameMode.CAMPAIGN || activity.gameState.gameMode == GameMode.CAMPAIGN_2) {
            mayhemToggle.setChecked(true);
            mayhemToggle.setEnabled(false);
        } else
            mayhemToggle.setEnabled(true);

        // allowRecombine is offered only for X9; for other modes it is also unchecked, so its
        // hidden state is not sent as true by createPrivateGame.
        if (activity.gameState.gameMode == GameMode.X9)
            allowRecombine.setVisibility(View.VISIBLE);
        else {
            allowRecombine.setChecked(false);
            allowRecombine.setVisibility(View.GONE);
        }

        updateLimitSpinners();
    }


    @Override
    public final void onSwap(Effect oldState, Effect newState)
    {
        // Skips the work once the fragment has no activity; otherwise MainThreadTask with code 16
        // and the old state is posted to the UI thread.
        if (activity == null)
            return;

        activity.runOnUiThread(new MainThreadTask(this, 16, oldState));
    }


    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Checking arena practice locks and forces the settings; unchecking unlocks them.
        if (buttonView == arenaPractice)
            setSettingsLocked(isChecked);
    }

    @Override
    public final void onClick(View v)
    {
        // The name is sanitized in place before it is validated; an invalid name shows a message
        // and a field error, and only a valid name is stored in privGameName.
        if (v == startButton) {
            nameField.setError(null);
            nameField.setText(TimeUtil.sanitize(nameField.getText().toString()));

            boolean validName = true;
            String playerName = nameField.getText().toString();
            if (!TimeUtil.isValid(playerName)) {
                activity.showMessage(0, A0(R.string.Name_Invalid_));
                nameField.setError(A0(R.string.Name_Invalid_));
                validName = false;
            } else {
                activity.gameState.privGameName = playerName;
            }

            // An invalid name returns here. Otherwise the game is created with a world size picked
            // from gameSize (0 gives 168, 1 gives 252, 3 gives 504, any other value such as 2
            // gives 330), the arena mode only when arenaPractice is checked and ArenaMode.NONE
            // otherwise, and the checkbox states read at this moment.
            if (!validName)
                return;

            // the world size follows from the game size
            activity.game.createPrivateGame(nameField.getText().toString(), hiddenGame.isChecked(), activity.gameState.maxPlayersPriv, activity.gameState.minPlayersPriv, activity.gameState.playerAlias, activity.gameState.playerAliasFont, activity.gameState.getPlayerAliasColors(), activity.gameState.gameMode, activity.gameState.difficulty, Effect.STATE_LOBBY, activity.gameState.gameSize, activity.gameState.gameSize != 0 ? activity.gameState.gameSize != 1 ? activity.gameState.gameSize != 3 ? (short) 330 : (short) 504 : (short) 252 : (short) 168, activity.gameState.gameDuration, activity.gameState.mayhem, activity.gameState.wallCount, mayhemAdapter.enabled, arenaPractice.isChecked() ? activity.gameState.arenaMode : ArenaMode.NONE, activity.gameState.splitPreference, allowClick.isChecked(), allowMassBoost.isChecked(), rainbowHoles.isChecked(), adminOnly.isChecked(), allowGuests.isChecked(), allowRecombine.isChecked());
        }

        // The button tests are separate ifs, but v matches at most one button, so at most one
        // branch runs.
        if (v == cancelButton) {
            activity.onBackPressed();
        }

        // Rebuilds the slot list on each press so it shows the current preset names, resets it to
        // position 0 without animation, opens the dropdown with performClick, and attaches the
        // index-6 listener only after these calls.
        if (v == loadButton) {
            loadSlotSpinner.setOnItemSelectedListener(null);
            ArrayAdapter aa = createSaveSlotAdapter();
            loadSlotSpinner.setAdapter(aa);
            aa.notifyDataSetChanged();
            loadSlotSpinner.setSelection(0, false);
            loadSlotSpinner.performClick();
            loadSlotSpinner.setOnItemSelectedListener(new SettingsSpinnerListener2(this, 6));
        }

        // Same sequence as load, with index 7; clearing the listener after building the adapter
        // changes nothing, since createSaveSlotAdapter does not touch the spinner.
        if (v == saveButton) {
            ArrayAdapter aa = createSaveSlotAdapter();
            saveSlotSpinner.setOnItemSelectedListener(null);
            saveSlotSpinner.setAdapter(aa);
            aa.notifyDataSetChanged();
            saveSlotSpinner.setSelection(0, false);
            saveSlotSpinner.performClick();
            saveSlotSpinner.setOnItemSelectedListener(new SettingsSpinnerListener2(this, 7));
        }
    }

    /**
     * The remaining StateListener callbacks are left empty; this screen takes no action on them.
     */
    @Override
    public final void onStart2()
    {
    }

    @Override
    public final void onPacket(Effect state)
    {
    }

    @Override
    public final void onTick(int timeLeft)
    {
    }

    @Override
    public final void onModeChanged(int mode)
    {
    }

    @Override
    public final void onClose()
    {
    }

    /**
     * Position p stands for p + 2 players. The value is written and the spinners are rebuilt only
     * when it differs from gameState, so the rebuild's own selection does not loop back. Example:
     * position 4 on the max spinner sets maxPlayersPriv to 6, and updateLimitSpinners then lowers
     * minPlayersPriv to 6 if it was higher.
     */
    @Override
    public final void onItemSelected(AdapterView<?> parent, View v, int position, long id)
    {
        if (parent == maxPlayerSpinner && activity.gameState.maxPlayersPriv != position + 2) {
            activity.gameState.maxPlayersPriv = position + 2;
            updateLimitSpinners();
        }

        if (parent == minPlayerSpinner && activity.gameState.minPlayersPriv != position + 2) {
            activity.gameState.minPlayersPriv = position + 2;
            updateLimitSpinners();
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent)
    {
    }
}
