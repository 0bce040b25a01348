/*
 * Checks that the on-demand tab lists the six root categories with their images, then walks Movies
 * → Action → a movie's detail page and checks the texts it shows. Each VodSteps.open call taps a
 * row in the page on top of the stack and waits for the next page class to show a given text.
 */
package com.obmemex.nowtvapp.nowselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.VodActivityStack;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Job: the on-demand tab shows the root categories with their images; Movies (a grid) → Action
 * (a movie grid) → a movie's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseToMovieTest extends AppTestCase {

    @Test
    public void rootCategoriesWithImagesThenAMoviesDetail() {
        VodActivityStack stack = VodSteps.openVodTab(AppTestSupport.bootPhone());
        ListView roots = VodSteps.list(stack, R.id.vodCategoryListView);
        // The count is polled because the root categories are filled in asynchronously after the
        // tab opens.
        assertTrue(AppTestSupport.waitFor(() -> roots.getCount() == 6, VodSteps.TIMEOUT));
        assertEquals("[Movies, Series, Sports, Kids, Classics, Golf]", VodSteps.rowsText(roots).toString());
        // Passing a null convertView to getView inflates a fresh row for position 0, so the image
        // can be read even if no row has been laid out.
        ImageView image = (ImageView) roots.getAdapter().getView(0, null, roots).findViewById(R.id.root_category_img);
        // getCurrent unwraps a container drawable to the one actually drawn, so a BitmapDrawable
        // is reached whose loaded bitmap must be 320 pixels wide.
        assertEquals(320, ((BitmapDrawable) image.getDrawable().getCurrent()).getBitmap().getWidth());

        // "Drama" only confirms that the Movies grid has loaded before Action is tapped.
        VodSteps.open(stack, R.id.vodCategoryListView, "Movies", GridTemplateActivity.class, "Drama");
        VodSteps.open(stack, R.id.grid_template_listview, "Action", MovieWithDetailTemplateActivity.class, "Iron Ridge");
        MovieProductActivity movie = VodSteps.open(stack, R.id.grid_template_listview, "Midnight Chase",
                MovieProductActivity.class, "Midnight Chase");
        List<String> shown = AppTestSupport.shownTexts(movie);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Action", "Midnight Chase", "102 min",
                "Cantonese", "Ken Lau", "IIB", "A courier races across the city before dawn.")));
    }
}
