/*
 * Pairs the phone, then drives the channel tab through two pages, pressing the header's Watch on
 * TV button on each. It checks that the box's last command is SwitchChannel for the channel shown.
 * First comes the day of channel 111, then, after the right arrow, a programme of the next channel
 * opened in Detail. The watch view is found once on the landing page and reused on both pages.
 * Every step polls the main looper for up to StbSteps.TIMEOUT.
 */
package com.obmemex.nowtvapp.stbc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;
import android.widget.ListView;

import com.selnelix.epg.ChannelInfo;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.DisplayContent;
import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.ChannelActivityStack;
import com.obmemex.nowtvapp.gui.Detail;
import com.obmemex.nowtvapp.gui.ProgramListFlipper;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: "Watch on TV" in the header switches the paired box to the channel shown, on a channel's
 * day and on a programme's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchChannelOnTvTest extends AppTestCase {

    @Test
    public void watchOnTvSwitchesTheBoxToTheChannelOfTheDayAndOfTheProgramme() {
        final AppLanding landing = AppTestSupport.bootPhone();
        AppTestSupport.pair(landing, StbSteps.BOX);
        // Tab 0 is clicked and the landing page's current local activity is cast to
        // ChannelActivityStack.
        landing.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
        final ChannelActivityStack channels = (ChannelActivityStack) landing.getLocalActivityManager().getCurrentActivity();
        final View watch = landing.findViewById(R.id.watchChannel);

        // a channel's day
        final Activity allChannels = ((ActivityGroup) channels.getTopmostChildActivity()).getLocalActivityManager().getCurrentActivity();
        final ListView channelList = (ListView) allChannels.findViewById(R.id.AllChannelListView01);
        assertTrue(AppTestSupport.waitFor(() -> channelList.getCount() > 0, StbSteps.TIMEOUT));
        // The scan has no bound of its own, so it relies on an item with ID 111 being in the list.
        int world = 0;
        while (!"111".equals(((ChannelInfo) channelList.getItemAtPosition(world)).getId())) {
            world++;
        }
        channelList.performItemClick(channelList.getAdapter().getView(world, null, channelList), world, world);
        assertTrue(AppTestSupport.waitFor(() -> channels.getTopmostChildActivity() instanceof ProgramListFlipper, StbSteps.TIMEOUT));
        final ProgramListFlipper day = (ProgramListFlipper) channels.getTopmostChildActivity();
        assertTrue("watch button on the day", AppTestSupport.waitFor(() -> watch.isShown(), StbSteps.TIMEOUT));
        watch.performClick();
        assertTrue(AppTestSupport.waitFor(() ->
                AppTestSupport.boxReceived(StbSteps.BOX, "SwitchChannel", "channelID", "111"), StbSteps.TIMEOUT));

        // the next channel's day, its programme on air now
        day.findViewById(R.id.ButtonRight).performClick();
        // Ready once the day shows a channel other than 111 and the flipper's current page holds a
        // visible, non-empty list. programmeList is null while no page is showing, which the null
        // check covers.
        assertTrue(AppTestSupport.waitFor(() -> !"111".equals(day.getChannelId()) && programmeList(day) != null
                && programmeList(day).isShown() && programmeList(day).getCount() > 0, StbSteps.TIMEOUT));
        final String next = day.getChannelId();
        ListView programmes = programmeList(day);
        // Keeps the last index whose start is not after now, and skips blank starts. For starts of
        // 06:00, 07:00 and 12:00 with the clock at 09:00, the index is 1. If none has started, 0
        // stays.
        int onAir = 0;
        for (int i = 0; i < programmes.getCount(); i++) {
            String start = ((DisplayContent) programmes.getItemAtPosition(i)).get(DisplayContent.Field.PROG_STARTTIMESTAMP);
            if (start != null && start.length() > 0 && Long.parseLong(start) <= System.currentTimeMillis()) {
                onAir = i;
            }
        }
        programmes.performItemClick(programmes.getAdapter().getView(onAir, null, programmes), onAir, onAir);
        assertTrue(AppTestSupport.waitFor(() -> channels.getTopmostChildActivity() instanceof Detail, StbSteps.TIMEOUT));
        assertTrue("watch button on the detail", AppTestSupport.waitFor(() -> watch.isShown(), StbSteps.TIMEOUT));
        watch.performClick();
        assertTrue(AppTestSupport.waitFor(() ->
                AppTestSupport.boxReceived(StbSteps.BOX, "SwitchChannel", "channelID", next), StbSteps.TIMEOUT));
    }

    /** The programme list of the day page showing now. */
    private static ListView programmeList(ProgramListFlipper day) {
        android.widget.ViewFlipper flipper = (android.widget.ViewFlipper) day.findViewById(R.id.ViewFlipper);
        View page = flipper.getCurrentView();
        // Null when the flipper shows no page yet.
        return page == null ? null : (ListView) page.findViewById(R.id.ProgramList);
    }
}
