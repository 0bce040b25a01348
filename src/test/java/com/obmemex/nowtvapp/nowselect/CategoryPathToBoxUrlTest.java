/*
 * Pairs the phone with a box, opens Golf → Golf Highlights, taps the watch button on the first
 * sports row and waits until the box has received a BrowseURL command whose url carries the
 * category path. Pairing comes before the tab is opened, so the row's watch button is visible when
 * it is tapped.
 */
package com.obmemex.nowtvapp.nowselect;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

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
 * Rule: "Watch on TV" on a sports list sends the category, its path
 * "|||VODMPtRoot|||VODCatalog|||root|||category" turned into "root||category" in the box's URL.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryPathToBoxUrlTest extends AppTestCase {

    /**
     * The same box id is used to pair and to look up the commands StubServer recorded for that
     * box.
     */
    private static final String BOX = "STB0001";

    @Test
    public void aSubCategoryPathBecomesTheBoxUrlsCategory() {
        AppLanding landing = AppTestSupport.bootPhone();
        AppTestSupport.pair(landing, BOX);
        VodActivityStack stack = VodSteps.openVodTab(landing);
        VodSteps.open(stack, R.id.vodCategoryListView, "Golf", GridTemplateActivity.class, "Golf Highlights");
        SportListActivity list = VodSteps.open(stack, R.id.grid_template_listview, "Golf Highlights",
                SportListActivity.class, "Shot of the Week");

        // getChildAt returns only rows that are laid out, so row 0 here is the row actually on
        // screen.
        final ListView rows = (ListView) list.findViewById(R.id.sports_listview);
        final View watch = rows.getChildAt(0).findViewById(R.id.sport_list_item_btn);
        // The button is checked first because it is hidden while no box is paired, and a click on
        // it would then send nothing.
        assertTrue("watch button", watch.isShown());
        watch.performClick();
        // The expected url joins the two category ids with "||". %26 is an encoded &, so type and
        // category stay inside the single url parameter. The last command the box received is the
        // failure message.
        assertTrue(String.valueOf(StubServer.lastStbCommand(BOX)), AppTestSupport.waitFor(() ->
                AppTestSupport.boxReceived(BOX,
                "BrowseURL", "url",
                "http://epg-redirect.example/U3UI/epgAppRedirect.html?type=vod%26category=C201007010000600||C201007010000640"),
                VodSteps.TIMEOUT));
    }
}
