/*
 * Stand-in for the Play Billing v3 AIDL interface IInAppBillingService (app-local AIDL, absent from
 * the sources): only the calls the app makes. Stub.asInterface answers UNPAID unless the binder
 * holds a local IInAppBillingService: getBuyIntent returns RESPONSE_CODE 3 (BILLING_UNAVAILABLE)
 * with no BUY_INTENT, and consumePurchase returns 8 (ITEM_NOT_OWNED). Nothing is ever owned or
 * bought; response codes 0 (OK) and 7 (ITEM_ALREADY_OWNED) are never returned.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /**
     * Asks for a purchase intent. The returned bundle carries "RESPONSE_CODE" and, on success,
     * "BUY_INTENT" (a PendingIntent).
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    /** Consumes a purchase; returns a billing response code. */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the IInAppBillingService the binder holds locally (queryLocalInterface), or else
         * an unpaid local service; a null binder also gets the unpaid service. No call ever
         * crosses to Google Play.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj != null) {
                IInterface local = obj.queryLocalInterface(DESCRIPTOR);
                if (local instanceof IInAppBillingService) {
                    return (IInAppBillingService) local;
                }
            }
            return new UnpaidService(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Answers every request as "not paid": billing unavailable, nothing owned. */
        private static final class UnpaidService implements IInAppBillingService {

            private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
            private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

            private final IBinder binder;

            UnpaidService(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) {
                Bundle result = new Bundle();
                result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
                return result;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        }
    }
}
