package com.obmemex.nowtvapp.nowselect;

import static org.junit.Assert.assertTrue;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.VodActivityStack;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rule: a category opens the page its template names (queryEpgCategoryTemplate): a grid, a grid
 * inside a grid (CopyOfGridTemplateActivity, the stack holds one page per class), a grid with
 * detail, a sports list, a menu (the page of its first entry, with the menu), PGA and golf series.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplatePerCategoryTest extends AppTestCase {

    @Test
    public void eachCategoryOpensThePageOfItsTemplate() {
        VodActivityStack stack = VodSteps.openVodTab(AppTestSupport.bootPhone());
        int roots = R.id.vodCategoryListView;
        int rows = R.id.grid_template_listview;
        VodSteps.open(stack, roots, "Series", GridWithDetailTemplateActivity.class, "Harbour Detectives");
        VodSteps.back(stack);
        VodSteps.open(stack, roots, "Sports", SportListActivity.class, "Cup Final Replay");
        VodSteps.back(stack);
        GridWithDetailTemplateActivity menu = VodSteps.open(stack, roots, "Kids", GridWithDetailTemplateActivity.class,
                "Robot Pup Adventures");
        assertTrue(AppTestSupport.shownTexts(menu).toString(), AppTestSupport.shownTexts(menu).containsAll(java.util.Arrays.asList("Cartoons", "Learning")));
        VodSteps.back(stack);

        VodSteps.open(stack, roots, "Golf", GridTemplateActivity.class, "Golf Highlights");
        VodSteps.open(stack, rows, "Tours", CopyOfGridTemplateActivity.class, "Golf Classics");
        SportsTemplateSeriesActivity pga = VodSteps.open(stack, rows, "PGA Tour", SportsTemplateSeriesActivity.class,
                "Tour Championship");
        android.widget.ListView series = (android.widget.ListView) pga.findViewById(R.id.sports_listview);
        assertTrue("PGA rows have icons", series.getAdapter().getView(0, null, series).findViewById(R.id.pga_item_icon) != null);
        VodSteps.back(stack);
        VodSteps.open(stack, rows, "Golf Classics", SportsTemplateSeriesActivity.class, "Masters Memories");
        VodSteps.open(stack, R.id.sports_listview, "Masters Memories", SportsProductActivity.class, "The Comeback");
    }
}
