/*
 * Runs the reminder end to end. It opens a programme two days ahead, picks "15 minutes before" and
 * leaves the page. It then checks that exactly one alarm is set 15 minutes before the programme's
 * start, fires it, and runs NotificationService by hand with the resulting intent. Finally it
 * checks the notification's texts and the vibration, then sends the notification's intent and
 * follows the launcher to a new Detail in the Channel tab. Each step feeds the next: the alarm
 * comes from leaving the page, and the service intent comes from firing that alarm.
 */
package com.obmemex.nowtvapp.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.AppStart;
import com.obmemex.nowtvapp.gui.ChannelActivityStack;
import com.obmemex.nowtvapp.gui.Detail;
import com.obmemex.nowtvapp.gui.components.BaseActivityStack;
import com.obmemex.nowtvapp.services.NotificationService;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Job: set a reminder on a programme's detail, the alarm fires the reminder service, the
 * notification names the channel and period, and tapping it opens the programme's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderSetAndFireTest extends AppTestCase {

    @Test
    public void reminderSetOnDetailFiresAndItsTapOpensTheProgramme() throws Exception {
        AppLanding landing = AppTestSupport.boot();
        // World News, the day after tomorrow, 06:00 Morning Report
        Detail detail = ReminderPages.openProgramme(landing, 0, 2, 1);
        // A chooser is expected here because this programme has not started yet; for a programme
        // already on air the helper returns null.
        AlertDialog chooser = ReminderPages.tapReminderButton(detail);
        List<String> offered = new ArrayList<String>();
        for (CharSequence item : shadowOf(chooser).getItems()) {
            offered.add(item.toString());
        }
        // The order matters: a period is kept by its position, so index 2 below is "15 minutes
        // before".
        assertEquals(Arrays.asList("No reminder", "5 minutes before", "15 minutes before", "30 minutes before"), offered);
        shadowOf(chooser).clickOnItem(2);
        assertEquals("15 minutes before", ReminderPages.reminderButtonText(detail));
        // The alarm is checked only after this back press, since leaving the page is what stores
        // the reminder.
        detail.onBackPressed();

        final ShadowAlarmManager alarms = ReminderPages.alarms();
        // Exactly one alarm, so the peek below reads the reminder just chosen.
        assertTrue(AppTestSupport.waitFor(() -> alarms.getScheduledAlarms().size() == 1, 10000));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The programme's start time travels in the alarm intent's "start" extra; 0 would come
        // back if the extra were missing.
        long start = shadowOf(alarm.operation).getSavedIntent().getLongExtra("start", 0);
        // The start is formatted in the default time zone, and it must match the 06:00 row opened
        // above.
        assertEquals("06:00", new SimpleDateFormat("HH:mm").format(new Date(start)));
        // 15 × 60 × 1000 = 900000 ms, so the trigger is start − 900000.
        assertEquals(start - 15 * 60 * 1000L, alarm.getTriggerAtMs());

        // the alarm goes off: the system starts the reminder service with the alarm's intent
        Application app = RuntimeEnvironment.getApplication();
        // Firing queues the alarm's intent as a started service rather than running anything.
        alarms.fireAlarm(alarm);
        Intent started = shadowOf(app).getNextStartedService();
        // Other services started earlier sit in the same queue, so they are skipped until
        // NotificationService's intent turns up.
        while (!started.getComponent().getClassName().equals(NotificationService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // Robolectric does not run a started service on its own, so it is built with the alarm's
        // intent and given onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("now TV", shadowOf(shown).getContentTitle());
        // The text joins the channel number, the channel name and the chosen offset.
        assertEquals("111 World News - starts in 15 minutes", shadowOf(shown).getContentText());
        // The vibrator shadow records the length of the last vibration, which must be 300 ms.
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // the tap opens the launcher, which leads to the programme's detail in the Channel tab
        shown.contentIntent.send();
        // Sending the content intent only records an activity start; building that activity and
        // running it through setup lets AppStart route to the detail.
        Robolectric.buildActivity(AppStart.class, shadowOf(app).getNextStartedActivity()).setup();
        final BaseActivityStack stack = ReminderPages.channelStack(landing);
        // The new Detail must differ from the one opened at the start, which shows it was opened
        // by the tap.
        assertTrue(AppTestSupport.waitFor(() -> stack.getTopmostChildActivity() instanceof Detail
                && stack.getTopmostChildActivity() != detail, 10000));
        // The Channel tab's tag is the ChannelActivityStack class name, so this proves the tap
        // switched to that tab.
        assertEquals(ChannelActivityStack.class.getName(), landing.getTabHost().getCurrentTabTag());
        // The detail's content loads asynchronously, so the test waits up to 30 s for the
        // programme's title to be on screen.
        assertTrue(AppTestSupport.waitFor(() ->
                AppTestSupport.shownTexts(stack.getTopmostChildActivity()).contains("Morning Report"), 30000));
    }
}
