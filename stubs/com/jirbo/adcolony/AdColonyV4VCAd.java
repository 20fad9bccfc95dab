// Stand-in for the AdColony SDK's AdColonyV4VCAd: a rewarded video. The stand-in network has no
// videos, so it is never ready and showing it plays nothing.
package com.jirbo.adcolony;

public final class AdColonyV4VCAd extends AdColonyAd {
    public AdColonyV4VCAd withConfirmationDialog() {
        return this;
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        return this;
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
    }
}
