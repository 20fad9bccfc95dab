/*
 * Callback interface that receives an untyped ArrayList once a list of items has been loaded.
 */
package settings;

import java.util.ArrayList;

public interface ListCallback2 {
    void onItemsLoaded(ArrayList list);
}
