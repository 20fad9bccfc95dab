// Stand-in for the MoPub SDK's MoPubErrorCode: why an ad did not load or play.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    UNSPECIFIED,
    VIDEO_PLAYBACK_ERROR
}
