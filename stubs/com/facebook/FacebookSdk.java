/*
 * sdkInitialize only logs the stored application id.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Facebook SDK's entry point. */
public class FacebookSdk {
    private static String sApplicationId;

    public static void setIsDebugEnabled(boolean aEnabled) { Log.d("Facebook", "setIsDebugEnabled " + aEnabled); }
    public static void setApplicationId(String aApplicationId) { sApplicationId = aApplicationId; }
    public static void sdkInitialize(Context aContext) { Log.d("Facebook", "sdkInitialize " + sApplicationId); }
}
