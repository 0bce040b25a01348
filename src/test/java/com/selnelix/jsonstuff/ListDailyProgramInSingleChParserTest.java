/*
 * Feeds ListDailyProgramInSingleChParser a JSON feed built in memory from a status object and a
 * list of programme objects under channel 101 in data.chProgram. With a success status, parse()
 * returns true and the programmes, keyed by their key in feed order, are wrapped in a
 * DailyProgramInSingleChInfoListResult. With an error status, parse() returns false, keeps the
 * error code and leaves the list empty.
 */
package com.selnelix.jsonstuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnelix.base.Settings;
import com.selnelix.epg.DailyProgramInSingleChInfo;
import com.selnelix.epg.DailyProgramInSingleChInfoListResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * The gw-epg list-ch feed (one channel's programmes of a day) parsed into the result that
 * SapiFullGuideData stores and shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ListDailyProgramInSingleChParserTest {

    private static ListDailyProgramInSingleChParser parser(String status, String programmes) {
        // The status and programme strings are inserted as they are, so each must already be valid
        // JSON. For example, OK with MORNING,NOON puts both objects in the array under "101".
        String feed = "{\"status\":" + status + ",\"data\":{\"chProgram\":{\"101\":[" + programmes + "]}}}";
        return new ListDailyProgramInSingleChParser(new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)));
    }

    private static final String OK = "{\"errorCode\":\"0\",\"errorMsg\":\"Success\"}";
    private static final String MORNING = "{\"key\":\"101_0600\",\"name\":\"Morning News\",\"date\":\"20260801\","
            + "\"startTime\":\"06:00\",\"endTime\":\"07:00\",\"duration\":\"60\",\"start\":\"1785535200000\","
            + "\"end\":\"1785538800000\",\"recordable\":\"true\",\"npvrProg\":\"true\",\"vimProgramId\":\"V1\"}";
    // without the optional recordable, npvrProg and vimProgramId
    private static final String NOON = "{\"key\":\"101_0700\",\"name\":\"Cooking\",\"date\":\"20260801\","
            + "\"startTime\":\"07:00\",\"endTime\":\"12:00\",\"duration\":\"300\",\"start\":\"1785538800000\","
            + "\"end\":\"1785556800000\"}";

    @Test
    public void feedBecomesTheChannelsProgrammesInFeedOrder() {
        Settings.setLanguage(0);
        ListDailyProgramInSingleChParser p = parser(OK, MORNING + "," + NOON);
        assertTrue(p.parse());
        DailyProgramInSingleChInfoListResult result = new DailyProgramInSingleChInfoListResult(
                p.getdailyProgramInSingleChsList(), p.getErrorCode(), p.getErrorMsg());
        assertTrue(result.isSuccess());
        assertEquals("[101_0600, 101_0700]", result.getdailyProgramInSingleChList().keySet().toString());

        DailyProgramInSingleChInfo morning = result.getdailyProgramInSingleChList().get("101_0600");
        // MORNING has no channel field, so the ID 101 comes from the chProgram key the programmes
        // sit under.
        assertEquals("101", morning.getId());
        assertEquals("Morning News", morning.getNameEN()); // the feed's name in the asked language
        assertEquals("06:00", morning.getStartTime());
        assertEquals("1785538800000", morning.getEnd());
        assertEquals("V1", morning.getVimProgramId());
        DailyProgramInSingleChInfo noon = result.getdailyProgramInSingleChList().get("101_0700");
        // A missing recordable reads back as an empty string, while a missing vimProgramId reads
        // back as null.
        assertEquals("", noon.getRecordable());
        assertNull(noon.getVimProgramId());
    }

    @Test
    public void feedWithAnErrorStatusIsNotParsed() {
        ListDailyProgramInSingleChParser p = parser("{\"errorCode\":\"1\",\"errorMsg\":\"s_ch missing\"}", MORNING);
        // The error code 1 makes parse() fail even though a valid programme follows.
        assertFalse(p.parse());
        assertEquals("1", p.getErrorCode());
        assertTrue(p.getdailyProgramInSingleChsList().isEmpty());
    }
}
