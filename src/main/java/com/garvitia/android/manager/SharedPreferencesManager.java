/*
 * Stores the logged-in account as JSON text in a private preferences file and reads it back, along
 * with the last push ads id and image URL. Each getInstance call creates a new wrapper over the
 * same file, so instances share state only through it.
 */
package com.garvitia.android.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvitia.android.model.Account;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesManager {
    private final SharedPreferences mPreferences;

    private SharedPreferencesManager(Context aContext) {
        mPreferences = aContext.getSharedPreferences("garvitia", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesManager getInstance(Context aContext) {
        return new SharedPreferencesManager(aContext);
    }

    public static String getLastPushAdsId(Context aContext) {
        return getInstance(aContext).mPreferences.getString("last_push_ads_id", null);
    }

    public static String getLastPushImageUrl(Context aContext) {
        return getInstance(aContext).mPreferences.getString("last_push_image_url", null);
    }

    /**
     * apply writes in the background, but later reads in this process already see the new value.
     */
    public void saveAccount(Account aAccount) { mPreferences.edit().putString("account", aAccount.toString()).apply(); }

    public Account getAccount() {
        String account = mPreferences.getString("account", null);
        try {
            // A missing entry and an unparsable one both give null, which isUserLoggedIn treats as
            // logged out.
            return account == null ? null : new Account(new JSONObject(account));
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isUserLoggedIn() { return getAccount() != null; }
}
