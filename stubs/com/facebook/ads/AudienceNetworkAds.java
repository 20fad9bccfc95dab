// Stand-in for Facebook Audience Network's AudienceNetworkAds entry point. No ad network is
// reached: setup ends at once, reported as failed, so no Audience Network ad is ever loaded.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    /** How setup ended; here always failed. */
    public static final class InitResult {
        final boolean success;

        InitResult(boolean success) {
            this.success = success;
        }
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public static final class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            if (listener != null)
                listener.onInitialized(new InitResult(false));
        }
    }
}
