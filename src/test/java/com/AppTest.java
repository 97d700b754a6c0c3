package com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ComponentName;
import android.os.Looper;
import android.view.*;
import com.android.vending.billing.BillingServiceStandIn;
import com.garvitia.android.Garvitia;
import com.garvitia.android.TRW.UnityPlayerActivity;
import com.garvitia.server.GarvitiaServer;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Application app = RuntimeEnvironment.getApplication();
    BillingServiceStandIn billing = new BillingServiceStandIn(app);
    GarvitiaServer server;
    ActivityController<UnityPlayerActivity> controller;
    UnityPlayerActivity activity;
    mysdk sdk = new mysdk();

    @Before
    public void start() throws Exception {
        server = new GarvitiaServer(app);
        // Robolectric hands this name and binder to the app's bindService calls; SdkTest sets both
        // to null to run without billing.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), billing);
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        // Skipped when a test has destroyed the activity itself.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        server.stop();
        // Keeps one test's mysdk from carrying into the next.
        mysdk.g_mysdk = null;
    }

    void initSdk() {
        sdk.init(activity, "SDK", "OnPaySuccess", "OnPayFailed", "OnShare", "OnLogin", "OnUniPinPay");
        // Runs what init left queued on the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Garvitia garvitia() { return Garvitia.getInstance(activity); }

    static List<String> logs(String aTag) {
        return ShadowLog.getLogsForTag(aTag).stream().map(aLog -> aLog.msg).toList();
    }

    static void await(String aTag, String aPart) throws InterruptedException {
        await(() -> logs(aTag).stream().anyMatch(aMessage -> aMessage.contains(aPart)));
    }

    static void await(BooleanSupplier aCondition) throws InterruptedException {
        // At most 500 rounds of idling the main looper and sleeping 10 ms, about five seconds, so
        // server threads and posted callbacks can finish; a last check then fails the test.
        for (int i = 0; i < 500 && !aCondition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(aCondition.getAsBoolean());
    }

    // The top screen of the latest dialog, while it shows.
    static View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) : null;
    }

    static View find(View aRoot, String aText) {
        ArrayList<View> found = new ArrayList<>();
        if (aRoot != null) aRoot.findViewsWithText(found, aText, View.FIND_VIEWS_WITH_TEXT);
        // Null for no match and for a null root, so screen() can be passed even when nothing
        // shows.
        return found.isEmpty() ? null : found.get(0);
    }

    static void click(View aRoot, String aText) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles pending UI work first; a missing text throws a NullPointerException rather than
        // failing the assert.
        assertTrue(find(aRoot, aText).performClick());
    }
}
