/*
 * Shows mUrl in a WebView and lets subclasses intercept navigations through onLoad.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewViewController extends ViewController {
    private String mUrl;

    public WebViewViewController(Activity aActivity) { super(aActivity); }

    /**
     * Must be called before init, which loads the URL once.
     */
    public void setUrl(String aUrl) { mUrl = aUrl; }

    @Override
    public void init() {
        WebView webView = new WebView(mActivity);
        // Returning false lets the WebView load the URL itself; true cancels that load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView aView, String aUrl) { return onLoad(aUrl); }
        });
        webView.loadUrl(mUrl);
        mView = webView;
    }

    // True when the screen handles the page itself.
    protected boolean onLoad(String aUrl) { return false; }
}
