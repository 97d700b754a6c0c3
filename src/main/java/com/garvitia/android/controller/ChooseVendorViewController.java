/*
 * Lists payment vendors from resources. Picking one posts a topup request with the stored account
 * and the character details, then opens the returned payment URL in a web page pushed onto the
 * navigation stack. The page watches navigations for a /pay/result URL and reads its status
 * parameter. mPayment holds the pending order from the response until finish reports it, at most
 * once.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.net.Uri;
import android.widget.LinearLayout;

import com.garvitia.android.common.StringResourceReader;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.model.Account;
import com.garvitia.android.model.Payment;

public class ChooseVendorViewController extends ViewController {
    private TopupListener mTopupListener;
    private String mServerId;
    private String mCharacterId;
    private String mCharacterName;
    private Payment mPayment;

    public ChooseVendorViewController(Activity aActivity) { super(aActivity); }

    public void setTopupListener(TopupListener aListener) { mTopupListener = aListener; }
    /**
     * Server and character values must be set before a vendor is tapped; unset ones are sent as
     * null.
     */
    public void setServerId(String aServerId) { mServerId = aServerId; }
    public void setCharacterId(String aCharacterId) { mCharacterId = aCharacterId; }
    public void setCharacterName(String aCharacterName) { mCharacterName = aCharacterName; }

    @Override
    public void init() {
        LinearLayout layout = column();
        // One button per vendor entry, and the entry text itself is sent as the vendor.
        for (String vendor : StringResourceReader.getVendors(mActivity)) layout.addView(button(vendor, aView -> topup(vendor)));
        mView = layout;
    }

    private void topup(String aVendor) {
        Account account = SharedPreferencesManager.getInstance(mActivity).getAccount();
        RequestFactory.post(mActivity, "topup", aResponse -> {
            mPayment = new Payment(aResponse);
            // A response without payment_url, including a failed request, ends the flow with
            // status 0 and opens no page.
            if (mPayment.getPaymentUrl() == null) {
                finish(0);
                return;
            }
            WebViewViewController page = new WebViewViewController(mActivity) {
                @Override
                protected boolean onLoad(String aUrl) {
                    // Compares the URL without its query string. For example, a URL ending in
                    // /pay/result?status=1 matches and reports 1; any other status, or none,
                    // reports 0. Returning true stops the web view from loading that page.
                    boolean result = aUrl.split("\\?")[0].endsWith("/pay/result");
                    if (result) finish("1".equals(Uri.parse(aUrl).getQueryParameter("status")) ? 1 : 0);
                    return result;
                }

                // Leaving the page by back reports 0. After a result, finish has already cleared
                // mPayment, so this call does nothing.
                @Override
                protected void onClose() { finish(0); }
            };
            page.setUrl(mPayment.getPaymentUrl());
            page.init();
            mNavigationController.pushViewController(page);
        }, "account_id", account == null ? null : account.getId(), "vendor", aVendor, "server_id", mServerId,
                "character_id", mCharacterId, "character_name", mCharacterName);
    }

    // Reports the payment once.
    private void finish(int aStatus) {
        Payment payment = mPayment;
        // Cleared before dismiss because dismiss closes the web page, whose onClose calls
        // finish(0) again. That nested call then finds null and returns, so the listener gets only
        // the first status.
        mPayment = null;
        if (payment == null) return;
        mNavigationController.dismiss();
        mTopupListener.onTopupComplete(aStatus, payment);
    }
}
