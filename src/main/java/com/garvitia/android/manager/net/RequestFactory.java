/*
 * Sends JSON POST requests to the configured API URL, on a new thread for each call. The body
 * always includes game_id plus the given key and value pairs. The parsed reply, or an error
 * object, is handed back through the main looper.
 */
package com.garvitia.android.manager.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garvitia.android.common.StringResourceReader;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class RequestFactory {
    public static final String CUSTOMER_SERVICE_URL = "https://www.garvitia.com/cs/?game_id=";
    public static final String EVENT_URL = "https://www.garvitia.com/event/?game_id=";
    public static final String EULA_URL = "https://www.garvitia.com/eula/?game_id=";

    public interface Callback {
        void onResponse(JSONObject aResponse);
    }

    // The callback gets the answer on the main thread; without error_code when the server can't be reached.
    public static void post(Context aContext, String aPath, Callback aCallback, Object... aKeysAndValues) {
        // The path is appended with no separator added, so the configured URL must already end
        // where the path begins.
        String url = StringResourceReader.getApiUrl(aContext) + aPath;
        String gameId = StringResourceReader.getGameId(aContext);
        // Resources and the handler are read on the calling thread; the worker uses only these
        // captured values.
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject response;
            try {
                JSONObject body = new JSONObject().put("game_id", gameId);
                // Arguments alternate key, then value, and keys must be strings. An odd count or a
                // non-string key throws inside the try, so the callback gets a message instead.
                // Putting a null value removes the key, so it is not sent.
                for (int i = 0; i < aKeysAndValues.length; i += 2) {
                    body.put((String) aKeysAndValues[i], aKeysAndValues[i + 1]);
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
                // A connection error, an error status that makes getInputStream throw, or a
                // non-JSON reply all end in the message-only object below.
                response = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                response = new JSONObject(Collections.singletonMap("message", e.toString()));
            }
            // Copied into a final local so the posted lambda can capture it.
            JSONObject answer = response;
            // With a null callback, the request is still sent and the result is discarded.
            if (aCallback != null) handler.post(() -> aCallback.onResponse(answer));
        }).start();
    }
}
