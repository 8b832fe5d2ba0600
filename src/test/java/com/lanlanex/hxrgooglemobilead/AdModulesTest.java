/*
 * Drives the four full-screen Google Mobile Ads modules through a Robolectric page and compares
 * the eventType sequences of their answers. Answers go to two recorders, one for load callbacks
 * and one for show callbacks. Loading starts with createADWithAdUnitID, and Page.idle runs the
 * main looper so posted ad events arrive before each assertion. After a show, the load recorder
 * gains another adLoaded, which shows that a shown ad is spent and the next one is loaded. JUnit
 * builds a new instance per test, so every test starts with a fresh page and empty recorders.
 */
package com.lanlanex.hxrgooglemobilead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;

import host.Answers;
import host.PluginExample.Page;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdModulesTest {
    /**
     * Shaped as an AdMob ad unit ID, a publisher part then a slash and a unit number; tests expect
     * it to load, while banner-42 fails.
     */
    private static final String AD_UNIT_ID = "ca-app-pub-1234567890123456/9876543210";

    private Page page;
    private final Answers load = new Answers();
    private final Answers show = new Answers();

    @Before
    public void createPage() throws Exception {
        page = new Page(line -> { });
    }

    @Test
    public void appStartHookInitializesMobileAds() throws Exception {
        page.startApp();
        // startApp runs each registered hook's onCreate; the first line logged under the tag hxr
        // ad must report the initialization.
        assertTrue(ShadowLog.getLogsForTag("hxr ad").get(0).msg.contains("Mobile Ads initialized"));
    }

    @Test
    public void interstitialLoadsShowsAndReloadsAfterDismissal() throws Exception {
        HXRGoogleInterstitialAd ad = page.module("HXRGoogleInterstitialAd");
        // Showing before any load answers adNotReady at once.
        ad.showWithCallback(show);
        assertEquals(Arrays.asList("adNotReady"), show.events());

        ad.createADWithAdUnitID("", load);
        // An empty ID is refused at once with a message, and nothing is logged under Ads, so no
        // load was tried.
        assertEquals("需要adUnitID才能创建广告", load.last().getString("msg"));
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
        // A malformed ID does reach the loader and fails asynchronously, with the ID named in the
        // message.
        ad.createADWithAdUnitID("banner-42", load);
        Page.idle();
        assertEquals("adFail", load.last().getString("eventType"));
        assertTrue(load.last().getString("msg").contains("banner-42"));

        ad.createADWithAdUnitID(AD_UNIT_ID, load);
        Page.idle();
        assertEquals("adLoaded", load.last().getString("eventType"));
        ad.showWithCallback(show);
        Page.idle();
        assertEquals(Arrays.asList("adNotReady", "adWillPresentScreen", "adDidDismissScreen"), show.events());
        // The first adFail is the empty ID's answer, the second is banner-42's; the second
        // adLoaded is the reload after dismissal.
        assertEquals(Arrays.asList("adFail", "adFail", "adLoaded", "adLoaded"), load.events());
    }

    @Test
    public void rewardedAdRewardsAndCarriesTheVerificationData() throws Exception {
        HXRGoogleRewardedAd ad = page.module("HXRGoogleRewardedAd");
        // The options carry server-side verification data: a user identifier and a custom reward
        // string.
        ad.createADWithAdUnitID(AD_UNIT_ID, load, JSON.parseObject("{userIdentifier:'user-7',customRewardString:'gold'}"));
        Page.idle();
        ByteArrayOutputStream verification = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The verification data is read from System.out, so a buffer is swapped in and the real
        // stream is restored in finally even if showing throws.
        System.setOut(new PrintStream(verification, true));
        try {
            ad.showWithCallback(show);
            Page.idle();
        } finally {
            System.setOut(out);
        }
        assertEquals(Arrays.asList("adWillPresentScreen", "userDidEarnReward", "adDidDismissScreen"), show.events());
        // customRewardString is printed as custom_data and userIdentifier as user_id.
        assertTrue(verification.toString().contains("custom_data=gold"));
        assertTrue(verification.toString().contains("user_id=user-7"));
    }

    @Test
    public void rewardedInterstitialAdRewards() throws Exception {
        HXRGoogleRewardedInterstitialAd ad = page.module("HXRGoogleRewardedInterstitialAd");
        // null options set no verification data, and loading still succeeds.
        ad.createADWithAdUnitID(AD_UNIT_ID, load, null);
        Page.idle();
        ad.showWithCallback(show);
        Page.idle();
        assertEquals(Arrays.asList("adWillPresentScreen", "userDidEarnReward", "adDidDismissScreen"), show.events());
        assertEquals(Arrays.asList("adLoaded", "adLoaded"), load.events());
    }

    @Test
    public void aShowWithNoCallbackSpendsTheAdAndLoadsTheNext() throws Exception {
        HXRGoogleInterstitialAd interstitial = page.module("HXRGoogleInterstitialAd");
        HXRGoogleRewardedAd rewarded = page.module("HXRGoogleRewardedAd");
        HXRGoogleRewardedInterstitialAd rewardedInterstitial = page.module("HXRGoogleRewardedInterstitialAd");
        interstitial.createADWithAdUnitID(AD_UNIT_ID, load);
        rewarded.createADWithAdUnitID(AD_UNIT_ID, load, null);
        rewardedInterstitial.createADWithAdUnitID(AD_UNIT_ID, load, null);
        Page.idle();
        interstitial.showWithCallback(null);
        rewarded.showWithCallback(null);
        rewardedInterstitial.showWithCallback(null);
        // Each runOneTask runs one posted main-looper task, one for each of the three no-callback
        // shows.
        for (int shown = 0; shown < 3; shown++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // These shows come before Page.idle, while the reloads are still pending, so all three
        // answer adNotReady; after idle, load holds three first loads and three reloads.
        interstitial.showWithCallback(show);
        rewarded.showWithCallback(show);
        rewardedInterstitial.showWithCallback(show);
        Page.idle();
        assertEquals(Arrays.asList("adNotReady", "adNotReady", "adNotReady"), show.events());
        assertEquals(Collections.nCopies(6, "adLoaded"), load.events());
    }

    @Test
    public void appOpenAdLoadsInTheAskedOrientationAndIsNotShownAfterFourHours() throws Exception {
        HXRGoogleAppOpenAd ad = page.module("HXRGoogleAppOpenAd");
        // The app open module takes its options as one JSON object; orientation 2 loads in
        // landscape, as the log line under Ads shows.
        ad.createADWithAdUnitID(JSON.parseObject("{adUnitID:'" + AD_UNIT_ID + "',orientation:2}"), load);
        Page.idle();
        assertEquals("App open ad orientation: landscape", ShadowLog.getLogsForTag("Ads").get(0).msg);
        ad.showWithCallback(show);
        Page.idle();
        assertEquals(Arrays.asList("adWillPresentScreen", "adDidDismissScreen"), show.events());
        assertEquals(Arrays.asList("adLoaded", "adLoaded"), load.events());

        // loadtime is moved back by reflection by 4 * 3600 = 14400, four hours when counted in
        // seconds, so the ad now counts as four hours old.
        Field loadtime = HXRGoogleAppOpenAd.class.getDeclaredField("loadtime");
        loadtime.setAccessible(true);
        loadtime.setInt(ad, loadtime.getInt(ad) - 4 * 3600);
        ad.showWithCallback(show);
        Page.idle();
        // The aged ad is not shown, and load gains a third adLoaded for the ad loaded in its
        // place.
        assertEquals("adNotReady", show.last().getString("eventType"));
        assertEquals(Arrays.asList("adLoaded", "adLoaded", "adLoaded"), load.events());
    }
}
