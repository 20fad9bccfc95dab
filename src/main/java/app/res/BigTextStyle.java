/*
 * Puts long text into the expanded notification by building a platform BigTextStyle on the
 * builder. Below API 21 it also copies that text into the compat extras bundle.
 */
package app.res;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;

public final class BigTextStyle extends NotificationStyle {

  @Override
  public final String getStyleName() {
    return "androidx.core.app.NotificationCompat$BigTextStyle";
  }

  @Override
  public final void addCompatExtras(Bundle extras) {
    super.addCompatExtras(extras);
    // The extra is written after super's extras, and only below API 21; from 21 up the bundle gets
    // only what super adds.
    if (Build.VERSION.SDK_INT < 21) {
      extras.putCharSequence("android.bigText", bigText);
    }
  }

  public CharSequence bigText;

  @Override
  public final void applyToBuilder(NotificationBuilder builder) {
      // The content title is set to null before bigText is applied; a null bigText is passed
      // through as is.
      new Notification.BigTextStyle(builder.notificationBuilder)
          .setBigContentTitle(null)
          .bigText(bigText);
  }
}
