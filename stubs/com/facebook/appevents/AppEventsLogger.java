/*
 * Events are only logged under tag Facebook, never sent.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Stand-in for Facebook's app events: logs them. */
public class AppEventsLogger {
    public static void activateApp(Context aContext, String aApplicationId) { Log.d("Facebook", "activateApp " + aApplicationId); }
    public static AppEventsLogger newLogger(Context aContext) { return new AppEventsLogger(); }
    public void logEvent(String aEventName) { Log.d("Facebook", "logEvent " + aEventName); }
    public void logEvent(String aEventName, Bundle aParameters) { Log.d("Facebook", "logEvent " + aEventName + " " + aParameters); }
}
