/*
 * Callback that receives an item list together with an integer index.
 */
package settings;

import java.util.ArrayList;

public interface IndexedListCallback {
    void onIndexedResult(ArrayList items, int index);
}
