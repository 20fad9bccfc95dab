/*
 * Callback that receives a raw ArrayList of results.
 */
package settings;

import java.util.ArrayList;

public interface ListCallback
{
    void onList(final ArrayList list);
}
