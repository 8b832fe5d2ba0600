// Stand-in for Play Billing's SkuDetails (not served here): a product's details JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final String sku;
    private final String type;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        this.originalJson = jsonSkuDetails;
        // Reads only productId and type, where Play Billing's also has getPrice.
        this.sku = json.getString("productId");
        this.type = json.getString("type");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
