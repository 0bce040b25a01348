/*
 * Helpers that drive the Channel tab the way a user would and read back the reminder state.
 * channelStack finds the activity stack behind the current tab; openProgramme walks from the
 * channel list through the day's programme list to a Detail page, waiting after each click for the
 * next page to appear. tapReminderButton and reminderButtonText act on that Detail, backToChannels
 * unwinds the stack with back presses, and alarms exposes the app's AlarmManager shadow so tests
 * can read the scheduled reminders. openProgramme and backToChannels both go through channelStack,
 * so the Channel tab must be the current tab when they are called.
 */
package com.obmemex.nowtvapp.reminder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.ChannelLanding;
import com.obmemex.nowtvapp.gui.Detail;
import com.obmemex.nowtvapp.gui.ProgramListFlipper;
import com.obmemex.nowtvapp.gui.components.BaseActivityStack;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the reminder tests do as a user: open a programme's detail from a channel's day in the
 * Channel tab, pick a reminder period, leave the page.
 */
final class ReminderPages {

    /**
     * Only static helpers live here, so no instance is ever made.
     */
    private ReminderPages() {
    }

    /**
     * The lookup uses the current tab's tag, so the result is the Channel tab's stack only while
     * that tab is shown; any other current activity fails the cast.
     */
    static BaseActivityStack channelStack(AppLanding landing) {
        return (BaseActivityStack) landing.getLocalActivityManager().getActivity(
                landing.getTabHost().getCurrentTabTag());
    }

    /** From the channel list (All channels): a channel, a day of its guide, a programme row. */
    static Detail openProgramme(AppLanding landing, int channelRow, int day, int programmeRow) {
        final BaseActivityStack stack = channelStack(landing);
        // The stack's top child is itself an ActivityGroup, and the channel list lives in that
        // group's current child.
        ActivityGroup channelLanding = (ActivityGroup) stack.getTopmostChildActivity();
        final ListView channels = (ListView) channelLanding.getLocalActivityManager()
                .getCurrentActivity().findViewById(R.id.AllChannelListView01);
        // The adapter fills in asynchronously, so the test waits up to 30 s before clicking;
        // clicking an empty list would ask the adapter for a row it does not have.
        assertTrue("channel list", AppTestSupport.waitFor(() -> channels.getAdapter().getCount() > 0, 30000));
        clickRow(channels, channelRow);
        // The click pushes a new child onto the stack; its views are read only once that child is
        // a ProgramListFlipper.
        assertTrue(AppTestSupport.waitFor(() -> stack.getTopmostChildActivity() instanceof ProgramListFlipper, 10000));

        final ViewFlipper pages = (ViewFlipper) stack.getTopmostChildActivity().findViewById(R.id.ViewFlipper);
        // day indexes the children of the date picker; 0 skips the tap and keeps the list the
        // flipper shows first, while for example 2 taps the third child once the first list has
        // loaded.
        if (day > 0) {
            assertTrue(AppTestSupport.waitFor(() -> programmes(pages).getAdapter().getCount() > 0, 30000));
            ((ViewGroup) pages.getCurrentView().findViewById(R.id.datePicker)).getChildAt(day).performClick();
        }
        // The row must exist: for programmeRow 1 the list needs at least 2 entries, and isShown
        // rules out a list that is still hidden.
        assertTrue("programme list", AppTestSupport.waitFor(() -> programmes(pages).isShown()
                && programmes(pages).getAdapter().getCount() > programmeRow, 30000));
        clickRow(programmes(pages), programmeRow);
        assertTrue(AppTestSupport.waitFor(() -> stack.getTopmostChildActivity() instanceof Detail, 10000));
        final Detail detail = (Detail) stack.getTopmostChildActivity();
        // the synopsis and any stored reminder have come
        assertTrue(AppTestSupport.waitFor(() -> detail.findViewById(R.id.DetailTextView02SynopsisContent).isShown(), 30000));
        // The Detail is returned only after its synopsis is visible, so callers can read its
        // reminder button straight away.
        return detail;
    }

    /**
     * Reads the flipper's current view on every call, so after a date tap it returns the newly
     * shown day's list.
     */
    private static ListView programmes(ViewFlipper pages) {
        return (ListView) pages.getCurrentView().findViewById(R.id.ProgramList);
    }

    private static void clickRow(ListView list, int row) {
        // Builds the row's view through the adapter with no recycled view and passes the position
        // and id a real tap would give; row must be below the adapter's count.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
    }

    /** Taps the reminder button; the period chooser, or null when none opens. */
    static AlertDialog tapReminderButton(Detail detail) {
        // The latest dialog is remembered before the click so that a dialog left over from an
        // earlier step is not mistaken for a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        detail.findViewById(R.id.DetailButtonNotificationAlert).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null covers three cases: no dialog ever, no new dialog, or a new one that is not
        // showing; the rules test relies on it for a programme already on air.
        return (dialog == before || dialog == null || !dialog.isShowing()) ? null : dialog;
    }

    static String reminderButtonText(Detail detail) {
        // The text names the chosen period, for example "No reminder" or "5 minutes before".
        return ((android.widget.TextView) detail.findViewById(R.id.DetailButtonNotificationAlert)).getText().toString();
    }

    /** Back on each page until the channel list shows again. */
    static void backToChannels(AppLanding landing) {
        final BaseActivityStack stack = channelStack(landing);
        // Each pass presses back on the current top and waits up to 10 s for it to change, so a
        // page that refuses to leave fails the assertion instead of looping forever.
        while (!(stack.getTopmostChildActivity() instanceof ChannelLanding)) {
            final Activity top = stack.getTopmostChildActivity();
            top.onBackPressed();
            assertTrue(AppTestSupport.waitFor(() -> stack.getTopmostChildActivity() != top, 10000));
        }
    }

    static ShadowAlarmManager alarms() {
        // The shadow records every alarm the app schedules, with its pending intent and trigger
        // time.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }
}
