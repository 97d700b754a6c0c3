package com.google.android.gms.common;

import android.app.*;
import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for Google Play services' availability check. */
public class GooglePlayServicesUtil {
    /**
     * Only checks installation; the real check also reports outdated or disabled services.
     */
    public static int isGooglePlayServicesAvailable(Context aContext) {
        try {
            aContext.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public static boolean isUserRecoverableError(int aErrorCode) {
        return aErrorCode == ConnectionResult.SERVICE_MISSING;
    }

    public static Dialog getErrorDialog(int aErrorCode, Activity aActivity, int aRequestCode) {
        return new AlertDialog.Builder(aActivity).setMessage("Google Play services is missing.").create();
    }
}
