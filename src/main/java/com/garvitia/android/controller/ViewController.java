/*
 * Base for the dialog screens. A subclass builds mView in init; NavigationController sets
 * mNavigationController when it pushes the screen, then forwards configuration changes, activity
 * results and close events. The helpers build centered vertical columns, labels and buttons on the
 * activity.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class ViewController {
    protected final Activity mActivity;
    /**
     * Null until the screen is pushed, so init must not use it. Click listeners run later and can.
     */
    protected NavigationController mNavigationController;
    protected View mView;

    public ViewController(Activity aActivity) { mActivity = aActivity; }

    /**
     * Must set mView before the controller is pushed.
     */
    public abstract void init();

    public void onConfigurationChanged(Configuration aNewConfig) {}

    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {}

    protected void onClose() {}

    protected LinearLayout column(View... aViews) {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        for (View view : aViews) layout.addView(view);
        return layout;
    }

    protected TextView text(String aText) {
        TextView view = new TextView(mActivity);
        view.setText(aText);
        return view;
    }

    protected Button button(String aLabel, View.OnClickListener aListener) {
        Button button = new Button(mActivity);
        button.setText(aLabel);
        button.setOnClickListener(aListener);
        return button;
    }
}
