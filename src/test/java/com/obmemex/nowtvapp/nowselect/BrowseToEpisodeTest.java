/*
 * Drives the on-demand tab on a booted phone from the Series root category, through a
 * grid-with-detail page, to a series page and then an episode page, checking the texts each page
 * shows. Each step goes through VodSteps, which taps a row in the page on top of the
 * VodActivityStack and waits for the next page class showing an expected text, so the steps must
 * run in this order. Between pages the series extra is written to a Parcel and read back. At the
 * end the language is changed in Settings, and the test waits for the episode page still on top to
 * show its translated texts.
 */
package com.obmemex.nowtvapp.nowselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.view.ViewGroup;

import com.obmemex.gz.model.Series;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.VodActivityStack;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Job: Series (a grid with detail) → a series with its episodes → an episode, then the episode in
 * the language chosen in Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseToEpisodeTest extends AppTestCase {

    @Test
    public void seriesWithItsEpisodesThenAnEpisodeInTheChosenLanguage() {
        // The landing is kept in a variable because chooseLanguage needs it at the end, after the
        // tab has been opened.
        AppLanding landing = AppTestSupport.bootPhone();
        VodActivityStack stack = VodSteps.openVodTab(landing);
        // "Kitchen Stories" is only the text awaited to know the grid page has loaded; the row
        // tapped next is a different one.
        VodSteps.open(stack, R.id.vodCategoryListView, "Series", GridWithDetailTemplateActivity.class, "Kitchen Stories");
        GridSeriesDetailActivity series = VodSteps.open(stack, R.id.grid_template_listview, "Harbour Detectives",
                GridSeriesDetailActivity.class, "Harbour Detectives");
        // The list itself is the assertion message, so a failure prints every text the page
        // showed.
        List<String> shown = AppTestSupport.shownTexts(series);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Alex Wong, Mia Chan", "Ep 1: Low Tide", "Ep 2: Fog",
                "Ep 3: Storm Signal")));
        // the series travels in the intent as a parcel, with its episodes
        Parcel parcel = Parcel.obtain();
        ((Series) series.getIntent().getExtras().getParcelable("series_en")).writeToParcel(parcel, 0);
        // writeToParcel leaves the position at the end of what it wrote, so it is rewound to 0
        // before createFromParcel reads.
        parcel.setDataPosition(0);
        Series received = Series.CREATOR.createFromParcel(parcel);
        assertEquals("Harbour Detectives", received.getSeriesTitle());
        // Index 2 is the third episode, which checks that the episode list comes back from the
        // parcel whole and in order.
        assertEquals("Ep 3: Storm Signal", received.getEpisodeList().get(2).getEpisodeTitle());

        ViewGroup episodes = (ViewGroup) series.findViewById(R.id.grid_detail_content_layout);
        // Child 1 of the content layout is assumed to be the second episode's row; the text check
        // confirms this before the row is clicked.
        assertTrue(VodSteps.rowTexts(episodes.getChildAt(1)).contains("Ep 2: Fog"));
        episodes.getChildAt(1).performClick();
        GridEpisodeDetailActivity episode = VodSteps.waitPage(stack, GridEpisodeDetailActivity.class, "Ep 2: Fog");
        shown = AppTestSupport.shownTexts(episode);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Series", "45 min", "Cantonese", "IIA",
                "A ferry vanishes in the fog.")));

        // Index 1 picks the second option in the language dialog; the texts awaited after it are
        // the episode page's category, title, language and synopsis in that language.
        VodSteps.chooseLanguage(landing, 1);
        assertTrue(AppTestSupport.shownTexts(episode).toString(), AppTestSupport.waitFor(() ->
                AppTestSupport.shownTexts(episode)
                .containsAll(Arrays.asList("劇集", "第2集：大霧", "粵語", "渡輪在霧中消失。")), VodSteps.TIMEOUT));
    }
}
