/*
 * Runs the Bluetooth screen: it lists paired and newly found devices and lets the player host a
 * game over Bluetooth. S0 creates the device list adapter and wires the buttons, so it must run
 * before O0 or N0, which both use that adapter without a null check. O0 checks permissions and the
 * adapter, fills the list with bonded devices, registers a DiscoveryReceiver and starts a scan. N0
 * undoes this by cancelling the scan, unregistering the receiver and emptying the list. Pressing
 * host builds a GameRoom, a PacketHandler and a Broadcaster, stores them on the activity, links
 * the handler's listeners to them and starts the local session.
 */
package app.ui2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.bluetooth.Broadcaster;
import app.core.DeviceAdapter;
import app.core.DiscoveryReceiver;
import app.dialog.StatsHelper;
import app.game.ArenaMode;
import app.game.ArenaSettings;
import app.game.GameRoom;
import app.game.GameWorld;
import app.util.GameUtils;
import settings.PacketHandler;
import software.torrozo.nebulous.R;

public class BluetoothLanFragment extends ThemedFragment implements View.OnClickListener
{
    /**
     * Set only in O0, from the system BluetoothManager. It stays null when that service is missing
     * or O0 stopped early, which the null checks in N0 and onClick guard against.
     */
    public BluetoothAdapter bluetoothAdapter;
    public DeviceAdapter deviceAdapter;
    public DiscoveryReceiver discoveryReceiver;

    /**
     * Final, so this one set lives as long as the fragment and is never replaced.
     */
    public final HashSet seenDevices = new HashSet<>();
    /**
     * Starts as an empty set so it is not null before O0 replaces it with the adapter's bonded
     * devices.
     */
    public Set bondedDevices;

    public Button hostButton;
    public Button joinButton;
    public Button cancelButton;
    public TextView searchingText;
    public ListView hostList;

    public BluetoothLanFragment()
    {
        bondedDevices = new HashSet<>();
    }

    /**
     * Inflates the layout and caches its views. The status text starts as the loading string, and
     * the join button is hidden, which leaves host, cancel and the device list as the controls.
     */
    @Override
    public final View I0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_lan, container, false);

        ((TextView)rootView.findViewById(R.id.tvTitle)).setText(A0(R.string.BLUETOOTH));
        hostButton = rootView.findViewById(R.id.bHost);
        joinButton = rootView.findViewById(R.id.bJoinIP);
        cancelButton = rootView.findViewById(R.id.bCancel);
        searchingText = rootView.findViewById(R.id.tvSearching);
        hostList = rootView.findViewById(R.id.lvHosts);

        searchingText.setText(R.string.Loading___);
        joinButton.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public final void N0()
    {
        super.N0();

        // Either call can throw; for example, unregisterReceiver throws for a receiver that is not
        // registered, as on a second N0 without an O0 between. Any exception is swallowed so that
        // the list below is still cleared.
        try
        {
            if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering())
                bluetoothAdapter.cancelDiscovery();
            if (discoveryReceiver != null)
                activity.unregisterReceiver(discoveryReceiver);
        }
        catch (Exception e)
        {
            // ignored
        }
        // Emptying the list here keeps a later O0 from adding the bonded devices a second time.
        if (!deviceAdapter.isEmpty())
            deviceAdapter.clear();
    }

    @Override
    public final void O0()
    {
        super.O0();

        // Any missing permission stops setup at the warning dialog: this time no adapter is
        // fetched, no receiver is registered and no scan starts.
        ArrayList missingPermissions = activity.getMissingPermissions();
        if (!missingPermissions.isEmpty())
            StatsHelper.showDialog(activity, A0(R.string.Warning), A0(R.string.Missing_Permissions) + ": " + missingPermissions, A0(R.string.OK), null);
        else
        {
            // The service is looked up through the application context. A null manager leaves
            // bluetoothAdapter as it was.
            BluetoothManager bluetoothManager = (BluetoothManager) activity.getApplicationContext()
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null)
                bluetoothAdapter = bluetoothManager.getAdapter();

            // A disabled adapter is reported with the same message as a missing one.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
            {
                StatsHelper.showDialog(activity, A0(R.string.ERROR), A0(R.string.This_device_does_not_support_bluetooth_), A0(R.string.OK), null);
            }
            else
            {
                try
                {
                    // getBondedDevices can throw SecurityException when permission is refused. The
                    // catch keeps any devices already added and goes on to the scan.
                    bondedDevices = bluetoothAdapter.getBondedDevices();

                    if (bondedDevices.size() > 0)
                        for (BluetoothDevice device : (Set<BluetoothDevice>) bondedDevices)
                            deviceAdapter.add(device);
                }
                catch (SecurityException e)
                {
                    // ignored
                }
                // Refreshes the list once, after all bonded devices are added, instead of once per
                // item.
                deviceAdapter.notifyDataSetChanged();

                // The receiver is given this fragment. It is registered before startDiscovery so
                // that the started and found broadcasts of this scan reach it.
                discoveryReceiver = new DiscoveryReceiver(13, this);
                IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
                intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                activity.registerReceiver(discoveryReceiver, intentFilter);
                try
                {
                    // A scan that is already running is cancelled so that a fresh one starts. A
                    // SecurityException from either call is ignored, which leaves the receiver
                    // registered but no scan running.
                    if (bluetoothAdapter.isDiscovering())
                        bluetoothAdapter.cancelDiscovery();
                    bluetoothAdapter.startDiscovery();
                }
                catch (SecurityException e)
                {
                    // ignored
                }
            }
        }
    }

    /**
     * Creates the adapter and the click handlers. O0 and N0 dereference deviceAdapter directly, so
     * this must run before them.
     */
    @Override
    public final void S0(View view, Bundle savedInstanceState)
    {
        deviceAdapter = new DeviceAdapter(1, activity);
        hostList.setAdapter(deviceAdapter);
        hostList.setOnItemClickListener(new ItemClickRouter(this, 2));
        hostButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view)
    {
        if (view == hostButton)
        {
            // Hosting needs an enabled adapter. bluetoothAdapter is only set by O0, so it is also
            // null here when O0 stopped on missing permissions.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
            {
                StatsHelper.showDialog(activity, A0(R.string.ERROR),
                        A0(R.string.This_device_does_not_support_bluetooth_), A0(R.string.OK), null);
                return;
            }

            // Custom games use their own starting credits; otherwise GameWorld derives them from
            // mode, difficulty and teams. The same value goes to both the room and the session
            // below.
            int startingCredits = activity.customGame ? activity.gameState.customStartingCredits
                    : GameWorld.computeStartingCredits(activity.gameState.gameMode, activity.gameState.difficulty, activity.gameState.teamsEnabled);
            // The handler takes sessionCounter as it reads before resetSession runs.
            PacketHandler handler = new PacketHandler(activity.sessionCounter);
            activity.resetSession();

            // Most settings take the custom value when customGame is set and the gameState value
            // otherwise. Arena settings exist only for a custom game with arena enabled and a mode
            // other than NONE, and are null otherwise. Spawn, pickups and bots default to true
            // outside custom games, and hardcore is true only for a custom hardcore game.
            activity.gameRoom = new GameRoom(activity, handler, 1,
                    A0(R.string.SINGLE_PLAYER) + GameUtils.gameModeSuffix(activity.gameState.gameMode,
                            x0()), new byte[0], activity.gameState.gameMode,
                    activity.customGame ? activity.gameState.customPlayerCount : activity.gameState.playerCount,
                    System.nanoTime(),
                    activity.gameState.terrainType,
                    (activity.customGame) ? activity.gameState.customBotCount : activity.gameState.playerCount,
                    activity.gameState.difficulty, activity.gameState.duration,
                    (activity.customGame && activity.arenaEnabled && activity.gameState.arenaMode != ArenaMode.NONE)
                            ? new ArenaSettings(activity.gameState.arenaMode) : null,
                    activity.gameState.teamsEnabled,
                    activity.customGame ? activity.customFlags : null, startingCredits,
                    activity.gameState.colorScheme, activity.customGame ? activity.customSpawnEnabled : true,
                    activity.customGame ? activity.customPickupsEnabled : true,
                    activity.customGame ? activity.customBotsEnabled : true,
                    activity.customGame && activity.customHardcore);
            activity.gameRoom.start();

            // Routes session traffic to the room and game traffic to activity.game. The chat
            // listener is set further down, once the Broadcaster exists.
            handler.sessionListener = activity.gameRoom;
            handler.gameListener = activity.game;

            // Asks the system to make this device discoverable for 300 seconds. If launching the
            // request fails, the failure is ignored and hosting continues.
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            try
            {
                g1(discoverableIntent);
            }
            catch (Exception e)
            {
                // ignored
            }

            // The Broadcaster serves on GameUtils.serviceUuid with the same session counter and
            // room. An adapter-state receiver is then registered and kept on the activity.
            activity.clientConnection = new Broadcaster(bluetoothAdapter, activity.sessionCounter, activity.gameRoom);
            activity.clientConnection.start(GameUtils.serviceUuid, activity);
            activity.bluetoothStateReceiver = new MainActivityReceiver(1, activity);
            IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            activity.registerReceiver(activity.bluetoothStateReceiver, intentFilter);

            handler.chatListener = activity.clientConnection;

            // Starts the local session with the handler wired above. The title joins the Bluetooth
            // label and the mode description, and player slots 1 and 2 supply skins, names and
            // item levels.
            activity.game.startSession(activity.gameState.gameMode, handler, activity.gameState.playerCount,
                    A0(R.string.BLUETOOTH) + "\n" + GameUtils.describeGameMode(activity.gameState.gameMode, false,
                            x0()),
                    activity.gameState.difficulty, 1, activity.gameState.teamsEnabled, startingCredits,
                    activity.gameState.accountName, activity.gameState.element, activity.gameState.elementLevel,
                    activity.gameState.getSkinData(),
                    activity.gameState.appearance.primaryItem,
                    activity.gameState.appearance.secondaryItem,
                    activity.gameState.appearance.itemScale,
                    activity.gameState.appearance.effect,
                    activity.getPrimaryColor(),
                    activity.getSecondaryColor(),
                    activity.gameState.getSkin(1).id,
                    activity.gameState.appearance.level,
                    activity.gameState.getPlayerName(1),
                    activity.gameState.appearance.pet,
                    activity.getItemLevel(1), activity.gameState.colorScheme, activity.gameState.appearance.trail,
                    false,
                    activity.gameState.getSkin(2).id,
                    activity.gameState.getPlayerName(2),
                    activity.getItemLevel(2),
                    activity.getTitleId(),
                    activity.gameState.appearance.petSkin,
                    activity.gameState.statsVisible, activity.gameState.chatEnabled,
                    activity.customGame && activity.customHardcore);
        }
        // This is not an else branch, but hostButton and cancelButton are different views, so at
        // most one block runs per click.
        if (view == cancelButton)
            activity.onBackPressed();
    }
}
