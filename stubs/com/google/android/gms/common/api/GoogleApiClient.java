package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

/** Stand-in for Google Play services' API client. */
public class GoogleApiClient {
    /**
     * Only logs; no real connection or callbacks.
     */
    public void connect() { Log.d("Google", "connect"); }
    public void disconnect() { Log.d("Google", "disconnect"); }

    public static class Builder {
        public Builder(Context aContext) {}
        public GoogleApiClient build() { return new GoogleApiClient(); }
    }
}
