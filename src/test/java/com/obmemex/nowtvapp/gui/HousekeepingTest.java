/*
 * The tests drive housekeeping done by scheduled background jobs. GuideTestSupport reads when a
 * job is due and makes it fall due at once, so no real time has to pass. The first test fires the
 * day-change job on a channel's day. The second pauses and resumes the app to schedule and cancel
 * the close-app check, fires it with Settings in front and then after leaving, and finally
 * destroys everything and checks the image cache. Each test leaves its app to the @After method.
 */
package com.obmemex.nowtvapp.gui;

import static com.obmemex.nowtvapp.gui.GuideTestSupport.boot;
import static com.obmemex.nowtvapp.gui.GuideTestSupport.clickRow;
import static com.obmemex.nowtvapp.gui.GuideTestSupport.fireScheduled;
import static com.obmemex.nowtvapp.gui.GuideTestSupport.scheduledAt;
import static com.obmemex.nowtvapp.gui.GuideTestSupport.subTab;
import static com.obmemex.nowtvapp.testing.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selnelix.util.Strings;
import com.obmemex.gz.utils.ImageCacheParams;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Housekeeping: the day-change job takes the pages to the new day, two minutes in the
 * background close the app's pages, and closing the app prunes the image caches.
 */
@RunWith(RobolectricTestRunner.class)
public class HousekeepingTest extends AppTestCase {

    @BeforeClass
    public static void server() throws Exception {
        GuideTestSupport.startServer();
    }

    @After
    @Override
    public void closeApp() {
        // The second test destroys the app itself, so it is torn down here only when it is still
        // alive.
        if (app != null && !app.get().isDestroyed()) {
            app.pause().stop().destroy();
        }
    }

    /** The day the page's date picker highlights. */
    private static int highlightedDay(ProgramListFlipper f) {
        // The result is the index of the first date button whose background came from the
        // highlight drawable, or -1 when none is highlighted. After the fourth button is tapped it
        // returns 3.
        ViewGroup picker = (ViewGroup) GuideTestSupport.dayPage(f).findViewById(R.id.datePicker);
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (shadowOf(picker.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.daybutton_hilight_bg) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void dayChangeTakesTheChannelsDayBackToTheNewToday() {
        app = boot();
        AllChannel all = subTab(app.get(), AllChannel.class);
        assertTrue(GuideTestSupport.waitShown(all, "Cinema One"));
        clickRow((ListView) all.findViewById(R.id.AllChannelListView01), "Cinema One");
        assertTrue(AppTestSupport.waitFor(() ->
                top(app.get(), ChannelActivityStack.class) instanceof ProgramListFlipper, 30000));
        GuideTestSupport.settle();
        ProgramListFlipper f = (ProgramListFlipper) top(app.get(), ChannelActivityStack.class);
        ViewGroup picker = (ViewGroup) GuideTestSupport.dayPage(f).findViewById(R.id.datePicker);
        // A day three buttons on is picked so that the day change has something to undo: the
        // highlight must move back to index 0.
        picker.getChildAt(3).performClick();
        assertTrue(AppTestSupport.waitFor(() -> highlightedDay(f) == 3, 30000));

        // the launcher scheduled the first day change for just after the coming midnight
        assertEquals(Strings.getDayStartInMillis(1) + 1, scheduledAt(JobType.UI_DAY_CHANGED));
        fireScheduled(JobType.UI_DAY_CHANGED);
        assertTrue(AppTestSupport.waitFor(() -> highlightedDay(f) == 0, 30000));
        // The test waits for The Last Train in the day's programmes, which shows the page reloaded
        // today's list.
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.dayProgrammes(f).contains("The Last Train"), 30000));
        // and each day change schedules the next one
        assertTrue(AppTestSupport.waitFor(() -> scheduledAt(JobType.UI_DAY_CHANGED) == Strings.getDayStartInMillis(1) + 1,
                30000));
    }

    @Test
    public void twoMinutesInTheBackgroundCloseTheAppAndClosingPrunesTheCaches() throws IOException {
        app = boot();
        assertTrue(GuideTestSupport.waitShown(subTab(app.get(), AllChannel.class), "World News"));
        // Two 100-byte files go into the channel image cache, and one is dated eight days back;
        // the long literal makes the product a long.
        File dir = ImageCacheParams.getDiskCacheDir(app.get(), "channel");
        dir.mkdirs();
        File old = new File(dir, "old.png");
        File recent = new File(dir, "recent.png");
        for (File file : new File[] { old, recent }) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[100]);
            }
        }
        assertTrue(old.setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L));

        app.pause();
        long at = scheduledAt(JobType.CHK_KILLAPP);
        // Pausing schedules the close-app check about 120000 ms, two minutes, ahead, within 10 s
        // of that.
        assertTrue(Math.abs(at - System.currentTimeMillis() - 120000) < 10000);
        // back within the two minutes: the check is called off
        app.resume();
        // scheduledAt gives 0 once no such job is queued, so resuming removed the check.
        assertTrue(AppTestSupport.waitFor(() -> scheduledAt(JobType.CHK_KILLAPP) == 0, 30000));

        // Settings opens over the tabs; two minutes on, it is still in front and the app stays
        AppTestSupport.menu(app.get(), R.string.option_menu_settings);
        app.pause();
        // The menu's Settings start is not run by Robolectric, so the activity is built from the
        // intent the app started.
        ActivityController<Setting> settings = Robolectric.buildActivity(Setting.class,
                shadowOf((Activity) app.get()).getNextStartedActivity()).setup();
        assertTrue(AppTestSupport.waitFor(() -> scheduledAt(JobType.CHK_KILLAPP) != 0, 30000));
        fireScheduled(JobType.CHK_KILLAPP);
        // it looks again two minutes later
        assertTrue(AppTestSupport.waitFor(() -> scheduledAt(JobType.CHK_KILLAPP) > System.currentTimeMillis() + 60000,
                30000));
        assertFalse(app.get().isFinishing());

        // the user leaves the app from Settings: two minutes later its pages close
        settings.pause();
        fireScheduled(JobType.CHK_KILLAPP);
        assertTrue(AppTestSupport.waitFor(() -> app.get().isFinishing() && settings.get().isFinishing(), 30000));

        // and once closed, the image caches are pruned
        settings.stop().destroy();
        app.stop().destroy();
        // Pruning runs after destruction, so the test waits: the eight-day-old file goes and the
        // new one stays.
        assertTrue(AppTestSupport.waitFor(() -> !old.exists(), 30000));
        assertTrue(recent.exists());
        // Once destroyed, AppLanding no longer reports an instance.
        assertEquals(null, AppLanding.getInstance());
    }
}
