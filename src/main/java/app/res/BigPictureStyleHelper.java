package app.res;

import android.app.Notification;
import android.graphics.drawable.Icon;

import e0.n0;

public abstract class BigPictureStyleHelper {

  /**
   * The shown callers reach these helpers only on API 31 and above.
   */
  public static void setBigPictureLargeIcon(Notification.BigPictureStyle style, Icon icon) {
      n0.e(style, icon);
  }

  public static void setBigPictureSummary(Notification.BigPictureStyle style, CharSequence summaryText) {
      n0.f(style, summaryText);
  }

  public static void setBigPictureShowSummary(Notification.BigPictureStyle style, boolean showSummary) {
      n0.g(style, showSummary);

  }
}
