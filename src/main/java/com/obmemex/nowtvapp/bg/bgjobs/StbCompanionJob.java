/*
 * Runs remote-control actions against a set-top box through a JSON proxy server and reports each
 * result to the requesting UI page. run checks the job's STBC_ACTION against the in-memory bind
 * state with isJobValid, then calls the private action_<name> method by reflection. Each action
 * builds a body with genJSONPostData, posts it with postJSONData2Server and turns the reply into
 * an StbcResponse with processServerResponse. It may then store STB details in UserSettings and
 * change bindState, and it ends with makeResponse. The job field is set only while run executes,
 * and every helper reads the action and UI handler from it.
 */
package com.obmemex.nowtvapp.bg.bgjobs;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.selnelix.util.AppLog;
import com.selnelix.util.Constants;
import com.selnelix.util.HTTPClient;
import com.selnelix.util.LibUtil;
import com.selnelix.util.Strings;
import com.obmemex.gz.utils.DeviceUtils;
import com.obmemex.nowtvapp.bg.BgFunc;
import com.obmemex.nowtvapp.common.AppConfigInfo;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.StbcConstants;
import com.obmemex.nowtvapp.common.StbcResponse;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.common.jrenum.ResErrNum;

import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

public class StbCompanionJob {

    /**
     * Joined with the action enum's name, so UnBind becomes action_UnBind. Each STBCAction
     * constant therefore needs a matching private method, or getDeclaredMethod throws and run
     * reports UNKNOWN_ERR.
     */
    private static final String HANDLER_PREFIX = "action_";

    /**
     * states of stbc service<br>
     * <br>
     * - UnBoundManually: unbind manually ==> server returns INVALID_DEVICE<br>
     * - BoundWithStb: bind with a STB, the stb will be the only command<br>
     * target from nowtv<br>
     * - UnBound: unbind from STB
     */
    private enum STBCBindState {
        /**
         * UnBound holds at construction, after resetState and when the server reports
         * INVALID_DEVICE. BoundWithStb follows a successful bind or status check whose reply holds
         * stbID and stbFSA. UnBoundManually follows an UnBind that succeeds or returns
         * INVALID_DEVICE.
         */
        BoundWithStb, UnBound, UnBoundManually,
    }

    // -------------- Data --------------

    private Job job;
    /**
     * Kept only in memory, so a new instance starts UnBound even if UserSettings still holds STB
     * details.
     */
    private STBCBindState bindState;

    /*
     * The UI Handler table and it is used for:
	 * 
	 * 1. Send a Response to UI
	 * 
	 * 2. Query whether an UI page is still alive
	 */
    private ConcurrentHashMap<Context, Handler> uiHandlerTable;

    /**
     * One HTTP context is reused for every post this instance makes.
     */
    private HTTPClient.HttpClientContext httpClientCtxt;
    /**
     * Built on the first post and reused for all later ones.
     */
    private Header[] extraHttpHeaders;
    /**
     * Reset to 0 before each post and handed to HTTPClient with the request.
     */
    private AtomicInteger httpReturnStatus;

    // -------------- Constants --------------

    /*
     * Socket and connection timeouts, 10 seconds each
	 */
    private static final int SOCKET_TIMEOUT = 10000;
    private static final int CONNECTION_TIMEOUT = 10000;

    // -------------- Constructor --------------

    public StbCompanionJob(ConcurrentHashMap<Context, Handler> uiHandlerTable) {
        setState(STBCBindState.UnBound);
        // The caller's map itself is kept, so makeResponse checks against whatever handlers the
        // caller has added or removed since.
        this.uiHandlerTable = uiHandlerTable;
        httpClientCtxt = new HTTPClient.HttpClientContext();
        httpReturnStatus = new AtomicInteger();
    }

    /**
     * Returns the action method's int, mostly a STBCReturnCode ordinal. A rejected job or any
     * exception returns the UNKNOWN_ERR ordinal of STBCReturnCode.
     */
    public int run(Job job) {
        try {
            this.job = job;
            // When isJobValid fails it has already sent STBC_NOTVALID_JOB to the UI, and run falls
            // through to the UNKNOWN_ERR return.
            if (isJobValid() == true) {
                // dispatch to the action_<name> method of the requested action
                StbcConstants.STBCAction actionEnum = (StbcConstants.STBCAction) job
                        .get(JRParam.STBC_ACTION);
                String actionName = actionEnum.name();
                Method actionHandler = StbCompanionJob.class.getDeclaredMethod(HANDLER_PREFIX
                        + actionName);
                actionHandler.setAccessible(true);
                // Exceptions thrown inside the action arrive wrapped in InvocationTargetException
                // and end in the catch below. The int result is boxed by invoke and unboxed by the
                // cast.
                return (Integer) actionHandler.invoke(StbCompanionJob.this);
            }
        } catch (Exception e) {
            AppLog.d("***** fatal error *****");
            AppLog.d(e.getMessage());
            // makeResponse is not reached on this path, so the page is told of the error directly
            // through the job parameter.
            BgFunc.sendResponse(job.getUiHandler(), job.getJobType(), ResErrNum.UNKNOWN_ERR);
        } finally {
            // Cleared after every call so no helper can read a finished job.
            this.job = null;
        }
        return StbcConstants.STBCReturnCode.UNKNOWN_ERR.ordinal();
    }

    public void resetState() {
        // Unlike UnBoundManually, this lets the next CheckBindingStatus query the server again.
        setState(STBCBindState.UnBound);
    }

    /*
     * First, we need to know what kind of state of STB Companion is
	 */

    private StbcResponse __do_CheckBindingStatus() {
        // Null tuples mean only the base fields are sent.
        String strMsg = postJSONData2Server(genJSONPostData(null));
        StbcResponse stbResp = processServerResponse(strMsg);
        if (stbResp.isRetSuccess()) {
            // A success reply without stbID or stbFSA is downgraded to MISSING_FIELDS, and the
            // bind state stays as it was.
            if (saveStbInfo(stbResp, true)) {
                setState(STBCBindState.BoundWithStb);
            } else {
                stbResp.setRetCode(StbcConstants.STBCReturnCode.MISSING_FIELDS);
            }
        }
        return stbResp;
    }

    private int action_CheckBindingStatus() {
        StbcResponse stbResp = null;
        // After a manual unbind, the check is answered locally with INVALID_DEVICE and no request
        // is sent. This lasts until a successful BindWithPairCode or resetState leaves that state.
        if (bindState == STBCBindState.UnBoundManually) {
            stbResp = new StbcResponse();
            stbResp.setRetCode(StbcConstants.STBCReturnCode.INVALID_DEVICE);
        } else {
            stbResp = __do_CheckBindingStatus();
        }
        makeResponse(stbResp);
        return stbResp.getRetCode().ordinal();
    }

    private StbcResponse __retry_CheckBindingStatus() {
        StbcResponse stbResp;
        AppLog.d("***** Retry -- CheckBindingStatus *****");
        // genJSONPostData reads the action from this.job, so a temporary CheckBindingStatus job
        // replaces it for the retry and the original is restored in finally. makeResponse then
        // still reports under BindWithPairCode.
        Job bkupJob = this.job;
        try {
            this.job = new Job(JobType.STB_COMPANION, bkupJob.getUiHandler());
            this.job.set(JRParam.STBC_ACTION, StbcConstants.STBCAction.CheckBindingStatus);
            stbResp = __do_CheckBindingStatus();
            this.job.recycle();
        } finally {
            this.job = bkupJob;
        }
        return stbResp;
    }

    private int action_BindWithPairCode() {
        // deviceInfo is passed as JSON text, so it appears as a string value inside the body
        // rather than as a nested object.
        String strMsg = postJSONData2Server(genJSONPostData(new String[] {
                StbcConstants.STBCField.pairCode.name(),
                (String) job.get(JRParam.STBC_PAIRCODE),
                StbcConstants.STBCField.deviceInfo.name(), genJSONLocalDeviceInfo() }));
        StbcResponse stbResp = processServerResponse(strMsg);
        if (stbResp.isRetSuccess()) {
            if (saveStbInfo(stbResp, true)) {
                setState(STBCBindState.BoundWithStb);
            } else {
                stbResp.setRetCode(StbcConstants.STBCReturnCode.MISSING_FIELDS);
            }
        } else {
            // Retry a CheckBindingStatus when BindWithPairCode is NO_RESPONSE
            if (stbResp.getRetCode() == StbcConstants.STBCReturnCode.NO_RESPONSE) {
                // NO_RESPONSE means the reply was null or empty. After 500 ms a binding check is
                // made, and its response replaces the bind result sent to the UI.
                LibUtil.sleep(500L);
                stbResp = __retry_CheckBindingStatus();
            }
        }
        makeResponse(stbResp);
        return stbResp.getRetCode().ordinal();
    }

    private int action_UnBind() {
        String strMsg = postJSONData2Server(genJSONPostData(null));
        StbcResponse stbResp = processServerResponse(strMsg);
        // INVALID_DEVICE also counts as unbound here. processServerResponse has already set
        // UnBound for it, and this overrides that with UnBoundManually so later status checks stay
        // local.
        if (stbResp.isRetSuccess()
                || stbResp.getRetCode() == StbcConstants.STBCReturnCode.INVALID_DEVICE) {
            setState(STBCBindState.UnBoundManually);
            UserSettings.clearSTBStateInfo();
            UserSettings.savePersistenceSettings();
        }
        makeResponse(stbResp);
        return stbResp.getRetCode().ordinal();
    }

    private int action_SendInput() {
        // The true flag adds the stored stbIP, stbID and stbFSA to the body next to keyCode.
        String strMsg = postJSONData2Server(genJSONPostData(new String[] {
                StbcConstants.STBCField.keyCode.name(),
                (String) job.get(JRParam.STBC_KEYCODE) }, true));
        StbcResponse stbResp = processServerResponse(strMsg);
        if (stbResp.isRetSuccess()) {
            // With forceSave false, UserSettings is written only if the reply's STB details differ
            // from the stored ones.
            saveStbInfo(stbResp, false);
        }
        makeResponse(stbResp);
        return stbResp.getRetCode().ordinal();
    }

    private int action_GetChannelInfo() {
        // TODO: need be implemented.
        return ResErrNum.OK.ordinal();
    }

    private int action_SwitchChannel() {
        // Sends the job's channel ID with channelCat fixed at "0", plus the stored STB details.
        String strMsg = postJSONData2Server(genJSONPostData(new String[] {
                StbcConstants.STBCField.channelID.name(),
                ((String) job.get(JRParam.STBC_CHANNELID)),
                StbcConstants.STBCField.channelCat.name(), "0" }, true));
        StbcResponse stbResp = processServerResponse(strMsg);
        if (stbResp.isRetSuccess()) {
            saveStbInfo(stbResp, false);
        }
        makeResponse(stbResp);
        return stbResp.getRetCode().ordinal();
    }

    private int action_BrowseURL() {
        String category;
        // A product ID, when present, is used as it is. Otherwise the category path is trimmed:
        // "|||VODMPtRoot|||VODCatalog|||A|||B" loses its prefix to become "A|||B" and then becomes
        // "A||B". If neither value is set, category is null, the replace throws and run reports
        // UNKNOWN_ERR.
        Object o = job.get(JRParam.STBC_VOD_PRODUCT_ID);
        if(o== null) {
            o = job.get(JRParam.STBC_VOD_PRODUCT_CATEGORY_PATH);
            Log.w("VOD", getClass().getSimpleName() + " category path " + o);
            category = (String) o;
            category = category.replace("|||VODMPtRoot|||VODCatalog|||","");
            category = category.replace("|||", "||");
       }
       else {
            category = (String) o;
        }

        // The chosen text is appended after the question mark unchanged, and the whole address is
        // sent as the url field together with the stored STB details.
        String url = "http://epg-redirect.example/U3UI/epgAppRedirect.html?"+category;
        Log.e("VOD", getClass().getSimpleName()+" action_BrowseURL "+url);
        String strMsg = postJSONData2Server(genJSONPostData(new String[] {
                StbcConstants.STBCField.url.name(),
                url }, true));
        StbcResponse stbResp = processServerResponse(strMsg);
        if (stbResp.isRetSuccess()) {
            saveStbInfo(stbResp, false);
        }
        makeResponse(stbResp);
        return stbResp.getRetCode().ordinal();

    }

    // -------------- Routine Procedures --------------

    private void setState(STBCBindState state) {
        this.bindState = state;
    }

    /**
     * Returns true whenever the reply holds both stbID and stbFSA, whether or not anything was
     * written; stbIP is read but not required. With forceSave false, the three values are
     * persisted only when at least one differs from UserSettings.
     */
    private boolean saveStbInfo(StbcResponse stbResp, boolean forceSave) {
        if (stbResp.contains(StbcConstants.STBCField.stbID)
                && stbResp.contains(StbcConstants.STBCField.stbFSA)) {
            String newSTBID = stbResp.get(StbcConstants.STBCField.stbID);
            String newSTBFSA = stbResp.get(StbcConstants.STBCField.stbFSA);
            String newSTBIPAddr = stbResp.get(StbcConstants.STBCField.stbIP);
            if (forceSave == false) {
                String oldSTBID = UserSettings.getSTBID();
                String oldSTBFSA = UserSettings.getSTBFSA();
                String oldSTBIPAddr = UserSettings.getSTBIPAddr();

                if (newSTBID.equals(oldSTBID) == false || newSTBFSA.equals(oldSTBFSA) == false
                        || newSTBIPAddr.equals(oldSTBIPAddr) == false) {
                    forceSave = true;
                }
            }
            if (forceSave == true) {
                // Save setting
                UserSettings.setSTBID(newSTBID);
                UserSettings.setSTBFSA(newSTBFSA);
                UserSettings.setSTBIPAddr(newSTBIPAddr);
                UserSettings.savePersistenceSettings();
            }
            return true;
        } else {
            return false;
        }
    }

    /*
     * Only proceed action for a valid state.
	 */
    private boolean isJobValid() {
        // While unbound, only BindWithPairCode, CheckBindingStatus, UnBind, SwitchChannel and
        // BrowseURL pass, so SendInput and GetChannelInfo are rejected. While bound, only
        // BindWithPairCode is rejected.
        boolean isOk = true;

        StbcConstants.STBCAction action = (StbcConstants.STBCAction) job
                .get(JRParam.STBC_ACTION);

        if (bindState == STBCBindState.UnBound || bindState == STBCBindState.UnBoundManually) {
            if (action != StbcConstants.STBCAction.BindWithPairCode
                    && action != StbcConstants.STBCAction.CheckBindingStatus
                    && action != StbcConstants.STBCAction.UnBind
                    && action != StbcConstants.STBCAction.SwitchChannel
                    && action != StbcConstants.STBCAction.BrowseURL)
                isOk = false;
        } else if (bindState == STBCBindState.BoundWithStb) {
            if (action == StbcConstants.STBCAction.BindWithPairCode)
                isOk = false;
        }
        if (isOk == false) {
            AppLog.d("Invalid job -- cur state = " + bindState + ", action = "
                    + action);
            // A rejected job is answered here with STBC_NOTVALID_JOB, without going through
            // makeResponse.
            BgFunc.sendResponse(job.getUiHandler(), job.getJobType(), ResErrNum.STBC_NOTVALID_JOB);
        }

        return isOk;
    }

    /**
     * Post the proper data to server
     */
    private String postJSONData2Server(String strJSONData) {
        String strRet = null;

        httpReturnStatus.set(0);
        if (extraHttpHeaders == null) {
            extraHttpHeaders = new Header[1];
            extraHttpHeaders[0] = new BasicHeader(HTTP.CONTENT_TYPE, "application/json; charset="
                    + HTTP.UTF_8);
        }

        // The reply body comes back as a string, and processServerResponse turns a null or empty
        // one into NO_RESPONSE.
        strRet = HTTPClient.httpPostData(httpClientCtxt, "https://stbc-api.example/STBC/1/proxy",
                AppConfigInfo.STBC_SECURE_TYPE, // Security dependent on the server
                strJSONData, // post data
                extraHttpHeaders, httpReturnStatus, SOCKET_TIMEOUT, CONNECTION_TIMEOUT);

        return strRet;
    }

    private void makeResponse(StbcResponse stbResp) {
        // If the page's handler has left the shared table, nothing is sent. Any settings and bind
        // state changes the action made stay in place.
        if (uiHandlerTable.containsValue(job.getUiHandler()) == false) {
            AppLog.d(">>> UI page which handles '"
                    + ((StbcConstants.STBCAction) job.get(JRParam.STBC_ACTION)).toString()
                    + "' does not exist <<<");
            return;
        }
        Response resp = new Response(job.getUiHandler(), job.getJobType());
        resp.set(JRParam.STBC_ACTION, job.get(JRParam.STBC_ACTION));
        StbcConstants.STBCReturnCode retCode = stbResp.getRetCode();
        // NO_RESPONSE and MISSING_FIELDS get their own error numbers, and any other non-SUCCESS
        // code becomes STBC_NOT_SUCCESS. SUCCESS leaves the error number unset, and the full
        // StbcResponse is attached in every case.
        if (retCode == StbcConstants.STBCReturnCode.NO_RESPONSE) {
            resp.setErrorNo(ResErrNum.STBC_SERV_NORESPONSE);
        } else if (retCode == StbcConstants.STBCReturnCode.MISSING_FIELDS) {
            resp.setErrorNo(ResErrNum.STBC_MISSING_FIELDS);
        } else if (retCode != StbcConstants.STBCReturnCode.SUCCESS) {
            resp.setErrorNo(ResErrNum.STBC_NOT_SUCCESS);
        }
        resp.set(JRParam.STBC_RESPONSE, stbResp);
        resp.sendToTarget();
    }

    // ================ JSON part ================
    private String genJSONPostData(String[] tuples) {
        return genJSONPostData(tuples, false);
    }

    /**
     * Basic fields for "Json input format" + some tuples required by each action
     */
    private String genJSONPostData(String[] tuples, boolean withStbInfo) {
        // Returns the JSON text, or null if JSONWriter throws. tuples is a flat key/value array,
        // so {"keyCode", "5"} adds "keyCode":"5". An odd length reads past the end and throws
        // ArrayIndexOutOfBoundsException, which is not caught here.
        String strJSONData = null;
        StringWriter stringWriter = null;
        try {
            stringWriter = new StringWriter();

            JSONWriter jsonWriter = new JSONWriter(stringWriter);
            jsonWriter.object();

            // Assign default basic fields for stb companion
            jsonWriter.key(StbcConstants.STBCField.action.name())
                    .value(((StbcConstants.STBCAction) job.get(JRParam.STBC_ACTION)).name());
            jsonWriter.key(StbcConstants.STBCField.appID.name()).value("android");
            jsonWriter.key(StbcConstants.STBCField.appVersion.name()).value(
                    "1.0");
            jsonWriter.key(StbcConstants.STBCField.deviceID.name()).value(
                    UserSettings.getSTBDeviceUniqueID());
            // A literal version key is sent in addition to appVersion, both with the value "1.0".
            jsonWriter.key("version").value("1.0");

            if (withStbInfo) {
                jsonWriter.key(StbcConstants.STBCField.stbIP.name()).value(
                        UserSettings.getSTBIPAddr());
                jsonWriter.key(StbcConstants.STBCField.stbID.name()).value(
                        UserSettings.getSTBID());
                jsonWriter.key(StbcConstants.STBCField.stbFSA.name()).value(
                        UserSettings.getSTBFSA());
            }
            // Add tuples
            for (int i = 0; tuples != null && i < tuples.length; i += 2) {
                jsonWriter.key(tuples[i]).value(tuples[i + 1]);
            }
            jsonWriter.endObject();
            strJSONData = stringWriter.toString();

        } catch (JSONException je) {
            AppLog.d(je.toString());
        } finally {
            LibUtil.close(stringWriter);
        }
        return strJSONData;
    }

    /**
     * Returns JSON object text describing this device, with the %1 placeholders replaced by the
     * device user name and OS version, or null if JSONWriter throws.
     */
    private String genJSONLocalDeviceInfo() {
        String strJSON = null;
        StringWriter stringWriter = null;
        try {
            stringWriter = new StringWriter();

            JSONWriter jsonWriter = new JSONWriter(stringWriter);
            jsonWriter.object();

            // Describe this device for the STB
            jsonWriter
                    .key(StbcConstants.DeviceInfoField.device_user_name_en_us.name())
                    .value("Android Remote App [%1]".replace("%1",
                            DeviceUtils.getDeviceUserName()));
            jsonWriter.key(StbcConstants.DeviceInfoField.device_user_name_zh_tw.name()).value(
                    "Android \u9059\u63a7\u61c9\u7528 [%1]".replace("%1",
                            DeviceUtils.getDeviceUserName()));
            jsonWriter.key(StbcConstants.DeviceInfoField.device_os_name.name()).value(
                    Constants.getOSDeviceName());
            jsonWriter.key(StbcConstants.DeviceInfoField.device_os_version.name()).value(
                    "Android %1".replace("%1", Constants.getOSVersion()));
            jsonWriter.endObject();
            strJSON = stringWriter.toString();
        } catch (JSONException je) {
            AppLog.d(je.toString());
        } finally {
            LibUtil.close(stringWriter);
        }

        return strJSON;
    }

    /**
     * A null or empty reply gives NO_RESPONSE. A reply that fails to parse or is not a success
     * keeps whatever code getInfoFromJSON stored. INVALID_DEVICE additionally resets the state to
     * UnBound and clears the stored STB details.
     */
    private StbcResponse processServerResponse(final String strJSON) {
        StbcResponse stbResp = new StbcResponse();

        if (Strings.isNullOrEmpty(strJSON) == true) {
            stbResp.setRetCode(StbcConstants.STBCReturnCode.NO_RESPONSE);
        } else {
            if (getInfoFromJSON(strJSON, stbResp) == false) {
                if (stbResp.getRetCode() == StbcConstants.STBCReturnCode.INVALID_DEVICE) {
                    setState(STBCBindState.UnBound);
                    UserSettings.clearSTBStateInfo();
                    UserSettings.savePersistenceSettings();
                }
            }
        }

        return stbResp;
    }

    /*
     * The reply is either a flat object or wrapped as { result: [ {...} ] };
     * in the latter case the first element is used.
     */
    private boolean getInfoFromJSON(String jsonstr,StbcResponse stbResp)
    {
        // Each top-level key is copied into stbResp as a string. An empty result array makes
        // getJSONObject(0) throw, which is logged and returns false; otherwise the result is
        // StbcResponse's own success check on the copied fields.
        JSONObject obj = null;
        try {
            obj = new JSONObject(jsonstr);
            if(obj.has("result")) {
                JSONArray ar = obj.getJSONArray("result");
                obj = ar.getJSONObject(0);
           }
            Iterator<String> keyIt = obj.keys();
            while(keyIt.hasNext()) {
                String key = keyIt.next();
                stbResp.set(key, obj.getString(key));
            }
        } catch (JSONException e) {
             AppLog.d(e.toString());
            return false;
        }
        return stbResp.isRetSuccess();
    }
}
