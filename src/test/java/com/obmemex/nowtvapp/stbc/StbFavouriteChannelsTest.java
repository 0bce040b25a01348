package com.obmemex.nowtvapp.stbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.StbcFavourite;
import com.obmemex.nowtvapp.gui.StbcTab;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Job: the remote's first page, the favourite channels as a logo grid; a tap switches the box to
 * that channel; the logos stay while the page reloads them on resume.
 */
@RunWith(RobolectricTestRunner.class)
public class StbFavouriteChannelsTest extends AppTestCase {

    @Test
    public void tappingAFavouriteLogoSwitchesTheBoxToThatChannel() {
        AppLanding landing = AppTestSupport.bootPhone();
        // the user's favourites, as the favourite editor saves them
        Job favourites = new Job(JobType.SAVE_FAVID_LIST);
        favourites.set(JRParam.FAVID_LIST, new ArrayList<String>(Arrays.asList("111", "131")));
        favourites.sendToTarget();
        StbcTab remote = AppTestSupport.pair(landing, StbSteps.BOX);

        final StbcFavourite page = (StbcFavourite) remote.getCurrentActivity();
        final GridView grid = (GridView) page.findViewById(R.id.stbc_fav_channel_logo);
        assertTrue(AppTestSupport.waitFor(() -> grid.isShown() && grid.getChildCount() == 2, StbSteps.TIMEOUT));
        grid.getChildAt(1).performClick();

        assertTrue(AppTestSupport.waitFor(() ->
                AppTestSupport.boxReceived(StbSteps.BOX, "SwitchChannel", "channelID", "131"), StbSteps.TIMEOUT));
        assertEquals("0", StbSteps.boxCommand().get("channelCat"));
        assertEquals(StbSteps.BOX, StbSteps.boxCommand().get("stbID"));

        // back on the page, the logos stay through a layout while the favourites reload
        new android.app.Instrumentation().callActivityOnResume(page);
        grid.requestLayout();
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        assertEquals(2, grid.getChildCount());
    }
}
