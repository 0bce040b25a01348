/*
 * Stores two reminders by sending PROCESS_NOTIFICATION jobs, waits until both alarms are
 * scheduled, then opens Settings and its reminder list and checks that both are listed with the
 * earlier start first. Removing the first row must leave one list entry and one alarm, and that
 * alarm must belong to the later reminder. Reopening the list must then show only that reminder.
 * The list is read only after both alarms exist, since the jobs are handled through a main-looper
 * Handler rather than inside remind.
 */
package com.obmemex.nowtvapp.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.Setting;
import com.obmemex.nowtvapp.gui.SettingNotificationList;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;
import com.selnelix.accessories.notification.NotificationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/**
 * Job: Setting → reminder list shows the stored reminders by start; the remove button cancels
 * one (its alarm and its entry) and leaves the other.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderListTest extends AppTestCase {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Stores a reminder as the detail page does when it is left. */
    private static void remind(String key, long start, String name) {
        // Fills a reminder with a fixed channel and a thirty-minute alert, then sends it as a job
        // to a main-looper Handler. The caller must wait for its effects rather than assume they
        // exist when this method returns.
        NotificationInfo info = new NotificationInfo();
        info.setChannelText("111", "World News");
        info.setProgramDetail(start, name);
        info.setKey(key);
        // The key names the reminder, and the scheduled alarm's intent carries it as the "key"
        // extra, which the test reads after a removal.
        info.setStart(String.valueOf(start));
        info.setAlert(NotificationInfo.AlertPeriod.thirdty_minutes);
        Job job = new Job(JobType.PROCESS_NOTIFICATION, new Handler(Looper.getMainLooper()));
        job.set(JRParam.NOTIFICATION_INFO, info);
        job.sendToTarget();
    }

    @Test
    public void listShowsRemindersAndRemoveCancelsOne() {
        AppLanding landing = AppTestSupport.boot();
        long now = System.currentTimeMillis();
        // The later reminder is stored first, so the order checked below must come from the start
        // times and not from insertion order.
        remind("111_late", now + 2 * DAY, "Newsroom Debate");
        remind("111_early", now + DAY, "Evening News");
        final ShadowAlarmManager alarms = ReminderPages.alarms();
        // Both starts are a day or more ahead, well beyond the thirty-minute alert, so each
        // reminder gets its own alarm: two in all.
        assertTrue(AppTestSupport.waitFor(() -> alarms.getScheduledAlarms().size() == 2, 10000));

        AppTestSupport.menu(landing, R.string.option_menu_settings);
        Setting setting = AppTestSupport.launchNext(landing, Setting.class);
        setting.findViewById(R.id.notificationListOption).performClick();
        SettingNotificationList page = AppTestSupport.launchNext(setting, SettingNotificationList.class);
        final ListView list = (ListView) page.findViewById(R.id.notificationListView);
        // Besides the row count, the list must be visible, so the page is laid out before its
        // texts are collected.
        assertTrue(AppTestSupport.waitFor(() -> list.isShown() && list.getAdapter().getCount() == 2, 10000));
        List<String> texts = AppTestSupport.shownTexts(page);
        // The index >= 0 test makes sure Evening News is present, since a missing text would give
        // -1 and pass the order check.
        assertTrue(texts.toString(), texts.indexOf("Evening News") >= 0
                && texts.indexOf("Evening News") < texts.indexOf("Newsroom Debate"));

        // remove the first row, Evening News
        list.getAdapter().getView(0, null, list).findViewById(R.id.notificationRemove).performClick();
        // The count is polled because the removal reaches the adapter asynchronously.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 1, 10000));
        // Exactly one alarm must remain, and its key must be 111_late, so the removal cancelled
        // the removed row's alarm and not the other one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("111_late", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent()
                .getStringExtra("key"));

        // the list opened again shows only the one left
        page.finish();
        // Reopening the page after finish shows that the removal reached storage, not only the
        // adapter that was open.
        setting.findViewById(R.id.notificationListOption).performClick();
        page = AppTestSupport.launchNext(setting, SettingNotificationList.class);
        final ListView again = (ListView) page.findViewById(R.id.notificationListView);
        assertTrue(AppTestSupport.waitFor(() -> again.isShown() && again.getAdapter().getCount() == 1, 10000));
        assertTrue(AppTestSupport.shownTexts(page).contains("Newsroom Debate"));
    }
}
