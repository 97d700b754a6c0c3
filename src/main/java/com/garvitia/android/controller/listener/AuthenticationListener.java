/*
 * Receives the login outcome: 1 with the saved account on success, otherwise 0 and null.
 */
package com.garvitia.android.controller.listener;

import com.garvitia.android.model.Account;

public interface AuthenticationListener {
    void onAuthenticated(int aErrorCode, Account aAccount);
}
