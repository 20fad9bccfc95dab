/*
 * Callback interface that querySkuDetails passes on inside a ServerMessageHandler; it is called
 * with a list of SKU details.
 */
package settings;

import java.util.ArrayList;

public interface SkuListListener {
    void onSkuListLoaded(ArrayList skuDetailsList);
}
