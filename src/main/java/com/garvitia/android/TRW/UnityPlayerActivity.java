/*
 * Hosts the Unity player as the activity's whole content and forwards lifecycle, permission,
 * result and back-button events to the Garvitia singleton, the TyrantDB tracker and, when set,
 * mysdk.g_mysdk. Input events go straight into the Unity player. Each forwarding call fetches the
 * singleton through Garvitia.getInstance(this), so the first one, in onCreate, also initialises it
 * with this activity.
 */
package com.garvitia.android.TRW;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.garvitia.android.Garvitia;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.model.Account;
import com.mysdk;
import com.unity3d.player.UnityPlayer;
import com.xindong.tyrantdb.TyrantdbGameTracker;

public class UnityPlayerActivity extends Activity implements AuthenticationListener {
    protected UnityPlayer mUnityPlayer; // don't change the name of this variable; referenced from native code

    // Setup activity layout
    @Override protected void onCreate(Bundle savedInstanceState) {
        // The no-title request has to come before any content is set, so it precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBX_8888);

        mUnityPlayer = new UnityPlayer(this);

        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();


        // The first getInstance call initialises the SDK, and the saved-instance state is then
        // checked for push-notification data.
        Garvitia.getInstance(this).onCreate(this,savedInstanceState);

        // Initialize after the Unity activity is created
        TyrantdbGameTracker.init(this, "YOUR_TYRANTDB_APP_ID", "garvitia", null, false);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        TyrantdbGameTracker.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // The tracker sees the permission result first; Garvitia then retries login if this was
        // its storage request and it was granted.
        Garvitia.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Garvitia.getInstance(this).onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Garvitia.getInstance(this).onStop(this);
        /**
         * Record user usage duration, must call after onStop()
         */
        TyrantdbGameTracker.onStop(this);
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour runs only when the SDK did not consume the press.
        if (!Garvitia.getInstance(this).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override protected void onDestroy ()
    {
        // The Unity player is shut down before the activity's own teardown, and the SDK singleton
        // is cleared after that.
        mUnityPlayer.quit();
        super.onDestroy();


        Garvitia.getInstance(this).onDestroy();
        if(mysdk.g_mysdk!=null) {
            mysdk.g_mysdk.onDestroy();
        }
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Without mysdk.g_mysdk, Garvitia and the superclass always get the result. With it, they
        // get the result only when g_mysdk returns false, so true counts as consumed.
        if(mysdk.g_mysdk==null)
        {
            Garvitia.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            if (!mysdk.g_mysdk.onActivityResult(requestCode, resultCode, data))
            {
                Garvitia.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onAuthenticated(int aErrorCode, Account aAccount) {
        // Precondition: mysdk.g_mysdk must be non-null when this runs, because it is dereferenced
        // directly.
        mysdk.g_mysdk.onAuthenticated(aErrorCode, aAccount);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are mirrored into the Unity player so that it stops and restarts with
        // the activity.
        mUnityPlayer.pause();
    }

    @Override protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();

        /**
         * Record user usage duration, must call after onResume()
         */
        TyrantdbGameTracker.onResume(this);
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The SDK's screens adjust to the new configuration before the Unity player does.
        Garvitia.getInstance(this).onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE key events go straight to Unity; all others take the normal dispatch
        // path, which reaches the onKeyDown and onKeyUp handlers below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Key and touch events are all handed to the Unity player, and its return value decides
     * whether the event counts as handled.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
    /*API12*/ public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
}
