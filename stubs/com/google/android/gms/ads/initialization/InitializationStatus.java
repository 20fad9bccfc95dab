// Stand-in for Google Mobile Ads' InitializationStatus: which ad networks started (none here).
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public final class InitializationStatus {
    /** Each started network's adapter by class name; the stand-in starts none. */
    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
