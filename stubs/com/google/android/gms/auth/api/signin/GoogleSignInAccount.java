// Stand-in for Google Sign-In's GoogleSignInAccount. The stand-in signs nobody in, so no account
// is ever handed out; the class holds what an account would carry.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {
    private final String idToken;
    private final Uri photoUrl;

    GoogleSignInAccount(String idToken, Uri photoUrl) {
        this.idToken = idToken;
        this.photoUrl = photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
