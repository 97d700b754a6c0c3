/*
 * Values come from intent extras.
 */
package com.facebook.login;

import android.content.Intent;

/** Stand-in for Facebook's login result. */
public class LoginResult {
    private final Intent mData;

    LoginResult(Intent aData) { mData = aData; }

    public String getUserId() { return mData.getStringExtra("user_id"); }
    public String getToken() { return mData.getStringExtra("access_token"); }
}
