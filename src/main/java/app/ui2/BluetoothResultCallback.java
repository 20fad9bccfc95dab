/*
 * Handles results and callbacks for MainActivity. The mode passed to the constructor picks which
 * activity result it handles: 0 is the answer to an enable-Bluetooth request, and any other value
 * is a permission map. A granted permission map leads straight into the enable-Bluetooth request,
 * so the two modes run in sequence. The same object also copies changed game options into
 * MainActivity.gameState, and forwards a finished task's result string to sendFirebaseToken.
 */
package app.ui2;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import app.dialog.StatsHelper;
import app.game.TimeUtil;
import app.dialog.DialogHelper;
import settings.SettingsListener;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import tasks.CompletionListener;
import tasks.Task;

public final class BluetoothResultCallback implements ActivityResultCallback<Object>, SettingsListener, CompletionListener
{
    /**
     * Every callback reads and writes state on this activity; nothing is kept in the callback
     * itself.
     */
    public final MainActivity activity;
    /**
     * 0 selects the enable-Bluetooth result path; any other value selects the permission-map path.
     */
    public final int mode;

    public BluetoothResultCallback(int mode, MainActivity mainActivityab)
    {
        this.mode = mode;
        this.activity = mainActivityab;
    }

    @Override
    public final void onActivityResult(Object a2)
    {
        int i = mode;
        MainActivity mainActivity = this.activity;
        // Mode 0 expects an ActivityResult, and other modes expect a Map of Boolean grants;
        // passing the wrong type throws ClassCastException.
        if (i == 0) {
            final ActivityResult a22 = (ActivityResult) a2;
            // -1 is Activity.RESULT_OK. On success the waiting flag is cleared and ready is set
            // before the request is sent.
            if (a22.getResultCode() == -1) {
                mainActivity.awaitingBluetooth = false;
                mainActivity.bluetoothReady = true;
                mainActivity.sendRequest((byte) 43, (byte) 0);
            } else if (!mainActivity.muteWarnings) {
                StatsHelper.showDialog(mainActivity, mainActivity.getString(R.string.Warning), DialogHelper.joinStrings(mainActivity, R.string.BLUETOOTH, new StringBuilder(), " ", R.string.DISABLED), mainActivity.getString(R.string.OK), null);
            }
        } else {
            Map map = (Map) a2;
            try {
                // One false value is enough to stop the scan. An empty map counts as fully
                // granted.
                boolean allGranted = true;
                Iterator it = map.values().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    } else if (!((Boolean) it.next()).booleanValue()) {
                        allGranted = false;
                        break;
                    }
                }
                // The dialog lists every requested key, not only the denied ones.
                if (!allGranted) {
                    StatsHelper.showDialog(mainActivity, mainActivity.getString(R.string.Warning), mainActivity.getString(R.string.Missing_Permissions) + ": " + map.keySet(), mainActivity.getString(R.string.OK), null);
                    return;
                }

                // This runs only after all permissions were granted; the intent asks the system to
                // turn the Bluetooth adapter on.
                Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                mainActivity.enableBluetoothLauncher.a(intent);
            } catch (Exception e) {
                Level level = Level.SEVERE;
                e.getMessage();
            }
        }
    }

    @Override
    public final void onGameOptionsChanged(int xp, int xpTimeLeft, int skinId, int skinTimeLeft, byte action, int actionTimeLeft, boolean hasAction, int massBoost, int massBoostTimeLeft, boolean hasXp, boolean hasMassBoost)
    {
        MainActivity main = this.activity;
        long now = System.currentTimeMillis();

        // Flags that are off fall back to neutral values. For example, hasXp false with xp 3
        // stores multiplier 1; a missing action stores 0, and a missing mass boost stores 0.
        main.gameState.xpMultiplierSP = hasXp ? xp : 1;
        main.gameState.xpMultiplierExpirationMS = TimeUtil.expirationTime(xpTimeLeft, now);
        main.gameState.clickType = hasAction ? action : 0;
        main.gameState.clickExpirationMS = TimeUtil.expirationTime(actionTimeLeft, now);
        main.gameState.massBoostSP = hasMassBoost ? massBoost : 0;
        main.gameState.massBoostExpirationMS = TimeUtil.expirationTime(massBoostTimeLeft, now);

        // The stored values are always updated, but they are sent to the game only while
        // connectionState is 0.
        if (main.game.connectionState == 0)
            main.game.sendTimedAction(main.gameState.xpMultiplierSP, main.gameState.xpMultiplierExpirationMS, main.gameState.clickType, main.gameState.clickExpirationMS, main.gameState.massBoostSP, main.gameState.massBoostExpirationMS);
    }

    @Override
    public final void onComplete(Task task)
    {
        MainActivity mainActivity = this.activity;
        // On failure the method returns without sending any token.
        if (!task.isSuccessful()) {
            Level level = Level.WARNING;
            task.getException();
            return;
        }

        // The successful task result is cast to String, so tasks passed here must yield a String.
        mainActivity.sendFirebaseToken((String) task.getResult());
    }
}
