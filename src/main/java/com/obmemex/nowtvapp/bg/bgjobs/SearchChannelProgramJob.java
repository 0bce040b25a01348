/*
 * Runs the user's search against two remote endpoints, one for channels and one for programs in
 * the coming week, and turns the JSON results into DisplayContent rows for the UI. run opens both
 * HTTP streams first, then parses each one into channelSrchList and progSrchList, and puts both
 * lists into the response even when they are null. A program hit is kept only when its channel is
 * in the map given to the constructor, and that map also supplies the channel names shown with
 * each program. The job reports failure only when both lists end up null or empty, so one working
 * search is enough.
 */
package com.obmemex.nowtvapp.bg.bgjobs;

import android.text.format.DateFormat;

import com.selnelix.accessories.search.SearchChannelInfo;
import com.selnelix.accessories.search.SearchProgramNameInfo;
import com.selnelix.epg.ChannelInfo;
import com.selnelix.jsonstuff.SearchChannelParser;
import com.selnelix.jsonstuff.SearchProgramNameParser;
import com.selnelix.util.AppLog;
import com.selnelix.util.HTTPClient;
import com.selnelix.util.Strings;
import com.obmemex.gz.res.BaseApplication;
import com.obmemex.nowtvapp.api.ApiURL;
import com.obmemex.nowtvapp.common.AppConstants;
import com.obmemex.nowtvapp.common.DisplayContent;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.ResErrNum;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Random;

/**
 * This class implement job to retrieve search channel/program from server
 */
public class SearchChannelProgramJob {

  /**
   * These caps are sent as the rows parameter of each query, so the server returns at most 30
   * channels and 1000 programs.
   */
  private static final int MAX_SRCH_CHANNEL = 30;
  private static final int MAX_SRCH_PROGRAM = 1000;

  /**
   * Each result list stays null until its parser has read a stream. A missing stream, or an
   * exception thrown before the list is created, leaves null for run to see.
   */
  private ArrayList<DisplayContent> channelSrchList = null;
  private ArrayList<DisplayContent> progSrchList = null;
  private Job job = null;
  /**
   * Channel map keyed by channel id; it is used only to filter program hits and to attach channel
   * names to them.
   */
  private LinkedHashMap<String, ChannelInfo> channelInfoList = null;

  /**
   * Constructor
   * 
   * @param job input job from main thread
   * @param channelInfoList the Channel info list
   */
  public SearchChannelProgramJob(Job job, LinkedHashMap<String, ChannelInfo> channelInfoList) {
    this.job = job;
    this.channelInfoList = channelInfoList;
  }

  /**
   * Main function
   * 
   * @param rsp response
   * @return error no
   */
  public int run(Response rsp) {
    String userInput = (String) job.get(JRParam.SRCH_USERINPUT);
    InputStream channelInputStream = null;
    InputStream programNameInputStream = null;

    // Both requests are made before either stream is parsed, and each parse method closes its own
    // stream.
    channelInputStream = getSearchChannelList(userInput);
    programNameInputStream = getSearchProgramList(userInput);
    searchChannelArray(userInput, channelInputStream);
    searchProgramArray(userInput, programNameInputStream);

    rsp.set(JRParam.SRCH_RESULTCHANNELLIST, channelSrchList);
    rsp.set(JRParam.SRCH_RESULTPROGLIST, progSrchList);

    // The search counts as failed only when neither list has entries; otherwise the response's
    // error number is left unchanged.
    boolean channelEmpty = channelSrchList == null || channelSrchList.size() <= 0;
    boolean progEmpty = progSrchList == null || progSrchList.size() <= 0;

    if (channelEmpty && progEmpty) {
      rsp.setErrorNo(ResErrNum.SEARCH_CHANNEL_PROGRAM_FAIL);
    }
    return rsp.getErrorNo();
  }

  /**
   * Get Channel List
   *
   * @param userInput The user Input String
   * @return The InputStream of the Channel list
   */
  private InputStream getSearchChannelList(String userInput) {

    // Numeric input is matched against the channel id as well as the names and goes into the URL
    // without encoding. Any other input goes through the name-only search with URI encoding.
    if (Strings.isNumber(userInput)) {
      return getSearchChannelListById(userInput);
    } else {
      return getSearchChannelListByName(userInput);
    }
  }

  /**
   * Get Search Channel List By Channel Id
   * 
   * @param userInput Channel Id
   * @return InputStream
   */
  private InputStream getSearchChannelListById(String userInput) {

    InputStream is = null;
    // Matches the input against the channel id and the short and long channel names in both
    // languages, sorted by ascending channel id.
    String url =
        AppConstants.EPG_PRODUCTION_SERVER_CHANNEL_SEARCH + "/?q=%28ch_id:" + userInput
            + "%20OR%20ch_name_short_zh_tw:" + userInput + "%20OR%20ch_name_long_zh_tw:"
            + userInput + "%20OR%20ch_name_short_en_us:" + userInput + "%20OR%20ch_name_long_en_us:"
            + userInput + "%29%20AND%20ch_scc:RES&start=0&rows=" + Integer.toString(MAX_SRCH_CHANNEL)
            + "&wt=json&sort=ch_id%20asc&nowtvapi_v=1.00&nowtvapi_key=YOUR_NOWTV_API_KEY";
    is = HTTPClient.httpGetStream(url);

    return is;
  }

  /**
   * Get Search Channel List By Channel Name
   * 
   * @param userInput Channel Name
   * @return InputStream
   */
  private InputStream getSearchChannelListByName(String userInput) {

    InputStream is = null;
    String encodedComp = null;
    encodedComp = Strings.encodeURIcomponent(userInput);
    // A null or empty encoding returns a null stream, which searchChannelArray treats as no
    // channel results.
    if (Strings.isNullOrEmpty(encodedComp)) {
      AppLog.d("Encode User Inputs Fail");
      return is;
    }
    String url =
        AppConstants.EPG_PRODUCTION_SERVER_CHANNEL_SEARCH + "/?q=%28ch_name_short_zh_tw:"
            + encodedComp + "%20OR%20ch_name_long_zh_tw:" + encodedComp
            + "%20OR%20ch_name_short_en_us:" + encodedComp + "%20OR%20ch_name_long_en_us:"
            + encodedComp + "%29%20AND%20ch_scc:RES&start=0&rows="
            + Integer.toString(MAX_SRCH_CHANNEL)
            + "&wt=json&sort=ch_id%20asc&nowtvapi_v=1.00&nowtvapi_key=YOUR_NOWTV_API_KEY";
    is = HTTPClient.httpGetStream(url);

    return is;
  }

  /**
   * Get Search Program List
   *
   * @param userInput The user Input String
   * @return The InputStream of the Program list
   */
  private InputStream getSearchProgramList(String userInput) {
    InputStream is = null;
    String encodedComp = null;
    String todayDate = null;
    String nextWeekDate = null;

    // Empty input, a failed encode or an empty formatted date each return a null stream, which
    // leaves the program list null.
    if (Strings.isNullOrEmpty(userInput)) {
      return is;
    }
    encodedComp = Strings.encodeURIcomponent(userInput);
    if (Strings.isNullOrEmpty(encodedComp)) {
      AppLog.d("Encode User Inputs Fail");
      return is;
    }
    // The range runs from today to the same day seven days later, formatted as yyyyMMdd in the
    // device's default time zone. The offset 1000 * 60 * 60 * 24 * 7 is 604,800,000 ms, and the L
    // suffix keeps the product in long arithmetic.
    todayDate = DateFormat.format("yyyyMMdd", new Date(System.currentTimeMillis()))
        .toString();
    if (Strings.isNullOrEmpty(todayDate)) {
      return is;
    }
    nextWeekDate =
        DateFormat
            .format("yyyyMMdd",
                new Date(System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 7)))
            .toString();
    if (Strings.isNullOrEmpty(nextWeekDate)) {
      return is;
    }

    // A random long is appended so that every request URL is different; results come back sorted
    // by channel id.
    String url =
        AppConstants.EPG_PRODUCTION_SERVER_PROGRAM_SEARCH + "/?q=%28p_name_en_us:" + encodedComp
            + "%20OR%20p_name_zh_tw:" + encodedComp + "%29%20AND%20p_date:%5b" + todayDate
            + "%20TO%20" + nextWeekDate + "%5d&start=0&rows=" + Integer.toString(MAX_SRCH_PROGRAM)
            + "&sort=p_channelId%20asc&wt=json&nowtvapi_v=1.00&nowtvapi_key="
            + ApiURL.getNowtvApiKeyUrlEncoded(BaseApplication.getAppContext()) + "&randomnumber="
            + new Random().nextLong();

    is = HTTPClient.httpGetStream(url);

    return is;
  }

  /**
   * Parses the channel search JSON into SrchChannelResult rows holding the channel id and English
   * and Chinese names, in the parser's map order. Returns false on a null stream or on any
   * exception, and an exception after the list was created leaves the rows added so far.
   */
  private boolean searchChannelArray(String userInput, InputStream channelIS) {

    SearchChannelParser srchChannelParser = null;
    LinkedHashMap<String, SearchChannelInfo> searchChannelList = null;
    DisplayContent content = null;
    SearchChannelInfo info = null;
    Iterator<SearchChannelInfo> iteratorResults = null;

    if (channelIS == null) {
      AppLog.d("sortSearchChannelArray() null IS");
      return false;
    }

    srchChannelParser = new SearchChannelParser(channelIS);
    try {
      srchChannelParser.parse();
      searchChannelList = srchChannelParser.getSearchChannelList();

      channelSrchList = new ArrayList<DisplayContent>();

      iteratorResults = searchChannelList.values().iterator();

      while (iteratorResults.hasNext()) {

        info = iteratorResults.next();
        content = new DisplayContent(DisplayContent.Type.SrchChannelResult);
        content.set(DisplayContent.Field.SRCH_CHANNEL_ID, info.getChannelId());
        content.set(DisplayContent.Field.SRCH_CHANNEL_NAME_EN, info.getNameEng());
        content.set(DisplayContent.Field.SRCH_CHANNEL_NAME_ZH, info.getNameChn());
        channelSrchList.add(content);

      }

    } catch (Exception e) {
      e.printStackTrace();
      return false;

    } finally {
      // The stream is closed whether parsing succeeded or not, so run never has to close it.
      try {
        channelIS.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return true;
  }

  /**
   * Parses the program search JSON into SrchProgramResult rows, joining each hit to the
   * constructor's channel map by channel id to get the channel names. Returns false on a null
   * stream or on any exception, with the same partial-list behaviour as searchChannelArray.
   */
  private boolean searchProgramArray(String userInput, InputStream programIS) {

    SearchProgramNameParser srchProgParser = null;
    LinkedHashMap<String, SearchProgramNameInfo> searchProgNameList = null;
    DisplayContent content = null;
    SearchProgramNameInfo info = null;
    Iterator<SearchProgramNameInfo> iteratorResults = null;
    LinkedHashMap<String, ChannelInfo> channelInfoList = null;

    if (programIS == null) {
      AppLog.d("sortSearchProgramArray() null IS");
      return false;
    }

    srchProgParser = new SearchProgramNameParser(programIS);
    try {
      srchProgParser.parse();
      searchProgNameList = srchProgParser.getSearchProgramNameInfoList();
      progSrchList = new ArrayList<DisplayContent>();

      channelInfoList = this.channelInfoList;
      ChannelInfo channelInfo = null;
      String channelId = null;

      iteratorResults = searchProgNameList.values().iterator();

      while (iteratorResults.hasNext()) {

        info = iteratorResults.next();
        channelId = info.getChannelId();
        // A program on a channel missing from the map is skipped, so this list can be empty even
        // when the server returned hits. If the map is null, this lookup throws and the catch
        // turns it into false.
        channelInfo = channelInfoList.get(channelId);
        if (channelInfo == null) {
          continue;
        }

        content = new DisplayContent(DisplayContent.Type.SrchProgramResult);
        content.set(DisplayContent.Field.SRCH_PROG_NAME_EN, info.getNameEng());
        content.set(DisplayContent.Field.SRCH_PROG_NAME_ZH, info.getNameChn());
        content.set(DisplayContent.Field.SRCH_PROG_CHANNEL_ID, channelId);
        content.set(DisplayContent.Field.SRCH_PROG_CHANNEL_NAME_EN, channelInfo.getNameEN());
        content.set(DisplayContent.Field.SRCH_PROG_CHANNEL_NAME_ZH, channelInfo.getNameZH());
        content.set(DisplayContent.Field.SRCH_PROG_KEY, info.getKey());
        content.set(DisplayContent.Field.SRCH_PROG_STARTTIMESTAMP, info.getStart());
        content.set(DisplayContent.Field.SRCH_PROG_STARTREADABLE, info.getStartTime());
        progSrchList.add(content);

      }


    } catch (Exception e) {
      e.printStackTrace();
      return false;

    } finally {
      try {
        programIS.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return true;
  }

}
