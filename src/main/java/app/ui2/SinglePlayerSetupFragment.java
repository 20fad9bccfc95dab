/*
 * Sets up and launches a single-player game. onCreateView binds the widgets, onViewCreated fills
 * each spinner from the saved PlayerSettings and wires the listeners, and onResume reloads
 * settings, locks the basic options while advanced setup is on and, on older Android versions,
 * offers to restore a stats backup. Pressing Play builds a GameRoom and starts a game session, and
 * both read either the private advanced values or the basic ones, depending on
 * activity.advancedSetupEnabled. updateMaxPlayers and onItemSelected keep the player-count spinner
 * within the limit allowed for the current size and mode.
 */
package app.ui2;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import app.arena.ArenaConfig;
import app.arena.ArenaMode;
import app.dialog.StatsHelper;
import app.game.ElementType;
import app.game.Avatar;
import app.game.Difficulty;
import app.game.GameMode;
import app.game.GameRoom;
import app.game.GameWorld;
import app.game.ItemType2;
import app.game.Terrain;
import app.game.TerrainType;
import app.res.PermissionCompat;
import app.util.GameUtils;
import settings.PacketHandler;
import settings.PlayerSettings;
import software.torrozo.nebulous.R;

public class SinglePlayerSetupFragment extends ThemedFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	public static final int DEFAULT_ID = 0;
	public ImageButton ibBT, ibWifi;
	public Spinner sSize, sDifficulty, sMaxPlayers;
	public Spinner sDuration, sSplitPref;
	public LinearLayout llDuration;
	public Button bPlay, bAdvancedSetup, bCancel;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_single_player_setup, container, false);

		sSize = ((Spinner)v.findViewById(R.id.sGameSize));
		sDifficulty = ((Spinner)v.findViewById(R.id.sDifficulty));
		bPlay = ((Button)v.findViewById(R.id.bPlay));
		bAdvancedSetup = ((Button)v.findViewById(R.id.bAdvancedSetup));
		bCancel = ((Button)v.findViewById(R.id.bCancel));

		ibBT = ((ImageButton)v.findViewById(R.id.ibBT));
		ibWifi = ((ImageButton)v.findViewById(R.id.ibWifi));

		sMaxPlayers = ((Spinner)v.findViewById(R.id.sMaxPlayerCount));

		sDuration = ((Spinner)v.findViewById(R.id.sDuration));
		sSplitPref = ((Spinner)v.findViewById(R.id.sSplitPreference));

		llDuration = (LinearLayout)v.findViewById(R.id.llDuration);

		return v;
	}

	@Override
	public final void onResume() {
		super.onResume();

		// The setup helper runs only once, and the settings are reloaded on every resume, so the
		// spinners and flags read current values.
		if (!activity.setupHelper.isSetUp(activity))
			activity.setupHelper.setUp(activity);

		activity.gameState.load(activity, activity.closeables);
		
		// A green button means advanced setup is on; the basic spinners are disabled then, because
		// Play takes the private values instead.
		bAdvancedSetup.setBackgroundResource(activity.advancedSetupEnabled ? R.drawable.button_menu_green : R.drawable.button_menu_red);
		
		sDifficulty.setEnabled(!activity.advancedSetupEnabled);
		sSize.setEnabled(!activity.advancedSetupEnabled);
		sMaxPlayers.setEnabled(!activity.advancedSetupEnabled);
		sDuration.setEnabled(!activity.advancedSetupEnabled);
		sSplitPref.setEnabled(!activity.advancedSetupEnabled);

		activity.refreshAlerts();

		// The backup offer needs the storage permission and is limited to Android Q and older.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			// Offer to restore a stats backup that has more XP than the current stats
			if (PermissionCompat.checkPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				try {
					// The dialog appears only when the backup's value is strictly greater than the
					// current single-player XP.
					if (StatsHelper.migrateStatsDatabase(activity) > activity.gameState.singlePlayerStats.levelInfo.xp) {
						new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Warning))
								.setMessage(getString(R.string.Found_a_single_player_stats_backup_with_higher_XP__Do_you_want_to_restore_the_backup_))
								.setPositiveButton(getString(R.string.Yes), new com.facebook.login.g_2(12, this)).setNegativeButton(getString(R.string.No), null).show();
					}
				} catch (Exception ex) {
					// Errors with no message, or whose message contains either of these two texts,
					// are not shown; any other error is shown to the user.
					if (ex.getMessage() != null && !ex.getMessage().contains("Specified directory or database file does not exist") && !ex.getMessage().contains("code 14"))
						StatsHelper.showDialog(activity, getString(R.string.Error_in_backup_data_), ex.getMessage(), getString(R.string.OK), null);
					
					Level level = Level.SEVERE;
					ex.getMessage();
				}
			} else {
				// Without the permission, the backup check is skipped for this resume and the
				// permission is requested with an explanation.
				String str = getString(R.string.Nebulous_needs_Storage_permissions_to_backup_your_single_player_progress_);
				activity.requestPermissionsOrExplain(str, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE });
			}
		}
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		bPlay.setOnClickListener(this);
		bAdvancedSetup.setOnClickListener(this);
		bCancel.setOnClickListener(this);
		
		ibBT.setOnClickListener(this);
		ibWifi.setOnClickListener(this);
		
		// Runs before the other spinners are filled, so the player-count limit reflects the saved
		// size and mode.
		updateMaxPlayers();

		ArrayList<String> lstOptions = new ArrayList<String>();
		// Copies the labels from the layout's adapter into a new one that uses the shared spinner
		// item layout; difficulty ids double as spinner positions.
		for (int i=0; i<sDifficulty.getAdapter().getCount(); i++)
			lstOptions.add((String)sDifficulty.getAdapter().getItem(i));		
		ArrayAdapter<String> adapterDiff = new ArrayAdapter<String>(activity, R.layout.spinner_item, lstOptions);
		sDifficulty.setAdapter(adapterDiff);
		sDifficulty.setSelection(activity.gameState.difficulty.id);
		sDifficulty.setOnItemSelectedListener(new OptionSpinnerListener(this, 0));
				
		lstOptions = new ArrayList<String>();
		for (int i=0; i<sSize.getAdapter().getCount(); i++)
			lstOptions.add((String)sSize.getAdapter().getItem(i));		
		ArrayAdapter<String> adapterSize = new ArrayAdapter<String>(activity, R.layout.spinner_item, lstOptions);
		sSize.setAdapter(adapterSize);
		sSize.setSelection(activity.gameState.gameSize);
		sSize.setOnItemSelectedListener(new OptionSpinnerListener(this, 1));
		
		// The duration row is hidden when the mode's duration equals 32767, but the spinner below
		// is still filled.
		llDuration.setVisibility(GameWorld.getDuration(activity.gameState.gameMode) != 32767 ? LinearLayout.VISIBLE : LinearLayout.GONE);
		
		lstOptions = new ArrayList<String>();
		for (int i=0; i<sDuration.getAdapter().getCount(); i++)
			lstOptions.add((String)sDuration.getAdapter().getItem(i));
		ArrayAdapter<String> adapterDuration = new ArrayAdapter<String>(activity, R.layout.spinner_item, lstOptions);
		sDuration.setAdapter(adapterDuration);
		// Durations are stored in seconds and each spinner step is 60: a duration of 600 gives
		// (600 - 1) / 60 = 9, and a duration of 0 gives -1 / 60 = 0 because integer division
		// truncates toward zero.
		sDuration.setSelection((activity.gameState.gameDuration-1) / 60);
		sDuration.setOnItemSelectedListener(new OptionSpinnerListener(this, 2));
		
		ArrayList<String> lstOptionsSplit = new ArrayList<String>();
		// The split preference is stored as the position in this fixed list of four, so 0 shows 8X
		// and 3 shows 64X.
		lstOptionsSplit.add("8X");
		lstOptionsSplit.add("16X");
		lstOptionsSplit.add("32X");
		lstOptionsSplit.add("64X");
		ArrayAdapter<String> adapterSplit= new ArrayAdapter<String>(activity, R.layout.spinner_item, lstOptionsSplit);
		sSplitPref.setAdapter(adapterSplit);
		sSplitPref.setSelection(activity.gameState.splitPreference);
		sSplitPref.setOnItemSelectedListener(new OptionSpinnerListener(this, 3));
	}
	
	/**
	 * Clamps the single-player count to the limit for the current size and mode, then rebuilds the
	 * spinner with options 1 to that limit. With a limit of 8 and a saved count of 10, the count
	 * becomes 8 and position 7 is selected.
	 */
	public final void updateMaxPlayers() {			
		PlayerSettings gameState = activity.gameState;
		
		final int maxPlayers = GameWorld.getMaxPlayers(gameState.gameSize, gameState.gameMode);
		
		if (gameState.numberPlayersSP > maxPlayers)
			gameState.numberPlayersSP = maxPlayers;
		
		//List of number of players allowed
		ArrayList<String> options = new ArrayList<String>();
		for (int i = 1; i <= maxPlayers; i++)
			options.add("" + i);

		ArrayAdapter<String> adapterScore = new ArrayAdapter<String>(activity, R.layout.spinner_item, options.toArray(new String[]{}));
		// The listener is removed while the adapter is replaced and added back after the selection
		// is set.
		sMaxPlayers.setOnItemSelectedListener(null);
		sMaxPlayers.setAdapter(adapterScore);

		// In advanced mode the spinner shows the private maximum instead of the single-player
		// count.
		int selectedValue = activity.advancedSetupEnabled ? gameState.maxPlayersPriv : gameState.numberPlayersSP;
		sMaxPlayers.setSelection(selectedValue - 1);
		sMaxPlayers.setOnItemSelectedListener(this);
	}

	@Override
	public final void onClick(View v) {
		if (v == bPlay) {
			// Existing game resources are released before a new room is built.
			activity.releaseGameResources();

			final PlayerSettings gameState = activity.gameState;
			
			final GameMode mode = gameState.gameMode;
			// Every advanced-mode choice below takes the private setting; otherwise it uses
			// defaults: here a spawn count derived from mode, size and mayhem.
			final int spawnCount = activity.advancedSetupEnabled ? gameState.spawnCountPriv : GameWorld.getSpawnCount(mode, gameState.gameSize, gameState.mayhem);
			
			AtomicInteger requestCounter = activity.requestCounter;
			PacketHandler ph = new PacketHandler(requestCounter);

			Object botNames = GameRoom.botNames;
			String gameName = getString(R.string.SINGLE_PLAYER) + GameUtils.getModeFullName(gameState.gameMode, x0());
			short gameID = 0;
			byte[] server = new byte[0];
			
			int minPlayers = activity.advancedSetupEnabled ? gameState.minPlayersPriv : gameState.numberPlayersSP;
			long serverCreationTime = System.nanoTime();
			Difficulty difficulty = gameState.difficulty;
			int maxPlayers = activity.advancedSetupEnabled ? gameState.maxPlayersPriv : gameState.numberPlayersSP;
			byte gameSize = gameState.gameSize;
			short gameDuration = gameState.gameDuration;
			// Arena rules apply only when advanced setup and arena are both enabled and an arena
			// mode is chosen; otherwise arenaMode is null.
			ArenaConfig arenaMode = activity.advancedSetupEnabled && activity.arenaEnabled && gameState.arenaMode != ArenaMode.NONE ? new ArenaConfig(gameState.arenaMode) : null;			
			boolean mayhem = gameState.mayhem;
			boolean[] privateConfiguration = activity.advancedSetupEnabled ? activity.privateConfiguration : null;
			
			byte splitPreference = gameState.splitPreference;
			// Without advanced setup, obstacles, split and duo are on and auto-follow is off.
			final boolean obstaclesEnabled = activity.advancedSetupEnabled ? activity.obstaclesEnabled : true;
			final boolean splitEnabled = activity.advancedSetupEnabled ? activity.splitEnabled : true;
			final boolean duoEnabled = activity.advancedSetupEnabled ? activity.duoEnabled : true;
			final boolean autoFollowEnabled = activity.advancedSetupEnabled ? activity.autoFollowEnabled : false;
			
			// The room gets id 0 and an empty server array, and its counters and limits follow the
			// same advanced-or-basic choice that startSession uses.
			activity.gameRoom = new GameRoom(activity, ph, gameID, gameName, server, mode, minPlayers, 
					serverCreationTime, difficulty, maxPlayers, gameSize, gameDuration, arenaMode, mayhem, privateConfiguration, spawnCount,
					splitPreference, obstaclesEnabled, splitEnabled, duoEnabled, autoFollowEnabled);
			activity.gameRoom.start();
			
			// The handler's session and game listeners are set only after start() returns.
			ph.sessionListener = activity.gameRoom;
			ph.gameListener = activity.game;

			String modeFullName = getString(R.string.SINGLE_PLAYER) + "\n" + GameUtils.getModeNameIfVisible(gameState.gameMode, false, x0());
			
			String alias					= gameState.playerAlias;
			ElementType aliasFont			= gameState.playerAliasFont;
			byte aliasAnimation				= gameState.playerAliasAnimation;
			byte[] aliasColors				= gameState.getPlayerAliasColors();
			Avatar skin						= gameState.blobConfig.skin;
			Avatar pendingSkin				= gameState.blobConfig.pendingSkin;
			float zoom						= gameState.blobConfig.zoom;
			Terrain ejectSkin				= gameState.blobConfig.ejectSkin;
			
			int speedBoost					= activity.getSpeedBoostTime();
			int shieldBoost					= activity.getShieldBoostTime();

			byte pet1Id						= gameState.getPet(1).id;
			int colorInt					= gameState.getBlobColor();
			String nickname					= gameState.getPetName(1);
			TerrainType hat					= gameState.blobConfig.hat;
			int pet1Boost					= activity.getBoostTime(1);
			ItemType2 halo					= gameState.blobConfig.halo;
			
			byte pet2Id						= gameState.getPet(2).id;
			String nickname2				= gameState.getPetName(2);
			int pet2Boost					= activity.getBoostTime(2);
			
			boolean fixedTeams				= false;
			int plasmaBoost				    = activity.getPlasmaBoostTime();
			
			boolean autoFollow              = activity.advancedSetupEnabled ? activity.autoFollowEnabled : false;
			
			// The session receives the same mode, maxPlayers, mayhem, spawnCount and
			// splitPreference as the room, along with the player's cosmetics, pets and boost
			// times.
			activity.game.startSession(mode, ph, maxPlayers, modeFullName, gameState.gameSize, 0, mayhem, spawnCount,
					alias, aliasFont, aliasAnimation, aliasColors, skin, pendingSkin, zoom, ejectSkin,
					speedBoost, shieldBoost, pet1Id, colorInt, nickname, hat, pet1Boost, splitPreference, halo, fixedTeams, pet2Id, nickname2, pet2Boost, plasmaBoost,
					gameState.blobConfig.particle, gameState.levelColors, gameState.spectateKillerOnDeath, autoFollow);
		}
		if (v == bAdvancedSetup) {
			activity.sendRequest((byte) 70, (byte) 4);
		}
		if (v == bCancel) {
			activity.onBackPressed();
		}
		// Returns silently when there is no Bluetooth service, and shows an error when there is no
		// adapter.
		if (v == ibBT) {
		    BluetoothAdapter mBluetoothAdapter = null;
			BluetoothManager bm = (BluetoothManager) activity.getApplicationContext() .getSystemService(Context.BLUETOOTH_SERVICE);
			if (bm == null)
				return;
			else
				mBluetoothAdapter = bm.getAdapter();

			if (mBluetoothAdapter == null) {
				StatsHelper.showDialog(activity, getString(R.string.ERROR), getString(R.string.This_device_does_not_support_bluetooth_), getString(R.string.OK), null);
				return;
			}
			
			// When Bluetooth is off, it sets bluetoothRequested and asks for any missing location
			// permissions first; it asks to enable Bluetooth only when none are missing.
			if (!mBluetoothAdapter.isEnabled()) {
				activity.bluetoothRequested = true;
				
				ArrayList<String> missingPermissions = activity.getMissingLocationPermissions();
				if (missingPermissions.size() > 0) {
					activity.permissionLauncher.launch(missingPermissions.toArray(new String[] {}));
				} else {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					activity.enableBluetoothLauncher.launch(enableBtIntent);
				}		    
			} else {
				// When Bluetooth is on, missing permissions are requested with an explanation; the
				// request is sent only after they are all granted.
				ArrayList<String> missingPermissions = activity.getMissingLocationPermissions();
				if (!missingPermissions.isEmpty()) {
					String rationale = getString(R.string.Nebulous_needs_Coarse_Location_permissions_to_find_nearby_Bluetooth_devices_);
					activity.requestPermissionsOrExplain(rationale, missingPermissions.toArray(new String[] {}));
				} else {
					activity.sendRequest((byte) 43, (byte) 0);    		
				}
			}
		}
		if (v == ibWifi)
			activity.sendRequest((byte) 69, (byte) 0);    		
	}

	/**
	 * Only the player-count spinner is handled here; the other spinners use OptionSpinnerListener.
	 */
	@Override
	public final void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		if (parent == sMaxPlayers) {
			PlayerSettings gameState = activity.gameState;
			
			// Position 0 means one player.
			int val = position + 1;
			// Returning on an unchanged value stops a loop: updateMaxPlayers reselects that same
			// position, and without this return the method would call itself again.
			if (gameState.numberPlayersSP == val)
				return;
			
			gameState.numberPlayersSP = val;
			
			updateMaxPlayers();
		}			
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
