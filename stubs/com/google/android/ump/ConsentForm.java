// Stand-in for the User Messaging Platform's ConsentForm. The stand-in never loads one, so nothing
// implements it outside a test.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    void show(Activity activity, OnConsentFormDismissedListener listener);
}
