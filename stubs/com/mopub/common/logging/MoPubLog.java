// Stand-in for the MoPub SDK's MoPubLog (MoPub is not served here): debug lines to the Android log.
package com.mopub.common.logging;

import android.util.Log;

public final class MoPubLog {
    private MoPubLog() {
    }

    public static void d(String message) {
        Log.d("MoPub", message);
    }
}
