package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the Play Store's in-app billing service. Whatever binder the connection hands over,
 * Stub.asInterface gives a new UnpaidBillingService.
 */
public interface IInAppBillingService {
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder binder) {
            return new UnpaidBillingService();
        }
    }
}
