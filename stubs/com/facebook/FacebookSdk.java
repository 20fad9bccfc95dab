// Stand-in for the Facebook SDK's FacebookSdk: the SDK is never set up here.
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return false;
    }

    /** Nothing is logged here, so the switch has no effect. */
    public static void setAutoLogAppEventsEnabled(boolean enabled) {
    }
}
