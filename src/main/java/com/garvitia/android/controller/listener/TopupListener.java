/*
 * Receives 1 or 0 for a paid or unpaid topup, together with the order's payment data.
 */
package com.garvitia.android.controller.listener;

import com.garvitia.android.model.Payment;

public interface TopupListener {
    void onTopupComplete(int aErrorCode, Payment aPayment);
}
