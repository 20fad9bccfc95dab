/*
 * Callback that receives a count together with a raw ArrayList of entries.
 */
package settings;

import java.util.ArrayList;

public interface EntriesListener
{
    void onEntriesReceived(int entryCount, ArrayList entries);
}
