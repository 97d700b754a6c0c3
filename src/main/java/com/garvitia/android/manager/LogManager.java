/*
 * Sends server log events for transactions and opened push notifications, each a POST to the log
 * path with a type field and the given values.
 */
package com.garvitia.android.manager;

import android.app.Activity;

import com.garvitia.android.manager.net.RequestFactory;

public class LogManager {
    private static final LogManager mInstance = new LogManager();

    public static LogManager getInstance() { return mInstance; }

    public void doLogTransaction(Activity aActivity, String aDatetime, String aPaymentGateway, String aCurrency,
                                 String aServerId, String aInGameName, String aOrderId, String aTotalAmount) {
        // The callback is null, so the answer and any failure are dropped. Null arguments are left
        // out of the body.
        RequestFactory.post(aActivity, "log", null,
                "type", "transaction", "datetime", aDatetime, "payment_gateway", aPaymentGateway, "currency", aCurrency,
                "server_id", aServerId, "in_game_name", aInGameName, "order_id", aOrderId, "total_amount", aTotalAmount);
    }

    public void doLogPushNotificationOpen(Activity aActivity, String aAdsId, String aImageUrl) {
        RequestFactory.post(aActivity, "log", null,
                "type", "push_open", "ads_id", aAdsId, "image_url", aImageUrl);
    }
}
