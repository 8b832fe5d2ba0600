/*
 * Bridges uni-app JavaScript calls to the Google Play Billing client and reports every result as a
 * JSON object with a numeric "code" and usually a "msg". init builds a single BillingClient wired
 * to the shared purchase listener and connects it. Connection events go to the kept-alive init
 * callback, with an optional retry 500 ms after a disconnect. pay and payAll open a purchase flow
 * and park their callback in payCallback; the purchases-updated listener answers it once and
 * clears it. The remaining methods use billingClient directly, so init must run before any of
 * them.
 */
package com.jallavel.snplugin.googlepay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GooglePayModule extends UniModule {
	/**
	 * Null until the first init call; after that the same client is reused for every later call.
	 */
	private BillingClient billingClient;
	/**
	 * Refreshed on each init from the "autoReconnect" option; getBooleanValue yields false when
	 * the key is absent.
	 */
	private boolean isAutoReconnect;
	/**
	 * Answered with invokeAndKeepAlive so one JS callback can hear the setup result and every
	 * later disconnect; a new init call replaces it.
	 */
	private UniJSCallback initCallback;
	/**
	 * Holds only the most recent caller whose billing flow launched with OK; a second pay before
	 * the first finishes overwrites it, so only the second caller is answered.
	 */
	private UniJSCallback payCallback;
	/**
	 * Registered on the BillingClient in init, so it receives the outcome of flows started by both
	 * pay and payAll.
	 */
	private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
			// Any non-OK code, including a user cancel, or an OK with a null list is passed back
			// as the raw code and debug message.
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
				handlePurchase(purchases);
			} else {
				if (payCallback != null)
					payCallback.invoke(new JSONObject() {{
						put("code", billingResult.getResponseCode());
						put("msg", billingResult.getDebugMessage());
					}});
			}
			// Cleared in both branches, so an update arriving without a fresh pay call reaches no
			// callback.
			payCallback = null;
		}

		// Sends {code: OK, msg: "success", data: [...]}; "data" is left out when the list is
		// empty.
		private void handlePurchase(List<Purchase> purchases) {
			if (payCallback != null)
				payCallback.invoke(new JSONObject() {{
					put("code", BillingClient.BillingResponseCode.OK);
					put("msg", "success");
					if (purchases != null && purchases.size() > 0) {
						put("data", new JSONArray() {{
							for (Purchase purchase : purchases) {
								add(new JSONObject() {{
									// The original JSON is parsed into an object so JS receives
									// fields rather than a string; acknowledge expects this same
									// original-plus-signature shape back.
									put("original", JSON.parseObject(purchase.getOriginalJson()));
									put("signature", purchase.getSignature());
								}});
							}
						}});
					}
				}});
		}
	};
	/**
	 * Bound to the main looper, so the delayed reconnect runs on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
		@Override
		public void onBillingSetupFinished(BillingResult billingResult) {
			// init assigns initCallback before startConnection, so this is non-null for
			// connections begun through init.
			initCallback.invokeAndKeepAlive(new JSONObject() {{
				put("code", billingResult.getResponseCode());
				put("msg", billingResult.getDebugMessage());
			}});
		}

		@Override
		public void onBillingServiceDisconnected() {
			initCallback.invokeAndKeepAlive(new JSONObject() {{
				put("code", BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
				put("msg", "Service connection is disconnected, please reconnect.");
			}});
			// Each disconnect schedules one retry; the retry reuses this listener, so a further
			// disconnect schedules another, 500 ms apart, while autoReconnect stays true.
			if (isAutoReconnect) {
				mHandler.postDelayed(() -> reconnect(), 500);
			}
		}
	};

	@UniJSMethod
	public void init(JSONObject options, UniJSCallback callback) {
		isAutoReconnect = options.getBooleanValue("autoReconnect");
		// Only the first init builds the client; later calls just update the flag and callback and
		// reconnect the existing client.
		if (billingClient == null) {
			billingClient = BillingClient.newBuilder(mUniSDKInstance.getContext())
					.setListener(purchasesUpdatedListener)
					.enablePendingPurchases()
					.build();
		}
		// Must be set before startConnection, since the state listener invokes it.
		initCallback = callback;
		billingClient.startConnection(billingClientStateListener);
	}

	@UniJSMethod
	public void reconnect() {
		// Throws if called before init, because billingClient is still null.
		billingClient.startConnection(billingClientStateListener);
	}

	@UniJSMethod
	public void getConnectionState(UniJSCallback callback) {
		if (billingClient != null) {
			callback.invoke(new JSONObject() {{
				put("code", BillingClient.BillingResponseCode.OK);
				// "state" carries the client's numeric connection state as reported by
				// getConnectionState.
				put("state", billingClient.getConnectionState());
			}});
		} else {
			callback.invoke(new JSONObject() {{
				// -1 marks that init has not built a client yet.
				put("code", -1);
				put("msg", "not init");
			}});
		}
	}

	@UniJSMethod
	public void querySku(JSONObject options, UniJSCallback callback) {
		List<String> in_app = new ArrayList<>();
		List<String> subs = new ArrayList<>();
		if (options.containsKey("inapp")) {
			JSONArray jsonArray = options.getJSONArray("inapp");
			for (int i = 0; i < jsonArray.size(); i++) {
				in_app.add(jsonArray.getString(i));
			}
		}
		if (options.containsKey("subs")) {
			JSONArray jsonArray = options.getJSONArray("subs");
			for (int i = 0; i < jsonArray.size(); i++) {
				subs.add(jsonArray.getString(i));
			}
		}
		SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
		// Both lists go into the same builder, so when both are given the subs call overwrites the
		// in-app one: inapp ["a"] with subs ["b"] queries only "b" as SUBS.
		if (!in_app.isEmpty()) {
			builder.setSkusList(in_app).setType(BillingClient.SkuType.INAPP);
		}
		if (!subs.isEmpty()) {
			builder.setSkusList(subs).setType(BillingClient.SkuType.SUBS);
		}
		billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
				callback.invoke(new JSONObject() {{
					put("code", billingResult.getResponseCode());
					put("msg", billingResult.getDebugMessage());
					// "list" is present only on OK; other codes return just code and msg.
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						put("list", parseList(skuDetailsList));
					}
				}});
			}
		});
	}

	@UniJSMethod
	public void pay(JSONObject options, UniJSCallback callback) {
		// launchBillingFlow needs an Activity, so the module's context is cast to one.
		Activity activity = (Activity) mUniSDKInstance.getContext();
		try {
			// options must be one SkuDetails JSON, e.g. an entry of querySku's "list"; malformed
			// text throws JSONException and yields code -100.
			BillingFlowParams lParams = BillingFlowParams.newBuilder()
					.setSkuDetails(new SkuDetails(options.toJSONString()))
					.build();
			BillingResult result = billingClient.launchBillingFlow(activity, lParams);
			// OK only means the flow was shown; the purchase result arrives later through
			// purchasesUpdatedListener. Other codes are answered at once and payCallback is left
			// unchanged.
			if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				payCallback = callback;
			} else {
				callback.invoke(new JSONObject() {{
					put("code", result.getResponseCode());
					put("msg", result.getDebugMessage());
				}});
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callback.invoke(new JSONObject() {{
				put("code", -100);
				put("msg", "json error");
			}});
		}

	}

	/**
	 * Works like pay, except the SKU JSON is nested under "sku" and account and profile ids may be
	 * attached.
	 */
	@UniJSMethod
	public void payAll(JSONObject options, UniJSCallback callback) {
		Activity activity = (Activity) mUniSDKInstance.getContext();
		// Rejected before any billing call, with the same -100 code used for bad JSON.
		if (!options.containsKey("sku")) {
			callback.invoke(new JSONObject() {{
				put("code", -100);
				put("msg", "params [sku] is required.");
			}});
			return;
		}
		String skuString = options.getJSONObject("sku").toJSONString();
		String accountId = options.getString("accountId");
		String profileId = options.getString("profileId");
		try {
			BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
					.setSkuDetails(new SkuDetails(skuString));
			// Null or empty ids are skipped, leaving the field unset on the flow.
			if (!TextUtils.isEmpty(accountId)) {
				builder.setObfuscatedAccountId(accountId);
			}
			if (!TextUtils.isEmpty(profileId)) {
				builder.setObfuscatedProfileId(profileId);
			}
			BillingResult result = billingClient.launchBillingFlow(activity, builder.build());
			if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				payCallback = callback;
			} else {
				callback.invoke(new JSONObject() {{
					put("code", result.getResponseCode());
					put("msg", result.getDebugMessage());
				}});
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callback.invoke(new JSONObject() {{
				put("code", -100);
				put("msg", "json error");
			}});
		}
	}

	@UniJSMethod
	public void consume(JSONObject options, UniJSCallback callback) {
		// The token is taken as given, and the billing result code and message are passed straight
		// through.
		String purchaseToken = options.getString("purchaseToken");
		ConsumeParams consumeParams = ConsumeParams.newBuilder()
				.setPurchaseToken(purchaseToken)
				.build();

		ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String outToken) {
				callback.invoke(new JSONObject() {{
					put("code", billingResult.getResponseCode());
					put("msg", billingResult.getDebugMessage());
				}});
			}
		};

		billingClient.consumeAsync(consumeParams, listener);

	}

	@UniJSMethod
	public void acknowledge(JSONObject options, UniJSCallback callback) {
		try {
			// Rebuilds the Purchase from the original object and signature in the shape produced
			// by handlePurchase and queryPurchases.
			Purchase purchase = new Purchase(
					options.getJSONObject("original").toJSONString(),
					options.getString("signature")
			);
			// Only PURCHASED proceeds; any other state returns -1 with the actual state number in
			// the message.
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				// Acknowledge the purchase if it hasn't already been acknowledged.
				if (!purchase.isAcknowledged()) {
					// When the purchase is already acknowledged, neither branch invokes the
					// callback, so JS receives no reply.
					AcknowledgePurchaseParams acknowledgePurchaseParams =
							AcknowledgePurchaseParams.newBuilder()
									.setPurchaseToken(purchase.getPurchaseToken())
									.build();
					AcknowledgePurchaseResponseListener ackPurchaseResponseListener =
							new AcknowledgePurchaseResponseListener() {
								@Override
								public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
									callback.invoke(new JSONObject() {{
										put("code", billingResult.getResponseCode());
										put("msg", billingResult.getDebugMessage());
									}});
								}
							};
					billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchaseResponseListener);
				}
			} else {
				callback.invoke(new JSONObject() {{
					put("code", -1);
					put("msg", "[purchaseState] is " + purchase.getPurchaseState() + ", not 1.");
				}});
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callback.invoke(new JSONObject() {{
				put("code", -100);
				put("msg", "json error");
			}});
		}
	}

	@UniJSMethod
	public void queryPurchases(JSONObject options, UniJSCallback callback) {
		// The type string is passed unchanged, such as "inapp" or "subs" to match
		// BillingClient.SkuType.
		String skuType = options.getString("skuType");
		billingClient.queryPurchasesAsync(skuType, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
				JSONObject data = new JSONObject();
				if (null != billingResult) {
					// The top-level code is OK whenever a result exists; the real billing code is
					// nested under "billingResult".
					data.put("code", BillingClient.BillingResponseCode.OK);
					data.put("billingResult", new JSONObject() {{
						put("code", billingResult.getResponseCode());
						put("msg", billingResult.getDebugMessage());
					}});
					// "purchasesList" is omitted for a null or empty list, so its absence means no
					// purchases.
					if (null != list && !list.isEmpty()) {
						data.put("purchasesList", new JSONArray() {{
							for (Purchase purchase : list) {
								add(new JSONObject() {{
									put("original", JSON.parseObject(purchase.getOriginalJson()));
									put("signature", purchase.getSignature());
								}});
							}
						}});
					}
				} else {
					data.put("code", -1);
					data.put("msg", "暂无交易");
				}
				if (null != callback) {
					callback.invoke(data);
				}
			}
		});
	}

	@UniJSMethod
	public void queryPurchaseHistory(JSONObject options, UniJSCallback callback) {
		String skuType = options.getString("skuType");
		billingClient.queryPurchaseHistoryAsync(skuType, new PurchaseHistoryResponseListener() {
			@Override
			public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
				JSONObject data = new JSONObject();
				if (null != billingResult) {
					// Same envelope as queryPurchases: top-level OK, with the billing code nested
					// under "billingResult".
					data.put("code", BillingClient.BillingResponseCode.OK);
					data.put("billingResult", new JSONObject() {{
						put("code", billingResult.getResponseCode());
						put("msg", billingResult.getDebugMessage());
					}});
					if (null != list && !list.isEmpty()) {
						data.put("purchasesList", new JSONArray() {{
							for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
								add(new JSONObject() {{
									put("original", JSON.parseObject(purchaseHistoryRecord.getOriginalJson()));
									put("purchaseToken", purchaseHistoryRecord.getPurchaseToken());
									put("purchaseTime", purchaseHistoryRecord.getPurchaseTime());
									// "skus" is added only when the record returns a non-null
									// list.
									if (purchaseHistoryRecord.getSkus() != null) {
										JSONArray jsonArray = new JSONArray();
										for (String sku : purchaseHistoryRecord.getSkus()) {
											jsonArray.add(sku);
										}
										put("skus", jsonArray);
									}
									put("quantity", purchaseHistoryRecord.getQuantity());
									put("signature", purchaseHistoryRecord.getSignature());
								}});
							}
						}});
					}
				} else {
					data.put("code", -1);
					data.put("msg", "暂无历史交易");
				}
				if (null != callback) {
					callback.invoke(data);
				}
			}
		});
	}

	/**
	 * Each entry is the parsed original JSON of one SkuDetails, the form that pay and payAll
	 * accept back to rebuild SkuDetails.
	 */
	private JSONArray parseList(List<SkuDetails> list) {
		return new JSONArray() {{
			for (SkuDetails details : list) {
				add(JSON.parseObject(details.getOriginalJson()));
			}
		}};
	}
}
