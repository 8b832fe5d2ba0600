// Stand-in for Play Billing's PurchaseHistoryRecord (not served here): a past purchase's JSON and
// its signature.
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONException;

public class PurchaseHistoryRecord extends PurchaseJson {
    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) throws JSONException {
        super(jsonPurchaseInfo, signature);
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public int getQuantity() {
        return json.optInt("quantity", 1);
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(json.optString("productId"));
        return skus;
    }
}
