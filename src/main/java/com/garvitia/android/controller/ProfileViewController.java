/*
 * Shows the stored account's id, username and whether it is bound or a guest, read once when init
 * runs.
 */
package com.garvitia.android.controller;

import android.app.Activity;

import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.model.Account;

public class ProfileViewController extends ViewController {
    public ProfileViewController(Activity aActivity) { super(aActivity); }

    @Override
    public void init() {
        Account account = SharedPreferencesManager.getInstance(mActivity).getAccount();
        // is_secured 1 marks a bound account; any other value, including an absent one, shows
        // guest.
        mView = column(text("ID: " + account.getId()), text("Name: " + account.getUsername()),
                text(account.getIsSecured() == 1 ? "Bound account" : "Guest account"));
    }
}
