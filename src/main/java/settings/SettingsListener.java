/*
 * Delivers every game option value together in one callback.
 */
package settings;

public interface SettingsListener
{
    void onGameOptionsChanged(int music, int sounds, int chatRange, int size, byte fps, int fov, boolean autoRespawn, int minimap, int textSize, boolean displayName, boolean autoSplitOption);
}
