/*
 * Checks whether the activity holds a runtime permission, and asks the user for external storage
 * write access.
 */
package com.garvitia.android.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public class Util {
    public static boolean isPermissionGranted(Activity aActivity, String aPermission) {
        return aActivity.checkSelfPermission(aPermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The user's answer arrives in the activity's permission callback under aRequestCode.
     */
    public static void askingForStoragePermissions(Activity aActivity, int aRequestCode) {
        aActivity.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, aRequestCode);
    }
}
