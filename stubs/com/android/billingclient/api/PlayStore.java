// Stand-in for Google Play's billing service (not served here): one store for the process, shared
// by every BillingClient. It holds a small catalogue and keeps the owned purchases and the purchase
// history. Every flow ends unpaid (the user cancels) unless a test calls payNextFlow first.
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStore {
    private static final String[] CATALOGUE = {
            "{\"productId\":\"coins_100\",\"type\":\"inapp\",\"title\":\"100 coins\",\"price\":\"$0.99\","
                    + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}",
            "{\"productId\":\"remove_ads\",\"type\":\"inapp\",\"title\":\"Remove ads\",\"price\":\"$2.99\","
                    + "\"price_amount_micros\":2990000,\"price_currency_code\":\"USD\"}",
            "{\"productId\":\"vip_monthly\",\"type\":\"subs\",\"title\":\"VIP monthly\",\"price\":\"$4.99\","
                    + "\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\"}",
    };

    private static final List<BillingClient> connectedClients = new ArrayList<>();
    /** Owned purchases by token, and every purchase ever made, as their JSON. */
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static final List<JSONObject> history = new ArrayList<>();
    /**
     * Only one paid flow per call: checkout clears this flag, so a second launch after one
     * payNextFlow is cancelled again.
     */
    private static boolean payNext;
    private static int orders;

    private PlayStore() {
    }

    /** Test only: the next purchase flow is paid instead of cancelled. */
    public static void payNextFlow() {
        payNext = true;
    }

    /** Test only: the service drops, and every connected client is told so. */
    public static void dropService() {
        for (BillingClient client : connectedClients) {
            client.disconnect();
        }
        connectedClients.clear();
    }

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    static BillingResult result(int code) {
        return new BillingResult(code, code == BillingClient.BillingResponseCode.OK ? "" : messageOf(code));
    }

    private static String messageOf(int code) {
        switch (code) {
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "Service is disconnected.";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "User canceled the purchase.";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "Item is unavailable.";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "Item is already owned.";
            default:
                return "Item is not owned.";
        }
    }

    static void connected(BillingClient client) {
        if (!connectedClients.contains(client)) {
            connectedClients.add(client);
        }
    }

    static SkuDetails product(String sku) {
        try {
            for (String json : CATALOGUE) {
                SkuDetails details = new SkuDetails(json);
                if (details.getSku().equals(sku)) {
                    return details;
                }
            }
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String typeOf(JSONObject purchase) {
        return product(purchase.optString("productId")).getType();
    }

    static boolean owns(String sku) {
        for (JSONObject purchase : owned.values()) {
            if (purchase.optString("productId").equals(sku)) {
                return true;
            }
        }
        return false;
    }

    /** The end of a launched flow: the new purchase when it is paid, else null. */
    static Purchase checkout(BillingClient client, BillingFlowParams params) throws JSONException {
        if (!payNext) {
            return null;
        }
        payNext = false;
        orders++;
        // Orders count up from one for each process, so the first paid flow gets orderId
        // GPA.0000-0001, and the count starts over when the process restarts.
        JSONObject purchase = new JSONObject()
                .put("orderId", String.format("GPA.%04d-%04d", orders / 10000, orders % 10000))
                .put("packageName", client.context.getPackageName())
                .put("productId", params.skuDetails.getSku())
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                .put("purchaseToken", UUID.randomUUID().toString())
                .put("quantity", 1)
                .put("acknowledged", false)
                .putOpt("obfuscatedAccountId", params.obfuscatedAccountId)
                .putOpt("obfuscatedProfileId", params.obfuscatedProfileId);
        // A purchase stays owned until it is consumed; Play refunds and revokes one left
        // unacknowledged for three days, which never happens here.
        owned.put(purchase.getString("purchaseToken"), purchase);
        history.add(purchase);
        return new Purchase(purchase.toString(), sign(purchase));
    }

    static boolean consume(String token) {
        return owned.remove(token) != null;
    }

    static boolean acknowledge(String token) {
        JSONObject purchase = owned.get(token);
        if (purchase == null) {
            return false;
        }
        try {
            purchase.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    static List<JSONObject> owned(String skuType) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            if (typeOf(purchase).equals(skuType)) {
                found.add(purchase);
            }
        }
        return found;
    }

    static List<JSONObject> history(String skuType) {
        List<JSONObject> found = new ArrayList<>();
        try {
            // Every past purchase is listed, several per product if it was bought again, whereas
            // Play's history gives only the most recent purchase per SKU.
            for (JSONObject purchase : history) {
                if (typeOf(purchase).equals(skuType)) {
                    found.add(new JSONObject()
                            .put("productId", purchase.get("productId"))
                            .put("purchaseToken", purchase.get("purchaseToken"))
                            .put("purchaseTime", purchase.get("purchaseTime"))
                            .put("quantity", purchase.get("quantity")));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    /** A digest of the JSON stands in for the store's signature. */
    static String sign(JSONObject json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.toString().getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
