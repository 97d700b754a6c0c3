/*
 * Looks up the game id, API base URL and vendor list by name at run time, in resources of the
 * context's own package, instead of through compiled resource constants.
 */
package com.garvitia.android.common;

import android.content.Context;

public class StringResourceReader {
    public static String getGameId(Context aContext) { return getString(aContext, "garvitia_game_id"); }

    public static String getApiUrl(Context aContext) { return getString(aContext, "garvitia_api_url"); }

    public static String[] getVendors(Context aContext) {
        return aContext.getResources().getStringArray(getIdentifier(aContext, "garvitia_vendors", "array"));
    }

    private static String getString(Context aContext, String aName) {
        return aContext.getString(getIdentifier(aContext, aName, "string"));
    }

    /**
     * Returns 0 when the package has no resource of that name and type.
     */
    private static int getIdentifier(Context aContext, String aName, String aType) {
        return aContext.getResources().getIdentifier(aName, aType, aContext.getPackageName());
    }
}
