/*
 * Presents the login channels and a terms link. A tap runs AccountManager authentication for the
 * chosen channel and reports the outcome to the authentication listener.
 */
package com.garvitia.android.controller;

import android.app.Activity;

import com.garvitia.android.Garvitia;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.SharedPreferencesManager;

public class ChooseLoginChannelViewController extends ViewController {
    private AuthenticationListener mAuthenticationListener;

    public ChooseLoginChannelViewController(Activity aActivity) { super(aActivity); }

    /**
     * Must be set before any login completes, because login calls the listener directly.
     */
    public void setAuthenticationListener(AuthenticationListener aListener) { mAuthenticationListener = aListener; }

    @Override
    public void init() {
        mView = column(button("Play Now", aView -> login(AccountManager.PLAY_NOW)),
                button("Facebook", aView -> login(AccountManager.FACEBOOK)), button("Google", aView -> login(AccountManager.GOOGLE)),
                button("Terms of service", aView -> Garvitia.getInstance(mActivity).openEula(mActivity)));
    }

    private void login(String aChannel) {
        AccountManager.getInstance().authenticate(mActivity, "login", aChannel, aResponse -> {
            // On error_code 1, AccountManager has already saved the account, so it is read back
            // from preferences after the dialog is dismissed. Any other response reports 0 with no
            // account.
            if (aResponse.optInt("error_code") == 1) {
                mNavigationController.dismiss();
                mAuthenticationListener.onAuthenticated(1, SharedPreferencesManager.getInstance(mActivity).getAccount());
            } else {
                mAuthenticationListener.onAuthenticated(0, null);
            }
        });
    }
}
