package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/** Stand-in for a signed-in Google account. */
public class GoogleSignInAccount {
    private final Intent mData;

    GoogleSignInAccount(Intent aData) { mData = aData; }
    public String getId() { return mData.getStringExtra("id"); }
}
