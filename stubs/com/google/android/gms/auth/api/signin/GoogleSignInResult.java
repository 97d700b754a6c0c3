package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/** Stand-in for the Google sign-in result. */
public class GoogleSignInResult {
    private final Intent mData;

    public GoogleSignInResult(Intent aData) { mData = aData; }
    /**
     * Success needs only an id extra.
     */
    public boolean isSuccess() { return mData != null && mData.hasExtra("id"); }
    public GoogleSignInAccount getSignInAccount() { return new GoogleSignInAccount(mData); }
}
