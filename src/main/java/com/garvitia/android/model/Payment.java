/*
 * Wraps a topup response, exposing its order id and payment URL, each null when absent.
 */
package com.garvitia.android.model;

import org.json.JSONObject;

public class Payment {
    private final JSONObject mJson;

    public Payment(JSONObject aJson) { mJson = aJson; }

    public String getOrderId() { return mJson.optString("order_id", null); }
    public String getPaymentUrl() { return mJson.optString("payment_url", null); }
}
