/*
 * Static wrappers that forward to Notification.BigPictureStyle setters. The shown callers in
 * BigPictureStyle reach all three only inside API 31 checks.
 */
package app.res;

import android.app.Notification;
import android.graphics.drawable.Icon;

public abstract class BigPictureStyleHelper {

  /**
   * Sets the picture itself from an Icon, not the large icon.
   */
  public static void setBigPictureLargeIcon(Notification.BigPictureStyle style, Icon icon) {
      style.bigPicture(icon);
  }

  /**
   * Sets the style's content description; the shown caller passes null.
   */
  public static void setBigPictureSummary(Notification.BigPictureStyle style, CharSequence summaryText) {
      style.setContentDescription(summaryText);
  }

  public static void setBigPictureShowSummary(Notification.BigPictureStyle style, boolean showSummary) {
      style.showBigPictureWhenCollapsed(showSummary);

  }
}
