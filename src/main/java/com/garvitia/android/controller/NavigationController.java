/*
 * Keeps a stack of view controllers and shows the top one as the content of a full-screen dialog.
 * Pushing sets the controller's back-link and shows its view. Back pops the top and shows the one
 * beneath, and an emptied stack dismisses the dialog and calls removeNavigationController on the
 * Garvitia instance. Every controller that leaves the stack gets onClose.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;

import com.garvitia.android.Garvitia;
import com.garvitia.android.controller.listener.PopupViewListener;

import java.util.ArrayList;

public class NavigationController {
    private final Activity mActivity;
    private final Dialog mDialog;
    private final ArrayList<ViewController> mViewControllers = new ArrayList<>();

    public NavigationController(Activity aActivity) {
        mActivity = aActivity;
        // Routes the dialog's back key to the stack, so it pops one screen instead of closing the
        // whole dialog.
        mDialog = new Dialog(aActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() { NavigationController.this.onBackPressed(); }
        };
    }

    /**
     * Requires a non-empty stack, which the forwarding methods below assume.
     */
    private ViewController top() { return mViewControllers.get(mViewControllers.size() - 1); }

    public void pushViewController(ViewController aViewController) {
        // The controller must already be initialised, since its mView becomes the dialog content
        // here.
        aViewController.mNavigationController = this;
        mViewControllers.add(aViewController);
        mDialog.setContentView(aViewController.mView);
        mDialog.show();
    }

    public boolean onBackPressed() {
        if (mViewControllers.isEmpty()) return false;
        // onClose runs after removal, so a callback that calls back into the stack sees it without
        // the closed screen.
        mViewControllers.remove(mViewControllers.size() - 1).onClose();
        if (mViewControllers.isEmpty()) dismiss(); else mDialog.setContentView(top().mView);
        return true;
    }

    /**
     * Pops one controller at a time, top first, so each onClose runs before the dialog closes.
     */
    public void dismiss() {
        while (!mViewControllers.isEmpty()) mViewControllers.remove(mViewControllers.size() - 1).onClose();
        mDialog.dismiss();
        Garvitia.getInstance(mActivity).removeNavigationController(this);
    }

    /**
     * Pushes a message with an OK button that pops it. aListener may be null; if set, it is called
     * whenever the popup leaves the stack, by OK, back or dismiss.
     */
    public void showStatusPopup(String aMessage, PopupViewListener aListener) {
        ViewController popup = new ViewController(mActivity) {
            @Override
            public void init() {
                mView = column(text(aMessage), button("OK", aView -> mNavigationController.onBackPressed()));
            }

            @Override
            protected void onClose() { if (aListener != null) aListener.onPopupClosed(); }
        };
        popup.init();
        pushViewController(popup);
    }

    public void onConfigurationChanged(Configuration aNewConfig) { top().onConfigurationChanged(aNewConfig); }

    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        top().onActivityResult(aRequestCode, aResultCode, aData);
    }
}
