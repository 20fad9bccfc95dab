package app.res;

import android.app.Notification;
import android.content.Context;

/** The platform notification builder that a style applies itself to, with the context it was made for. */
public class NotificationBuilder {
  public final Context context;
  public final Notification.Builder notificationBuilder;

  public NotificationBuilder(Context context, Notification.Builder notificationBuilder) {
    this.context = context;
    this.notificationBuilder = notificationBuilder;
  }
}
