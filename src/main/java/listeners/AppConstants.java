package listeners;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.logging.Level;

import logging.Logger;

/**
 * One listener for the ad set-up's outcomes that AdManager only logs: kind 7 is a failed consent
 * update, 8 the start of the Audience Network SDK, 9 a consent form that could not be loaded.
 */
public final class AppConstants implements ConsentInformation.OnConsentInfoUpdateFailureListener,
        AudienceNetworkAds.InitListener, UserMessagingPlatform.OnConsentFormLoadFailureListener {
    public final int kind;

    public AppConstants(int kind) {
        this.kind = kind;
    }

    @Override
    public void onConsentInfoUpdateFailure(FormError error) {
        Logger.log(Level.SEVERE, "Consent update failed: " + error.getMessage());
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        Logger.log(Level.INFO, "Audience Network set-up finished");
    }

    @Override
    public void onConsentFormLoadFailure(FormError error) {
        Logger.log(Level.SEVERE, "Consent form failed to load: " + error.getMessage());
    }
}
