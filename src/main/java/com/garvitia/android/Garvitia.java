/*
 * Acts as a lazily created singleton entry point that opens SDK screens and forwards host-activity
 * lifecycle calls. Each screen-opening method creates a new NavigationController, appends it to
 * mNavigatorList and pushes a view controller onto it. Back presses go only to the last controller
 * appended, while configuration and activity-result events go to every one in the list. A separate
 * ActionManager handles the floating action and gets back presses when no navigation controller is
 * listed. Login needs storage permission: without it, the listener is parked in
 * mTempAuthenticationListener, and request code 1101 brings the flow back through onActivityResult
 * or onRequestPermissionsResult.
 */
package com.garvitia.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.StringResourceReader;
import com.garvitia.android.common.Util;
import com.garvitia.android.controller.ActionManager;
import com.garvitia.android.controller.ChooseBindAccountViewController;
import com.garvitia.android.controller.ChooseLoginChannelViewController;
import com.garvitia.android.controller.ChooseVendorViewController;
import com.garvitia.android.controller.NavigationController;
import com.garvitia.android.controller.ProfileViewController;
import com.garvitia.android.controller.WebViewViewController;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.LogManager;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.net.RequestFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class Garvitia {
    /**
     * Shared by all callers; onDestroy clears it, so the next getInstance builds and initialises a
     * fresh object.
     */
    private static Garvitia mSingletonInstance = null;
    private ActionManager mActionManager = null;
    /**
     * Every controller opened by the show and open methods is appended here, and the last element
     * counts as the top for back handling. Entries leave only through removeNavigationController.
     */
    private ArrayList<NavigationController> mNavigatorList;
    /**
     * Holds the login listener between the permission request and the callback that retries login.
     */
    private AuthenticationListener mTempAuthenticationListener;
    private String TAG = "Garvitia";

    private Garvitia() {
    }

    /**
     * The activity is used only on the first call, to initialise the new instance; later calls
     * return the existing object and ignore their argument.
     */
    public static Garvitia getInstance(Activity aActivity) {
        if (mSingletonInstance == null) {
            mSingletonInstance = new Garvitia();
            mSingletonInstance.init(aActivity);
        }
        return mSingletonInstance;
    }

    private void init(Activity aActivity) {
        ILog.d(TAG, "Initialize Garvitia SDK. version: 2, name: 1.0.2-without-try-catch");
        // Debug output from the Facebook SDK is switched on at every initialisation.
        FacebookSdk.setIsDebugEnabled(true);
         // Creates an ActionManager without showing it; showFloatingAction replaces it with one
         // that is shown.
         mActionManager = new ActionManager();
        mActionManager.init(aActivity);
        mNavigatorList = new ArrayList<NavigationController>();
    }

    public void addNavigationController(NavigationController aNav) {
        mNavigatorList.add(aNav);
    }

    public void removeNavigationController(NavigationController aNav) {
        mNavigatorList.remove(aNav);
    }

    public void showFloatingAction(Activity aActivity) {
        if (mActionManager != null) {
            // The previous manager is torn down before it is replaced, so only one stays live.
            mActionManager.onDestroy();
        }
        mActionManager = new ActionManager();
        mActionManager.init(aActivity);
        mActionManager.show();
    }

    /**
     * Show login dialog. Without storage permission, asks for it first;
     * the login is retried once the permission is granted.
     */
    public void login(Activity aActivity, AuthenticationListener aListener) {
        // With the permission granted, a login screen carrying the caller's listener is pushed on
        // a new navigation controller.
        if(Util.isPermissionGranted(aActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            NavigationController nav = new NavigationController(aActivity);
            mNavigatorList.add(nav);
            ChooseLoginChannelViewController viewController = new ChooseLoginChannelViewController(aActivity);
            viewController.setAuthenticationListener(aListener);
            viewController.init();
            nav.pushViewController(viewController);
        }else{
            mTempAuthenticationListener = aListener;
            // Code 1101 ties this request to the checks in onActivityResult and
            // onRequestPermissionsResult, which call login again.
            Util.askingForStoragePermissions(aActivity,1101);
        }
    }

    /**
     * Show bind account dialog. If the user is not login, this will do nothing.
     */
    public void bindAccount(Activity aActivity) {
        // If the user is not logged in, the call returns without opening anything or touching
        // mNavigatorList.
        if (SharedPreferencesManager.getInstance(aActivity).isUserLoggedIn()) {
            NavigationController nav = new NavigationController(aActivity);
            mNavigatorList.add(nav);
            ChooseBindAccountViewController viewController = new ChooseBindAccountViewController(aActivity);
            viewController.init();
            nav.pushViewController(viewController);
        }
    }

    public void openCS(Activity aActivity) {
            NavigationController nav = new NavigationController(aActivity);
            mNavigatorList.add(nav);
            WebViewViewController viewController = new WebViewViewController(aActivity);
            // The game id is appended directly to the base URL, and no separator is added here;
            // openEvent and openEula build their URLs the same way.
            String url = RequestFactory.CUSTOMER_SERVICE_URL + StringResourceReader.getGameId(aActivity);
            viewController.setUrl(url);
            viewController.init();
            nav.pushViewController(viewController);
    }

    public void showStatusPopup(Activity aActivity, String aMessage, PopupViewListener aCallback) {
        NavigationController nav = new NavigationController(aActivity);
        mNavigatorList.add(nav);
        // The popup is shown through the navigation controller, which stays in mNavigatorList like
        // the other screens.
        nav.showStatusPopup(aMessage, aCallback);
    }

    public void openEvent(Activity aActivity) {
        NavigationController nav = new NavigationController(aActivity);
        mNavigatorList.add(nav);
        WebViewViewController viewController = new WebViewViewController(aActivity);
        String url = RequestFactory.EVENT_URL + StringResourceReader.getGameId(aActivity);
        viewController.setUrl(url);
        viewController.init();
        nav.pushViewController(viewController);
    }

    public void openEula(Activity aActivity) {
        NavigationController nav = new NavigationController(aActivity);
        mNavigatorList.add(nav);
        WebViewViewController viewController = new WebViewViewController(aActivity);
        String url = RequestFactory.EULA_URL + StringResourceReader.getGameId(aActivity);
        viewController.setUrl(url);
        viewController.init();
        nav.pushViewController(viewController);
    }

    /**
     * Show user's profile. If the user is not login, this will do nothing.
     */
    public void openProfile(Activity aActivity) {
        if (SharedPreferencesManager.getInstance(aActivity).isUserLoggedIn()) {
            NavigationController nav = new NavigationController(aActivity);
            mNavigatorList.add(nav);
            ProfileViewController viewController = new ProfileViewController(aActivity);
            viewController.init();
            nav.pushViewController(viewController);
        }
    }

    public void topup(Activity aActivity, String aServerId, String aCharacterId, String aCharacterName,
                      TopupListener aListener) {
        NavigationController nav = new NavigationController(aActivity);
        mNavigatorList.add(nav);
        // Every setter runs before init, the same order the web view screens use for setUrl.
        ChooseVendorViewController viewController = new ChooseVendorViewController(aActivity);
        viewController.setTopupListener(aListener);
        viewController.setServerId(aServerId);
        viewController.setCharacterId(aCharacterId);
        viewController.setCharacterName(aCharacterName);
        viewController.init();
        nav.pushViewController(viewController);
    }

    public void logTransaction(Activity aActivity, String aDatetime, String aPaymentGateway, String aCurrency, String aServerId,
            String aInGameName, String aOrderId, String aTotalAmount) {
        // The arguments are passed to LogManager unchanged, with no checks here.
        LogManager.getInstance().doLogTransaction(aActivity, aDatetime, aPaymentGateway, aCurrency, aServerId, aInGameName, aOrderId, aTotalAmount);
    }

    public void logPushNotificationOpen(Activity aActivity, Bundle aBundle) {
        // Called from onCreate with the saved-instance bundle. Values come first from that bundle,
        // then from the launching intent's extras, which overwrite them whenever extras exist.
        // Empty ad ids and image URLs fall back to the last values saved in shared preferences.
        ILog.d(TAG, "logPushNotificationOpen. bundle: " + aBundle + ", intent: " + aActivity.getIntent());

        String adsId = null;
        String imageUrl = null;
        String url = null;

        Intent intent = aActivity.getIntent();

        if (aBundle != null) {
            Set<String> keys = aBundle.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                ILog.d(TAG, "key=" + key + ", value=" + aBundle.get(key));
            }

            adsId = aBundle.getString("im");
            imageUrl = aBundle.getString("ia");
            url = aBundle.getString("url");
        }

        if (intent != null) {
            Bundle extras = intent.getExtras();

            if (extras != null) {
                Set<String> keys = extras.keySet();
                Iterator<String> it = keys.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    ILog.d(TAG, "extras: key=" + key + ", value=" + extras.get(key));
                }

                // These overwrite the bundle values unconditionally, so an intent whose extras
                // lack a "url" key leaves url null even if the bundle had one.
                adsId = extras.getString("im");
                imageUrl = extras.getString("ia");
                url = extras.getString("url");
            }
        }

        if ((adsId == null) || adsId.isEmpty()) {
            adsId = SharedPreferencesManager.getLastPushAdsId(aActivity.getApplicationContext());
        }

        if ((imageUrl == null) || imageUrl.isEmpty()) {
            imageUrl = SharedPreferencesManager.getLastPushImageUrl(aActivity.getApplicationContext());
        }

        // Logging happens when at least one of the two values is non-empty; if both are empty, it
        // is skipped.
        if (!((adsId == null) || adsId.isEmpty()) || !((imageUrl == null) || imageUrl.isEmpty())) {
            LogManager.getInstance().doLogPushNotificationOpen(aActivity, adsId, imageUrl);
        }

        if (!((url == null) || url.isEmpty())) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://"+ url;
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            aActivity.startActivity(browserIntent);
        }
    }

    // --------- API for application life-cycle
    public boolean onBackPressed() {
        // Returns true when the SDK consumed the press, and the host should run its default back
        // handling only on false. Only the most recently added navigation controller is asked; if
        // the list is empty, the ActionManager is asked instead.
        ILog.d(TAG, "onBackPressed");
        boolean handled;

        if (mNavigatorList.size() > 0) {
            NavigationController top = mNavigatorList.get(mNavigatorList.size() - 1);
            handled = top.onBackPressed();
        } else if (mActionManager != null) {
            handled = mActionManager.onBackPressed();
        } else {
            handled = false;
        }

        return handled;
    }

    public void onConfigurationChanged(Configuration aNewConfig) {
        // Every listed navigation controller is notified, and then the ActionManager.
        Iterator<NavigationController> itr = mNavigatorList.iterator();
        while (itr.hasNext()) {
            NavigationController nav = itr.next();
            nav.onConfigurationChanged(aNewConfig);
        }
        mActionManager.onConfigurationChanged(aNewConfig);
    }
    public void onCreate(Activity aActivity,Bundle savedInstanceState) {
        ILog.d(TAG, "onCreate");
        // The saved-instance bundle is used as a push-notification source; on a fresh launch
        // Android passes null, which leaves the intent extras as the only source.
        logPushNotificationOpen(aActivity,savedInstanceState);
    }
    public void onStart(Activity aActivity) {
        ILog.d(TAG, "onStart");
        // Account handling is delegated to the AccountManager singleton, paired with the call in
        // onStop.
        AccountManager.getInstance().onStart(aActivity);
    }
    public void onStop(Activity aActivity) {
        ILog.d(TAG, "onStop");
        AccountManager.getInstance().onStop(aActivity);
    }
    public void onDestroy() {
        ILog.d(TAG, "onDestroy");
        // Clearing the singleton first means any later getInstance call creates and initialises a
        // new instance.
        mSingletonInstance = null;
        if (mActionManager != null) {
            mActionManager.onDestroy();
        }
        mActionManager = null;
    }

    public void onActivityResult(Activity aActivity,int requestCode, int resultCode, Intent data) {
        // AccountManager sees the result first, then each navigation controller in list order.
        AccountManager.getInstance().onActivityResult(aActivity,requestCode, resultCode, data);

        Iterator<NavigationController> itr = mNavigatorList.iterator();
        while (itr.hasNext()) {
            NavigationController nav = itr.next();
            nav.onActivityResult(requestCode, resultCode, data);
        }

        // Request code 1101 re-enters login with the parked listener. Login checks the permission
        // again, so if it is still missing the request is simply repeated.
        if(requestCode == 1101){
            login(aActivity,mTempAuthenticationListener);
        }
    }

    public void onRequestPermissionsResult(Activity aActivity,int requestCode, String[] permissions, int[] grantResults){
        ILog.d(TAG, "onRequestPermissionsResult::requestCode: " + requestCode);

        // Login is retried only when the first result is a grant; a denial or an empty result
        // array does nothing further.
        if(requestCode == 1101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            login(aActivity,mTempAuthenticationListener);
        }
    }
}
