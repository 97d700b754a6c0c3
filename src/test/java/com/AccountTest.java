/*
 * Drives the login, account binding and UniPin payment flows against the in-memory server, with
 * storage granted and the SDK initialised before each test. Tests act through sdk or garvitia().
 * They then answer the started activity with signIn or show the page's WebViewClient a redirect,
 * and read what reached Unity with sent() or logs(). Replies arrive from the server's own thread,
 * so checks that depend on them go through await.
 */
package com;

import static android.app.Activity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import com.garvitia.server.GarvitiaServer;
import java.util.Collections;
import org.junit.Test;

public class AccountTest extends AppTest {
    /**
     * Unity's exact message for a failed login; sent() counts only whole-message matches.
     */
    static final String FAILED = "SDK.OnLogin({\"code\":1})";

    @Override
    public void start() throws Exception {
        super.start();
        // Granted up front because login otherwise first asks for storage and opens no dialog
        // until it is granted, as ActivityTest shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        initSdk();
    }

    void playNow(String aDevice) throws Exception {
        // The guest depends on the device id: repeating device-1 gives uid 1 again, while device-2
        // gets a new account.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, aDevice);
        sdk.login();
        click(screen(), "Play Now");
        await("Unity", "OnLogin({\"uid\"");
    }

    void signIn(String aChannel, int aResult, Intent aData) {
        click(screen(), aChannel);
        // Answers whatever startActivityForResult the click made, under its own request code, so
        // tests need not know each channel's code.
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, aResult, aData);
    }

    int sent(String aMessage) { return Collections.frequency(logs("Unity"), aMessage); }

    WebView paymentPage() throws Exception {
        sdk.pay("gems", "o1", 1, "s1", "c1", "Hero");
        click(screen(), "UniPin");
        // The channel chooser is a LinearLayout; a WebView replaces it when the server returns a
        // payment url, or nothing does when topup fails.
        await(() -> !(screen() instanceof LinearLayout));
        // Casting null gives null, which the refused-payment test relies on.
        return (WebView) screen();
    }

    void redirect(WebView aPage, String aStatus) {
        // The WebViewClient must claim the local result url, returning true, for the status to be
        // reported.
        assertTrue(shadowOf(aPage).getWebViewClient().shouldOverrideUrlLoading(aPage, "http://localhost:8907/pay/result?status=" + aStatus));
    }

    @Test
    public void playNowLogsInAsGuestAndSavesTheAccount() throws Exception {
        String guest = "SDK.OnLogin({\"uid\":\"1\",\"token\":\"\",\"code\":0})";
        playNow("device-1");
        assertEquals(1, sent(guest));
        assertNull(screen());
        assertTrue(logs("TyrantDB").contains("setUser[1, TGTTypeAnonymous, TGTSexUnknown, 0, Player1]"));
        assertNotNull(find(activity.findViewById(android.R.id.content), "Menu"));
        garvitia().openProfile(activity);
        assertNotNull(find(screen(), "Guest account"));
        // Same device again gives the same uid, so the identical message has now been sent twice.
        playNow("device-1");
        await(() -> sent(guest) == 2);
    }

    @Test
    public void facebookAndGoogleMakeSecuredAccounts() throws Exception {
        sdk.login();
        signIn("Facebook", RESULT_OK, new Intent().putExtra("user_id", "fb1").putExtra("access_token", "t"));
        await("TyrantDB", "setUser[1, TGTTypeRegistered, TGTSexUnknown, 0, Player1]");
        sdk.login();
        signIn("Google", RESULT_OK, new Intent().putExtra("id", "g1"));
        await("TyrantDB", "setUser[2, TGTTypeRegistered");
        assertEquals(1, sent("SDK.OnLogin({\"uid\":\"2\",\"token\":\"\",\"code\":0})"));
    }

    @Test
    public void cancelledOrFailedSignInAndUnreachableServerFail() throws Exception {
        sdk.login();
        signIn("Facebook", RESULT_CANCELED, null);
        signIn("Google", RESULT_OK, new Intent());
        assertEquals(2, sent(FAILED));
        server.stop();
        click(screen(), "Play Now");
        await(() -> sent(FAILED) == 3);
    }

    @Test
    public void bindSecuresTheGuestUnlessTheIdIsTaken() throws Exception {
        garvitia().bindAccount(activity);
        assertNull(screen());
        playNow("device-1");
        garvitia().bindAccount(activity);
        signIn("Facebook", RESULT_OK, new Intent().putExtra("user_id", "fb1"));
        await(() -> find(screen(), "Your account is bound.") != null);
        garvitia().openProfile(activity);
        assertNotNull(find(screen(), "Bound account"));
        // A second device creates a second guest, and its attempt to bind fb1, already bound to
        // guest 1, is refused.
        playNow("device-2");
        garvitia().bindAccount(activity);
        signIn("Facebook", RESULT_OK, new Intent().putExtra("user_id", "fb1"));
        await(() -> find(screen(), "This facebook account is bound to another account.") != null);
    }

    @Test
    public void uniPinOpensTheOrdersPaymentPageWhoseResultOrBackingOutReachesUnity() throws Exception {
        playNow("device-1");
        WebView page = paymentPage();
        assertEquals("http://localhost:8907/pay?order_id=ORDER1", shadowOf(page).getLastLoadedUrl());
        await("GarvitiaServer", "topup {\"game_id\":\"TRW\",\"account_id\":\"1\",\"vendor\":\"UniPin\",\"server_id\":\"s1\","
                + "\"character_id\":\"c1\",\"character_name\":\"Hero\"}");
        redirect(page, "1");
        assertNull(screen());
        redirect(paymentPage(), "0");
        paymentPage();
        activity.onBackPressed();
        assertNull(screen());
        // subList skips the login message at index 0. Status 1 arrived as 0#ORDER1, status 0 as
        // 1#ORDER2 and backing out as 1#ORDER3.
        assertEquals("[SDK.OnUniPinPay(0#ORDER1), SDK.OnUniPinPay(1#ORDER2), SDK.OnUniPinPay(1#ORDER3)]", logs("Unity").subList(1, 4).toString());
    }

    @Test
    public void refusedOrUnreachableServerFailsWithoutAPaymentPage() throws Exception {
        playNow("device-1");
        server.stop();
        // A fresh server knows no accounts, so topup for account 1 gets Unknown account and no
        // payment page.
        server = new GarvitiaServer(app);
        assertNull(paymentPage());
        server.stop();
        assertNull(paymentPage());
        assertEquals(2, sent("SDK.OnUniPinPay(1#null)"));
    }
}
