/*
 * With no box paired, opens Sports and checks that the first row's text is shown while its watch
 * button is not. It then walks Movies → Action → a movie detail and checks the detail's watch
 * button stays hidden. Finally it pairs a box, returns to the on-demand tab, and expects the same
 * detail page on top with the button still hidden.
 */
package com.obmemex.nowtvapp.nowselect;

import static org.junit.Assert.assertFalse;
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

/**
 * Rule: "Watch on TV" is hidden while no box is paired (a movie's detail, a sports list's rows),
 * and on a detail page also when the paired box is a U3 box.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchButtonShownOnlyWithBoxTest extends AppTestCase {

    @Test
    public void hiddenWithoutABoxAndWithAU3Box() {
        AppLanding landing = AppTestSupport.bootPhone();
        VodActivityStack stack = VodSteps.openVodTab(landing);
        VodSteps.open(stack, R.id.vodCategoryListView, "Sports", SportListActivity.class, "Cup Final Replay");
        ListView rows = (ListView) VodSteps.top(stack).findViewById(R.id.sports_listview);
        assertTrue(rows.getChildAt(0).findViewById(R.id.sport_list_item_text).isShown());
        // isShown is also false when an ancestor is hidden; because the row's text was shown just
        // above, this isolates the button itself.
        assertFalse("sports row button", rows.getChildAt(0).findViewById(R.id.sport_list_item_btn).isShown());
        VodSteps.back(stack);

        VodSteps.open(stack, R.id.vodCategoryListView, "Movies", GridTemplateActivity.class, "Action");
        VodSteps.open(stack, R.id.grid_template_listview, "Action", MovieWithDetailTemplateActivity.class, "Midnight Chase");
        MovieProductActivity movie = VodSteps.open(stack, R.id.grid_template_listview, "Midnight Chase",
                MovieProductActivity.class, "Midnight Chase");
        final View watch = movie.findViewById(R.id.watchChannel);
        // waitFor returns false when the condition never holds within the limit, so assertFalse
        // spends the full three seconds watching that the button never appears.
        assertFalse("no box", AppTestSupport.waitFor(() -> watch.isShown(), 3000));

        // Per the class comment, this paired box is a U3 box, which is why the button must stay
        // hidden even after pairing.
        AppTestSupport.pair(landing, "STB0900");
        // Pairing happens on another tab; tapping tab 1 brings the on-demand tab back with its
        // stack as it was.
        landing.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
        assertTrue(VodSteps.top(stack) == movie && movie.findViewById(R.id.grid_detail_productname).isShown());
        // The wait is longer than before, giving the detail page time to react to the new pairing
        // before the button is judged hidden.
        assertFalse("U3 box", AppTestSupport.waitFor(() -> watch.isShown(), 5000));
    }
}
