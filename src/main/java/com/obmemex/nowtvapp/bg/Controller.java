/*
 * Routes each Job from the UI to a private handler method found by reflection and answers through
 * Response messages sent to the job's UI handler, or broadcast to every registered one. Registered
 * UI handlers are kept per Context, alongside a separate record of which contexts are in the
 * background; download jobs and the set-top-box companion job receive that same live table. The
 * EPG data is set only by a successful BOOTUP job and is read by the channel, search, synopsis and
 * favorite handlers, so those need BOOTUP to have run first. UIQUIT empties all of this state,
 * after which BOOTUP and handler registration have to happen again.
 */
package com.obmemex.nowtvapp.bg;

import android.content.Context;
import android.os.Handler;

import com.selnelix.accessories.notification.NotificationInfo;
import com.selnelix.db.ChannelManager;
import com.selnelix.db.GenreManager;
import com.selnelix.db.GenreToChannelManager;
import com.selnelix.db.ProgramNotificationManager;
import com.selnelix.db.SettingManager;
import com.selnelix.epg.ChannelInfo;
import com.selnelix.epg.GenreInfo;
import com.selnelix.epg.GenreToChInfo;
import com.selnelix.epg.SynopsisInfo;
import com.selnelix.util.AppLog;
import com.selnelix.util.Constants;
import com.selnelix.util.Strings;
import com.obmemex.nowtvapp.bg.bgjobs.BootupJob;
import com.obmemex.nowtvapp.bg.bgjobs.GetFavoriteListJob;
import com.obmemex.nowtvapp.bg.bgjobs.GetProgramListSingleChJob;
import com.obmemex.nowtvapp.bg.bgjobs.GetVodInfoListJob;
import com.obmemex.nowtvapp.bg.bgjobs.ProcessNotificationJob;
import com.obmemex.nowtvapp.bg.bgjobs.SearchChannelProgramJob;
import com.obmemex.nowtvapp.bg.bgjobs.SendPushAlertUserSettingJob;
import com.obmemex.nowtvapp.bg.bgjobs.StbCompanionJob;
import com.obmemex.nowtvapp.bg.sapi.ServerAPI;
import com.obmemex.nowtvapp.common.AppUtil;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.common.jrenum.ResErrNum;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The controller handles Jobs from UI and responds to the UI handler with the
 * Job result. Download jobs are delegated to a pool of download dispatchers.
 */
public class Controller {

    /**
     * Joined with the JobType constant name to form the handler name, e.g. REG_UIHANDLER becomes
     * doJob_REG_UIHANDLER; a job type with no matching method is dropped without any response.
     */
    private static final String HANDLER_PREFIX = "doJob_";

    /**
     * Size of the download dispatcher pool that receives the icon, VOD image and quit jobs.
     */
    private static final int NRDNLOADDISPATCHER = 3;

    /**
     * Set only when BOOTUP returns OK and set to null by UIQUIT; while it is null, the handlers
     * that read it throw, and dispatchJob turns that into an error response.
     */
    private EPGData epgData;

    /**
     * Caches reflection lookups per job type; only found methods are stored, so a type without a
     * handler is looked up again on every dispatch.
     */
    private Hashtable<JobType, Method> methodTable = new Hashtable<JobType, Method>();

    /**
     * Live roster of UI handlers keyed by their Context; an empty table means every page has
     * unregistered or UIQUIT ran.
     */
    private ConcurrentHashMap<Context, Handler> uiHandlerTable = new ConcurrentHashMap<Context, Handler>();

    /**
     * Presence of a key means that context reported being in the background; the stored value is
     * always true and is never read.
     */
    private ConcurrentHashMap<Context, Boolean> uiBgStateTable = new ConcurrentHashMap<Context, Boolean>();

    private BgDnloadDispatcherPool dnDispatcherPool = new BgDnloadDispatcherPool(
            NRDNLOADDISPATCHER);

    /**
     * Shares the roster instance, so handlers registered later are still visible to it.
     */
    private StbCompanionJob stbCompanionJob = new StbCompanionJob(uiHandlerTable);

    /**
     * Holds the last successful search, read back by GET_SEARCH_RESULTS and by the search branch
     * of GET_PROGRAMLIST_SINGLE_CH.
     */
    private SearchResultCache srchResultCache = new SearchResultCache();

    /**
     * Dispatch jobs to the working units as forms of Job, since there are lots
     * of job type, instead of if-then-else style, the jobs are dispatched to
     * respective processing method through refection.
     */
    public void dispatchJob(Job job) {
        JobType jobType = job.getJobType();
        Method method = methodTable.get(jobType);
        // On a cache miss the handler is resolved once by name and stored for later jobs of the
        // same type.
        if (method == null) {
            String methodToken = HANDLER_PREFIX + jobType.name();
            try {
                // getDeclaredMethod only finds methods declared in this class with exactly one Job
                // parameter, which private handlers satisfy.
                method = Controller.class.getDeclaredMethod(methodToken,
                        new Class[]{Job.class});
                // Needed because every handler is private; without it invoke would throw
                // IllegalAccessException.
                method.setAccessible(true);
                methodTable.put(jobType, method);
            } catch (NoSuchMethodException e) {
                method = null;
            }
        }
        if (method != null) {
            try {
                // Any exception thrown inside a handler arrives wrapped by invoke and is caught
                // below, so one failing job does not stop later dispatches.
                method.invoke(this, new Object[]{job});
            } catch (Exception e) {
                debugPrintException(e);
                respondOnException(job);
            }
        }
    }

    /**
     * for debug purpose, dump exception as detail as possible
     */
    private void debugPrintException(Exception e) {
        AppLog.d("Original exception:");
        e.printStackTrace();
    }

    /**
     * If any of the processing method throws exception, the ui handler of the
     * job receives an error response, unless a response is still pending.
     */
    private void respondOnException(Job job) {
        // Jobs sent without a UI handler, such as the cache writes, get no error response at all.
        Handler uiHandler = job.getUiHandler();
        if (uiHandler == null) {
            return;
        }
        // A pending response means the page is still waiting for an earlier reply, so no extra
        // error message is added.
        if (job.uiHasPendingResponse()) {
            // if there is pending response, just drop the respond.
            return;
        }
        AppLog.e("******* Fatal error ********, job type -> "
                + job.getJobType().toString());
        // only respond if the ui handler is still registered
        if (isUIHandlerExist(uiHandler)) {
            // The error goes back under the failed job's own type, so the page can match it to its
            // request.
            BgFunc.sendResponse(uiHandler, job.getJobType(),
                    ResErrNum.UNKNOWN_ERR);
        }
    }

    /* ------------------ UI Handler Management --------------------------- */

    /**
     * check if all registered UI pages died or exited
     */
    public boolean isAllUIPageDead() {
        return uiHandlerTable.isEmpty();
    }

    /**
     * only use this interface to check if a ui handler exists or not
     *
     * @return true if exists by uihandler
     */
    private boolean isUIHandlerExist(Handler uihandler) {
        // containsValue scans every entry, so the cost grows with the number of registered pages.
        return uiHandlerTable.containsValue(uihandler);
    }

    /**
     * Registers the ui handler of a ui context. The uiContext is the key of
     * the roster of all uiHandlers.
     */
    private void doJob_REG_UIHANDLER(Job job) {
        // starts the download dispatchers
        dnDispatcherPool.startAllDispatcher();
        // The context is the map key, so registering the same context again replaces its previous
        // handler.
        Context uiContext = (Context) job.get(JRParam.UICONTEXT);
        Handler uiHandler = (Handler) job.get(JRParam.UIHANDLER);
        uiHandlerTable.put(uiContext, uiHandler);
        AppLog.d("====== reg handler -- " + uiContext.getClass().getSimpleName());
    }

    /**
     * Removes the context's handler only; any background flag for that context stays in
     * uiBgStateTable until UIQUIT.
     */
    private void doJob_UNREG_UIHANDLER(Job job) {
        Context uiContext = (Context) job.get(JRParam.UICONTEXT);
        boolean jobExist = uiHandlerTable.remove(uiContext) != null;
        if (jobExist) {
            AppLog.d("======  unreg handler -- " + uiContext.getClass().getSimpleName());
        }
    }

    /**
     * Read by CHK_KILLAPP to decide whether every registered page is in the background.
     */
    private void doJob_UI_IS_BACKGROUND(Job job) {
        Context uiContext = (Context) job.get(JRParam.UICONTEXT);
        uiBgStateTable.put(uiContext, true);
    }

    /**
     * Removing the entry, rather than storing false, is what marks the context as foreground.
     */
    private void doJob_UI_IS_FOREGROUND(Job job) {
        Context uiContext = (Context) job.get(JRParam.UICONTEXT);
        uiBgStateTable.remove(uiContext);
    }

    // ------------------ UI Handler Management end -----------------------

    private void doJob_DOWNLOAD_CHANNELICON(Job job) {
        // The handler table is attached to the copy that goes to the pool, so dispatchers can
        // reach pages registered after queuing.
        Job dnJob = job.copy();
        dnJob.set(JRParam.UIHANDLER_TABLE, this.uiHandlerTable);
        dnDispatcherPool.queueJob(dnJob);
    }

    private void doJob_DOWNLOAD_VODIMAGES(Job job) {
        Job dnJob = job.copy();
        dnJob.set(JRParam.UIHANDLER_TABLE, this.uiHandlerTable);
        dnDispatcherPool.queueJob(dnJob);
    }

    /**
     * Compares full class names ignoring case and returns the first match in map iteration order;
     * a null or empty name, or no registered page of that class, gives null.
     */
    private Handler getHandlerByName(String targetClassName) {
        if (Strings.isNullOrEmpty(targetClassName)) {
            return null;
        }
        for (Map.Entry<Context, Handler> entry : uiHandlerTable.entrySet()) {
            String name = Strings.getFullClassName(entry.getKey().getClass());
            if (name.equalsIgnoreCase(targetClassName)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private void doJob_START_UI(Job job) {
        // broadcast a message to kill all ui-pages
        if (job.get(JRParam.KILL_TOPMOST_UI) != null) {
            // Any non-null KILL_TOPMOST_UI value first tells every registered page to finish.
            BgFunc.broadcastResponse(uiHandlerTable.entrySet().iterator(),
                    JobType.FINISH);
        }
        // SRC_LAUNCH_UI holds a Class; the whole job is forwarded to the page of that class, and
        // nothing is sent if that page is not registered.
        Class clz = (Class) job.get(JRParam.SRC_LAUNCH_UI);
        // forward the job to the handler of the launching ui page
        Handler targetHandler = getHandlerByName(Strings
                .getFullClassName(clz));
        if (targetHandler != null) {
            Response response = new Response(targetHandler, job.getJobType());
            response.set(job);
            response.sendToTarget();
        }
    }

    private void doJob_RELOAD_UI(Job job) {
        // Same forwarding as START_UI, but the target page is named by a string instead of a
        // Class.
        Handler targetHandler = getHandlerByName((String) job
                .get(JRParam.UI_PAGENAME));
        if (targetHandler != null) {
            Response response = new Response(targetHandler, job.getJobType());
            response.set(job);
            response.sendToTarget();
        }
    }

    private void doJob_UI_SETTING_CHANGED(Job job) {
        // broadcast the job to all ui handlers
        BgFunc.broadcastResponse(uiHandlerTable.entrySet().iterator(), job);
    }

    private void doJob_UI_DAY_CHANGED(Job job) {
        // broadcast the job to all ui handlers
        BgFunc.broadcastResponse(uiHandlerTable.entrySet().iterator(), job);
        // Each run schedules the next one, so the day-change broadcast repeats once per day for as
        // long as the chain is not broken.
        Job nxtDayJob = new Job(JobType.UI_DAY_CHANGED);
        // send the job to trigger update 1 millisecond after the start of next day.
        nxtDayJob.sendAtAbsoluteTime(Strings.getDayStartInMillis(1) + 1L);
    }

    /**
     * Responds with the cached search results
     */
    private void doJob_GET_SEARCH_RESULTS(Job job) {
        String userInput = null;
        ArrayList resultChannelList = null;
        ArrayList resultProgList = null;
        // With an empty cache the response carries none of the three search fields, only the job
        // type and, if asked for, the channel list.
        boolean isEmpty = srchResultCache.isEmpty();
        if (!isEmpty) {
            Object[] cachedResult = srchResultCache.getFromCache();
            // Array layout follows saveCache: index 0 is the user input, 1 the channel results, 2
            // the program results.
            userInput = (String) cachedResult[0];
            resultChannelList = (ArrayList) cachedResult[1];
            resultProgList = (ArrayList) cachedResult[2];
        }

        Response response = new Response(job.getUiHandler(), job.getJobType());
        if (null != userInput) {
            response.set(JRParam.SRCH_USERINPUT, userInput);
        }
        if (null != resultChannelList) {
            response.set(JRParam.SRCH_RESULTCHANNELLIST, resultChannelList);
        }
        if (null != resultProgList) {
            response.set(JRParam.SRCH_RESULTPROGLIST, resultProgList);
        }
        // CHANNELINFO_LIST in the request only acts as a flag; the value returned is the full
        // channel list from the EPG data.
        if (null != job.get(JRParam.CHANNELINFO_LIST)) {
            response.set(JRParam.CHANNELINFO_LIST, epgData.getChannelInfoListResult().getChannelList());
        }

        response.sendToTarget();
    }

    private void doJob_SEARCH_CHANNEL_PROGRAM(Job job) {
        AppLog.d("%%%%%%%% searching %%%%%%%%");
        // Clearing first means a failed search leaves no older results for GET_SEARCH_RESULTS to
        // return.
        srchResultCache.clear();
        Response response = new Response(job.getUiHandler(), job.getJobType());
        response.set(JRParam.SRCH_USERINPUT, job.get(JRParam.SRCH_USERINPUT));

        SearchChannelProgramJob scJob = new SearchChannelProgramJob(job, epgData.getChannelInfoListResult().getChannelList());
        // run fills the response and returns an error number that is compared against enum
        // ordinals.
        int errNum = scJob.run(response);

        // Only an OK result is cached; the response is still sent for any result.
        if (errNum == ResErrNum.OK.ordinal()) {
            srchResultCache.saveCache((String) response.get(JRParam.SRCH_USERINPUT),
                    (ArrayList) response.get(JRParam.SRCH_RESULTCHANNELLIST),
                    (ArrayList) response.get(JRParam.SRCH_RESULTPROGLIST));
        }

        response.sendToTarget();
    }

    private void doJob_GET_NOTIFICATION_LIST(Job job) {
        // A database helper is opened for this single read and closed right after.
        ProgramNotificationManager pnm = new ProgramNotificationManager(
                Constants.getApplication(),
                "nowtvappCache.db");
        LinkedHashMap<String, NotificationInfo> notificationList = pnm
                .getAllNotification();
        pnm.close();

        Response response = new Response(job.getUiHandler(), job.getJobType());
        response.set(JRParam.NOTIFICATION_LIST, notificationList);

        response.sendToTarget();
    }

    private void doJob_GET_FAVORITE_RESULTS(Job job) {
        AppLog.d("%%%%%%%% get fav list %%%%%%%%");
        Response response = new Response(job.getUiHandler(), job.getJobType());
        GetFavoriteListJob favJob = new GetFavoriteListJob(job, epgData.getChannelInfoListResult().getChannelList());
        // This handler never sends the response itself, so sending it is left to
        // GetFavoriteListJob.run.
        favJob.run(response);
    }

    private void doJob_CHECK_IF_FAVORITE_EXISTS(Job job) {
        Response response = new Response(job.getUiHandler(), job.getJobType());

        ArrayList<String> favList = GetFavoriteListJob.getAllFavoriteChannelId();
        // A null or empty favorite list is reported as NO_FAV_CH_SET; otherwise the response keeps
        // its default error number.
        if (null == favList || favList.size() == 0) {
            response.setErrorNo(ResErrNum.NO_FAV_CH_SET);
        }

        response.sendToTarget();
    }

    private void doJob_BOOTUP(Job job) {
        BootupJob bootupJob = new BootupJob(job);
        int errorCode = bootupJob.run();
        // A failed bootup leaves epgData unchanged, which is null before the first success.
        if (errorCode == ResErrNum.OK.ordinal()) {
            epgData = bootupJob.getEPGData();
        }
    }

    private void doJob_GET_CHANNEL_LIST(Job job) {
        Response response = new Response(job.getUiHandler(), job.getJobType());

        String categoryId = (String) job.get(JRParam.CATEGORY_KEY);

        // The category key is passed through unchanged; a null or empty result becomes
        // GET_CHANNEL_LIST_FAIL.
        ArrayList<ChannelInfo> chList = epgData.getDisplayChannelsArray(categoryId);

        if (chList != null && chList.size() > 0) {
            response.set(JRParam.CHANNELINFO_LIST, chList);
        } else {
            AppLog.d("no channel content to display");
            response.setErrorNo(ResErrNum.GET_CHANNEL_LIST_FAIL);
        }

        //when get CHANNELINFO_LIST, also get GENREINFO_LIST in the same api call
        if (null != job.get(JRParam.GENREINFO_LIST)) {
            response.set(JRParam.GENREINFO_LIST, epgData.getGenreInfoListResult().getGenreArrayList());
        }

        response.sendToTarget();
    }

    private void doJob_GET_PROGRAMLIST_SINGLE_CH(Job job) {
        AppLog.d("%%%%%%%% get program list %%%%%%%%");
        Response response = new Response(job.getUiHandler(), job.getJobType());

        GetProgramListSingleChJob progSingleChJob = new GetProgramListSingleChJob(job);
        progSingleChJob.run(response);

        LinkedHashMap<String, ChannelInfo> channels = null;
        ArrayList<String> favIdList = null;

        // The request flags are checked in this order: channel page, then favorites, then search;
        // if none is set, no channel map is added to the response.
        if (null != job.get(JRParam.GET_CHINFO_CHLIST)) { // for channel page
            String categoryId = (String) job.get(JRParam.CATEGORY_KEY);
            channels = epgData.getDisplayChannelsHash(categoryId);
        } else if (null != job.get(JRParam.GET_FAV_CHLIST)) { // for fav page
            favIdList = GetFavoriteListJob.getAllFavoriteChannelId();
            channels = epgData.getChannelsHashFromIDList(favIdList);
        } else if (null != job.get(JRParam.GET_SRCH_CHLIST)) { // for srch page
            ArrayList<String> srchResultIdList = srchResultCache.getSrchChannelIDList();
            channels = epgData.getChannelsHashFromIDList(srchResultIdList);
        }

        if (null != channels) {
            // set favorite info into result from channels
            if (null == favIdList) {
                favIdList = GetFavoriteListJob.getAllFavoriteChannelId();
            }
            if (null != favIdList) {
                for (String favId : favIdList) {
                    ChannelInfo channelInfo = channels.get(favId);
                    if (null != channelInfo) {
                        // Only sets the flag; channels that are not favorites keep whatever flag
                        // value they already carry.
                        channelInfo.setFavorite(true);
                    }
                }
            }

            response.set(JRParam.CHANNELINFO_LIST, channels);
        }

        response.sendToTarget();
    }

    private void doJob_PROCESS_NOTIFICATION(Job job) {
        AppLog.d("%%%%%%%% process notification %%%%%%%%");
        ProcessNotificationJob processJob = new ProcessNotificationJob(job);
        processJob.run();
    }

    private void doJob_GET_SYNOPSIS_NOTIFICATION(Job job) {
        AppLog.d("%%%%%%%% get synopsis notification %%%%%%%%");
        String progKey = (String) job.get(JRParam.PROGRAM_KEY);

        NotificationInfo notificationInfo = null;
        Context context = Constants.getApplication();
        ProgramNotificationManager pnm = new ProgramNotificationManager(context,
                "nowtvappCache.db");
        // The notification record and the synopsis are fetched separately, and each is added only
        // when it is non-null.
        notificationInfo = pnm.getNotificationInfoByKey(progKey);
        pnm.close();

        SynopsisInfo synopsis = ServerAPI.prepareSynopsisData(progKey);

        Response response = new Response(job.getUiHandler(), job.getJobType());
        if (notificationInfo != null)
            response.set(JRParam.NOTIFICATION_INFO, notificationInfo);
        if (synopsis != null)
            response.set(JRParam.SYNOPSIS, synopsis);
        if (null != job.get(JRParam.CHANNEL_NAME)) {
            // The channel id is taken from the program key, then looked up in the full channel
            // list to return its name.
            String chId = AppUtil.getIdFromChannelProgramKey(progKey);
            LinkedHashMap<String, ChannelInfo> chList = epgData.getChannelInfoListResult().getChannelList();
            ChannelInfo chInfo = chList.get(chId);
            if (null != chInfo) {
                response.set(JRParam.CHANNEL_NAME, chInfo.getName());
            }
        }

        response.sendToTarget();
    }

    private void doJob_GET_FAVEDIT_INFO(Job job) {
        AppLog.d("%%%%%%%% get fav edit info %%%%%%%%");
        Response response = new Response(job.getUiHandler(), job.getJobType());

        if (null != job.get(JRParam.CHANNELINFO_LIST)) {
            // Uses the "ALL" category so favorites can be marked on every displayable channel.
            LinkedHashMap<String, ChannelInfo> chList = epgData.getDisplayChannelsHash("ALL");
            ArrayList<String> favIdList = GetFavoriteListJob.getAllFavoriteChannelId();
            if (null != favIdList) {
                for (String favId : favIdList) {
                    ChannelInfo channelInfo = chList.get(favId);
                    if (null != channelInfo) {
                        channelInfo.setFavorite(true);
                    }
                }
            }

            response.set(JRParam.CHANNELINFO_LIST, chList);
        }

        //when get GENREINFO_LIST, also get CHANNELINFO_LIST in the same api call
        if (null != job.get(JRParam.GENREINFO_LIST)) {
            response.set(JRParam.GENREINFO_LIST, epgData.getGenreInfoListResult().getGenreArrayList());
        }

        //when get GENRETOCH_ID_LIST, also get CATEGORY_KEY in the same api call
        if (null != job.get(JRParam.GENRETOCH_ID_LIST)) {
            // The category key is sent back with its channel id list so the page can tell which
            // category the ids belong to.
            String categoryId = (String) job.get(JRParam.CATEGORY_KEY);
            ArrayList<String> channelIdList = epgData.getDisplayChannelsIdArray(categoryId);
            response.set(JRParam.GENRETOCH_ID_LIST, channelIdList);
            response.set(JRParam.CATEGORY_KEY, categoryId);
        }

        response.sendToTarget();
    }

    /**
     * Treats null as empty and compares element by element, ignoring case and respecting order;
     * e.g. [101,102] against [102,101] gives false, null against an empty list gives true.
     */
    private boolean compareList(ArrayList<String> list1,
                                ArrayList<String> list2) {
        int size1 = list1 == null ? 0 : list1.size();
        int size2 = list2 == null ? 0 : list2.size();
        boolean compareResult = true;

        // consider list empty is same list
        if (size1 == 0 && size2 == 0) {
            return true;
        }

        // different sizes mean different lists
        if (size1 != size2) {
            return false;
        }

        // Sizes here are equal and non-zero, so both lists are non-null.
        for (int i = 0; i < list1.size(); i++) {
            if (!list1.get(i).equalsIgnoreCase(list2.get(i))) {
                compareResult = false;
                break;
            }
        }

        return compareResult;
    } // compareList

    private void doJob_SAVE_FAVID_LIST(Job job) {
        AppLog.d("%%%%%%%% save fav list %%%%%%%%");
        ArrayList<String> favIdList = (ArrayList<String>) job
                .get(JRParam.FAVID_LIST);
        SettingManager sMan = new SettingManager(Constants.getApplication(),
                "nowtvappCache.db");

        ArrayList<String> orgnFavIdList = sMan.getAllFavoriteChannels();

        // verify if two list is different
        if (!compareList(favIdList, orgnFavIdList)) {
            // An empty new list removes the stored row instead of saving an empty list.
            if (null != favIdList && favIdList.size() != 0) { // real DB write
                sMan.put("favorite", favIdList);
            } else {
                sMan.deleteRowByName("favorite");
            }
        } // else do nothing when same

        sMan.close();
    }

    private void doJob_SAVE_FAV_SINGLE_CH(Job job) {
        String channelId;
        boolean isDelete = false;

        // If both ids are present, the delete id takes precedence and the add id is ignored.
        if (job.get(JRParam.FAV_DEL_ID) != null) {
            channelId = (String) job.get(JRParam.FAV_DEL_ID);
            isDelete = true;
        } else {
            channelId = (String) job.get(JRParam.FAV_ADD_ID);
        }

        SettingManager sMan = new SettingManager(Constants.getApplication(),
                "nowtvappCache.db");

        ArrayList<String> favIdList = sMan.getAllFavoriteChannels();
        if (null == favIdList) {
            favIdList = new ArrayList<String>();
        }

        if (isDelete) { // remove channel ID in favorite list
            // remove(Object) drops the first equal entry and does nothing if the id is absent.
            favIdList.remove(channelId);
        } else { // insert id in right position
            // Keeps the list in ascending numeric order by inserting before the first larger id;
            // e.g. adding "20" to [5,12,30] stops at 30 (idx 2), giving [5,12,20,30].
            int targetId = Strings.toInt(channelId, 0);

            int idx;
            int favSize = favIdList.size();
            for (idx = 0; idx < favSize; idx++) {
                int favId = Strings.toInt(favIdList.get(idx), 0);
                if (targetId < favId) {
                    break;
                }
            }
            favIdList.add(idx, channelId);
        }

        // An empty list after a removal deletes the favorite row rather than storing nothing.
        if (null != favIdList && favIdList.size() != 0) { // real DB write
            sMan.put("favorite", favIdList);
        } else {
            sMan.deleteRowByName("favorite");
        }

        sMan.close();
    }

    private void doJob_CACHE_GENRE(Job job) {
        LinkedHashMap<String, GenreInfo> genreListInfo = (LinkedHashMap<String, GenreInfo>) job
                .get(JRParam.GENRE_LINKHASHMAP);
        // The cached genres are replaced wholesale; a null or empty map leaves the existing cache
        // untouched.
        if (null != genreListInfo && genreListInfo.size() > 0) {
            GenreManager gMan = new GenreManager(Constants.getApplication(),
                    "nowtvappCache.db");
            gMan.clear();
            for (GenreInfo genreInfo : genreListInfo.values()) {
                gMan.put(genreInfo);
            }
            gMan.close();
        } else {
            AppLog.d("***** Controler doJob_CACHE_GENRE() genreListInfo null");
        }
    }

    private void doJob_CACHE_CHANNEL(Job job) {
        LinkedHashMap<String, ChannelInfo> channelListInfo = (LinkedHashMap<String, ChannelInfo>) job
                .get(JRParam.CHANNEL_LINKHASHMAP);

        if (null != channelListInfo && channelListInfo.size() > 0) {
            ChannelManager cman = new ChannelManager(
                    Constants.getApplication(), "nowtvappCache.db");
            // The old rows are cleared before the transaction opens, and the inserts are then
            // grouped inside it.
            cman.clear();

            cman.beginTranscation();
            for (ChannelInfo chInfo : channelListInfo.values()) {
                cman.put(chInfo);
            }
            cman.endTranscation();
            cman.close();
        } else {
            AppLog.d("***** Controler doJob_CACHE_CHANNEL() null");
        }
    }

    private void doJob_CACHE_GENRETOCHANNEL(Job job) {
        LinkedHashMap<String, GenreToChInfo> channelListInfo = (LinkedHashMap<String, GenreToChInfo>) job
                .get(JRParam.GENRETOCH_LINKHASHMAP);
        // Same clear-and-refill pattern as the genre and channel caches, keyed to genre-to-channel
        // entries.
        if (null != channelListInfo && channelListInfo.size() > 0) {
            GenreToChannelManager gtcMan = new GenreToChannelManager(
                    Constants.getApplication(), "nowtvappCache.db");
            gtcMan.clear();
            for (GenreToChInfo genreToCHInfo : channelListInfo.values()) {
                gtcMan.put(genreToCHInfo);
            }
            gtcMan.close();
        } else {
            AppLog.d("***** Controler doJob_CACHE_GENRETOCHANNEL() null");
        }
    }

    private void doJob_GET_VODINFO_LIST(Job job) {
        // Both VOD job types use the same worker; what they differ in is carried by the job's
        // contents.
        GetVodInfoListJob getVodInfoListJob = new GetVodInfoListJob(job);
        getVodInfoListJob.run();
    }

    private void doJob_GET_SINGLE_VODINFO(Job job) {
        GetVodInfoListJob getVodInfoListJob = new GetVodInfoListJob(job);
        getVodInfoListJob.run();
    }

    private void doJob_STB_COMPANION(Job job) {
        // One shared instance keeps its state across jobs until UIQUIT calls resetState.
        stbCompanionJob.run(job);
    }

    private void doJob_SEND_PUSHALERT_USERSETTING(Job job) {
        new SendPushAlertUserSettingJob(job).run();
    }

    private void doJob_CHK_KILLAPP(Job job) {
        boolean isAllBackground = true;
        // Every registered context must have a background entry; with no registered pages the loop
        // does not run and the result is OK.
        for (Context uiContext : uiHandlerTable.keySet()) {
            if (!uiBgStateTable.containsKey(uiContext)) {
                isAllBackground = false;
                break;
            }
        }
        if (isAllBackground) {
            AppLog.d("^^^^ All pages are put to background ^^^^");
        } else {
            AppLog.d("^^^^ Not all background ^^^^");
        }
        ResErrNum errEnum = isAllBackground?
                ResErrNum.OK : ResErrNum.NOT_ALL_UIPAGE_BACKGROUND;
        // OK or NOT_ALL_UIPAGE_BACKGROUND goes back to the asking page under the same job type.
        BgFunc.sendResponse(job.getUiHandler(), job.getJobType(), errEnum);
    }

    /**
     * process 'kill all ui' immediately
     */
    private void doJob_FINISH_TOPMOST_UI(Job job) {
        // broadcast a message to kill all ui-pages
        BgFunc.broadcastResponse(uiHandlerTable.entrySet().iterator(), JobType.FINISH);
    }

    /**
     * reset all data
     */
    private void doJob_UIQUIT(Job job) {
        // Clears every cache and roster, so later responses find no registered handler, then
        // cancels the scheduled KILL_JOB.
        srchResultCache.clear();
        uiHandlerTable.clear();
        uiBgStateTable.clear();
        stbCompanionJob.resetState();
        Job.killScheduledJob(JobType.KILL_JOB);
        if (isAllUIPageDead()) {
            AppLog.d("All UI pages cleared ...");
        }
        // Dropping the EPG data means BOOTUP must succeed again before channel or search jobs can
        // work.
        epgData = null;
        // The quit job itself is queued to every download dispatcher last.
        dnDispatcherPool.queueJobToAll(job);
    }

}
