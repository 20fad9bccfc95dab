// Stand-in for Google Sign-In's GoogleSignInAccount: the account picked on the sign-in screen.
// Its id token is an unsigned JWT ("alg": "none") whose claims name the account: sub (its
// lower-cased address), email, and name (the address's part before '@'). It has no photo.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleSignInAccount {
    private final String idToken;
    private final Uri photoUrl;

    GoogleSignInAccount(String idToken, Uri photoUrl) {
        this.idToken = idToken;
        this.photoUrl = photoUrl;
    }

    static GoogleSignInAccount of(String email) {
        int at = email.indexOf('@');
        try {
            JSONObject claims = new JSONObject()
                    .put("iss", "accounts.google.com")
                    .put("sub", email.toLowerCase(Locale.ROOT))
                    .put("email", email)
                    .put("name", at > 0 ? email.substring(0, at) : email)
                    .put("iat", System.currentTimeMillis() / 1000);
            return new GoogleSignInAccount(part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(claims.toString()) + ".", null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String part(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    public String getIdToken() {
        return idToken;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
