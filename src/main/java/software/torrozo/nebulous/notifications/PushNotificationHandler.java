package software.torrozo.nebulous.notifications;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import e6.r_2;

import java.util.logging.Level;

import s0.b_2;

public class PushNotificationHandler extends FirebaseMessagingService {

  public b_2 broadcastManager;

  @Override
  public final void onCreate() {
    // The manager must be set here, before d or c can run, or both fail inside their try blocks.
    broadcastManager = b_2.a(this);
  }

  // Forwards a new registration token to local listeners
  @Override
  public final void d(String s) {
    try {
      // Token updates and messages share one action, so receivers tell them apart by the extra
      // key: "NEW_TOKEN" or "PUSH_NOTIFICATION".
      Intent intent = new Intent("PUSH_NOTIFICATION");
      intent.putExtra("NEW_TOKEN", s);
      broadcastManager.c(intent);
    }
    catch (Exception e) {
        Level level = Level.SEVERE;
        e.getMessage();
    }
  }

  // Forwards a received push message to local listeners
  @Override
  public final void c(r_2 remoteMessage) {
    try {
      Intent intent = new Intent("PUSH_NOTIFICATION");
      intent.putExtra("PUSH_NOTIFICATION", remoteMessage);
      broadcastManager.c(intent);
    } catch (Exception e) {
        Level level = Level.SEVERE;
        e.getMessage();
    }
  }
}
