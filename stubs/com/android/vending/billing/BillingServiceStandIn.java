/*
 * Keeps purchases in memory until consumePurchase. Unlike the Play Store service, its bundles
 * carry no RESPONSE_CODE, API version and package are ignored, and the signature is a hex hash,
 * not an RSA signature.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.*;
import android.os.Bundle;
import org.json.*;
import java.util.*;

/** Stand-in for the Play Store's billing service: nothing is paid until a test calls pay(). */
public class BillingServiceStandIn extends IInAppBillingService.Stub {
    private final Context mContext;
    private final Map<String, String> mPayloads = new HashMap<>();
    private final Map<String, String[]> mOwned = new LinkedHashMap<>();

    public BillingServiceStandIn(Context aContext) { mContext = aContext; }

    public int isBillingSupported(int aApiVersion, String aPackageName, String aType) { return 0; }

    public Bundle getBuyIntent(int aApiVersion, String aPackageName, String aSku, String aType, String aPayload) {
        mPayloads.put(aSku, aPayload);
        Bundle answer = new Bundle();
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /** The store's purchase screen answering paid: records the purchase and returns the screen's result intent. */
    public Intent pay(String aSku) throws JSONException {
        String token = "token" + mOwned.size() + System.nanoTime();
        String json = new JSONObject().put("productId", aSku)
                .put("developerPayload", mPayloads.remove(aSku)).put("purchaseToken", token).toString();
        String signature = Integer.toHexString(json.hashCode());
        mOwned.put(token, new String[] {json, signature});
        return new Intent().putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    public Bundle getPurchases(int aApiVersion, String aPackageName, String aType, String aContinuationToken) {
        ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] purchase : mOwned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle answer = new Bundle();
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    public int consumePurchase(int aApiVersion, String aPackageName, String aToken) {
        return mOwned.remove(aToken) != null ? 0 : 8;
    }
}
