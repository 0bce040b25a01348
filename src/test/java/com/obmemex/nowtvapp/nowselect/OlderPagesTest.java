/*
 * Opens the Classics root category, which leads to the older page classes (VodSubCategoryList,
 * VodProductList, VodMovieDetail, VodSportListDetail) rather than the template pages, and checks
 * their texts. The test goes down to a movie detail, steps back twice to the sub-category list,
 * then opens the sports category from there. Both back steps depend on the stack showing the page
 * below after each finish.
 */
package com.obmemex.nowtvapp.nowselect;

import static org.junit.Assert.assertTrue;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.VodActivityStack;
import com.obmemex.nowtvapp.gui.VodMovieDetail;
import com.obmemex.nowtvapp.gui.VodProductList;
import com.obmemex.nowtvapp.gui.VodSportListDetail;
import com.obmemex.nowtvapp.gui.VodSubCategoryList;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Job: a root category marked "moov" opens the older pages (GET_VODINFO_LIST, getVodPage): the
 * sub-categories, a movie category's products → a product's detail, and a sports category.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderPagesTest extends AppTestCase {

    @Test
    public void subCategoriesThenProductsThenDetailAndASportsCategory() {
        VodActivityStack stack = VodSteps.openVodTab(AppTestSupport.bootPhone());
        // The sub-category page's list uses the same id as the root list, so vodCategoryListView
        // is passed again for the next tap.
        VodSteps.open(stack, R.id.vodCategoryListView, "Classics", VodSubCategoryList.class, "Classic Matches");
        VodSteps.open(stack, R.id.vodCategoryListView, "Classic Films", VodProductList.class, "The Last Train");
        VodMovieDetail detail = VodSteps.open(stack, R.id.vodProductListView, "Midnight Chase", VodMovieDetail.class,
                "Midnight Chase");
        List<String> shown = AppTestSupport.shownTexts(detail);
        // On this page the running time shows as a bare "102", while the template detail page
        // shows "102 min".
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Classic Films", "102", "Cantonese", "Ken Lau",
                "A courier races across the city before dawn.")));

        // The first back finishes the detail and shows the product list; the second finishes the
        // product list and shows the sub-category list.
        VodSteps.back(stack);
        VodSteps.back(stack);
        // Waiting for "Classic Matches" confirms the sub-category page is on top again before its
        // list is read.
        VodSteps.waitPage(stack, VodSubCategoryList.class, "Classic Matches");
        VodSportListDetail sports = VodSteps.open(stack, R.id.vodCategoryListView, "Classic Matches",
                VodSportListDetail.class, "Finals of past seasons");
        shown = AppTestSupport.shownTexts(sports);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Classic Matches", "Cup Final Replay",
                "Open Tennis Final")));
    }
}
