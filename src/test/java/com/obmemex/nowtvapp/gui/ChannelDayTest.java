/*
 * Drives a channel's day page through taps and swipes and counts list-ch requests per channel and
 * day to tell fetched days from stored ones. The helpers read the texts of the flipper's current
 * day page, wait up to 30 seconds for a text or a first programme, tap a date-picker button by its
 * index and send a two-event horizontal swipe. The first test opens Cinema One from All channels
 * and moves along day 2 with the picker, the arrows and swipes. The second seeds favourites with a
 * channel that has no programmes. The third makes one channel's day feed fail and checks that the
 * day is asked for again once the failure is lifted.
 */
package com.obmemex.nowtvapp.gui;

import static com.obmemex.nowtvapp.gui.GuideTestSupport.boot;
import static com.obmemex.nowtvapp.gui.GuideTestSupport.clickRow;
import static com.obmemex.nowtvapp.gui.GuideTestSupport.dayPage;
import static com.obmemex.nowtvapp.gui.GuideTestSupport.dayProgrammes;
import static com.obmemex.nowtvapp.gui.GuideTestSupport.requests;
import static com.obmemex.nowtvapp.gui.GuideTestSupport.subTab;
import static com.obmemex.nowtvapp.testing.AppTestSupport.shownTexts;
import static com.obmemex.nowtvapp.testing.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.selnelix.db.SettingManager;
import com.selnelix.util.Strings;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * A channel's day: a channel row opens its programmes for today, the date picker offers the
 * next six days, the arrows and a swipe move along the channels of the list it came from. Then
 * the rules under it: a day without programmes is kept as a dummy day, a failed feed is not.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelDayTest extends AppTestCase {

    @BeforeClass
    public static void server() throws Exception {
        GuideTestSupport.startServer();
    }

    /**
     * Clearing the failure filter before the base teardown keeps a failing feed from reaching the
     * next test, which shares the server.
     */
    @After
    @Override
    public void closeApp() {
        GuideTestSupport.failRequests(null);
        super.closeApp();
    }

    private static List<String> pageShows(ProgramListFlipper f) {
        return AppTestSupport.shownTexts(dayPage(f));
    }

    private static boolean waitPage(ProgramListFlipper f, String text) {
        return AppTestSupport.waitFor(() -> pageShows(f).contains(text), 30000);
    }

    /** Waits until the page shows the channel and the first of its programmes listed. */
    private static boolean waitDay(ProgramListFlipper f, String channel, String first) {
        // The first programme is checked as well as the channel, since the new channel's name can
        // show before its day list replaces the old one; the size check keeps get(0) from failing
        // on an empty list.
        return AppTestSupport.waitFor(() -> pageShows(f).contains(channel) && dayProgrammes(f).size() > 0
                && dayProgrammes(f).get(0).equals(first), 30000);
    }

    private static boolean waitListed(ProgramListFlipper f, String programme) {
        return AppTestSupport.waitFor(() -> dayProgrammes(f).contains(programme), 30000);
    }

    /**
     * The day is the picker's child index, from 0 for today to 6.
     */
    private static void pickDay(ProgramListFlipper f, int day) {
        ((ViewGroup) dayPage(f).findViewById(R.id.datePicker)).getChildAt(day).performClick();
    }

    /**
     * Only a down and an up event are sent, 100 ms apart at y 10; as the first test shows, 300 to
     * 20 moves from Family Movies on to Sports One, and 20 to 300 moves back.
     */
    private static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    /** The day-list requests for the channel whose s_start falls on the given day. */
    private static List<String> dayRequests(String ch, int day) {
        List<String> out = new ArrayList<String>();
        // The "&" after the channel number keeps "131" from also matching a longer number that
        // starts with it.
        for (String r : requests("fn=list-ch&.*s_ch=" + ch + "&")) {
            // The regex replacement leaves only the digits of s_start; a matching request without
            // s_start would be left unchanged and make parseLong throw.
            long start = Long.parseLong(r.replaceAll(".*s_start=(\\d+).*", "$1"));
            // Keeps starts in the half-open range from the day's midnight to the next day's; for
            // day 2 that is from midnight two days ahead up to, but not including, midnight three
            // days ahead.
            if (start >= Strings.getDayStartInMillis(day) && start < Strings.getDayStartInMillis(day + 1)) {
                out.add(r);
            }
        }
        return out;
    }

    /**
     * The Channel stack's top activity changes to a ProgramListFlipper only after the row tap has
     * been handled, so that is what is waited for before the page is read.
     */
    private ProgramListFlipper openFromAllChannels(String channel) {
        app = boot();
        AllChannel all = subTab(app.get(), AllChannel.class);
        assertTrue(GuideTestSupport.waitShown(all, "World News"));
        clickRow((ListView) all.findViewById(R.id.AllChannelListView01), channel);
        assertTrue(AppTestSupport.waitFor(() ->
                top(app.get(), ChannelActivityStack.class) instanceof ProgramListFlipper, 30000));
        GuideTestSupport.settle();
        return (ProgramListFlipper) top(app.get(), ChannelActivityStack.class);
    }

    @Test
    public void channelRowOpensItsDayAndThePickerArrowsAndSwipeMoveOn() {
        ProgramListFlipper f = openFromAllChannels("Cinema One");
        // today from now on: the last programme runs until midnight, so it is always listed
        assertTrue(waitListed(f, "The Last Train"));
        assertTrue(pageShows(f).contains("Cinema One"));
        ViewGroup picker = (ViewGroup) dayPage(f).findViewById(R.id.datePicker);
        // Seven buttons cover today and the next six days; each label ends with a line break and
        // the day of the month, so day 1's label ends with tomorrow's date.
        assertEquals(7, picker.getChildCount());
        for (int i = 0; i < 7; i++) {
            String label = ((Button) picker.getChildAt(i)).getText().toString();
            assertTrue(label, label.endsWith("\n" + Strings.getDayStart(i).get(Calendar.DATE)));
        }

        pickDay(f, 2);
        assertTrue(waitDay(f, "Cinema One", "Midnight Chase"));
        // Day 2 of Cinema One lists all four of its programmes from midnight on, fetched with a
        // single request.
        assertEquals(Arrays.asList("Midnight Chase", "Harbour Lights", "Iron Ridge", "The Last Train"), dayProgrammes(f));
        assertEquals(1, dayRequests("131", 2).size());

        // The right arrow moves to the next channel in All channels order, from Cinema One to
        // Family Movies, and keeps day 2.
        dayPage(f).findViewById(R.id.ButtonRight).performClick();
        assertTrue(waitDay(f, "Family Movies", "Star Garden"));
        assertEquals(1, dayRequests("132", 2).size());

        swipe(dayPage(f).findViewById(R.id.channelFlipLayout), 300, 20);
        assertTrue(waitDay(f, "Sports One", "Tennis Classics"));
        swipe(dayPage(f).findViewById(R.id.channelFlipLayout), 20, 300);
        assertTrue(waitDay(f, "Family Movies", "Star Garden"));

        dayPage(f).findViewById(R.id.ButtonLeft).performClick();
        assertTrue(waitDay(f, "Cinema One", "Midnight Chase"));
        // that day of those channels came from the app's database this time
        assertEquals(1, dayRequests("131", 2).size());
        assertEquals(1, dayRequests("132", 2).size());
    }

    @Test
    public void dayWithoutProgrammesIsKeptAsADummyDay() {
        // The favourites are written to the cache database and the database is closed before the
        // boot, so the Favorites sub-tab opens with 111 and 199.
        SettingManager favourites = new SettingManager(RuntimeEnvironment.getApplication(), "nowtvappCache.db");
        favourites.put("favorite", new ArrayList<String>(Arrays.asList("111", "199")));
        favourites.close();
        app = boot();
        Favorites fav = subTab(app.get(), Favorites.class);
        ListView favList = (ListView) fav.findViewById(R.id.FavoriteListView);
        assertTrue(shownTexts(fav).toString(), GuideTestSupport.waitShown(fav, "111 World News"));
        List<List<String>> rows = GuideTestSupport.rows(favList);
        int header = rows.indexOf(Arrays.asList("199 Test Card"));
        // Channel 199's header must come after other rows and be second to last, followed only by
        // its single no-programme row.
        assertTrue(rows.toString(), header > 0 && header == rows.size() - 2);
        assertEquals(Arrays.asList("No programme information"), rows.get(header + 1));

        clickRow(favList, "199 Test Card");
        assertTrue(AppTestSupport.waitFor(() ->
                top(app.get(), ChannelActivityStack.class) instanceof ProgramListFlipper, 30000));
        GuideTestSupport.settle();
        ProgramListFlipper f = (ProgramListFlipper) top(app.get(), ChannelActivityStack.class);
        String noGuide = f.getString(R.string.full_guide_error_message);
        assertTrue(pageShows(f).toString(), waitPage(f, noGuide));
        pickDay(f, 1);
        // Day 1 of channel 199 is fetched once and, having no programmes, shows the same message
        // as today.
        assertTrue(AppTestSupport.waitFor(() -> dayRequests("199", 1).size() == 1 && pageShows(f).contains(noGuide), 30000));
        pickDay(f, 0);
        pickDay(f, 1);
        assertTrue(waitPage(f, noGuide));
        GuideTestSupport.settle();
        // the empty day was stored as a dummy day: neither day was asked for again
        assertEquals(1, dayRequests("199", 1).size());
        assertEquals(0, dayRequests("199", 0).size());

        // the arrows stay within the list the page came from: the favourites
        dayPage(f).findViewById(R.id.ButtonRight).performClick();
        assertTrue(waitDay(f, "World News", "Night Bulletin"));
    }

    @Test
    public void failedDayFeedShowsTheErrorAndIsAskedForAgain() {
        ProgramListFlipper f = openFromAllChannels("Cinema One");
        assertTrue(waitListed(f, "The Last Train"));
        // From here on the counts cover only the failed day and its retry.
        GuideTestSupport.clearRequests();
        String noGuide = f.getString(R.string.full_guide_error_message);

        // Only channel 131's day lists fail; the "&" after 131 keeps the pattern to that number.
        GuideTestSupport.failRequests("fn=list-ch&.*s_ch=131&");
        pickDay(f, 3);
        assertTrue(pageShows(f).toString(), waitPage(f, noGuide));
        assertTrue(dayProgrammes(f).isEmpty());

        GuideTestSupport.failRequests(null);
        pickDay(f, 0);
        assertTrue(waitListed(f, "The Last Train"));
        pickDay(f, 3);
        assertTrue(waitListed(f, "Iron Ridge"));
        // Two requests for day 3, the failed one and the retry, show that the failed day was not
        // stored.
        assertEquals(2, dayRequests("131", 3).size());
        // today was stored when the page opened
        assertEquals(0, dayRequests("131", 0).size());
    }
}
