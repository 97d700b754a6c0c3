/*
 * Checks the activity's own behaviour around the SDK. That covers lifecycle forwarding to the
 * tracker, the Google client and the billing connection, and launches from push notifications. It
 * also covers the storage permission gate before login and the floating menu's screens and back
 * handling. Most tests never call initSdk, so they show what the activity and Garvitia do alone.
 * logIn writes an account straight into preferences to stand for a finished login.
 */
package com;

import static android.app.Activity.*;
import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.*;
import android.webkit.WebView;
import com.facebook.login.LoginManager;
import com.garvitia.android.TRW.UnityPlayerActivity;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.model.Account;
import com.unity3d.player.UnityPlayer;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ActivityTest extends AppTest {
    /**
     * Assumes the dialog's top view is a WebView and returns the URL it last loaded.
     */
    static String page() { return shadowOf((WebView) screen()).getLastLoadedUrl(); }

    void logIn() {
        SharedPreferencesManager.getInstance(app).saveAccount(new Account(new JSONObject(Map.of("id", "7", "username", "Ann"))));
    }

    @Test
    public void startsWithUnityPlayerAndForwardsTheLifecycle() {
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        // Creating the activity alone has already initialised and resumed the tracker, before any
        // SDK call.
        assertEquals("[init[YOUR_TYRANTDB_APP_ID, garvitia, null, false], onResume[]]", logs("TyrantDB").toString());
        initSdk();
        garvitia().showFloatingAction(activity);
        click(activity.findViewById(android.R.id.content), "Menu");
        controller.configurationChange(new Configuration());
        // The configuration change closes the menu that was open.
        assertNull(find(activity.findViewById(android.R.id.content), "Profile"));
        controller.pause().resume().pause().stop();
        // Two pause and resume cycles still give only one connect and one disconnect.
        assertEquals("[connect, disconnect]", logs("Google").toString());
        assertEquals("onStop[]", logs("TyrantDB").get(3));
        // Stopping keeps the billing connection bound; only destroy releases it.
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
        controller.destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void pushNotificationIsLoggedAndItsUrlOpens() throws Exception {
        Intent push = new Intent(app, UnityPlayerActivity.class).putExtra("im", "ad7").putExtra("ia", "7.png").putExtra("url", "a.com");
        UnityPlayerActivity opened = Robolectric.buildActivity(UnityPlayerActivity.class, push).setup().get();
        await("GarvitiaServer", "log {\"game_id\":\"TRW\",\"type\":\"push_open\",\"ads_id\":\"ad7\",\"image_url\":\"7.png\"}");
        Intent view = shadowOf(opened).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://a.com", view.getDataString());
    }

    @Test
    public void loginAsksForStorageFirstThenOpensTheDialog() {
        initSdk();
        sdk.login();
        var asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1101, asked.requestCode);
        activity.onRequestPermissionsResult(1101, asked.requestedPermissions, new int[] {PERMISSION_DENIED});
        // A denial makes no new request and shows no dialog; only a grant through the same
        // callback opens the login dialog.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertNull(screen());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1101, asked.requestedPermissions, new int[] {PERMISSION_GRANTED});
        click(screen(), "Terms of service");
        // Each web page is a RequestFactory base URL with the game code TRW appended, here the
        // EULA.
        assertEquals(RequestFactory.EULA_URL + "TRW", page());
    }

    @Test
    public void statusPopupShowsTheMessageAndOkClosesIt() {
        // An array element can be set from inside the lambda.
        boolean[] closed = {false};
        garvitia().showStatusPopup(activity, "Saved", () -> closed[0] = true);
        assertNotNull(find(screen(), "Saved"));
        click(screen(), "OK");
        assertTrue(closed[0]);
        assertNull(screen());
    }

    @Test
    public void floatingMenuOpensEachScreenAndBackClosesItFirst() {
        garvitia().openProfile(activity);
        // Without a saved account the profile shows nothing.
        assertNull(screen());
        logIn();
        garvitia().showFloatingAction(activity);
        View content = activity.findViewById(android.R.id.content);
        click(content, "Menu");
        activity.onBackPressed();
        assertNull(find(content, "Profile"));
        // Back closes the open menu first instead of finishing the activity.
        assertFalse(activity.isFinishing());
        click(content, "Menu");
        click(content, "Profile");
        for (String line : List.of("ID: 7", "Name: Ann", "Guest account")) assertNotNull(find(screen(), line));
        click(content, "Menu");
        click(content, "Bind account");
        assertNotNull(find(screen(), "Bind your account"));
        click(content, "Menu");
        click(content, "Customer service");
        assertEquals(RequestFactory.CUSTOMER_SERVICE_URL + "TRW", page());
        click(content, "Menu");
        click(content, "Event");
        assertEquals(RequestFactory.EVENT_URL + "TRW", page());
    }

    @Test
    public void backClosesTheTopScreenThenTheDialog() {
        logIn();
        garvitia().bindAccount(activity);
        click(screen(), "Facebook");
        shadowOf(activity).callOnActivityResult(LoginManager.REQUEST_CODE, RESULT_CANCELED, null);
        assertNotNull(find(screen(), "Facebook login cancelled."));
        activity.onBackPressed();
        assertNotNull(find(screen(), "Bind your account"));
        ShadowDialog.getLatestDialog().onBackPressed();
        // Back pops one level at a time: first the message, then the bind screen through the
        // dialog's own back, and only then does the activity finish.
        assertNull(screen());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logTransactionReachesTheServer() throws Exception {
        garvitia().logTransaction(activity, "d", "g", "c", "s", "n", "o", "t");
        // Each argument goes out under a server field name, for example g as payment_gateway,
        // after game_id TRW and type transaction.
        await("GarvitiaServer", "log {\"game_id\":\"TRW\",\"type\":\"transaction\",\"datetime\":\"d\",\"payment_gateway\":\"g\","
                + "\"currency\":\"c\",\"server_id\":\"s\",\"in_game_name\":\"n\",\"order_id\":\"o\",\"total_amount\":\"t\"}");
    }
}
