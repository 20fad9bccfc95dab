// Stand-in for Google Mobile Ads' InitializationStatus: which ad networks started.
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public final class InitializationStatus {
    /** Network name to its state; the stand-in starts no network. */
    public Map<String, Object> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
