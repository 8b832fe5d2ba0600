/*
 * Builds the banner component from tag attributes through the page and checks the lines it fires
 * at the page, each as name.event -> JSON. banner() sets adSize and adUnitID, creates the AdView
 * and idles the main looper, so the load result is already in lines when it returns. Sizes are
 * compared through AdSize's WxH text.
 */
package com.lanlanex.hxrgooglemobilead;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.AdView;

import host.PluginExample.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HXRGoogleBannerAdTest {
    private final List<String> lines = new ArrayList<>();
    private Page page;

    @Before
    public void createPage() throws Exception {
        page = new Page(lines::add);
    }

    private AdView banner(String adSize, String adUnitID) throws Exception {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("adSize", adSize);
        attrs.put("adUnitID", adUnitID);
        AdView view = (AdView) page.component("HXRGoogleBannerAd", attrs).getHostView();
        Page.idle();
        return view;
    }

    @Test
    public void bannerLoadsAndReportsClicks() throws Exception {
        // Page.component passes each attribute through String.valueOf, so a null adSize reaches
        // the setter as the text "null".
        AdView view = banner(null, "ca-app-pub-1234567890123456/9876543210");
        // A click is reported as didClick, then the present and dismiss events follow in this
        // order.
        view.performClick();
        Page.idle();
        assertEquals(Arrays.asList(
                "HXRGoogleBannerAd.adLoaded -> {\"detail\":{\"adLoaded\":\"success\"}}",
                "HXRGoogleBannerAd.didClick -> {\"detail\":{\"didClick\":\"didClick\"}}",
                "HXRGoogleBannerAd.adWillPresentScreen -> {\"detail\":{\"adWillPresentScreen\":\"true\"}}",
                "HXRGoogleBannerAd.adWillDismissScreen -> {\"detail\":{\"adWillDismissScreen\":\"true\"}}"), lines);
    }

    @Test
    public void settingTheAdUnitIdAgainReloads() throws Exception {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("adUnitID", "ca-app-pub-1234567890123456/9876543210");
        HXRGoogleBannerAd banner = (HXRGoogleBannerAd) page.component("HXRGoogleBannerAd", attrs);
        // Setting the same ID again loads again, so the adLoaded line appears twice, identical.
        banner.setAdUnitId("ca-app-pub-1234567890123456/9876543210");
        Page.idle();
        assertEquals(2, lines.size());
        assertEquals(lines.get(0), lines.get(1));
    }

    @Test
    public void adSizeNamesPickTheSize() throws Exception {
        assertEquals("320x50", banner("kGADAdSizeBanner", "x").getAdSize().toString());
        assertEquals("320x100", banner("kGADAdSizeLargeBanner", "x").getAdSize().toString());
        assertEquals("300x250", banner("kGADAdSizeMediumRectangle", "x").getAdSize().toString());
        // An unknown size name falls back to the 320x50 banner.
        assertEquals("320x50", banner("kSomethingElse", "x").getAdSize().toString());
    }

    @Test
    @Config(qualifiers = "w800dp")
    public void adaptiveBannerPushesItsHeightToThePage() throws Exception {
        // The w800dp qualifier makes the screen 800 dp wide, so the adaptive size takes that
        // width, and its 90 height is sent to the page as a style.
        assertEquals("800x90", banner("kAutoHeightWithWidth", "x").getAdSize().toString());
        assertEquals("HXRGoogleBannerAd.style -> {\"height\":\"90\"}", lines.get(0));
    }

    @Test
    public void refusedAdUnitIdFiresAdFailWithDomainCodeAndMessage() throws Exception {
        banner("kGADAdSizeBanner", "wrong");
        // The failure text joins the error's domain, code and message; code 1 is the ads library's
        // invalid-request code.
        assertEquals("HXRGoogleBannerAd.adFail -> {\"detail\":{\"adFail\":\"domain: com.google.android.gms.ads, "
                + "code: 1, message: Invalid ad unit ID: 'wrong'\"}}", lines.get(0));
    }
}
