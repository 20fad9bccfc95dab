/*
 * Holds the data for one notification action: title, PendingIntent, icon, extras and flags. The
 * constructor always starts from one fixed drawable resource. getIcon rebuilds the icon from the
 * stored resource id if the icon field has since been set to null.
 */
package app.res;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

import software.torrozo.nebulous.R;

public final class NotificationAction {

  public IconCompat icon;
  public final CharSequence title;
  public final PendingIntent contentIntent;
  public int iconResId;
  public boolean showWhen;
  public final Bundle extras;
  public final boolean enabled;

  public NotificationAction(String title, PendingIntent contentIntent) {
    // The icon is a resource icon with null Resources and an empty package name; only its resource
    // id identifies the drawable.
    IconCompat icon = IconCompat.createWithResource(null, "", R.drawable.common_full_open_on_phone);
    this.showWhen = true;
    this.icon = icon;
    // Type 2 icons are resource icons; keep their id for lazy re-creation
    if (icon.getType() == IconCompat.TYPE_RESOURCE) {
      this.iconResId = icon.getResId();
    }
    this.title = LongClickHandler.limitLength(title);
    this.contentIntent = contentIntent;
    this.extras = new Bundle();
    this.enabled = true;
    this.showWhen = true;
  }

  /**
   * Returns the icon field when set. Otherwise it builds a new resource icon from iconResId and
   * caches it; with iconResId 0 it returns null.
   */
  public final IconCompat getIcon() {
    if (icon == null && iconResId != 0) {
      icon = IconCompat.createWithResource(null, "", iconResId);
    }
    return icon;
  }
}
