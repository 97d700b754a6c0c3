/*
 * Login starts a bare intent and ignores the requested permissions.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import com.facebook.*;
import java.util.Collection;

/** Stand-in for Facebook login. */
public class LoginManager {
    public static final int REQUEST_CODE = 0xface + 1;
    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() { return sInstance; }

    public void registerCallback(CallbackManager aManager, FacebookCallback<LoginResult> aCallback) {
        aManager.registerCallback(REQUEST_CODE, aCallback, LoginResult::new);
    }

    public void logInWithReadPermissions(Activity aActivity, Collection<String> aPermissions) {
        aActivity.startActivityForResult(new Intent("com.facebook.LOGIN"), REQUEST_CODE);
    }
}
