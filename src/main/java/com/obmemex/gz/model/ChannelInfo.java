/*
 * Fetches a table of channel ids to names for one language over HTTP and caches it in static maps,
 * one for en_us and one for zh_tw. Each getter fetches only while its map is null. A failed fetch
 * returns null and is not cached, so the next call tries again. The setters replace a cached map,
 * or clear it with null. The request runs on the calling thread.
 */
package com.obmemex.gz.model;

import android.content.Context;

import com.selnelix.util.AppLog;
import com.obmemex.gz.utils.DeviceUtils;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.gz.utils.URLUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelInfo {

    private static String TAG = "ChannelInfo";

    private static HashMap<String, String> channelMapEn;

    public static HashMap<String, String> getChannelMapEn(Context context) {

        if (null == channelMapEn) {
            channelMapEn = getChannelInfo(context, "en_us");
        }

        return channelMapEn;
    }

    public static void setChannelMapEn(HashMap<String, String> channelMapEn) {

        ChannelInfo.channelMapEn = channelMapEn;
    }

    private static HashMap<String, String> channelMapCh;

    public static HashMap<String, String> getChannelMapCh(Context context) {

        if (null == channelMapCh) {
            channelMapCh = getChannelInfo(context, "zh_tw");
        }

        return channelMapCh;
    }

    public static void setChannelMapCh(HashMap<String, String> channelMapCh) {

        ChannelInfo.channelMapCh = channelMapCh;
    }

    /**
     * Rebuilt on every fetch and shared by both languages. It maps a running index "0", "1", ...
     * to the channel id at that position in the response array.
     */
    private static HashMap<String, String> ids;

    private static HashMap<String, String> getChannelInfo(Context context, String langauge) {

        HashMap<String, String> result = null;

        try {
            String url = String
                    .format("http://api.epgservice.example/gw-epg/get-data?fn=res-info&r_serv=channel&r_lang=%s&nowtvapi_v=1.00&nowtvapi_key=%s&randomnumber=1714636915",
                            langauge, URLUtils.encodeURL("API_KEY_PLACEHOLDER_" + DeviceUtils.getAppVersion(context)));

            AppLog.d("getChannelInfo-url:" + url);

            String jsonData = NetUtils.readInputStream(NetUtils.getInputStream(url), "UTF-8");

            // When the body is null, result stays null and the getter caches nothing.
            if (jsonData != null) {

                result = new HashMap<String, String>();
                ids = new HashMap<String, String>();

                try {
                    JSONObject root = new JSONObject(jsonData);
                    JSONObject channelHeadJsonObj = root.getJSONObject("data");
                    JSONObject channelObj = channelHeadJsonObj.getJSONObject("channel");
                    JSONArray idsObj = channelObj.getJSONArray("ids");

                    // Order follows the response. For example, ids ["101","102"] gives
                    // {"0":"101","1":"102"}; the object under key "101" inside data.channel then
                    // supplies the id and name put into result.
                    for (int i = 0; i < idsObj.length(); i++) {
                        ids.put(i + "", idsObj.getString(i));
                    }

                    for (int i = 0; i < ids.size(); i++) {
                        JSONObject channelDetail = channelObj.getJSONObject(ids.get(i + ""));
                        result.put(channelDetail.getString("id"), channelDetail.getString("name"));
                    }
                } catch (JSONException e) {
                    // Entries added before a JSONException stay in result, so a partly filled,
                    // non-null map is returned and cached.
                    AppLog.e("get jsonObj fail" + e.toString());
                }
            }
        } catch (Exception e1) {
            AppLog.e("get channel info fail" + e1.toString());
        }
        return result;

    }
}
