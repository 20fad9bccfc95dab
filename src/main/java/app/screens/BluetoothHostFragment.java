/*
 * Shows paired and newly discovered Bluetooth devices in a list and lets the player either join
 * one as a client or host a Bluetooth game. onViewCreated builds the list adapter. onResume
 * obtains the Bluetooth adapter, lists bonded devices and, with location permissions granted,
 * starts discovery, whose broadcast receiver appends new devices. onPause stops discovery,
 * unregisters the receiver and empties the list so the next resume rebuilds it. Tapping a device
 * hands it to a BluetoothClient stored on the activity. The host button builds a local GameRoom
 * from the activity's setup flags and settings, asks for discoverability and starts a Bluetooth
 * server.
 */
package app.screens;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.game.GameLoop;
import app.game.GameRoom;
import app.game.PlayMode;
import app.game.Visibility;
import logging.Logger;
import app.model.GameConnection;
import app.model.SettingsManager;
import app.net.BluetoothClient;
import app.dialog.DialogHelper;
import app.util.DisplayUtils;
import ui.adapter.BluetoothDeviceAdapter;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import arena.Match;
import arena.ValidationStatus;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.BaseGameFragment;

public class BluetoothHostFragment extends BaseGameFragment implements OnClickListener
{
    public final static String TAG = BluetoothHostFragment.class.getName();
    /**
     * Set in onResume and still null when the device has no Bluetooth adapter; in that case
     * onResume backs out before anything else uses it.
     */
    private BluetoothAdapter bluetoothAdapter;
    Button bHostButton, joinIpButton, cancelButton;
    TextView searchingText;
    ListView hostsList;
    BluetoothDeviceAdapter deviceAdapter;

    /**
     * Created anew by each startDiscovery call and unregistered in onPause; null until discovery
     * first starts.
     */
    private BroadcastReceiver discoveryReceiver;
    /**
     * Starts empty and is replaced by the adapter's bonded set in addBondedDevices; the receiver
     * skips these devices so they are not listed twice.
     */
    private Set<BluetoothDevice> bondedDevices = new HashSet<>();
    /**
     * Discovered devices already added to the list, so repeated ACTION_FOUND broadcasts for one
     * device add it only once; cleared together with the list in onPause.
     */
    private HashSet<Object> foundDevices = new HashSet<>();

    /**
     * Adds every bonded device to the list and refreshes it; with none bonded only the refresh
     * happens.
     */
    private void addBondedDevices()
    {
        bondedDevices = bluetoothAdapter.getBondedDevices();
        if (bondedDevices.size() > 0)
        {
            for (BluetoothDevice bd : bondedDevices)
                deviceAdapter.add(bd);
        }
        deviceAdapter.notifyDataSetChanged();
    }

    private void startDiscovery()
    {
        // Handles three broadcasts: a found device is listed if it is neither bonded nor already
        // found, discovery start shows the searching label, and discovery end hides it.
        discoveryReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                final String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action))
                {
                    BluetoothDevice bd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (!bondedDevices.contains(bd) && !foundDevices.contains(bd))
                    {
                        foundDevices.add(bd);
                        deviceAdapter.add(bd);
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
                else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action))
                {
                    searchingText.setText(getString(R.string.Searching) + "...");
                    searchingText.setVisibility(View.VISIBLE);
                }
                else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
                    searchingText.setVisibility(View.INVISIBLE);
            }
        };

        // The filter must cover every action the receiver handles, or the searching label would
        // never change.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered on the activity, so onPause must unregister it there.
        activity.registerReceiver(discoveryReceiver, filter);
        // A scan already running is cancelled so startDiscovery begins a fresh one whose start
        // broadcast this receiver sees.
        if (bluetoothAdapter.isDiscovering())
            bluetoothAdapter.cancelDiscovery();
        bluetoothAdapter.startDiscovery();
    }
    
    /**
     * Without advanced setup these getters return fixed values (true, numberPlayersSP or null).
     * Only advanced setup reads the activity's current state.
     */
    private boolean getAllowClick()
    {
        if (!activity.advancedSetupEnabled) return true;
        return activity.allowClick;
    }

    private boolean getAllowMassBoost()
    {
        if (!activity.advancedSetupEnabled) return true;
        return activity.allowMassBoost;
    }
    
    private boolean getAllowRecombine()
    {
        if (!activity.advancedSetupEnabled) return true;
        return activity.allowRecombine;
    }
    
    /**
     * Built only with advanced setup and arena practice on and a valid arena mode. Otherwise the
     * room gets null.
     */
    private Match createGameConfig()
    {
        if (activity.advancedSetupEnabled && activity.arenaPractice && activity.settings.arenaMode != arena.GameMode.INVALID)
            return new Match(1, "NULL", null, activity.settings.arenaMode, activity.settings.mayhem, activity.settings.gameSize, true, ValidationStatus.IN_PROGRESS, true);
        return null;
    }
    
    /**
     * Without advanced setup the single-player count serves as both the host limit and the
     * minimum, so the room needs exactly that many players; e.g. numberPlayersSP = 4 gives min 4
     * and max 4.
     */
    private int getHostLimit()
    {
        if (!activity.advancedSetupEnabled) return activity.settings.numberPlayersSP;
        return activity.settings.maxPlayersPriv;
    }
    
    private int getMinPlayers()
    {
        if (!activity.advancedSetupEnabled) return activity.settings.numberPlayersSP;
        return activity.settings.minPlayersPriv;
    }
    
    private boolean[] getEnabledPowerUps()
    {
        if (!activity.advancedSetupEnabled) return null;
        return activity.enabledPowerUps;
    }

    private boolean getRainbowHoles()
    {
        if (!activity.advancedSetupEnabled) return true;
        return activity.rainbowHoles;
    }

    /**
     * Joins the chosen device as a client, or closes the screen if Bluetooth was switched off
     * meanwhile. An earlier client is cancelled before the new one replaces it on the activity, so
     * the old attempt does not keep running alongside.
     */
    public void connectToDevice(BluetoothDevice device)
    {
        if (!bluetoothAdapter.isEnabled()) {
            activity.onBackPressed();
            return;
        }
        activity.bluetoothMenuOpen = true;
        if (activity.bluetoothClient != null)
            activity.bluetoothClient.cancel();
        activity.bluetoothClient = new BluetoothClient(bluetoothAdapter, device, activity, activity.gameClient);
        activity.bluetoothClient.connect(DisplayUtils.APP_UUID, activity);
    }

    @Override
    public void onClick(View view)
    {
        // Hosting backs out if Bluetooth is off. Otherwise it builds and starts the local room,
        // links it to the connection, asks for discoverability and starts the server before the
        // local player joins.
        if (view == bHostButton) {
            if (!bluetoothAdapter.isEnabled()) {
                activity.onBackPressed();
                return;
            }

            SettingsManager _sm = activity.settings;

            // Advanced setup uses the configured wall count. Otherwise a default is derived from
            // mode, size and mayhem.
            int walls = activity.advancedSetupEnabled ? _sm.wallCount : GameLoop.bonusSlots(_sm.gameMode, _sm.gameSize, _sm.mayhem);
            // Unlike getAllowRecombine, this is false whenever advanced setup is off.
            boolean recombineAllowed = activity.advancedSetupEnabled && activity.allowRecombine;
            // The connection ties the local room, the lobby client and the Bluetooth relay
            // together; its fields are filled in below once each part exists.
            final GameConnection connection = new GameConnection(activity.requestCounter);
            // Existing networking stops before the new room replaces localRoom.
            activity.stopNetworking();
            // The room name is the single-player label followed by the mode name; getHostLimit and
            // getMinPlayers set the player bounds and the other getters set the rule flags.
            activity.localRoom = new GameRoom(activity, connection, 1, getString(R.string.SINGLE_PLAYER) + DisplayUtils.getGameModeName(activity.settings.gameMode, getResources()), new byte[0],
                    activity.settings.gameMode, getMinPlayers(), System.nanoTime(), activity.settings.difficulty, getHostLimit(), Visibility.PUBLIC,
                    PlayMode.SINGLE, _sm.gameSize, _sm.gameDuration, null, createGameConfig(), null, null,
                    _sm.mayhem, getEnabledPowerUps(), walls, false, false, activity.settings.splitPreference, getAllowClick(), getAllowMassBoost(),
                    getRainbowHoles(), false, true, -1, false, true, getAllowRecombine());

            // The room is started before it is attached to the connection and before the server
            // and client use it.
            activity.localRoom.start();
            connection.gameSession = activity.localRoom;
            connection.lobby = activity.gameClient;

            // Asks the user to make the device discoverable for 300 seconds so other phones can
            // find this host; startActivity returns at once, so the server starts without waiting
            // for the answer.
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivity(discoverableIntent);

            // The server returned by the activity becomes the connection's relay, set before
            // startSingleGame receives the connection.
            connection.relay = activity.startBluetoothServer(bluetoothAdapter);
            // Joins the local game with the player's alias, skins, pets and colours from settings,
            // titled with the Bluetooth label and the short mode name.
            activity.gameClient.startSingleGame(
                    activity.settings.gameMode, connection, activity.settings.numberPlayersSP, (getString(R.string.BLUETOOTH) + "\n" + DisplayUtils.getGameModeShortNameOrEmpty(activity.settings.gameMode, false, getResources())),
                    activity.settings.gameSize, 1, activity.settings.mayhem, walls,
                    activity.settings.playerAlias, activity.settings.playerAliasFont, activity.settings.playerAliasAnimation, activity.settings.getPlayerAliasColors(), activity.settings.blobConfig.avatar, activity.settings.blobConfig.avatar2, activity.settings.blobConfig.multiskinPeriod, activity.settings.blobConfig.ejectSkin,
                    activity.getCustomSkinId(), activity.getCustomSkin2Id(), activity.settings.getPet(1).id, activity.settings.getBlobColor(), activity.settings.getPetName(1), activity.settings.blobConfig.hat,
                    activity.getCustomPetId(1), activity.settings.splitPreference, activity.settings.blobConfig.halo, false,
                    activity.settings.getPet(2).id, activity.settings.getPetName(2), activity.getCustomPetId(2), activity.getCustomParticleId(), activity.settings.blobConfig.particle, activity.settings.levelColors, activity.settings.spectateKillerOnDeath,
                    recombineAllowed);

        }

        if (view == cancelButton)
            activity.onBackPressed();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reuses the LAN screen layout: the title is changed to Bluetooth and the join-by-IP
        // button is hidden, since joining here is done by tapping a listed device.
        View view = inflater.inflate(R.layout.fragment_lan, container, false);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.BLUETOOTH));
        bHostButton = (Button) view.findViewById(R.id.bHost);
        joinIpButton = (Button) view.findViewById(R.id.bJoinIP);
        cancelButton = (Button) view.findViewById(R.id.bCancel);
        searchingText = (TextView) view.findViewById(R.id.tvSearching);
        hostsList = (ListView) view.findViewById(R.id.lvHosts);
        searchingText.setText(R.string.Loading___);
        joinIpButton.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The adapter is null if onResume found no Bluetooth support.
        if (bluetoothAdapter != null)
            bluetoothAdapter.cancelDiscovery();
        // Unregistering fails when no receiver was registered, for example when location
        // permission was missing and startDiscovery never ran; the failure is only logged.
        try {
            activity.unregisterReceiver(discoveryReceiver);
        } catch (Exception ex) {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        // Emptying the list and the found set lets the next onResume add bonded and discovered
        // devices afresh without duplicates.
        deviceAdapter.clear();
        foundDevices.clear();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // API 18 and later obtain the adapter through BluetoothManager; older versions use the
        // default adapter.
        if (Build.VERSION.SDK_INT >= 18) {
            BluetoothManager btManager = (BluetoothManager) activity.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (btManager != null)
                bluetoothAdapter = btManager.getAdapter();
        }
        else
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


        // check if Bluetooth supported or available
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            // The same message covers both a missing adapter and Bluetooth being switched off.
            DialogHelper.show(activity, getString(R.string.ERROR), getString(R.string.This_device_does_not_support_bluetooth_), getString(R.string.OK));
            activity.onBackPressed();
            return;
        }

        // Bonded devices are listed even when discovery cannot start for lack of permission.
        addBondedDevices();
        // Discovery starts only when both coarse and fine location are granted; otherwise the
        // first missing permission is requested and this resume starts no discovery.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                startDiscovery();
            else
                activity.askPermission(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.Nebulous_needs_Coarse_Location_permissions_to_find_nearby_Bluetooth_devices_));
        }
        else
        {
            activity.askPermission(Manifest.permission.ACCESS_COARSE_LOCATION, getString(R.string.Nebulous_needs_Coarse_Location_permissions_to_find_nearby_Bluetooth_devices_));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created here, before onResume first calls addBondedDevices.
        deviceAdapter = new BluetoothDeviceAdapter(activity);
        hostsList.setAdapter(deviceAdapter);
        hostsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                connectToDevice(deviceAdapter.getItem(position));
            }
        });
        bHostButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

}
