package com.obmemex.nowtvapp.reminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.selnelix.accessories.notification.NotificationInfo;
import com.selnelix.db.ProgramNotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Job: alarms do not survive a reboot; on boot completed the stored reminders whose alert time is
 * still ahead are armed again, with their own request codes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderBootTest {

    private static final long MINUTE = 60 * 1000L;

    @Test
    public void bootRearmsTheRemindersStillAhead() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        long ahead = now + 2 * 24 * 60 * MINUTE;
        // reminders as the app stores them: one ahead, one whose alert time has passed
        ProgramNotificationManager stored = new ProgramNotificationManager(app, "nowtvappCache.db");
        stored.put(new NotificationInfo("111_ahead", "111 World News", "Newsroom Debate",
                String.valueOf(ahead), NotificationInfo.AlertPeriod.thirdty_minutes, "7"));
        stored.put(new NotificationInfo("112_passed", "112 Finance Channel", "Market Open",
                String.valueOf(now + 10 * MINUTE), NotificationInfo.AlertPeriod.fifteen_minutes, "8"));
        stored.close();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = ReminderPages.alarms();
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(ahead - 30 * MINUTE, alarm.getTriggerAtMs());
        assertEquals(7, shadowOf(alarm.operation).getRequestCode());
        assertEquals("111_ahead", shadowOf(alarm.operation).getSavedIntent().getStringExtra("key"));
    }
}
