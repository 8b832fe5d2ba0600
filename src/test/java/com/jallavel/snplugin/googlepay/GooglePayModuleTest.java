package com.jallavel.snplugin.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.PlayStore;

import host.Answers;
import host.PluginExample.Page;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.time.Duration;
import java.util.function.BiConsumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePayModuleTest {
    /**
     * Product details in fastjson's lenient syntax, with unquoted keys and single quotes, which
     * pay and payAll take as the SKU to buy; coins_100 is a one-time inapp product.
     */
    private static final String COINS = "{productId:'coins_100',type:'inapp',title:'100 coins',price:'$0.99'}";
    /**
     * A subscription; queriesListOwnedPurchasesAndHistory buys it and then looks it up under
     * skuType subs.
     */
    private static final String VIP = "{productId:'vip_monthly',type:'subs',title:'VIP monthly',price:'$4.99'}";

    private GooglePayModule module;
    /**
     * Receives every answer of init, including later ones, so tests read its last answer to see
     * the connection go down and come back.
     */
    private final Answers init = new Answers();

    @Before
    public void createModule() throws Exception {
        // The page creates the module registered under this name and hands it the page's SDK
        // instance; printed lines are dropped because these tests read callbacks.
        module = new Page(line -> { }).module("GooglePayModule");
    }

    private void connect(boolean autoReconnect) {
        // autoReconnect is spliced into the init options as a JSON boolean, e.g.
        // {autoReconnect:true}.
        module.init(JSON.parseObject("{autoReconnect:" + autoReconnect + "}"), init);
        Page.idle();
    }

    /**
     * Calls one module method with a fresh Answers, e.g. call(module::querySku,
     * "{inapp:['coins_100']}"), then idles the looper so the asynchronous answer is recorded
     * before it returns.
     */
    private Answers call(BiConsumer<JSONObject, UniJSCallback> method, String options) {
        Answers answers = new Answers();
        method.accept(JSON.parseObject(options), answers);
        Page.idle();
        return answers;
    }

    private int state() {
        Answers answers = new Answers();
        module.getConnectionState(answers);
        // The state is the connection state numbered as in BillingClient.ConnectionState: 0
        // disconnected, 1 connecting, 2 connected.
        return answers.last().getIntValue("state");
    }

    @Test
    public void initConnectsAndConnectionStateNeedsInit() {
        Answers before = new Answers();
        module.getConnectionState(before);
        // Before init there is no client, so the module answers this fixed error instead of a
        // state.
        assertEquals("{\"msg\":\"not init\",\"code\":-1}", before.last().toJSONString());

        connect(false);
        assertEquals(0, init.last().getIntValue("code"));
        assertEquals(2, state());
    }

    @Test
    public void disconnectWithAutoReconnectReconnectsAfter500ms() {
        connect(true);
        // The store drops the service; Page.idle runs only tasks due now, so the disconnect
        // reaches init as -1 while the later reconnect is still waiting.
        PlayStore.dropService();
        Page.idle();
        assertEquals(-1, init.last().getIntValue("code"));
        assertEquals(0, state());

        // Moving the looper clock 500 ms lets the scheduled reconnect run, and init then gets a
        // fresh 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, init.last().getIntValue("code"));
        assertEquals(2, state());
    }

    @Test
    public void disconnectWithoutAutoReconnectWaitsForReconnect() {
        connect(false);
        PlayStore.dropService();
        // Two seconds pass with no reconnect when autoReconnect is false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(-1, init.last().getIntValue("code"));
        assertEquals(0, state());
        // While disconnected, a query answers -1, the SERVICE_DISCONNECTED code.
        assertEquals(-1, call(module::querySku, "{inapp:['coins_100']}").last().getIntValue("code"));

        // reconnect takes no callback; its result arrives on the init callback.
        module.reconnect();
        Page.idle();
        assertEquals(0, init.last().getIntValue("code"));
        assertEquals(2, state());
    }

    @Test
    public void querySkuListsTheAskedTypeAndSubsReplacesInapp() {
        connect(false);
        // vip_monthly is a subs product, so the type filter drops it and two inapp products
        // remain.
        JSONObject inapp = call(module::querySku, "{inapp:['coins_100','remove_ads','vip_monthly']}").last();
        assertEquals(0, inapp.getIntValue("code"));
        assertEquals(2, inapp.getJSONArray("list").size());
        assertEquals("coins_100", inapp.getJSONArray("list").getJSONObject(0).getString("productId"));

        // With both lists given, only the subs list is queried: the single result is vip_monthly,
        // not coins_100.
        JSONObject both = call(module::querySku, "{inapp:['coins_100'],subs:['vip_monthly']}").last();
        assertEquals(1, both.getJSONArray("list").size());
        assertEquals("vip_monthly", both.getJSONArray("list").getJSONObject(0).getString("productId"));
    }

    @Test
    public void unpaidPayAnswersOnceAndBadDetailsAreJsonErrors() {
        connect(false);
        // Without payNextFlow the flow ends in code 1, USER_CANCELED, and the callback gets
        // exactly one answer.
        Answers pay = call(module::pay, COINS);
        assertEquals(1, pay.list.size());
        assertEquals(1, pay.last().getIntValue("code"));

        // Details without productId are refused with -100 json error; payAll without a sku is
        // refused the same way.
        assertEquals("{\"msg\":\"json error\",\"code\":-100}", call(module::pay, "{title:'no id'}").last().toJSONString());
        assertEquals(-100, call(module::payAll, "{accountId:'a'}").last().getIntValue("code"));
    }

    @Test
    public void paidPurchaseIsAcknowledgedThenConsumedOnce() {
        connect(false);
        // Makes the store's next purchase flow complete with a purchase.
        PlayStore.payNextFlow();
        JSONObject paid = call(module::pay, COINS).last();
        assertEquals("success", paid.getString("msg"));
        JSONObject bought = paid.getJSONArray("data").getJSONObject(0);
        JSONObject original = bought.getJSONObject("original");
        // purchaseState 1 is the purchased state, as opposed to 2, pending.
        assertEquals(1, original.getIntValue("purchaseState"));
        assertFalse(bought.getString("signature").isEmpty());

        // coins_100 is inapp and now owned, so a second launch is refused with 7,
        // ITEM_ALREADY_OWNED.
        assertEquals(7, call(module::pay, COINS).last().getIntValue("code"));
        // acknowledge takes the whole purchase answer: the original JSON plus its signature.
        assertEquals(0, call(module::acknowledge, bought.toJSONString()).last().getIntValue("code"));
        String token = "{purchaseToken:'" + original.getString("purchaseToken") + "'}";
        assertEquals(0, call(module::consume, token).last().getIntValue("code"));
        // Consuming ends ownership, so the same token consumed again gives 8, ITEM_NOT_OWNED.
        assertEquals(8, call(module::consume, token).last().getIntValue("code"));
    }

    @Test
    public void acknowledgeRefusesAPendingPurchase() {
        connect(false);
        // purchaseState 2 is pending; the module refuses it with -1 and a message naming the
        // state.
        JSONObject answer = call(module::acknowledge,
                "{original:{productId:'coins_100',purchaseState:2,purchaseToken:'t'},signature:'s'}").last();
        assertEquals("{\"msg\":\"[purchaseState] is 2, not 1.\",\"code\":-1}", answer.toJSONString());
    }

    @Test
    public void payAllCarriesTheObfuscatedIdsIntoThePurchase() {
        connect(false);
        PlayStore.payNextFlow();
        JSONObject original = call(module::payAll, "{sku:" + VIP + ",accountId:'acc-1',profileId:'pro-1'}").last()
                .getJSONArray("data").getJSONObject(0).getJSONObject("original");
        assertEquals("acc-1", original.getString("obfuscatedAccountId"));
        assertEquals("pro-1", original.getString("obfuscatedProfileId"));
    }

    @Test
    public void queriesListOwnedPurchasesAndHistory() {
        connect(false);
        PlayStore.payNextFlow();
        String token = call(module::pay, VIP).last().getJSONArray("data").getJSONObject(0)
                .getJSONObject("original").getString("purchaseToken");

        // Both query answers nest the store's BillingResult and a purchasesList rather than a flat
        // code.
        JSONObject owned = call(module::queryPurchases, "{skuType:'subs'}").last();
        assertEquals(0, owned.getJSONObject("billingResult").getIntValue("code"));
        assertTrue(owned.getJSONArray("purchasesList").toJSONString().contains(token));

        JSONObject history = call(module::queryPurchaseHistory, "{skuType:'subs'}").last();
        JSONObject record = null;
        // The history may hold other records, so the bought one is found by its token.
        for (Object entry : history.getJSONArray("purchasesList")) {
            if (token.equals(((JSONObject) entry).getString("purchaseToken"))) {
                record = (JSONObject) entry;
            }
        }
        // skus is a JSON array even for a single product.
        assertEquals("[\"vip_monthly\"]", record.getJSONArray("skus").toJSONString());
        assertEquals(1, record.getIntValue("quantity"));
        assertTrue(record.getLongValue("purchaseTime") > 0);
    }
}
