package com.obmemex.nowtvapp.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.Detail;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The rules the reminder rests on: a programme already on air offers no reminder, and the chosen
 * period is kept by its position (dialog item, stored alert, button text, alarm offset), also
 * through re-saving on every leave and through "No reminder".
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest extends AppTestCase {

    @Test
    public void startedProgrammeOffersNoneAndThePeriodIsKeptByPosition() {
        AppLanding landing = AppTestSupport.boot();
        final ShadowAlarmManager alarms = ReminderPages.alarms();

        // today's first row is the programme on air
        Detail onAir = ReminderPages.openProgramme(landing, 0, 0, 0);
        assertNull(ReminderPages.tapReminderButton(onAir));
        assertEquals("No reminder", ReminderPages.reminderButtonText(onAir));
        ReminderPages.backToChannels(landing);

        Detail detail = ReminderPages.openProgramme(landing, 0, 2, 1);
        shadowOf(ReminderPages.tapReminderButton(detail)).clickOnItem(1);
        ReminderPages.backToChannels(landing);
        assertTrue(AppTestSupport.waitFor(() -> alarms.getScheduledAlarms().size() > 0, 10000));
        final int firstCode = shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode();

        // back on the page the stored period shows; leaving it again re-arms the one reminder
        detail = ReminderPages.openProgramme(landing, 0, 2, 1);
        assertEquals("5 minutes before", ReminderPages.reminderButtonText(detail));
        ReminderPages.backToChannels(landing);
        assertTrue(AppTestSupport.waitFor(() -> alarms.getScheduledAlarms().size() == 1
                && shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode() != firstCode, 10000));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        long start = shadowOf(alarm.operation).getSavedIntent().getLongExtra("start", 0);
        assertEquals(start - 5 * 60 * 1000L, alarm.getTriggerAtMs());

        // "No reminder" is the first position: it cancels the reminder
        detail = ReminderPages.openProgramme(landing, 0, 2, 1);
        shadowOf(ReminderPages.tapReminderButton(detail)).clickOnItem(0);
        ReminderPages.backToChannels(landing);
        assertTrue(AppTestSupport.waitFor(() -> alarms.getScheduledAlarms().isEmpty(), 10000));
    }
}
