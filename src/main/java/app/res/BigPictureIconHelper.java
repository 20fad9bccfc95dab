package app.res;

import android.app.Notification;
import android.graphics.drawable.Icon;

import k.k1_2;

public abstract class BigPictureIconHelper {

  /**
   * Delegates to k1_2.p. The only shown caller reaches it on API 23 and above.
   */
  public static void setBigPictureIcon(Notification.BigPictureStyle style, Icon icon) {
      k1_2.p(style, icon);
  }
}
