package com.obmemex.nowtvapp.bg.bgjobs;

import com.selnelix.epg.DailyProgramInSingleChInfo;
import com.selnelix.epg.DailyProgramInSingleChInfoListResult;
import com.selnelix.util.AppLog;
import com.obmemex.nowtvapp.bg.BgFunc;
import com.obmemex.nowtvapp.bg.sapi.ServerAPI;
import com.obmemex.nowtvapp.common.DisplayContent;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.ResErrNum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * This class implement job to retrieve daily program list of a single channel from server
 */
public class GetProgramListSingleChJob {

  /**
   * Filled by prepareProgramStringList. Stays null until a call gets past the result, empty-list
   * and no-program-channel checks.
   */
  private ArrayList<DisplayContent> singleChProgList = null;
  private Job job = null;

  /**
   * Constructor
   * 
   * @param job input job from main thread
   */
  public GetProgramListSingleChJob(Job job) {
    this.job = job;
  }

  /**
   * Main function
   * 
   * @param response the response
   * @return error no
   */
  public int run(Response response) {

    String channelId = null;
    int daysCount = -1;
    DailyProgramInSingleChInfoListResult dprog = null;
    channelId = (String) job.get(JRParam.CHANNELID);
    // DAYCOUNT must be present, because unboxing a missing Integer into the int throws a
    // NullPointerException.
    daysCount = (Integer) job.get(JRParam.DAYCOUNT);
    
    dprog = ServerAPI.prepareFullGuideData(channelId, daysCount);
    if (dprog == null) {
      response.setErrorNo(ResErrNum.GET_PROGRAM_LIST_SINGLE_CH_FAIL);
    } else if (prepareProgramStringList(dprog, daysCount) == false) {
      response.setErrorNo(ResErrNum.GET_PROGRAM_LIST_SINGLE_CH_FAIL);
    } else {
      // The list is attached only when both the fetch and the conversion succeed. Otherwise only
      // the error number is set.
      response.set(JRParam.PROGRAM_LIST_SINGLE_CH, singleChProgList);
    }
    return response.getErrorNo();
  }

  /**
   * Prepare Program String List
   * 
   * @param dprog DailyProgramInSingleChInfoListResult
   * @param daysCount int
   * @return True if successful, otherwise False
   */
  private boolean prepareProgramStringList(DailyProgramInSingleChInfoListResult dprog,
      int daysCount) {
    LinkedHashMap<String, DailyProgramInSingleChInfo> list = null;

    if (dprog.isSuccess() == false) {
      return false;
    }
      
    list = dprog.getdailyProgramInSingleChList();
    // A failed result, a null or empty list and a no-program channel all map to the same error
    // number.
    if (list == null || list.size() <= 0) {
      AppLog.d("Program List Error!");
      return false;
    } else if (checkNoProgramChannel(list) == true) {
      return false;
    }
    singleChProgList = new ArrayList<DisplayContent>();

    // A count of 0 goes through the filter, and 1 to 6 copies every entry as is. Any other count
    // still returns true, but with an empty list.
    if (daysCount == 0) {
      getProgramStringListWithFilter(list);
    } else if (daysCount > 0 && daysCount < 7) {
      getProgramStringListPlain(list);
    }
    return true;
  }

  /**
   * Check whether is no program channel
   * 
   * @param list Program List
   * @return True if is NoProgram Channel, otherwise False
   */
  private boolean checkNoProgramChannel(
      LinkedHashMap<String, DailyProgramInSingleChInfo> list) {
    DailyProgramInSingleChInfo info = null;

    // Only a single-entry list can mark a no-program channel: its one entry has start time
    // "######".
    if (list.size() == 1) {

      Iterator<DailyProgramInSingleChInfo> i = list.values().iterator();
      while (i.hasNext()) {
        info = i.next();
        if (info.getStartTime().equals("######")) {
          AppLog.d("dummy channel = " + info.getId());
          return true;
        }
      }

    }

    return false;
  }

  /**
   * Get Program String List Plain
   * 
   * @param list The Program list from ServerAPI
   */
  private void getProgramStringListPlain(
      LinkedHashMap<String, DailyProgramInSingleChInfo> list) {


    DisplayContent content = null;
    DailyProgramInSingleChInfo info = null;

    Iterator<DailyProgramInSingleChInfo> i = list.values().iterator();
    
    while (i.hasNext()) {

      info = i.next();
      content = new DisplayContent(DisplayContent.Type.DailyProgram);
      content.set(DisplayContent.Field.PROG_NAME, info.getName());
      content.set(DisplayContent.Field.PROG_STARTREADABLE, info.getStartTime());
      content.set(DisplayContent.Field.PROG_KEY, info.getKey());
      content.set(DisplayContent.Field.PROG_STARTTIMESTAMP, info.getStart());
      content.set(DisplayContent.Field.PROG_RECORDABLE, info.getRecordable());
      content.set(DisplayContent.Field.PROG_VIMPROGRAMID, info.getVimProgramId());
      content.set(DisplayContent.Field.PROG_NPVRPROG, info.getNpvrProg());
      
      singleChProgList.add(content);
    }
  }

  /**
   * Get Program String List With Filter
   * 
   * @param list The Program list from ServerAPI
   */
  private void getProgramStringListWithFilter(
      LinkedHashMap<String, DailyProgramInSingleChInfo> list) {

    Iterator<DailyProgramInSingleChInfo> i0 = null;
    Iterator<DailyProgramInSingleChInfo> i1 = null;
    Collection<DailyProgramInSingleChInfo> collection = list.values();

    // Both iterators start at the first entry of the same values view and are handed to
    // fillInDailyPrograms separately.
    i0 = collection.iterator();
    i1 = collection.iterator();

    BgFunc.fillInDailyPrograms(i0, i1, 0, 1, 0, singleChProgList,
        DisplayContent.Type.DailyProgram, null, null);
  }

}
