// Stand-in for Play Billing's client (not served here). It talks to the stand-in store, PlayStore,
// and answers on the main looper as the real service does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    /**
     * Only six codes exist here; Play Billing also defines others, such as SERVICE_TIMEOUT,
     * BILLING_UNAVAILABLE and ERROR.
     */
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; Play Billing's build throws IllegalArgumentException unless pending
         * purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even without a listener, where Play Billing's build throws
         * IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private BillingClientStateListener stateListener;
    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Setup always finishes with OK here, whereas Play Billing can report failures such as
     * BILLING_UNAVAILABLE.
     */
    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        connectionState = ConnectionState.CONNECTING;
        PlayStore.post(() -> {
            connectionState = ConnectionState.CONNECTED;
            PlayStore.connected(this);
            listener.onBillingSetupFinished(PlayStore.result(BillingResponseCode.OK));
        });
    }

    /** The service dropped: called by the store. */
    void disconnect() {
        connectionState = ConnectionState.DISCONNECTED;
        PlayStore.post(stateListener::onBillingServiceDisconnected);
    }

    public int getConnectionState() {
        return connectionState;
    }

    private boolean isConnected() {
        return connectionState == ConnectionState.CONNECTED;
    }

    private BillingResult answer(int code) {
        return PlayStore.result(isConnected() ? code : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        if (isConnected()) {
            for (String sku : params.skus) {
                SkuDetails details = PlayStore.product(sku);
                if (details != null && details.getType().equals(params.type)) {
                    found.add(details);
                }
            }
        }
        BillingResult result = answer(BillingResponseCode.OK);
        PlayStore.post(() -> listener.onSkuDetailsResponse(result, found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isConnected()) {
            return PlayStore.result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        String sku = params.skuDetails.getSku();
        if (PlayStore.product(sku) == null) {
            return PlayStore.result(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        if (SkuType.INAPP.equals(params.skuDetails.getType()) && PlayStore.owns(sku)) {
            return PlayStore.result(BillingResponseCode.ITEM_ALREADY_OWNED);
        }
        PlayStore.post(() -> {
            try {
                Purchase purchase = PlayStore.checkout(this, params);
                if (purchase == null) {
                    purchasesUpdatedListener.onPurchasesUpdated(PlayStore.result(BillingResponseCode.USER_CANCELED), null);
                } else {
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    purchasesUpdatedListener.onPurchasesUpdated(PlayStore.result(BillingResponseCode.OK), purchases);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        return PlayStore.result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        BillingResult result = answer(isConnected() && PlayStore.consume(token)
                ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        PlayStore.post(() -> listener.onConsumeResponse(result, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = answer(isConnected() && PlayStore.acknowledge(params.getPurchaseToken())
                ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        PlayStore.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>();
        try {
            for (JSONObject json : isConnected() ? PlayStore.owned(skuType) : new ArrayList<JSONObject>()) {
                owned.add(new Purchase(json.toString(), PlayStore.sign(json)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        BillingResult result = answer(BillingResponseCode.OK);
        PlayStore.post(() -> listener.onQueryPurchasesResponse(result, owned));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        try {
            for (JSONObject json : isConnected() ? PlayStore.history(skuType) : new ArrayList<JSONObject>()) {
                records.add(new PurchaseHistoryRecord(json.toString(), PlayStore.sign(json)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        BillingResult result = answer(BillingResponseCode.OK);
        PlayStore.post(() -> listener.onPurchaseHistoryResponse(result, records));
    }
}
