// Stand-in for Google Sign-In's GoogleSignIn entry point (play-services-auth, not served here).
// The sign-in screen's result hands back the account the user picked, under
// AccountManager.KEY_ACCOUNT_NAME (its address), as Android's account chooser does; that account
// is signed in, with an id token made from it. A result without an account (none picked, or no
// result) is a failed task carrying "sign-in cancelled" (12501).
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null || email.isEmpty())
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        return Tasks.forResult(GoogleSignInAccount.of(email));
    }
}
