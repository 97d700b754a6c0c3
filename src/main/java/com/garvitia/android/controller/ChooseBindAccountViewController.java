/*
 * Offers Facebook and Google buttons that link the stored account to a social login, then shows
 * the result in a status popup.
 */
package com.garvitia.android.controller;

import android.app.Activity;

import com.garvitia.android.manager.AccountManager;

public class ChooseBindAccountViewController extends ViewController {
    public ChooseBindAccountViewController(Activity aActivity) { super(aActivity); }

    @Override
    public void init() {
        mView = column(text("Bind your account"), button("Facebook", aView -> bind(AccountManager.FACEBOOK)),
                button("Google", aView -> bind(AccountManager.GOOGLE)));
    }

    private void bind(String aChannel) {
        // error_code 1 means success; any other response, including a message-only failure, shows
        // its message.
        AccountManager.getInstance().authenticate(mActivity, "bind", aChannel, aResponse -> mNavigationController.showStatusPopup(
                aResponse.optInt("error_code") == 1 ? "Your account is bound." : aResponse.optString("message"), null));
    }
}
