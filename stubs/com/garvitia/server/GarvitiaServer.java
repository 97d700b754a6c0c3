/*
 * An HTTP server at the host and port of the app's API url. It logs every request body that parses
 * as JSON under tag GarvitiaServer and answers by path. login creates accounts keyed by channel
 * and channel user id, numbered from 1, and topup numbers orders. Other paths bind a channel to
 * account_id.
 */
package com.garvitia.server;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import com.garvitia.android.common.StringResourceReader;
import com.sun.net.httpserver.*;
import org.json.*;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.*;

/** Stand-in for the Garvitia server: login, bind, topup and log; accounts in memory. */
public class GarvitiaServer {
    private final String mUrl;
    private final HttpServer mServer;
    private final Map<String, JSONObject> mAccounts = new HashMap<>();
    private final Map<String, JSONObject> mById = new HashMap<>();
    private int mNextOrder = 1;

    public GarvitiaServer(Context aContext) throws IOException {
        mUrl = StringResourceReader.getApiUrl(aContext);
        Uri uri = Uri.parse(mUrl);
        mServer = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() { mServer.stop(0); }

    private void handle(HttpExchange aExchange) throws IOException {
        String path = aExchange.getRequestURI().getPath().substring(1);
        try {
            JSONObject request = new JSONObject(new String(aExchange.getRequestBody().readAllBytes()));
            Log.d("GarvitiaServer", path + " " + request);
            byte[] body = answer(path, request).toString().getBytes();
            aExchange.sendResponseHeaders(200, body.length);
            aExchange.getResponseBody().write(body);
            aExchange.close();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private JSONObject answer(String aPath, JSONObject aRequest) throws JSONException {
        String channel = aRequest.optString("channel");
        String key = channel + ":" + aRequest.optString("channel_user_id");
        JSONObject account = mAccounts.get(key);
        JSONObject holder = mById.get(aRequest.optString("account_id"));
        JSONObject ok = new JSONObject().put("error_code", 1);
        if (aPath.equals("login")) {
            if (account == null) {
                int playNow = channel.equals("play_now") ? 1 : 0;
                String id = String.valueOf(mById.size() + 1);
                account = new JSONObject().put("id", id).put("username", "Player" + id).put("is_secured", 1 - playNow)
                        .put("is_play_now", playNow);
                mAccounts.put(key, account);
                mById.put(id, account);
            }
            return ok.put("account", account);
        } else if (aPath.equals("log")) {
            return ok;
        } else if (holder == null) {
            return ok.put("error_code", 0).put("message", "Unknown account.");
        } else if (aPath.equals("topup")) {
            String orderId = "ORDER" + mNextOrder++;
            return ok.put("order_id", orderId).put("payment_url", mUrl + "pay?order_id=" + orderId);
        } else if (account != null && account != holder) {
            return ok.put("error_code", 0).put("message", "This " + channel + " account is bound to another account.");
        }
        mAccounts.put(key, holder.put("is_secured", 1));
        return ok.put("account", holder);
    }
}
