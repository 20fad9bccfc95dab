/*
 * Callback interface that delivers the whole set of settings in one call, from sound and
 * notification toggles to profile text, limits and birthdate.
 */
package settings;

import java.util.Date;

public interface SettingsListener2 {
    void onSettingsChanged(boolean playSounds, boolean musicOn, String dedication, String email, boolean emailNotifications, boolean autoPlay, boolean hapticFeedback, int quality, int chunksReceived, boolean tlsEnabled, int maxLabelLen, int maxRecentGames, boolean displayName, boolean advancedTips, boolean forceAllyColor, Date birthdate, String registerId);
}
