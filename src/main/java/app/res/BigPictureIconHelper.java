package app.res;

import android.app.Notification;
import android.graphics.drawable.Icon;

public abstract class BigPictureIconHelper {

  /**
   * Sets the large icon shown while expanded. The only shown caller reaches it on API 23 and above.
   */
  public static void setBigPictureIcon(Notification.BigPictureStyle style, Icon icon) {
      style.bigLargeIcon(icon);
  }
}
