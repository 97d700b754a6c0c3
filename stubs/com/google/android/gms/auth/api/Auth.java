package com.google.android.gms.auth.api;

import android.content.Intent;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Google sign-in. */
public class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    public static class GoogleSignInApi {
        /**
         * Client ignored here; the real one uses its options.
         */
        public Intent getSignInIntent(GoogleApiClient aClient) { return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN"); }
        public GoogleSignInResult getSignInResultFromIntent(Intent aData) { return new GoogleSignInResult(aData); }
    }
}
