/*
 * Receives broadcasts for the main activity in one of two roles fixed by kind. Kind 0 reads a push
 * message from the intent, turns mail, skin review and clan skin decisions into entries on the
 * activity's mailQueue, and posts mailQueueProcessor to the UI thread. It then forwards any new
 * messaging token. Any other kind follows Bluetooth adapter state changes, starting the client
 * connection when Bluetooth turns on and stopping it when it turns off.
 */
package app.ui2;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.internal.ads.px;

import java.util.Objects;
import java.util.logging.Level;

import app.descriptor.typed.EnumField;
import app.descriptor.typed.FlaggedField;
import app.descriptor.typed.TextField;
import settings.ReviewStatus;
import app.util.GameUtils;
import e6.r_2;
import g6.c_2;
import r.j_2;
import software.torrozo.nebulous.application.MainActivity;

public final class MainActivityReceiver extends BroadcastReceiver
{
    public final MainActivity activity;
    /**
     * 0 selects push message handling; every other value selects Bluetooth state handling.
     */
    public final int kind;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        switch(kind)
        {
            case 0:
                try
                {
                    r_2 pm = (r_2) GameUtils.getParcelableExtraCompat(intent, "PUSH_NOTIFICATION", r_2.class);
                    if (pm != null)
                    {
                        // build and cache the notification part on first access
                        if (pm.t == null)
                        {
                            Bundle extras = pm.r;
                            if (c_2.F(extras))
                                pm.t = new px(new c_2(extras));
                        }
                        px notification = pm.t;
                        // Without a notification part the method returns here, so a NEW_TOKEN
                        // extra in the same intent is not forwarded.
                        if (notification == null)
                            return;
                        String body = notification.r;
                        j_2 data = (j_2) pm.g();
                        // The three key checks are independent, so one message can queue up to
                        // three entries, each followed by its own posting of mailQueueProcessor.
                        if (data.containsKey("mailID"))
                        {
                            String from = (String) data.getOrDefault("senderName", null);
                            TextField info = new TextField(body,from);
                            this.activity.mailQueue.add(info);
                            this.activity.runOnUiThread(this.activity.mailQueueProcessor);
                        }
                        if (data.containsKey("skinStatus"))
                        {
                            String skinID = (String) data.getOrDefault("skinID", null);
                            // A missing skinID makes requireNonNull throw and a non-numeric one
                            // makes parseInt throw; either is swallowed by the catch below, which
                            // also skips the token step.
                            int sID = Integer.parseInt(Objects.requireNonNull(skinID));
                            String statusStr = (String) data.getOrDefault("skinStatus", null);
                            ReviewStatus status = ReviewStatus.fromLabel(statusStr);
                            EnumField mail = new EnumField(body, sID, status);
                            this.activity.mailQueue.add(mail);
                            this.activity.runOnUiThread(this.activity.mailQueueProcessor);
                        }
                        if (data.containsKey("clanName") && data.containsKey("accepted"))
                        {
                            String clanName = (String) data.getOrDefault("clanName", null);
                            // parseBoolean gives true only for "true" in any letter case; a
                            // missing or other value counts as not accepted.
                            boolean accepted = Boolean.parseBoolean((String) data.getOrDefault("accepted", null));
                            String databaseID = (String) data.getOrDefault("clanSkinID", null);
                            int clanSkinID = Integer.parseInt(Objects.requireNonNull(databaseID));
                            FlaggedField mail = new FlaggedField(body, clanName, accepted, clanSkinID);
                            this.activity.mailQueue.add(mail);
                            this.activity.runOnUiThread(this.activity.mailQueueProcessor);
                        }
                    }
                    // The token step runs after any push handling, whether or not the intent
                    // carried a push message.
                    String newToken = intent.getStringExtra("NEW_TOKEN");
                    if (newToken != null) {
                        this.activity.sendFirebaseToken(newToken);
                    }
                }
                catch (Exception ex)
                {
                    Level.SEVERE.getClass();
                    ex.getMessage();
                }

                break;
            default:
                String action = intent.getAction();
                if ((action != null) && (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)))
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE))
                    {
                        case BluetoothAdapter.STATE_ON:
                            this.activity.clientConnection.start(GameUtils.serviceUuid, this.activity);
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            this.activity.clientConnection.stop();
                            break;
                    }
                break;
        }
    }
    public MainActivityReceiver(int receiverType, MainActivity activity)
    {
        super();
        this.kind = receiverType;
        this.activity = activity;
    }
}
