/*
 * Connects to the store's billing service and wraps its calls. startSetup binds the service and
 * checks in-app support; queries, purchases and consumes then use mService. Queries and consumes
 * run on a new thread and report on the main thread. A purchase starts the store's intent and
 * finishes when the activity passes its result to handleActivityResult. Numeric results follow the
 * RESPONSE_DESC table, with 6 used for any exception, and dispose unbinds and clears the service
 * and the pending purchase listener.
 */
package com.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.List;
import java.util.function.IntConsumer;

public class MyHelper {
    private static final String TAG = "MyHelper";
    /**
     * Indexed by response code, so getResponseDesc(7) gives "7:Item Already Owned".
     */
    private static final String[] RESPONSE_DESC = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
            + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    private final Context mContext;
    /**
     * Lets async deliver results on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Request code and listener of the one purchase awaiting its activity result; a new launch
     * replaces both.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * Keeps the application context, which outlives any single activity, for binding and package
     * name lookups.
     */
    public MyHelper(Context ctx) { mContext = ctx.getApplicationContext(); }

    public void enableDebugLogging(boolean enable) { mDebugLog = enable; }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (mDebugLog) Log.d(TAG, "Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // Starts at 3, billing unavailable, so a null service reports that code.
                int response = 3;
                try {
                    if (mService != null) response = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
                } catch (Exception e) {
                    response = 6;
                }
                // Runs only once the service connects; if binding fails, startSetup calls the
                // listener itself instead.
                listener.onIabSetupFinished(new IabResult(response, null));
            }

            public void onServiceDisconnected(ComponentName name) { mService = null; }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // When binding is refused, the listener gets 3 at once and dispose has nothing to unbind.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
        }
    }

    /**
     * A blocking service call that returns a response code.
     */
    private interface Work { int run() throws Exception; }

    /**
     * Runs work on a new thread; an exception becomes 6, and the code is posted to the main thread
     * for answer.
     */
    private void async(Work work, IntConsumer answer) {
        new Thread(() -> {
            int response;
            try {
                response = work.run();
            } catch (Exception e) {
                response = 6;
            }
            int result = response;
            mHandler.post(() -> answer.accept(result));
        }).start();
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Created before the thread starts. The worker fills it, and the listener receives it even
        // when the query fails partway.
        Inventory inv = new Inventory();
        async(() -> {
            Bundle owned = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
            List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are paired by index, so the second data entry goes with the second
            // signature.
            for (int i = 0; i < data.size(); ++i) inv.mPurchases.add(new Purchase(data.get(i), signatures.get(i)));
            return owned.getInt("RESPONSE_CODE");
        }, response -> listener.onQueryInventoryFinished(new IabResult(response, null), inv));
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            // Runs on the caller's thread and needs mService from a completed setup.
            Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, itemType, extraData);
            int response = buy.getInt("RESPONSE_CODE");
            // A nonzero code from the store is reported at once and leaves no pending purchase.
            if (response != 0) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            // Saved before starting the intent, so handleActivityResult can match the result.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // Clears the pending listener, so a late activity result is not reported as well.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(6, "Failed to send intent: " + e), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for any result other than the pending purchase, so the host can route it
        // elsewhere.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so each purchase is reported once.
        mPurchaseListener = null;
        // For example, a canceled activity gives 1 and RESULT_OK with no data gives 6; otherwise
        // the code comes from the extras, and is 0 when it is absent.
        int response = resultCode != Activity.RESULT_OK ? 1 : data == null ? 6 : data.getIntExtra("RESPONSE_CODE", 0);
        Purchase purchase = null;
        try {
            // A purchase is built only for code 0; unparsable purchase JSON turns the result into
            // 6 with no purchase.
            if (response == 0) purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
        } catch (Exception e) {
            response = 6;
        }
        listener.onIabPurchaseFinished(new IabResult(response, null), purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // Consumes by the purchase's token and hands the same purchase back to the listener.
        async(() -> mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken()),
                response -> listener.onConsumeFinished(purchase, new IabResult(response, null)));
    }

    public void dispose() {
        // Unbinds only when the bind in startSetup succeeded.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    public static String getResponseDesc(int code) {
        // Codes outside the table, such as -1 or 9, give the number followed by ":Unknown", for
        // example "9:Unknown".
        return code >= 0 && code < RESPONSE_DESC.length ? RESPONSE_DESC[code] : code + ":Unknown";
    }
}
