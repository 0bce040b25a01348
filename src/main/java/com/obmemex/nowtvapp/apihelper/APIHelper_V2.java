/*
 * Asks the backend whether a subscriber's FSA belongs to a U3 box, and shows a generic
 * network-error dialog. Each checkIsU3User overload first resolves an FSA from the STB settings
 * and/or the NowID login. It returns early with no error and not U3 when none is found. Otherwise
 * it builds a JSON body with genJSONPostData and posts it through Backend_V2.download_json. The
 * anonymous APICallback parses the reply and reports to the caller's BooleanCallback as
 * (errorOccur, isU3).
 */
package com.obmemex.nowtvapp.apihelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.selnelix.util.AppLog;
import com.selnelix.util.Constants;
import com.selnelix.util.LibUtil;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.StbcConstants;
import com.obmemex.nowtvapp.common.UserSettings;

import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

public class APIHelper_V2 {
    private static final String API_URL_VERIFY_U3 = "https://api.example/05/1/getStbUiVersion";

    /**
     * Selects which single FSA source the mode-based overload reads; there is no fallback between
     * them.
     */
    public enum CHECK_U3_MODE {
        NOW_ID,
        STB,
    }

    public static void checkIsU3User(APIHelper_V2.CHECK_U3_MODE mode, final BooleanCallback callback) {
        String fsa = null;
        switch (mode) {
            case NOW_ID:
                fsa = NowIDLoginStatus.getInstance().getFsa();
                break;
            case STB:
                // A null STB FSA leaves fsa null, which the emptiness check below turns into an
                // early not-U3 answer.
                if(UserSettings.getSTBFSA() != null){
                    fsa = UserSettings.getSTBFSA();
                }
                break;
            default:
                break;
        }
        // No FSA means no request is sent, and the caller hears (false, false): no error, not U3.
        if (TextUtils.isEmpty(fsa)) {
            callback.run(false, false);
            return;
        }

        String deviceId = Constants.getDeviceId();
        // The body has no common STB header, only two pairs: fsa, and a caller reference of the
        // form "epg_<deviceId>_<current millis>".
        Backend_V2.download_json(API_URL_VERIFY_U3, APIHelper_V2.genJSONPostData(new String[]{"fsa", fsa, "callerReferenceNo", "epg_" + deviceId + "_" + System.currentTimeMillis()}, false), new APICallback() {
            @Override
            public void run(String result) {
                boolean isU3 = false;
                try {
                    JSONObject mainNode = new JSONObject(result);
                    String response_result = mainNode.getString("responseCode");
                    // Any responseCode other than "SUCCESS" is reported as an error with isU3
                    // false, before the result array is read.
                    if (!"SUCCESS".equals(response_result)) {
                        callback.run(true, false);
                        return;
                    }
                    JSONArray resultObj = mainNode.getJSONArray("result");
                    // isU3 ends true if any entry has u3Box true. For example, [false, true,
                    // false] stops at the second entry with true, while an empty array leaves
                    // false.
                    for (int i = 0; i < resultObj.length(); i++) {
                        JSONObject currentHit = (JSONObject) resultObj.get(i);
                        isU3 = currentHit.getBoolean("u3Box");
                        if (isU3) { // stop at the first U3 box
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.run(true, false);
                    return;
                }
                callback.run(false, isU3);
            }
        });
    }

    /**
     * Same request and reply handling as the mode-based overload, but the STB FSA is preferred and
     * the NowID FSA is used only when the STB one is empty.
     */
    public static void checkIsU3User(final BooleanCallback callback) {
        String fsa = null;
        if (!TextUtils.isEmpty(UserSettings.getSTBFSA())) {
            fsa = UserSettings.getSTBFSA();
        }
        if (TextUtils.isEmpty(fsa)) {
            fsa = NowIDLoginStatus.getInstance().getFsa();
        }
        // "N/A" in any letter case is treated like a missing FSA, so no request is made.
        if (TextUtils.isEmpty(fsa) || "N/A".equalsIgnoreCase(fsa)) {
            callback.run(false, false);
            return;
        }

        String deviceId = Constants.getDeviceId();
        Backend_V2.download_json(API_URL_VERIFY_U3, APIHelper_V2.genJSONPostData(new String[]{"fsa", fsa, "callerReferenceNo", "epg_" + deviceId + "_" + System.currentTimeMillis()}, false), new APICallback() {
            @Override
            public void run(String result) {
                boolean isU3 = false;
                try {
                    JSONObject mainNode = new JSONObject(result);
                    String response_result = mainNode.getString("responseCode");
                    if (!"SUCCESS".equals(response_result)) {
                        callback.run(true, false);
                        return;
                    }
                    JSONArray resultObj = mainNode.getJSONArray("result");
                    for (int i = 0; i < resultObj.length(); i++) {
                        JSONObject currentHit = (JSONObject) resultObj.get(i);
                        isU3 = currentHit.getBoolean("u3Box");
                        if (isU3) { // stop at the first U3 box
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.run(true, false);
                    return;
                }
                callback.run(false, isU3);
            }
        });
    }

    /**
     * Shows a notice with the network-error text and a single OK button; the listener adds
     * nothing, so the button only closes the dialog.
     */
    public static void showGeneralApiErrorPrompt(Context context) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(context.getString(R.string.record_notice_title));
            alertDialog.setMessage(context.getString(R.string.BOOT_NET_ERROR_TITLE));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.button_prompt_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.d("", "Showing prompt at wrong activity: " + context.getClass().getSimpleName());
        }
    }

    /**
     * Builds a JSON object string from params, read as alternating key and value entries, so the
     * array must have an even length. With useCommonHeader, stbIP, stbID and stbFSA from
     * UserSettings are written first. Null params give just the header fields, or "{}". A
     * JSONException from the writer makes the method return null rather than partial text.
     */
    private static String genJSONPostData(String[] params, boolean useCommonHeader) {
        JSONWriter writer = null;
        StringWriter pstr = null;
        String _str = null;

        try {
            pstr = new StringWriter();
            writer = new JSONWriter(pstr);
            writer.object();

            // common STB header fields
            if (useCommonHeader) {
                writer.key(StbcConstants.STBCField.stbIP.name()).value(UserSettings.getSTBIPAddr());
                writer.key(StbcConstants.STBCField.stbID.name()).value(UserSettings.getSTBID());
                writer.key(StbcConstants.STBCField.stbFSA.name()).value(UserSettings.getSTBFSA());
            }

            // params are key/value pairs
            if (params != null) {
                // Steps by two: {"fsa", "X", "callerReferenceNo", "R"} writes fsa=X, then
                // callerReferenceNo=R, in that order.
                for (int i = 0; i < params.length; i = i + 2) {
                    String key = params[i];
                    String value = params[i + 1];
                    writer.key(key).value(value);
                }
            }

            writer.endObject();
            _str = pstr.toString();
        } catch (JSONException e) {
            AppLog.d(e.toString());
            _str = null;
        } finally {
            // Runs on both the success and the exception path, after the text has already been
            // taken from the writer.
            LibUtil.close(pstr);
        }
        return _str;
    }

}
