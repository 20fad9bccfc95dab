package software.torrozo.nebulous.notifications;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.logging.Level;

public class PushNotificationHandler extends FirebaseMessagingService {

  public LocalBroadcastManager broadcastManager;

  @Override
  public final void onCreate() {
    // The manager must be set here, before onNewToken or onMessageReceived can run, or both fail inside their try blocks.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  // Forwards a new registration token to local listeners
  @Override
  public final void onNewToken(String s) {
    try {
      // Token updates and messages share one action, so receivers tell them apart by the extra
      // key: "NEW_TOKEN" or "PUSH_NOTIFICATION".
      Intent intent = new Intent("PUSH_NOTIFICATION");
      intent.putExtra("NEW_TOKEN", s);
      broadcastManager.sendBroadcast(intent);
    }
    catch (Exception e) {
        Level level = Level.SEVERE;
        e.getMessage();
    }
  }

  // Forwards a received push message to local listeners
  @Override
  public final void onMessageReceived(RemoteMessage remoteMessage) {
    try {
      Intent intent = new Intent("PUSH_NOTIFICATION");
      intent.putExtra("PUSH_NOTIFICATION", remoteMessage);
      broadcastManager.sendBroadcast(intent);
    } catch (Exception e) {
        Level level = Level.SEVERE;
        e.getMessage();
    }
  }
}
