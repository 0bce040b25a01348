package com.obmemex.nowtvapp.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Ads and analytics: the banner under the tabs shows the ad server's banner ad and a tap
 * opens the ad's destination; the pages report their screen names to the analytics tracker and
 * their page views to the tag library.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsAndAnalyticsTest extends AppTestCase {

    /** What the stand-in of the given library logged, oldest first. */
    private static List<String> logged(String tag) {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    @Test
    public void bannerShowsTheAdAndOpensItsDestinationAndPagesReportTheirNames() {
        final AppLanding landing = AppTestSupport.boot();
        final WebView banner = (WebView) landing.findViewById(R.id.ad_banner_webview);
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(banner).getLastLoadData() != null, 20000));
        String page = Uri.decode(shadowOf(banner).getLastLoadData().data);
        assertTrue(page, page.contains("<a href=\"http://www.media-hub.example/promo\"><img id=\"imgAd\"")
                && page.contains("src=\"http://images.media-hub.example/shares/ads/banner1.png\""));

        // a tap on the ad's link
        assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "http://www.media-hub.example/promo"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.media-hub.example/promo", opened.getDataString());

        // the VOD tab's landing page reports itself too
        landing.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
        AppTestSupport.waitFor(() -> false, 500);
        List<String> screens = logged("Tracker");
        assertTrue(screens.toString(), screens.toString().contains("&cd=epgApp/channel-all")
                && screens.toString().contains("&cd=epgApp/ondemand"));
        assertTrue(logged("CPMS").toString(), logged("CPMS").contains(landing.getPackageName() + " page view: Channel/AllChannel"));
    }
}
