/*
 * show starts a plain-text ACTION_SEND intent; canShow accepts only link content.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import com.facebook.*;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/** Stand-in for Facebook's share dialog. */
public class ShareDialog {
    public static final int REQUEST_CODE = 0xface;
    private final Activity mActivity;

    public ShareDialog(Activity aActivity) { mActivity = aActivity; }

    public static boolean canShow(Class<?> aContentType) { return aContentType == ShareLinkContent.class; }

    public void registerCallback(CallbackManager aManager, FacebookCallback<Sharer.Result> aCallback) {
        aManager.registerCallback(REQUEST_CODE, aCallback, aData -> new Sharer.Result());
    }

    public void show(ShareLinkContent aContent) {
        mActivity.startActivityForResult(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT,
                aContent.mTitle).putExtra(Intent.EXTRA_TEXT, aContent.mDescription + " " + aContent.mUrl), REQUEST_CODE);
    }
}
