package com.xindong.tyrantdb;

import android.app.Activity;
import android.util.Log;
import java.util.Arrays;

/** Stand-in for the TyrantDB game tracker: logs each call. */
public class TyrantdbGameTracker {
    public enum TGTUserType { TGTTypeAnonymous, TGTTypeRegistered }
    public enum TGTUserSex { TGTSexMale, TGTSexFemale, TGTSexUnknown }

    private static void log(String aCall, Object... aValues) {
        Log.d("TyrantDB", aCall + Arrays.deepToString(aValues));
    }

    public static void init(Activity aActivity, String aAppId, String aChannel, String aVersion, boolean aAuto) {
        log("init", aAppId, aChannel, aVersion, aAuto);
    }

    public static void onRequestPermissionsResult(int aCode, String[] aPermissions, int[] aResults) {
        log("onRequestPermissionsResult", aCode, aPermissions, aResults);
    }

    public static void onResume(Activity aActivity) { log("onResume"); }
    public static void onStop(Activity aActivity) { log("onStop"); }
    public static void setLevel(int aLevel) { log("setLevel", aLevel); }
    public static void setServer(String aServer) { log("setServer", aServer); }
    public static void onChargeSuccess(String aOrderId) { log("onChargeSuccess", aOrderId); }
    public static void onChargeFail(String aOrderId, String aReason) { log("onChargeFail", aOrderId, aReason); }

    public static void setUser(String aUserId, TGTUserType aType, TGTUserSex aSex, int aAge, String aName) {
        log("setUser", aUserId, aType, aSex, aAge, aName);
    }

    public static void onChargeRequest(String aOrderId, String aProduct, int aAmount, String aCurrency, int aVirtualAmount,
                                       String aPayment) {
        log("onChargeRequest", aOrderId, aProduct, aAmount, aCurrency, aVirtualAmount, aPayment);
    }
}
