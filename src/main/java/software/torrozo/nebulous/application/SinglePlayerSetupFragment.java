/*
 * Lets the player choose difficulty, world size, player count, round length and split level for a
 * local game, then launches it or moves to the advanced setup, Bluetooth or Wi-Fi screens. Each
 * spinner writes its choice straight into activity.settings as soon as it is selected. The
 * player-count list is rebuilt whenever the size or the count changes, because its upper bound
 * depends on mode and size. On resume the stats are reloaded, the spinners are locked when
 * advanced setup is on, and a stats backup is checked if storage permission is granted. Play
 * builds a GameRoom and a GameConnection that reference each other and hands the connection to the
 * activity's game client.
 */
package software.torrozo.nebulous.application;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import app.achievements.StatsMigration;
import app.model.GameConnection;
import app.model.GameScreen;

import arena.Match;
import arena.ValidationStatus;

import app.game.Difficulty;
import app.game.GameLoop;
import app.game.GameMode;
import app.game.GameRoom;
import app.game.PlayMode;
import app.game.ServerCapacity;
import app.game.Visibility;
import app.game.WorldSize;

import androidx.core.content.ContextCompat;

import app.dialog.DialogHelper;
import app.util.DisplayUtils;

import software.torrozo.nebulous.R;

/**
 * Setup screen for a local game. It keeps the spinners and activity.settings in step and starts
 * the game from the current settings. With advanced setup it uses the activity's advanced-setup
 * values instead of the single-player ones.
 */
public class SinglePlayerSetupFragment extends BaseGameFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    public static final String TAG = SinglePlayerSetupFragment.class.getName();

    /**
     * These view references are assigned in onCreateView and used from onViewCreated on. All five
     * buttons share this fragment as their click listener, and onClick tells them apart by
     * comparing references.
     */
    Button playButton;
    Button advancedSetupButton;
    Button cancelButton;
    ImageButton bluetoothButton;
    ImageButton wifiButton;

    /**
     * Each spinner's listener writes into activity.settings directly, so nothing is saved or
     * copied when the screen closes.
     */
    Spinner difficultySpinner;
    Spinner gameSizeSpinner;
    Spinner maxPlayerSpinner;
    Spinner durationSpinner;
    Spinner splitSpinner;
    LinearLayout durationLayout;

    @Override
    public void onClick(View view) {
        // Networking is stopped first so that the local room is the only game running when the
        // client starts.
        if (view == playButton) {
            activity.stopNetworking();

            GameMode myGame = activity.settings.gameMode;
            // Advanced setup keeps the stored wall count. Otherwise the count is computed from
            // mode, size and mayhem.
            int walls = activity.advancedSetupEnabled ? activity.settings.wallCount : GameLoop.bonusSlots(myGame, activity.settings.gameSize, activity.settings.mayhem);
            // The connection is given to the room when the room is built. The room and the lobby
            // are only set on the connection after start(), so both sides point at each other
            // before startSingleGame is called.
            GameConnection connection = new GameConnection(activity.requestCounter);
            // The room title is the localized single-player label followed by the full mode name.
            // The client further down gets the same label, a line break and the short mode name
            // instead.
            activity.localRoom = new GameRoom(activity, connection, 0, getString(R.string.SINGLE_PLAYER) + DisplayUtils.getGameModeName(activity.settings.gameMode, getResources()),
                    new byte[0], myGame, getMinPlayerCount(),
                    System.nanoTime(), activity.settings.difficulty, getMaxPlayerCount(), Visibility.PUBLIC, PlayMode.SINGLE, activity.settings.gameSize, activity.settings.gameDuration, null,
                    buildArenaMatch(), null, null, activity.settings.mayhem, getEnabledPowerUps(), walls, false, false,
                    activity.settings.splitPreference, isClickAllowed(), isMassBoostAllowed(), hasRainbowHoles(), false, true, -1, false, true, isRecombineAllowed());
            activity.localRoom.start();
            connection.gameSession = activity.localRoom;
            connection.lobby = activity.gameClient;
            // Player count and wall count use the same values as the room above, so room and
            // client agree. Recombine is only passed as true when advanced setup is on and
            // allowRecombine is set.
            activity.gameClient.startSingleGame(activity.settings.gameMode, connection, getMaxPlayerCount(),
                    getString(R.string.SINGLE_PLAYER) + "\n" + DisplayUtils.getGameModeShortNameOrEmpty(activity.settings.gameMode, false, getResources()), activity.settings.gameSize, 0, activity.settings.mayhem, walls,
                    activity.settings.playerAlias,
                    activity.settings.playerAliasFont, activity.settings.playerAliasAnimation, activity.settings.getPlayerAliasColors(),
                    activity.settings.blobConfig.avatar, activity.settings.blobConfig.avatar2, activity.settings.blobConfig.multiskinPeriod, activity.settings.blobConfig.ejectSkin,
                    activity.getCustomSkinId(), activity.getCustomSkin2Id(), activity.settings.getPet(1).id, activity.settings.getBlobColor(), activity.settings.getPetName(1),
                    activity.settings.blobConfig.hat, activity.getCustomPetId(1), activity.settings.splitPreference,
                    activity.settings.blobConfig.halo, false, activity.settings.getPet(2).id, activity.settings.getPetName(2),
                    activity.getCustomPetId(2),
                    activity.getCustomParticleId(), activity.settings.blobConfig.particle, activity.settings.levelColors, activity.settings.spectateKillerOnDeath, activity.advancedSetupEnabled && activity.allowRecombine);

        }

        // The checks below are separate ifs, not else-ifs, but a view can only equal one button,
        // so at most one branch runs.
        if (view == advancedSetupButton) {
            activity.changeState(GameScreen.SP_ADVANCED_SETUP, NavigationAction.ADD_OR_BACK_TO_FIRST);
        }

        if (view == cancelButton)
            activity.onBackPressed();

        if (view == bluetoothButton) {
            // On Android getDefaultAdapter returns null when the device has no Bluetooth hardware,
            // which is reported as an error and ends the handler.
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                DialogHelper.showError(activity, getString(R.string.ERROR), getString(R.string.This_device_does_not_support_bluetooth_), getString(R.string.OK));
                return;
            }
            // When Bluetooth is off, the activity only asks for it to be turned on and does not
            // change screen, so the user presses the button again once it is on.
            if (!bluetoothAdapter.isEnabled()) {
                activity.requestBluetoothEnable();
            } else {
                activity.changeState(GameScreen.BLOWTOOTH, NavigationAction.ADD);
            }
        }

        if (view == wifiButton)
            activity.changeState(GameScreen.WIFU, NavigationAction.ADD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, as onCreateView requires.
        // Every findViewById must succeed here, because onViewCreated uses the fields without null
        // checks.
        View view = inflater.inflate(R.layout.fragment_single_player_setup, container, false);

        difficultySpinner = (Spinner) view.findViewById(R.id.sDifficulty);
        gameSizeSpinner = (Spinner) view.findViewById(R.id.sGameSize);
        playButton = (Button) view.findViewById(R.id.bPlay);
        advancedSetupButton = (Button) view.findViewById(R.id.bAdvancedSetup);
        cancelButton = (Button) view.findViewById(R.id.bCancel);
        bluetoothButton = (ImageButton) view.findViewById(R.id.ibBT);
        wifiButton = (ImageButton) view.findViewById(R.id.ibWifi);
        maxPlayerSpinner = (Spinner) view.findViewById(R.id.sMaxPlayerCount);
        durationSpinner = (Spinner) view.findViewById(R.id.sDuration);
        splitSpinner = (Spinner) view.findViewById(R.id.sSplitPreference);
        durationLayout = (LinearLayout) view.findViewById(R.id.llDuration);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        playButton.setOnClickListener(this);
        advancedSetupButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        bluetoothButton.setOnClickListener(this);
        wifiButton.setOnClickListener(this);

        // This runs before the other spinners are set up, so the player-count list exists when the
        // game-size listener later calls refreshMaxPlayerSpinner again.
        refreshMaxPlayerSpinner();

        // The entries defined in the layout are copied into a new ArrayAdapter that uses
        // R.layout.spinner_item. Only the styling changes; the text and order stay as they were.
        List<String> spinnerArray = new ArrayList<>();
        for (int i = 0; i < difficultySpinner.getAdapter().getCount(); ++i)
            spinnerArray.add((String) difficultySpinner.getAdapter().getItem(i));
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, spinnerArray);
        difficultySpinner.setAdapter(spinnerArrayAdapter);
        // The selection uses the difficulty id and the listener reads Difficulty.VALUES[position].
        // The layout's entries must stay in the same order as that array.
        difficultySpinner.setSelection(activity.settings.difficulty.id);
        difficultySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                activity.settings.difficulty = Difficulty.VALUES[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerArray = new ArrayList<>();
        for (int i = 0; i < gameSizeSpinner.getAdapter().getCount(); ++i)
            spinnerArray.add((String) gameSizeSpinner.getAdapter().getItem(i));
        spinnerArrayAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, spinnerArray);
        gameSizeSpinner.setAdapter(spinnerArrayAdapter);
        // As with difficulty, the selection uses the WorldSize ordinal and the listener reads
        // WorldSize.VALUES[position], so the layout's entries must match that enum order.
        gameSizeSpinner.setSelection(activity.settings.gameSize.ordinal());
        gameSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                activity.settings.gameSize = WorldSize.VALUES[position];
                // The team size limit depends on world size, so the player-count list and any
                // count above the new limit are adjusted right away.
                refreshMaxPlayerSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The duration row is only shown for modes that have a time limit
        durationLayout.setVisibility(GameLoop.defaultRoundTime(activity.settings.gameMode, false, false) != Short.MAX_VALUE ? View.VISIBLE : View.GONE);

        spinnerArray = new ArrayList<>();
        for (int i = 0; i < durationSpinner.getAdapter().getCount(); ++i)
            spinnerArray.add((String) durationSpinner.getAdapter().getItem(i));
        spinnerArrayAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, spinnerArray);
        durationSpinner.setAdapter(spinnerArrayAdapter);
        // This maps seconds to a minute index and back. For example 180 s gives (179)/60 = 2, and
        // selecting position 2 writes (2+1)*60 = 180. Any value from 121 to 180 selects the same
        // entry and is rounded up to 180 on the next selection.
        durationSpinner.setSelection((activity.settings.gameDuration - 1) / 60);
        durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                activity.settings.gameDuration = (short) ((position + 1) * 60);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Three fixed labels are used here. The selection uses the splitPreference ordinal while
        // the listener converts the position through fromByteOrDefault, so both mappings must line
        // up with this list's order.
        spinnerArray = new ArrayList<>();
        spinnerArray.add("8X");
        spinnerArray.add("16X");
        spinnerArray.add("32X");
        spinnerArrayAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, spinnerArray);
        splitSpinner.setAdapter(spinnerArrayAdapter);
        splitSpinner.setSelection(activity.settings.splitPreference.ordinal());
        splitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                activity.settings.splitPreference = ServerCapacity.fromByteOrDefault((byte) position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stats are reloaded on every resume, so the backup comparison below uses the current
        // values.
        activity.settings.loadStats(activity, activity.billingManager);
        // The button is green when advanced setup is on and red when it is off.
        advancedSetupButton.setBackgroundResource(activity.advancedSetupEnabled ? R.drawable.button_menu_green : R.drawable.button_menu_red);

        // With advanced setup the game uses the activity's stored values, so these spinners are locked.
        difficultySpinner.setEnabled(!activity.advancedSetupEnabled);
        gameSizeSpinner.setEnabled(!activity.advancedSetupEnabled);
        maxPlayerSpinner.setEnabled(!activity.advancedSetupEnabled);
        durationSpinner.setEnabled(!activity.advancedSetupEnabled);
        splitSpinner.setEnabled(!activity.advancedSetupEnabled);

        activity.subscribeToPurchases();

        // The backup check only runs once storage permission is granted. Otherwise the permission
        // is requested and no check is made during this resume.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            checkBackupRestore();
        else
            activity.askPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.Nebulous_needs_Storage_permissions_to_backup_your_single_player_progress_));
    }

    private void checkBackupRestore() {
        try {
            // The dialog appears only when the value from importStats is strictly greater than the
            // stored noMode totalDamage. An equal or lower value shows nothing, and No just closes
            // the dialog.
            if (StatsMigration.importStats(activity) > activity.settings.stats.noMode.totalDamage)
                new AlertDialog.Builder(activity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Warning))
                        .setMessage(getString(R.string.Found_a_single_player_stats_backup_with_higher_XP__Do_you_want_to_restore_the_backup_))
                        .setPositiveButton(getString(R.string.Yes), (dialog, which) -> onRestoreConfirmed(dialog, which))
                        .setNegativeButton(getString(R.string.No), null).show();

        } catch (Exception ex) {
            //  Don't report a missing backup file etc.
            if (ex.getMessage() != null && !ex.getMessage().contains("Specified directory or database file does not exist") && !ex.getMessage().contains("code 14"))
                DialogHelper.showError(activity, getString(R.string.Error_in_backup_data_), ex.getMessage(), getString(R.string.OK));
        }
    }

    private void onRestoreConfirmed(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
        // The dialog can outlive the fragment's connection to its activity, so the restore is
        // skipped when activity is null at the time Yes is pressed.
        if (activity == null)
            return;
        activity.restoreStats();
    }

    private void refreshMaxPlayerSpinner() {

        // If the stored count is above the limit it is clamped. For example, a limit of 10 and a
        // count of 12 give a count of 10, a list "1".."10" and selection index 9.
        int maxPlayers = GameLoop.teamSizeFor(activity.settings.gameMode, activity.settings.gameSize);
        if (activity.settings.numberPlayersSP > maxPlayers)
            activity.settings.numberPlayersSP = maxPlayers;

        List<String> numberArray = new ArrayList<>();
        for (int i = 1; i <= maxPlayers; ++i)
            numberArray.add(i + "");
        ArrayAdapter<String> numberArrayAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, numberArray.toArray(new String[numberArray.size()]));
        // The listener is detached while the adapter is swapped. Together with the equality check
        // in onItemSelected, this stops a refresh from triggering itself over and over.
        maxPlayerSpinner.setOnItemSelectedListener(null);
        maxPlayerSpinner.setAdapter(numberArrayAdapter);
        maxPlayerSpinner.setSelection(getMaxPlayerCount() - 1);
        maxPlayerSpinner.setOnItemSelectedListener(this);
    }

    private int getMaxPlayerCount() {
        // This value is used both for the room's maximum player count and for the spinner
        // selection, so the spinner shows maxPlayersPriv while advanced setup is on.
        return activity.advancedSetupEnabled ? activity.settings.maxPlayersPriv : activity.settings.numberPlayersSP;
    }

    /**
     * Without advanced setup min and max both return numberPlayersSP, so the room has a fixed player count.
     */
    private int getMinPlayerCount() {
        return activity.advancedSetupEnabled ? activity.settings.minPlayersPriv : activity.settings.numberPlayersSP;
    }


    /**
     * This helper and the ones below return the activity's value with advanced setup and a fixed
     * value otherwise.
     */
    private boolean isClickAllowed() {
        return activity.advancedSetupEnabled ? activity.allowClick : true;
    }

    private boolean isMassBoostAllowed() {
        return activity.advancedSetupEnabled ? activity.allowMassBoost : true;
    }

    private boolean isRecombineAllowed() {
        return activity.advancedSetupEnabled ? activity.allowRecombine : true;
    }


    private Match buildArenaMatch() {
        // A Match is created only with advanced setup and arena practice on, and only with a valid arena mode.
        // Every other case passes null.
        return activity.advancedSetupEnabled && activity.arenaPractice && activity.settings.arenaMode != arena.GameMode.INVALID ? new Match(1, "NULL", null, activity.settings.arenaMode, activity.settings.mayhem, activity.settings.gameSize, true, ValidationStatus.IN_PROGRESS, true) : null;
    }

    private boolean[] getEnabledPowerUps() {
        // Unlike the neighbouring helpers, this one returns null rather than a fixed value when
        // advanced setup is off.
        return activity.advancedSetupEnabled ? activity.enabledPowerUps : null;
    }

    private boolean hasRainbowHoles() {
        return activity.advancedSetupEnabled ? activity.rainbowHoles : true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The other spinners have their own anonymous listeners, so only the player-count spinner
        // reaches this method. Position p means p+1 players, for example position 3 means 4
        // players.
        if (parent == maxPlayerSpinner) {
            // Returning when nothing changed stops the refresh's own setSelection from rebuilding
            // the list again.
            if (activity.settings.numberPlayersSP == (position + 1))
                return;
            activity.settings.numberPlayersSP = position + 1;
            refreshMaxPlayerSpinner();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
