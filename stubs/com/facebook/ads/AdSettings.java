// Stand-in for Facebook Audience Network's AdSettings (audience-network-sdk): ad settings, kept here.
package com.facebook.ads;

public final class AdSettings {
    static String mediationService;

    private AdSettings() {
    }

    public static void setMediationService(String service) {
        mediationService = service;
    }
}
