/*
 * Fetches a VOD page of categories or products from the server and posts the result straight to
 * the job's UI handler. run hands off to getInfoList, which calls ServerAPI.prepareVodPage and
 * then picks a makeResponse overload by job type: the list form sends the whole node map, and the
 * single form sends one node looked up by id. Error codes travel as ResErrNum ordinals, and the
 * code sent in the response is also the one returned.
 */
package com.obmemex.nowtvapp.bg.bgjobs;

import com.selnelix.util.Strings;
import com.selnelix.vod.VodInfoResult;
import com.selnelix.vod.VodNodeInfo;
import com.obmemex.nowtvapp.bg.sapi.ServerAPI;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.common.jrenum.ResErrNum;

import java.util.LinkedHashMap;

/**
 * This class implement job to retrieve info of categories/products from server
 */
public class GetVodInfoListJob {

  /**
   * The job is read again when the response is built, so its parameter keys decide what gets sent
   * back.
   */
  private Job job = null;

  /**
   * Constructor
   * 
   * @param job input job from main thread
   */
  public GetVodInfoListJob(Job job) {
    this.job = job;
  }

  /**
   * Main function
   * 
   * @return error no
   */
  public int run() {
    return getInfoList();
  }

  /**
   * Get Info List
   * 
   * @return error no
   */
  private int getInfoList() {

    boolean getListOrNot = false;
    String pageId = null;
    String nodeInfoID = null;
    VodInfoResult result = null;
    LinkedHashMap<String, VodNodeInfo> list = null;
    VodNodeInfo requestCategory = null;
    VodNodeInfo vodNodeInfo = null;
    int errChk = ResErrNum.GET_VODINFO_LIST_FAIL.ordinal();
    pageId = (String) job.get(JRParam.VOD_PAGE_ID);
    nodeInfoID = (String) job.get(JRParam.VOD_NODEINFO_ID);
    
    if (Strings.isNullOrEmpty(pageId)) {
      pageId = "0";
    }

    // Only the presence of the sub-categories key is checked, not its value; it also tells
    // prepareVodPage whether to fetch the list.
    if (job.get(JRParam.VOD_SUB_CATEGORIES_LIST) != null) {
      getListOrNot = true;
    }

    result = ServerAPI.prepareVodPage(pageId, nodeInfoID, getListOrNot);
    // A null result means the fetch failed; list and requestCategory then stay null and only the
    // failure code is sent.
    if (result == null) {
      errChk = ResErrNum.GET_VODINFO_LIST_FAIL.ordinal();
    } else {
      list = result.getVodInfoList();
      requestCategory = result.getRequestCategory();
      errChk = ResErrNum.OK.ordinal();
    }
    
    // Any other job type sends no response at all but still returns the code.
    if (job.getJobType() == JobType.GET_VODINFO_LIST) {
      makeResponse(errChk, list, requestCategory);
    } else if (job.getJobType() == JobType.GET_SINGLE_VODINFO) {
      // Even with an OK code the id may be missing from the map, so the single response can carry
      // a null node.
      if (list != null) {
        vodNodeInfo = list.get(nodeInfoID);
      }
      makeResponse(errChk, vodNodeInfo, requestCategory);
    }
    return errChk;
  }

  /**
   * Make Response to Main Activity
   * 
   * @param errChk ErrorResNum
   * @param vodInfoList LinkedHashMap
   */
  private void makeResponse(int errChk, LinkedHashMap<String, VodNodeInfo> vodInfoList,
      VodNodeInfo requestCategory) {

    Response rsp = new Response(job.getUiHandler(), job.getJobType());
    rsp.setErrorNo(errChk);
    // When both keys are present the sub-categories key wins, so the map goes out under only one
    // of them. On failure only the error number is sent.
    if (errChk == ResErrNum.OK.ordinal()) {
      if (job.get(JRParam.VOD_SUB_CATEGORIES_LIST) != null) {
        rsp.set(JRParam.VOD_SUB_CATEGORIES_LIST, vodInfoList);
      } else if (job.get(JRParam.VOD_SUB_PRODUCTS_LIST) != null) {
        rsp.set(JRParam.VOD_SUB_PRODUCTS_LIST, vodInfoList);
      }

      if (job.get(JRParam.VOD_REQUEST_CATEGORY) != null) {
        rsp.set(JRParam.VOD_REQUEST_CATEGORY, requestCategory);
      }
    }
    rsp.sendToTarget();
  }

  /**
   * Make Response to Main Activity
   * 
   * @param errChk ErrorResNum
   * @param singleVodInfo VodNodeInfo
   */
  private void makeResponse(int errChk, VodNodeInfo singleVodInfo, VodNodeInfo requestCategory) {

    Response rsp = new Response(job.getUiHandler(), job.getJobType());
    rsp.setErrorNo(errChk);
    if (errChk == ResErrNum.OK.ordinal()) {
      rsp.set(JRParam.VOD_REQUESTED_NODEINFO, singleVodInfo);

      if (job.get(JRParam.VOD_REQUEST_CATEGORY) != null) {
        rsp.set(JRParam.VOD_REQUEST_CATEGORY, requestCategory);
      }
    }
    rsp.sendToTarget();
  }
}
