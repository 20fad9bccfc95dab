/*
 * Receives an item list and an integer index through onIndexedResult2.
 */
package settings;

import java.util.ArrayList;

public interface IndexedListSink {
    void onIndexedResult2(ArrayList items, int index);
}
