package com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import com.facebook.share.widget.ShareDialog;
import com.garvitia.android.TRW.UnityPlayerActivity;
import com.garvitia.android.model.Account;
import com.iab.Base64;
import java.security.Permission;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SdkTest extends AppTest {
    void assertPaidAndConsumed(String aPayload, Intent aPurchase) throws Exception {
        String json = aPurchase.getStringExtra("INAPP_PURCHASE_DATA");
        // The message is the payload, then #, the purchase JSON in Base64, then &, then the
        // signature.
        await("Unity", "SDK.OnPaySuccess(" + aPayload + "#" + Base64.encode(json.getBytes()) + "&"
                + aPurchase.getStringExtra("INAPP_DATA_SIGNATURE") + ")");
        await(() -> billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void initReportsAndConsumesAnUnconsumedPurchase() throws Exception {
        billing.getBuyIntent(3, "", "gems", "inapp", "order-7");
        // A purchase made before init, with payload order-7 recorded by getBuyIntent, stands for
        // an earlier unconsumed one that init must report.
        Intent purchase = billing.pay("gems");
        initSdk();
        assertPaidAndConsumed("order-7", purchase);
    }

    @Test
    public void payBuysWithTheOrderIdAsPayloadOrFailsWhenTheUserBacksOut() throws Exception {
        initSdk();
        sdk.pay("gems", "order-8", 0, "s1", "c1", "Hero");
        // The buy flow goes through an IntentSender under request code 1612278, and the result is
        // fed back under the same code.
        assertEquals(1612278, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        Intent purchase = billing.pay("gems");
        shadowOf(activity).callOnActivityResult(1612278, Activity.RESULT_OK, purchase);
        assertPaidAndConsumed("order-8", purchase);
        sdk.pay("gems", "order-9", 0, "s1", "c1", "Hero");
        shadowOf(activity).callOnActivityResult(1612278, Activity.RESULT_CANCELED, null);
        assertTrue(logs("Unity").contains("SDK.OnPayFailed(1#0#null)"));
    }

    @Test
    public void withoutBillingServiceSetupFailsAndPayDoesNothing() {
        shadowOf(app).setComponentNameAndServiceForBindService(null, null);
        initSdk();
        // Without a billing binder, setup shows an AlertDialog, pay starts nothing and Unity hears
        // nothing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        sdk.pay("gems", "order-10", 0, "s1", "c1", "Hero");
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertTrue(logs("Unity").isEmpty());
    }

    @Test
    public void afterinitStartsFacebookWithTheGivenOrDefaultId() {
        initSdk();
        sdk.afterinit("");
        sdk.afterinit("123");
        // An empty id falls back to YOUR_FACEBOOK_APP_ID; subList skips the first Facebook entry.
        assertEquals(List.of("sdkInitialize YOUR_FACEBOOK_APP_ID", "activateApp YOUR_FACEBOOK_APP_ID", "sdkInitialize 123",
                "activateApp 123"), logs("Facebook").subList(1, 5));
    }

    @Test
    public void sendEventLogsItsParametersAsStrings() {
        initSdk();
        sdk.sendEvent("level_up", "{\"level\":3}");
        sdk.sendEvent("open", "");
        sdk.sendEvent("broken", "{level");
        // Empty parameters log the event name alone; malformed JSON logs send Event failed... and
        // no event.
        assertEquals(List.of("logEvent level_up Bundle[{level=3}]", "logEvent open"), logs("Facebook").subList(1, 3));
        assertTrue(logs("mysdk").contains("send Event failed..."));
    }

    @Test
    public void shareResultsReachUnityThroughTheActivity() {
        initSdk();
        for (Intent answer : new Intent[] {new Intent(), null, new Intent().putExtra("error", "offline")}) {
            sdk.share("Title", "Come play", "https://example.com");
            assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
            shadowOf(activity).callOnActivityResult(ShareDialog.REQUEST_CODE, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        }
        assertEquals("[SDK.OnShare(0), SDK.OnShare(2), SDK.OnShare(1)]", logs("Unity").toString());
    }

    @Test
    public void trackerCallsReachTheTracker() {
        // No initSdk here; subList(2, 7) skips the activity's own init and onResume tracker
        // entries.
        sdk.sendLevelEvent(3);
        sdk.sendServerEvent("s1");
        sdk.sentOnChargeRequestEvent("o1", "gems", 99, "USD", 100, "UniPin");
        sdk.sentOnChargeSuccessEvent("o1");
        sdk.sentOnChargeFailEvent("o2", "declined");
        assertEquals(List.of("setLevel[3]", "setServer[s1]", "onChargeRequest[o1, gems, 99, USD, 100, UniPin]",
                "onChargeSuccess[o1]", "onChargeFail[o2, declined]"), logs("TyrantDB").subList(2, 7));
    }

    @Test
    public void restartSetsAnAlarmForTheLauncherThenExits() {
        initSdk();
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission aPermission) {}
            public void checkExit(int aStatus) { throw new SecurityException(); }
        });
        sdk.restart();
        System.setSecurityManager(null);
        PendingIntent alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
        // The alarm relaunches the UnityPlayerActivity.
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(alarm).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void ageFollowsTheBirthdayRules() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -30);
        day.add(Calendar.DAY_OF_MONTH, 1);
        // Thirty years ago plus one day puts the 30th birthday tomorrow, so age 29.
        assertEquals(29, sdk.getAge(day.getTime()));
        day.add(Calendar.MONTH, 1);
        // A month later the age is still 29.
        assertEquals(29, sdk.getAge(day.getTime()));
        day.add(Calendar.YEAR, 31);
        // 31 more years puts the birthday after today, which getAge rejects.
        assertThrows(IllegalArgumentException.class, () -> sdk.getAge(day.getTime()));
        initSdk();
        sdk.onAuthenticated(1, new Account(new JSONObject(Map.of("id", "5", "birthdate", "soon", "gender", "F"))));
        // setUser still runs with birthdate soon, giving age 0, F as TGTSexFemale and the missing
        // username as null.
        assertTrue(logs("TyrantDB").contains("setUser[5, TGTTypeAnonymous, TGTSexFemale, 0, null]"));
    }
}
