/*
 * Forwards debug messages to the Android log under the caller's tag.
 */
package com.garvitia.android.common;

import android.util.Log;

public class ILog {
    public static void d(String aTag, String aMessage) { Log.d(aTag, aMessage); }
}
