/*
 * Builds a button column on top of the activity's content: a "Menu" button reveals a hidden list
 * of four actions, and each action hides the list before handing off to the Garvitia instance.
 * init must run before any other method, since they all use the views it creates. The host
 * activity forwards back presses, configuration changes and destroy to it.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garvitia.android.Garvitia;

public class ActionManager {
    private Activity mActivity;
    private LinearLayout mRoot;
    private LinearLayout mMenu;

    public void init(Activity aActivity) {
        mActivity = aActivity;
        mMenu = new LinearLayout(aActivity);
        mMenu.setOrientation(LinearLayout.VERTICAL);
        mMenu.setVisibility(View.GONE);
        // Each action goes through garvitia(), so the menu is already closed when the screen it
        // opens appears.
        mMenu.addView(button("Profile", Color.DKGRAY, aView -> garvitia().openProfile(mActivity)));
        mMenu.addView(button("Bind account", Color.DKGRAY, aView -> garvitia().bindAccount(mActivity)));
        mMenu.addView(button("Customer service", Color.DKGRAY, aView -> garvitia().openCS(mActivity)));
        mMenu.addView(button("Event", Color.DKGRAY, aView -> garvitia().openEvent(mActivity)));
        mRoot = new LinearLayout(aActivity);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.addView(button("Menu", Color.rgb(230, 81, 0), aView -> mMenu.setVisibility(View.VISIBLE)));
        mRoot.addView(mMenu);
    }

    /**
     * Hides the menu as a side effect, then returns the shared instance for the current activity.
     */
    private Garvitia garvitia() {
        onBackPressed();
        return Garvitia.getInstance(mActivity);
    }

    private Button button(String aLabel, int aColor, View.OnClickListener aListener) {
        Button button = new Button(mActivity);
        button.setText(aLabel);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(aColor);
        button.setOnClickListener(aListener);
        return button;
    }

    /**
     * Adds the root over the existing views of the activity's content frame.
     */
    public void show() { ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mRoot); }

    /**
     * Returns true only when the menu was open, so the host can consume that back press; the menu
     * ends hidden either way.
     */
    public boolean onBackPressed() {
        boolean open = mMenu.getVisibility() == View.VISIBLE;
        mMenu.setVisibility(View.GONE);
        return open;
    }

    /**
     * Closes the menu after rotation or any other configuration change.
     */
    public void onConfigurationChanged(Configuration aNewConfig) { onBackPressed(); }

    public void onDestroy() {
        // Detaches the root only if show attached it, so onDestroy also works when show was never
        // called.
        if (mRoot.getParent() != null) {
            ((ViewGroup) mRoot.getParent()).removeView(mRoot);
        }
    }
}
