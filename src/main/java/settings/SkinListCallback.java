/*
 * Callback interface that receives the loaded skins as an untyped ArrayList.
 */
package settings;

import java.util.ArrayList;

public interface SkinListCallback {
    void onSkinsLoaded(ArrayList skins);
}
