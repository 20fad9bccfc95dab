/*
 * Listener with five callbacks, one per on/off setting, each receiving a boolean enabled flag.
 */
package settings;

public interface ToggleListener {
   void onSoundChanged(final boolean enabled);

   void onMusicChanged(final boolean enabled);

   void onVibrationChanged(final boolean enabled);

   void onNotificationsChanged(final boolean enabled);

   void onAutoPlayChanged(final boolean enabled);
}
