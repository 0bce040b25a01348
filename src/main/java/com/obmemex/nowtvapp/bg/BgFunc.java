/*
 * Static helpers for background work. fillInDailyPrograms turns a channel's daily program entries
 * into DisplayContent items, topping up the list from earlier programs when too few are still
 * running. The sendResponse and broadcastResponse overloads wrap a job type, an optional error
 * number or a source job in a Response and send it to one UI handler or to every handler in a map.
 */
package com.obmemex.nowtvapp.bg;

import android.content.Context;
import android.os.Handler;

import com.selnelix.epg.DailyProgramInSingleChInfo;
import com.selnelix.util.Strings;
import com.obmemex.nowtvapp.common.DisplayContent;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.common.jrenum.ResErrNum;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 <em>Non-instantiatable</em> class which gathers all the
 <em>Special Function</em> identified so far.
 */

public class BgFunc {
    private BgFunc() {
    }

    /**
     * Pass one appends every program from avblProgItvr whose end time is after now, capped at
     * moveAheadStopIdx unless that is 0, and counts all programs. If fewer than displayProgNum
     * were added, pass two walks origDailyProgItvr. It inserts entries starting at index
     * avblProgNum - displayProgNum, beginning at offset, until displayProgNum or avblProgNum items
     * are shown. Both iterators are consumed.
     */
    public static void fillInDailyPrograms(Iterator<DailyProgramInSingleChInfo> avblProgItvr, Iterator<DailyProgramInSingleChInfo> origDailyProgItvr,
                                    int moveAheadStopIdx, int displayProgNum, int offset,
                                    ArrayList<DisplayContent> outDailyProgs,
                                    DisplayContent.Type dataType, String chNamereadable, String chKey) {
        long curTS = System.currentTimeMillis();

        int curIndex = 0, lastDispIndex = 0, avblProgNum = 0;
        while (avblProgItvr.hasNext()) {
            DailyProgramInSingleChInfo item = avblProgItvr.next();

            // An unparseable end time is read as 0, so such a program always counts as ended.
            if (curTS < Strings.toLong(item.getEnd(), 0L) && (moveAheadStopIdx == 0 || lastDispIndex < moveAheadStopIdx)) {
                DisplayContent displayData = dailyProg2DisplayContent(dataType, item, chNamereadable, chKey);
                outDailyProgs.add(displayData);
                lastDispIndex++;
            }
            curIndex++;
            avblProgNum = curIndex;
        }

        if (lastDispIndex < displayProgNum && lastDispIndex < avblProgNum) {
            curIndex = 0;

            // Example: with 10 programs of which 2 are still running and displayProgNum 5, this is
            // 5. Entries 5, 6 and 7 are inserted, bringing the shown count to 5. If displayProgNum
            // exceeds avblProgNum, this index is negative, so insertion starts at the first entry.
            int displayIdx = avblProgNum - displayProgNum;

            Iterator<DailyProgramInSingleChInfo> pItvr = origDailyProgItvr;
            while (pItvr.hasNext()) {
                DailyProgramInSingleChInfo item = pItvr.next();

                if (curIndex >= displayIdx && lastDispIndex < displayProgNum && lastDispIndex < avblProgNum) {
                    DisplayContent displayData = dailyProg2DisplayContent(dataType, item, chNamereadable, chKey);
                    // offset must lie between 0 and the list size. Incrementing it after each
                    // insert keeps the inserted programs in their original order, ahead of the
                    // items already at that position.
                    outDailyProgs.add(offset, displayData);
                    offset++;
                    lastDispIndex++;
                }
                curIndex++;
            }
        }
    }

    private static DisplayContent dailyProg2DisplayContent(DisplayContent.Type type, DailyProgramInSingleChInfo dailyProgram, String chName, String chKey) {
        DisplayContent displayContent = new DisplayContent(type);
        displayContent.set(DisplayContent.Field.PROG_NAME, dailyProgram.getName());
        displayContent.set(DisplayContent.Field.PROG_STARTREADABLE, dailyProgram.getStartTime());
        displayContent.set(DisplayContent.Field.PROG_KEY, dailyProgram.getKey());
        displayContent.set(DisplayContent.Field.PROG_STARTTIMESTAMP, dailyProgram.getStart());
        displayContent.set(DisplayContent.Field.PROG_RECORDABLE, dailyProgram.getRecordable());
        displayContent.set(DisplayContent.Field.PROG_VIMPROGRAMID, dailyProgram.getVimProgramId());
        displayContent.set(DisplayContent.Field.PROG_NPVRPROG, dailyProgram.getNpvrProg());
        // A null channel name or key leaves that field unset rather than storing null.
        if (null != chName) {
            displayContent.set(DisplayContent.Field.PROG_CHANNELNAME, chName);
        }
        if (null != chKey) {
            displayContent.set(DisplayContent.Field.PROG_CHANNELID, chKey);
        }
        return displayContent;
    }

    public static void sendResponse(Handler uiHandler, JobType jobType) {
        Response rep = new Response(uiHandler, jobType);
        rep.sendToTarget();
    }

    public static void sendResponse(Handler uiHandler, JobType jobType, ResErrNum errNum) {
        Response rep = new Response(uiHandler, jobType, errNum);
        rep.sendToTarget();
    }

    /**
     * The response takes sourceJob's type and is then filled from sourceJob through Response.set.
     */
    public static void sendResponse(Handler uiHandler, Job sourceJob) {
        Response rep = new Response(uiHandler, sourceJob.getJobType());
        rep.set(sourceJob);
        rep.sendToTarget();
    }

    public static void broadcastResponse(Iterator<Map.Entry<Context, Handler>> uiItvr, JobType jobType) {
        // A new Job carrying only the type serves as the payload for every handler.
        Job job = new Job(jobType);
        broadcastResponse(uiItvr, job);
    }

    public static void broadcastResponse(Iterator<Map.Entry<Context, Handler>> uiItvr, Job repJob) {
        // Each map entry gets its own Response aimed at its Handler; the Context keys are not
        // read, and the iterator is consumed.
        while (uiItvr.hasNext()) {
            Map.Entry<Context, Handler> entry = uiItvr.next();
            Handler uiHandler = entry.getValue();
            JobType repType = repJob.getJobType();
            Response rep = new Response(uiHandler, repType);
            rep.set(repJob);
            rep.sendToTarget();
        }
    }
}
