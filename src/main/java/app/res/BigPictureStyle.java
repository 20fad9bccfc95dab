/*
 * Builds the platform big-picture notification style from the public fields and attaches it to the
 * builder's notificationBuilder. The content title is cleared first. The picture is then set, then
 * the large icon if showLargeIcon is set, then, on API 31 and above, the collapsed-view and
 * content-description settings. Each step picks an Icon or a Bitmap path by API level and icon
 * type.
 */
package app.res;

import android.app.Notification;
import android.os.Build;

import androidx.core.graphics.drawable.IconCompat;

public final class BigPictureStyle extends NotificationStyle {

  @Override
  public final String getStyleName() {
    return "androidx.core.app.NotificationCompat$BigPictureStyle";
  }

  public IconCompat bigPicture;
  public IconCompat bigLargeIcon;
  public boolean showLargeIcon;

  @Override
  public final void applyToBuilder(NotificationBuilder builder) {
      // Constructing the style with the builder attaches it to that builder, so the setters below
      // act on the notification being built.
      Notification.BigPictureStyle s = new Notification.BigPictureStyle(builder.notificationBuilder).setBigContentTitle(null);
      if (bigPicture != null) {
        // On API 31+ the picture goes through toIcon(context). Below that, only bitmap icons are
        // applied via getBitmap(), and other types show no picture.
        if (Build.VERSION.SDK_INT >= 31) {
          BigPictureStyleHelper.setBigPictureLargeIcon(s, bigPicture.toIcon(builder.context));
        } else if (bigPicture.getType() == IconCompat.TYPE_BITMAP) {
          s = s.bigPicture(bigPicture.getBitmap());
        }
      }
      if (showLargeIcon) {
        // Each branch that cannot give an icon passes null: a missing bigLargeIcon, or a
        // non-bitmap icon below API 23.
        if (bigLargeIcon == null) {
          LegacyBigPictureHelper.setLargeIcon(s, null);
        } else if (Build.VERSION.SDK_INT >= 23) {
          BigPictureIconHelper.setBigPictureIcon(s, bigLargeIcon.toIcon(builder.context));
        } else if (bigLargeIcon.getType() == IconCompat.TYPE_BITMAP) {
          LegacyBigPictureHelper.setLargeIcon(s, bigLargeIcon.getBitmap());
        } else {
          LegacyBigPictureHelper.setLargeIcon(s, null);
        }
      }
      // On API 31 and above, the picture is not shown while collapsed and the content description
      // is set to null.
      if (Build.VERSION.SDK_INT >= 31) {
        BigPictureStyleHelper.setBigPictureShowSummary(s, false);
        BigPictureStyleHelper.setBigPictureSummary(s, null);
      }
  }
}
