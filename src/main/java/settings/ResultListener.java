/*
 * Callback that receives a single list of results through onResult.
 */
package settings;

import java.util.ArrayList;

public interface ResultListener {
    void onResult(ArrayList arrayList);
}
