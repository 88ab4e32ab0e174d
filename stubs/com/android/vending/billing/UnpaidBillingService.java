package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in billing service that answers as for a user who has paid nothing: no purchases owned,
 * every buy request declined (response 1) with no buy intent. Only a test's own call to
 * addOwnedItem puts an item among the owned ones.
 */
public class UnpaidBillingService extends IInAppBillingService.Stub {
    private final ArrayList<String> ownedSkus = new ArrayList<>();

    public void addOwnedItem(String sku) {
        ownedSkus.add(sku);
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 1);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(ownedSkus));
        return answer;
    }
}
