package app.res;

import android.app.Notification;
import android.graphics.Bitmap;

public abstract class LegacyBigPictureHelper {

  /** Sets the large icon shown while expanded from a bitmap; null clears it. */
  public static void setLargeIcon(Notification.BigPictureStyle style, Bitmap icon) {
    style.bigLargeIcon(icon);
  }
}
