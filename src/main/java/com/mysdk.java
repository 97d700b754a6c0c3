/*
 * Connects a Unity game to Android SDKs: Google Play in-app billing through MyHelper, Garvitia
 * login and top-up, Facebook sharing and app events, and Tyrantdb tracking. Unity calls the public
 * methods, and results go back through UnityPlayer.UnitySendMessage to the object and method names
 * that init stores. init must run first: it records the callback names, publishes the instance in
 * g_mysdk and starts billing setup, which then queries owned purchases, reports each one and
 * consumes it. The host activity forwards onActivityResult here, and onDestroy releases the
 * billing helper, after which every billing listener returns early.
 */
package com;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.iab.Base64;
import com.iab.IabResult;
import com.iab.Inventory;
import com.iab.MyHelper;
import com.iab.Purchase;
import com.garvitia.android.Garvitia;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.model.Account;
import com.garvitia.android.model.Payment;
import com.unity3d.player.UnityPlayer;
import com.xindong.tyrantdb.TyrantdbGameTracker;
import com.xindong.tyrantdb.TyrantdbGameTracker.TGTUserSex;
import com.xindong.tyrantdb.TyrantdbGameTracker.TGTUserType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * jni interface
 */
public class mysdk {
    private static final String TAG = "mysdk";

    private static final String AF_KEY = "YOUR_AF_KEY";
	private static final String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Request code for the Play Services error dialog in checkgps. IAB_REQUEST is the code passed
     * to launchPurchaseFlow, so the helper can recognise its result in onActivityResult.
     */
    private static final int RECOVER_REQUEST = 1612272;
    private static final int IAB_REQUEST = 1612278;

    /**
     * Points to the most recently initialised instance, set inside init.
     */
    public static mysdk g_mysdk = null;

	/**
	 * Null before init, after onDestroy, and after a failed billing setup. pay and the billing
	 * listeners test it before use.
	 */
	private MyHelper mHelper = null; 		//支付对象
    private Activity mActivity;				//activity
    /**
     * These callback names are filled by init. Until then, every UnitySendMessage call passes
     * nulls.
     */
    private String mCallObj;				//接收对象名
    private String mPaySuccessMethod;		//充值成功回调
    private String mPayFailedMethod;		//充值失败回调
    private String mCallShareMethod;
    private String mCallLoginMethod;
    /**
     * Both are created lazily by the first share call. Until then callbackManager is null, so
     * onActivityResult routes nothing to Facebook.
     */
    private ShareDialog shareDialog = null;
    public	CallbackManager callbackManager = null;
    /**
     * Created on the first sendEvent call and reused afterwards.
     */
    private	AppEventsLogger logger=null;
    private String mUniPinPayCallBack;

    /**
     * Runs once setup succeeds. Each purchase still owned is reported through payok and then
     * consumed, which in Google Play billing removes it from later inventory queries.
     */
    MyHelper.QueryInventoryFinishedListener mGotInventoryListener = new MyHelper.QueryInventoryFinishedListener() {
        public void	onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                // A failed query is only logged. Unity receives no message.
                Log.d(TAG, "Failed to query inventory: " + result);
            }
            else {
                List<Purchase> purchases = inventory.getAllPurchases();
                Log.d(TAG, "Query inventory was successful : " + purchases.size());
                for(int i=0; i<purchases.size(); ++i) {
                    Purchase purchase = purchases.get(i);
                    // payok is sent before consumption starts, so Unity hears of the purchase even
                    // if consumption later fails.
                    payok(purchase);
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
            }
        }
    };

    /**
     * Receives the outcome of the purchase flow started by pay with payType 0.
     */
    MyHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new MyHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                // purchase may be null here, and payfailed handles that case.
                payfailed(purchase);
                return;
            }
            else {
                Log.d(TAG, "Purchase successful.");
                payok(purchase);
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };

    /**
     * Only logs the result, because Unity was already told through payok.
     */
    MyHelper.OnConsumeFinishedListener mConsumeFinishedListener = new MyHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (mHelper == null) return;
            if (result.isSuccess())
                Log.d(TAG, "Consumption ok. ");
            else
                Log.d(TAG, "Consumption failed , result: " + result);
        }
    };

    /**
     * Called only after billing setup fails. A recoverable Play Services problem shows the system
     * dialog; any other result, or an exception, is only logged.
     */
    private void checkgps(){
        try {
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
            if (resultCode == ConnectionResult.SUCCESS) {
                Log.d(TAG, "GooglePlayServices is supported");
            }
            else if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity, RECOVER_REQUEST);
                dialog.show();
            }
            else {
                Log.e(TAG, "GooglePlayServices is not supported");
            }
        } catch(Exception e) {
            Log.e(TAG, "check google play service exception : "+e.toString());
        }
    }
	// activity             activiyt
	// objName              cs接收类名
	// paySuccessMethod     充值成功回调
	// payFailedMethod      充值失败回调
	public int init( Activity activity, final String objName, String paySuccessMethod, String payFailedMethod,
                     String callShareMethod, String callLoginMethod, String UniPinPayCallBack)
	{
		// These fields must be set before any callback fires, because every Unity message reads
		// them.
		mActivity = activity;
	    mCallObj = objName;
	    mPaySuccessMethod = paySuccessMethod;
	    mPayFailedMethod = payFailedMethod;
        mCallShareMethod = callShareMethod;
        mCallLoginMethod = callLoginMethod;
        mUniPinPayCallBack = UniPinPayCallBack;
		g_mysdk = this;
        try {
        	// A second init call keeps the existing helper and does not rerun setup.
        	if(mHelper == null){
				 mHelper = new MyHelper(activity);
				 mHelper.enableDebugLogging(false);
				 Log.d(TAG, "Starting setup Iab.");
				 // Setup is asynchronous, so init returns before it finishes.
				 mHelper.startSetup(new MyHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
								if (!result.isSuccess()) {
									Log.e(TAG, "Problem setting up in-app billing: " + result);
									// Disposing the helper leaves mHelper null, so later pay calls
									// with payType 0 do nothing.
									onDestroy();
									checkgps();
								}
								else {
									// onDestroy may have run while setup was pending.
									if (mHelper == null) return;
									Log.d(TAG, "Setup successful. Querying inventory.");
									mHelper.queryInventoryAsync(mGotInventoryListener);
								}
					}
				 });
			}
        } catch(Exception e) {
        	// An exception from the constructor or from startSetup takes the same path as a failed
        	// setup.
        	Log.e(TAG, "MyHelper exception : "+e.toString());
        	onDestroy();
        	checkgps();
        }
		// Returns 2 whatever the billing outcome.
		return 2;
	}

	/**
	 * Must run after init, since it reads mActivity.
	 */
	public void afterinit(String fbid){
		// An empty id falls back to FB_APP_ID. A null id throws here.
		if (fbid.length() == 0){
            fbid = FB_APP_ID;
        }

		// The id is set before sdkInitialize and activateApp, which both depend on it.
		FacebookSdk.setApplicationId(fbid);
        FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        AppEventsLogger.activateApp(mActivity,fbid);
	}

	public void bindToken(String acc) {

	}

	public boolean onActivityResult( int requestCode, int resultCode, Intent data ) {
		// The billing helper is asked first. callbackManager sees the result only when the helper
		// is null or does not handle it. Returns false when neither handles it.
		return (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) ||
                (callbackManager != null && callbackManager.onActivityResult(requestCode, resultCode, data));
	}

	// 充值成功
    private void payok(Purchase purchase) {
    	// A null purchase sends nothing to Unity.
    	if(purchase != null) {
    		String payid = purchase.getDeveloperPayload();
    		String json = purchase.getOriginalJson();
    		String sign = purchase.getSignature();
    		// The JSON bytes come from the platform default charset. For payload P, JSON J and
    		// signature S, Unity receives "P#" + Base64(J) + "&S".
    		String encoded = Base64.encode(json.getBytes());
    		String ret = payid + "#" + encoded + "&" + sign;
    		UnityPlayer.UnitySendMessage(mCallObj, mPaySuccessMethod, ret);
    	}
    }
    // 充值失败
    private void payfailed(Purchase purchase) {
    	// The failure message always starts with "1#0#", followed by the signature or the literal
    	// text null.
    	String ret = null;
    	if(purchase == null) {
    		ret = "1#0#null";
    	}
    	else {
    		ret = "1#0#"+purchase.getSignature();
    	}
    	Log.d(TAG,"ret=" + ret);
 		UnityPlayer.UnitySendMessage(mCallObj, mPayFailedMethod, ret);
    }
    // 注销
	public void onDestroy() {
        // Setting mHelper to null makes pending billing listeners quit.
        if (mHelper != null) {
			mHelper.dispose();
			mHelper = null; 
		}
    }

    public void login() {
        // Casts the activity, so the host activity must implement AuthenticationListener or this
        // throws ClassCastException.
        Garvitia.getInstance(mActivity).login(mActivity, (AuthenticationListener) mActivity);
    }

    /**
     * Expects year-month-day joined by dashes and throws ParseException on a mismatch. A new
     * formatter is built on each call.
     */
    public Date parse(String strDate) throws ParseException {
        Log.d(TAG, "strDate is " + strDate);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.parse(strDate);
    }

    /**
     * Computes whole years between birthDay and now. With a birth in year Y, month 5, day 20 and
     * today in Y+30, month 5, day 10, age starts at 30 and drops to 29 because the day has not
     * been reached.
     */
    public int getAge(Date birthDay) throws Exception {
        Calendar cal = Calendar.getInstance();

        // A birthDay later than the current time throws. onAuthenticated turns that into age 0.
        if (cal.getTime().before(birthDay)) {
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        // The current year, month and day must be read before setTime overwrites the same
        // calendar.
        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        // A month that is still ahead, or the same month with the day still ahead, means this
        // year's birthday has not come yet.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) age--;
            } else {
                age--;
            }
        }

        return age;
    }

    public void onAuthenticated(int aErrorCode, Account aAccount) {
        Log.d(TAG, "aErrorCode is " + aErrorCode);
        // Error code 1 means success. Unity then receives {"uid":…,"token":"","code":0}.
        if (aErrorCode == 1) {
            JSONObject ret = new JSONObject();
            String uid = "";
            try {
                uid = aAccount.getId();
                Log.d(TAG, "fb uid is " + uid);
                ret.put("uid", uid);
                ret.put("token","");
                ret.put("code",0);
            } catch (JSONException e) {
                // If a put fails, the partly filled object is still sent below.
                Log.e(TAG, "create JSONObject failed");
            }
            UnityPlayer.UnitySendMessage(mCallObj, mCallLoginMethod, ret.toString());
            TGTUserType userType;
            // Secured accounts count as registered. Every other account, play-now or not, counts
            // as anonymous.
            if (aAccount.getIsSecured() == 1) {
                userType = TGTUserType.TGTTypeRegistered;
            } else if (aAccount.getIsPlayNow() == 1) {
                userType = TGTUserType.TGTTypeAnonymous;
            } else {
                userType = TGTUserType.TGTTypeAnonymous;
            }
            TGTUserSex userSex = TGTUserSex.TGTSexUnknown;
            // Only the exact strings "M" and "F" map to a sex. Null or any other value stays
            // unknown.
            if (aAccount.getGender() == null) {
                userSex = TGTUserSex.TGTSexUnknown;
            } else if (aAccount.getGender().equals("M")) {
                userSex = TGTUserSex.TGTSexMale;
            } else if (aAccount.getGender().equals("F")) {
                userSex = TGTUserSex.TGTSexFemale;
            } else {
                userSex = TGTUserSex.TGTSexUnknown;
            }
            // Age stays 0 when the birthdate is missing, cannot be parsed, or lies in the future.
            int age = 0;
            if (aAccount.getBirthdate() != null) {
                try {
                    age = getAge(parse(aAccount.getBirthdate()));
                } catch (Exception e) {
                    e.printStackTrace();
                    age = 0;
                }
            }

            // The tracker user is set after Unity has been told of the login.
            TyrantdbGameTracker.setUser(uid, userType, userSex, age, aAccount
                    .getUsername());
            Garvitia.getInstance(mActivity).showFloatingAction(mActivity);
            Log.d(TAG, "Successfully logged in");
        } else {
            // On failure Unity receives only {"code":1}, with no uid.
            UnityPlayer.UnitySendMessage(mCallObj, mCallLoginMethod, "{\"code\":1}");
            Log.d(TAG, "Log in fail");
        }
    }

	public void pay(String productId, final String orderId, final int payType, final String aServerId,
                    final String aCharacterId, final String aCharacterName){
		Log.d(TAG, String.format(" productId %s, orderId %s,  payType %d", productId, orderId, payType));
        // payType 0 uses in-app billing with orderId as the developer payload, which comes back in
        // payok. Any other value goes through the Garvitia top-up.
        if (payType == 0) {
            // With no helper, because setup failed or onDestroy ran, the purchase is silently
            // skipped and Unity gets no callback.
            if (null != mHelper) {
                mHelper.launchPurchaseFlow(mActivity, productId, "inapp",
                        IAB_REQUEST, mPurchaseFinishedListener, orderId);
            }
        } else {
            // Unity receives "0#" plus the order id on success and "1#" plus the order id
            // otherwise. Both branches read aPayment.
            Garvitia.getInstance(mActivity).topup(mActivity, aServerId, aCharacterId, aCharacterName,
                    new TopupListener() {
                        public void onTopupComplete(int aErrorCode,
                                                    Payment aPayment) {
                            if (aErrorCode == 1) {
                                Log.d(TAG, "Successfully topup");
                                UnityPlayer.UnitySendMessage(mCallObj, mUniPinPayCallBack, "0#" + aPayment.getOrderId());
                            } else {
                                Log.d(TAG, "Topup fail");
                                UnityPlayer.UnitySendMessage(mCallObj, mUniPinPayCallBack, "1#" + aPayment.getOrderId());
                            }
                        }
                    });
        }
	}

	public void sendLevelEvent(int level){
        // Passes the level straight to the tracker.
        TyrantdbGameTracker.setLevel(level);
    }

    public void sendServerEvent(String sid){
        // Passes the server id straight to the tracker.
        TyrantdbGameTracker.setServer(sid);
    }

    public void sentOnChargeRequestEvent(String orderId, String product, int amount, String currencyType,
                                         int virtualCurrencyAmount, String payment){
        // Forwards the charge request unchanged. Success or failure is reported later by the two
        // methods below, using the same orderId.
        TyrantdbGameTracker.onChargeRequest(orderId, product, amount, currencyType,
                virtualCurrencyAmount, payment);
    }

    public void sentOnChargeSuccessEvent(String orderId){
        // Marks the order started by the charge-request event as successful.
        TyrantdbGameTracker.onChargeSuccess(orderId);
    }

    public void sentOnChargeFailEvent(String orderId, String reason){
        // Marks that order as failed, with a reason.
        TyrantdbGameTracker.onChargeFail(orderId, reason);
    }

    /**
     * eval must be empty or a flat JSON object. Each value is stored as a string, so {"lv":5}
     * becomes parameter lv = "5".
     */
    public void sendEvent(String eid, String eval){
        try {
            Bundle parameters = new Bundle();
            if (logger == null) {
                logger = AppEventsLogger.newLogger(mActivity);
            }
            if (eval.length() > 0) {
                JSONObject jsonObject = new JSONObject(eval);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    parameters.putString(key, jsonObject.getString(key));
                }
                logger.logEvent(eid, parameters);
            } else {
                // An empty eval logs the event with no parameters.
                logger.logEvent(eid);
            }
        } catch(Exception e) {
            // Invalid JSON or a null eval lands here, and the event is dropped.
            Log.e(TAG, "send Event failed...");
        }

    }

    public void share(String title, String content, String url) {
        // The dialog and its callback are built once and reused by every later share.
        if (shareDialog == null) {
            callbackManager = CallbackManager.Factory.create();
            shareDialog = new ShareDialog(mActivity);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    // Share result codes sent to Unity: 0 for success, 2 for cancel, 1 for error.
                    UnityPlayer.UnitySendMessage(mCallObj,mCallShareMethod,"0");
                }

                @Override
                public void onCancel() {
                    UnityPlayer.UnitySendMessage(mCallObj,mCallShareMethod,"2");
                }

                @Override
                public void onError(FacebookException error) {
                    UnityPlayer.UnitySendMessage(mCallObj,mCallShareMethod,"1");
                }
            });
        }
        // When link content cannot be shown, nothing happens and Unity gets no share callback.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(content)
                    .setContentUrl(Uri.parse(url))
                    .build();
            shareDialog.show(linkContent);
        }
    }

    /**
     * Relaunches the app by scheduling its launch intent about 800 ms ahead and then ending the
     * process, so the alarm starts a fresh one.
     */
    public void restart(){
        Log.d(TAG,"restart activity");
        Context c = mActivity;
        try {
            if(c != null){
                final PackageManager pm = c.getPackageManager();
                if (pm != null){
                    Intent launchIntent = pm.getLaunchIntentForPackage(c.getPackageName());
                    if (launchIntent != null){
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        int pendingIntentId = 223344;
                        // FLAG_CANCEL_CURRENT replaces any pending intent already registered under
                        // this id.
                        PendingIntent pendingIntent = PendingIntent.getActivity(c, pendingIntentId, launchIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 800, pendingIntent);
                        // Exit comes only after the alarm is set. If any earlier step fails, the
                        // app keeps running and the failure is only logged.
                        System.exit(0);
                    }else{
                        Log.e(TAG, "Was not able to restart application, launchIntent null");
                    }
                }else{
                    Log.e(TAG, "Was not able to restart application, PM null");
                }
            }else{
                Log.e(TAG, "Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Was not able to restart application");
        }
    }
}
