/*
 * Runs login or account binding through one of three channels: the device id for play now, the
 * Facebook login SDK, or Google sign-in. authenticate stores the activity, path and callback. Each
 * channel then calls send with a user id and token, which posts them to the server, and a success
 * saves the returned account before the callback runs. Facebook and Google answers arrive later,
 * so the host activity must forward onActivityResult, and onStart must have built the Google
 * client before a Google login. Only the latest request is tracked, because each authenticate
 * replaces the stored callback.
 */
package com.garvitia.android.manager;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.model.Account;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

import java.util.Collections;

public class AccountManager {
    public static final String PLAY_NOW = "play_now";
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";
    private static final int GOOGLE_SIGN_IN_REQUEST = 9001;
    /**
     * Created on first getInstance, without locking.
     */
    private static AccountManager mInstance;
    private final CallbackManager mCallbackManager = CallbackManager.Factory.create();
    private GoogleApiClient mGoogleApiClient;
    private Activity mActivity;
    private String mPath;
    private RequestFactory.Callback mCallback;

    private AccountManager() {
        // Registered once for the singleton; when it fires, it uses whatever mPath and mCallback
        // the latest authenticate stored.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult aResult) { send(FACEBOOK, aResult.getUserId(), aResult.getToken()); }
            public void onCancel() { fail("Facebook login cancelled."); }
            public void onError(FacebookException aError) { fail(aError.getMessage()); }
        });
    }

    public static AccountManager getInstance() {
        if (mInstance == null) mInstance = new AccountManager();
        return mInstance;
    }

    // aPath is "login" or "bind"; the callback gets the server's answer.
    public void authenticate(Activity aActivity, String aPath, String aChannel, RequestFactory.Callback aCallback) {
        mActivity = aActivity;
        mPath = aPath;
        mCallback = aCallback;
        if (PLAY_NOW.equals(aChannel)) {
            // Play now identifies the device by its Settings.Secure ANDROID_ID and sends no token.
            send(PLAY_NOW, Settings.Secure.getString(aActivity.getContentResolver(), Settings.Secure.ANDROID_ID), null);
        } else if (FACEBOOK.equals(aChannel)) {
            LoginManager.getInstance().logInWithReadPermissions(aActivity, Collections.singleton("public_profile"));
        } else {
            // Any channel other than play now or Facebook is treated as Google.
            aActivity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), GOOGLE_SIGN_IN_REQUEST);
        }
    }

    /**
     * The bind path needs a stored account, whose id is sent as account_id; for login that value
     * is null.
     */
    private void send(String aChannel, String aUserId, String aToken) {
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(mActivity);
        RequestFactory.post(mActivity, mPath, aResponse -> {
            // Only error_code 1 saves the account; the callback runs for every response.
            if (aResponse.optInt("error_code") == 1) {
                preferences.saveAccount(new Account(aResponse.optJSONObject("account")));
            }
            mCallback.onResponse(aResponse);
        }, "channel", aChannel, "channel_user_id", aUserId, "token", aToken,
                "account_id", mPath.equals("bind") ? preferences.getAccount().getId() : null);
    }

    private void fail(String aMessage) {
        // Failures carry only message and no error_code, so callers reading optInt("error_code")
        // get 0 and take their failure branch.
        mCallback.onResponse(new JSONObject(Collections.singletonMap("message", aMessage)));
    }

    public void onStart(Activity aActivity) {
        mGoogleApiClient = new GoogleApiClient.Builder(aActivity).build();
        mGoogleApiClient.connect();
    }

    public void onStop(Activity aActivity) { mGoogleApiClient.disconnect(); }

    public void onActivityResult(Activity aActivity, int aRequestCode, int aResultCode, Intent aData) {
        // The Facebook CallbackManager sees the result first. Only a result it did not handle, and
        // with the Google request code, is parsed as a sign-in.
        if (!mCallbackManager.onActivityResult(aRequestCode, aResultCode, aData) && aRequestCode == GOOGLE_SIGN_IN_REQUEST) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(aData);
            if (result.isSuccess()) {
                send(GOOGLE, result.getSignInAccount().getId(), null);
            } else {
                fail("Google sign-in failed.");
            }
        }
    }
}
