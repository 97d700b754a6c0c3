/*
 * Parses a purchase record's JSON and keeps the raw text, its signature, and the developer payload
 * and purchase token fields.
 */
package com.iab;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    String mOriginalJson;
    String mSignature;
    String mDeveloperPayload;
    String mToken;

    /**
     * Throws JSONException when the text is not a JSON object; a missing payload or token takes
     * the optString default.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
}
