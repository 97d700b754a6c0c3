/*
 * asInterface gives null for a binder without a local interface, where AIDL-generated code returns
 * a proxy.
 */
package com.android.vending.billing;

import android.os.*;

/** Stand-in for the Play Store's billing service interface (API v3). */
public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int aApiVersion, String aPackageName, String aType) throws RemoteException;
    Bundle getBuyIntent(int aApiVersion, String aPackageName, String aSku, String aType, String aDeveloperPayload) throws RemoteException;
    Bundle getPurchases(int aApiVersion, String aPackageName, String aType, String aContinuationToken) throws RemoteException;
    int consumePurchase(int aApiVersion, String aPackageName, String aPurchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() { attachInterface(this, DESCRIPTOR); }

        public static IInAppBillingService asInterface(IBinder aBinder) {
            return aBinder == null ? null : (IInAppBillingService) aBinder.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() { return this; }
    }
}
