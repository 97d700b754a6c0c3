/*
 * Called when a status popup leaves the navigation stack for any reason.
 */
package com.garvitia.android.controller.listener;

public interface PopupViewListener {
    void onPopupClosed();
}
