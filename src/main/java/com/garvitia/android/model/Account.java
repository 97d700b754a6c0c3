/*
 * Wraps the account JSON from the server. The getters read fields on each call, returning null for
 * absent strings and 0 for absent ints, and toString gives the JSON text that
 * SharedPreferencesManager stores.
 */
package com.garvitia.android.model;

import org.json.JSONObject;

public class Account {
    private final JSONObject mJson;

    public Account(JSONObject aJson) { mJson = aJson; }

    public String getId() { return mJson.optString("id", null); }
    public String getUsername() { return mJson.optString("username", null); }
    public String getGender() { return mJson.optString("gender", null); }
    public String getBirthdate() { return mJson.optString("birthdate", null); }
    public int getIsSecured() { return mJson.optInt("is_secured"); }
    public int getIsPlayNow() { return mJson.optInt("is_play_now"); }

    @Override
    public String toString() { return mJson.toString(); }
}
