// Stand-in for the User Messaging Platform's ConsentInformation: the consent status this device
// holds. No server is asked: the status stays unknown (0) unless a test's own call sets
// standInStatus (1 not required, 2 required, 3 obtained).
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {
    /** The consent status the stand-in reports; only a test's own call changes it. */
    public static int standInStatus = 0;

    ConsentInformation() {
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public int getConsentStatus() {
        return standInStatus;
    }

    /** The update ends at once with the status left as it is: there is nothing to ask. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(successListener::onConsentInfoUpdateSuccess);
    }
}
