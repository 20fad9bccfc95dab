// Stand-in for Google Mobile Ads' InitializationStatus: which ad networks started (none here).
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
