/*
 * Writes to nowtvappCache.db through ProgramManager and ProgramNotificationManager, then closes
 * the writer and reads back through a new manager. The first test stores two channels' programmes
 * for day offset 0 in one transaction. It checks that reads come back in start order, that a
 * repeated key updates the row in place, and that a day with a gap counts as missing. The second
 * test stores a programme reminder, replaces it, reads it back by its key and deletes it.
 */
package com.selnelix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selnelix.accessories.notification.NotificationInfo;
import com.selnelix.accessories.notification.NotificationInfo.AlertPeriod;
import com.selnelix.base.Settings;
import com.selnelix.epg.DailyProgramInSingleChInfo;
import com.selnelix.util.Strings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * The cache database (nowtvappCache.db) as the background jobs use it: a channel's day of
 * programmes written in one transaction and read back, and a programme reminder kept by key.
 */
@RunWith(RobolectricTestRunner.class)
public class EpgCacheTest {

    private static final String DB = "nowtvappCache.db";
    private static final long HOUR = 3600 * 1000L;

    /**
     * Fills a programme from key, channel, name and times, passing the times as decimal strings.
     * The duration is (end - start) / 60000 minutes, so a 12-hour slot gives 43,200,000 / 60,000 =
     * 720.
     */
    private static DailyProgramInSingleChInfo programme(String key, String channel, String nameEN, long start, long end) {
        return new DailyProgramInSingleChInfo(key, channel, nameEN, "", "", "", "", String.valueOf(start),
                String.valueOf(end), String.valueOf((end - start) / 60000), "true", null, "true");
    }

    @Test
    public void dayOfProgrammesStoredInOneTransactionIsReadBackInStartOrder() {
        Context app = RuntimeEnvironment.getApplication();
        Settings.setLanguage(0);
        // day and next are the day starts for offsets 0 and 1. Channel 101's two programmes run
        // from day to noon and from noon to next, with no gap.
        long day = Strings.getDayStartInMillis(0);
        long noon = day + 12 * HOUR;
        long next = Strings.getDayStartInMillis(1);

        // as SapiFullGuideData stores a feed: every put of the day inside one transaction
        ProgramManager pm = new ProgramManager(app, DB);
        pm.beginTranscation();
        // Put before 101_am yet read back second, so the read order comes from the start time, not
        // the insert order.
        pm.put(programme("101_pm", "101", "Evening Film", noon, next));
        pm.put(programme("101_am", "101", "Morning News", day, noon));
        pm.put(programme("101_pm", "101", "Evening News", noon, next)); // same key: updated in place
        // channel 102 leaves an hour uncovered between its two programmes
        pm.put(programme("102_am", "102", "Cartoons", day, noon));
        pm.put(programme("102_pm", "102", "Late Show", noon + HOUR, next));
        pm.endTranscation();
        pm.close();

        ProgramManager reader = new ProgramManager(app, DB);
        LinkedHashMap<String, DailyProgramInSingleChInfo> got = reader.getPrograms("101", 0);
        assertEquals("[101_am, 101_pm]", got.keySet().toString());
        assertEquals("Evening News", got.get("101_pm").getName());
        // an incomplete day counts as missing, so its feed is fetched again
        assertNull(reader.getPrograms("102", 0));
        // Of the two channels asked, only 102 is returned, because 101's day is fully covered.
        assertEquals("[102]", reader.checkMissingChannelID(new ArrayList<String>(Arrays.asList("101", "102")), 0).toString());
        reader.close();
    }

    @Test
    public void reminderIsKeptAndFoundAgainByItsProgrammeKey() {
        Context app = RuntimeEnvironment.getApplication();
        long start = Strings.getDayStartInMillis(1) + 20 * HOUR;
        // filled as ProgramDetailActivity and ProcessNotificationJob fill it
        NotificationInfo info = new NotificationInfo();
        info.setChannelText("101", "World News");
        info.setProgramDetail(start, "Evening News");
        info.setKey("101_pm");
        info.setStart(String.valueOf(start));
        info.setAlert(AlertPeriod.fifteen_minutes);
        info.setRequestCode("7");

        ProgramNotificationManager nm = new ProgramNotificationManager(app, DB);
        assertTrue(nm.put(info));
        // The same object is put again under the same key, with only the alert changed.
        info.setAlert(AlertPeriod.five_minutes);
        assertTrue(nm.put(info)); // a changed alert replaces the row
        nm.close();

        nm = new ProgramNotificationManager(app, DB);
        NotificationInfo back = nm.getNotificationInfoByKey("101_pm");
        assertEquals("101", NotificationInfo.getChannelId(back.getChannelText()));
        assertEquals("World News", NotificationInfo.getChannelName(back.getChannelText()));
        assertEquals("Evening News", back.getProgramName());
        assertEquals(String.valueOf(start), back.getStart());
        assertEquals(AlertPeriod.five_minutes, back.getAlert());
        assertEquals("7", back.getRequestCode());
        // One key after two puts shows that the second put replaced the row rather than adding
        // one.
        assertEquals("[101_pm]", nm.getAllNotification().keySet().toString());

        assertTrue(nm.deleteNotificationByKey("101_pm"));
        assertNull(nm.getNotificationInfoByKey("101_pm"));
        nm.close();
    }
}
