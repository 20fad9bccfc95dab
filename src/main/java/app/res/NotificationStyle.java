package app.res;

import android.os.Bundle;

/** An expanded notification style: its name for the extras, the extras it adds, and how it applies itself to a builder. */
public abstract class NotificationStyle {

  public abstract String getStyleName();

  /** Writes the style's name under "androidx.core.app.extra.COMPAT_TEMPLATE". */
  public void addCompatExtras(Bundle extras) {
    extras.putString("androidx.core.app.extra.COMPAT_TEMPLATE", getStyleName());
  }

  public abstract void applyToBuilder(NotificationBuilder builder);
}
