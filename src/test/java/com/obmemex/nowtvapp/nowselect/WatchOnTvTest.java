/*
 * Pairs the phone with a box, walks to a movie detail, waits for the watch button to show and taps
 * it, then waits until the box has received a BrowseURL with the product's redirect url. It then
 * resets StubServer, taps the button again, and expects an error dialog with the internal-error
 * message. The error case relies on the reset happening after the first successful send.
 */
package com.obmemex.nowtvapp.nowselect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.VodActivityStack;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Job: with the phone paired to a box, "Watch on TV" on a movie's detail sends the box the
 * title's redirect URL; when the box answers with an error, the error is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchOnTvTest extends AppTestCase {

    /**
     * The same box id is used to pair and to read back the commands StubServer recorded for it.
     */
    private static final String BOX = "STB0001";

    @Test
    public void watchOnTvSendsTheRedirectUrlToTheBoxAndShowsItsError() {
        AppLanding landing = AppTestSupport.bootPhone();
        AppTestSupport.pair(landing, BOX);
        VodActivityStack stack = VodSteps.openVodTab(landing);
        VodSteps.open(stack, R.id.vodCategoryListView, "Movies", GridTemplateActivity.class, "Action");
        VodSteps.open(stack, R.id.grid_template_listview, "Action", MovieWithDetailTemplateActivity.class, "Midnight Chase");
        MovieProductActivity movie = VodSteps.open(stack, R.id.grid_template_listview, "Midnight Chase",
                MovieProductActivity.class, "Midnight Chase");
        final View watch = movie.findViewById(R.id.watchChannel);
        // The button is polled because it appears only once the detail page has taken the paired
        // box into account.
        assertTrue("watch button", AppTestSupport.waitFor(() -> watch.isShown(), VodSteps.TIMEOUT));

        watch.performClick();
        // The url names the product id (P1001). %26 is an encoded &, keeping type and product
        // inside the one url parameter.
        assertTrue(String.valueOf(StubServer.lastStbCommand(BOX)), AppTestSupport.waitFor(() ->
                AppTestSupport.boxReceived(BOX,
                "BrowseURL", "url", "http://epg-redirect.example/U3UI/epgAppRedirect.html?type=vod%26product=P1001"),
                VodSteps.TIMEOUT));
        // For two seconds after a successful send no dialog may appear, so an error dialog on
        // success fails the test.
        assertFalse("no error after success", AppTestSupport.waitFor(() -> AppTestSupport.shownDialog() != null, 2000));

        StubServer.reset(); // the box no longer knows this phone
        watch.performClick();
        assertTrue("error shown", AppTestSupport.waitFor(() -> AppTestSupport.shownDialog() != null, VodSteps.TIMEOUT));
        // The expected message comes from the app's own string resource rather than a literal, so
        // it matches whatever text the resources hold.
        assertTrue(AppTestSupport.shownTexts(AppTestSupport.shownDialog())
                .contains(movie.getString(R.string.err_stbc_internalerror_msg)));
    }
}
