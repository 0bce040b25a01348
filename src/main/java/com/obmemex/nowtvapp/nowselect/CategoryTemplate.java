/*
 * Resolves which screen template a VOD category uses and opens the matching activity. A static map
 * from category ID to template name is fetched from the category-template API on first use and
 * reused afterwards. getMenuTemplate downloads a menu's English and Chinese category lists, merges
 * them, and looks up the first entry's template, falling back to a single-category query and
 * adding the answer to the map. startTemplateActivity then starts the activity for a template name
 * and, for most templates, sends a screen-name report. All fetches block the calling thread.
 */
package com.obmemex.nowtvapp.nowselect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.obmemex.gz.model.MenuTemplate;
import com.obmemex.gz.utils.JsonUtils;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.gz.utils.TwoTuple;
import com.obmemex.nowtvapp.api.ApiURL;
import com.obmemex.nowtvapp.gui.UIFunc;
import com.obmemex.nowtvapp.utils.GAReporter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryTemplate {
    private static final String TAG = "CategoryTemplate";

    /**
     * Stays null until a fetch succeeds; a successful update replaces the whole map, and a failed
     * one leaves the previous map in place.
     */
    private static HashMap<String, String> categoryTemplate;

    public static final String TEMPLATE_GRID_TEMPLATE = "GridTemplate";
    public static final String TEMPLATE_MOVIE_WITH_DETAIL_TEMPLATE = "MoviewithDetailTemplate";
    public static final String TEMPLATE_GRID_WITH_DETAIL_TEMPLATE = "GridwithDetailTemplate";
    public static final String SPORT_LIST = "SportList";
    public static final String TEMPLATE_GOLF_LIST = "GolfList";
    public static final String TEMPLATE_PGA_LIST = "PGAList";

    public static final String INTENT_EXTRA_TEMPLATE = "template";
    public static final String INTENT_EXTRA_CAT_ID = "catId";
    public static final String INTENT_EXTRA_MENU_ID = "menuId";
    public static final String INTENT_EXTRA_MENU_LIST = "menuList";

    /**
     * Loads the map lazily under the same class lock as updateCategoryTemplate, so only one fetch
     * runs at a time; while fetches keep failing, every call tries again and returns null.
     */
    public synchronized static String getCategoryTemplate(Context context, String categoryId) {
        if (categoryTemplate == null) updateCategoryTemplate(context);
        return categoryTemplate == null ? null : categoryTemplate.get(categoryId);
    }

    /**
     * Reads the URL as UTF-8 JSON, requires api_status.status_code to be 0, then maps each doc's
     * category_id_t to its category_template_EPGAPP_id_t. An empty docs array gives an empty map
     * rather than null, a repeated ID keeps the later doc's value, and any exception gives null.
     */
    private static HashMap<String, String> getTemplate(String url) {
        HashMap<String, String> tpl = new HashMap<>();

        try {
            JSONObject jSONObject = new JSONObject(NetUtils.readInputStream(NetUtils.getInputStream(url), "UTF-8"));
            if (!checkJsonResult(jSONObject))
                return null;

            JSONArray jArray = jSONObject.getJSONObject("data").getJSONObject("response").getJSONArray("docs");
            int count = jArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject lo = jArray.getJSONObject(i);
                tpl.put(JsonUtils.getString(lo, "category_id_t"),
                        JsonUtils.getString(lo, "category_template_EPGAPP_id_t"));
            }

            return tpl;
        } catch (Exception e) {
            Log.e(TAG, "Get template failed " + e);
        }

        return null;
    }

    public synchronized static HashMap<String, String> updateCategoryTemplate(Context context) {
        String url = null;
        try {
            // Asks for at most 1000 docs whose template field is set, so categories beyond the
            // first 1000 are absent from the map.
            url = String.format("http://api.tv-platform.example/nowtv-api/vodapi/queryEpgCategoryTemplate?nowtvapi_v=1.00&nowtvapi_key=%s&start=0&rows=1000&indent=on&wt=json&q=category_template_EPGAPP_id_t:*",
                    ApiURL.getNowtvApiKeyUrlEncoded(context));
            HashMap<String, String> tpl = getTemplate(url);
            // A null result is returned to the caller but does not wipe the existing map.
            if (tpl != null) categoryTemplate = tpl;
            return tpl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean checkJsonResult(JSONObject jSONObject) {
        int status = -1;
        try {
            // A missing api_status object or status_code counts as failure; only a code of 0
            // passes.
            status = jSONObject.getJSONObject("api_status").getInt("status_code");
        } catch (JSONException e) {
            return false;
        }

        return status == 0;
    }

    public static void startTemplateActivity(Activity activity, String catId, String template, ArrayList<MenuTemplate> menuTemplate, String libId) {
        String title;
        Log.d(TAG, "Start activity categoryId " + catId + ", template " + template);
        Bundle extras = new Bundle();

        // The template is always passed; the category ID goes under menuId together with the menu
        // list when a list is given, and under catId otherwise.
        extras.putString(INTENT_EXTRA_TEMPLATE, template);
        if (menuTemplate != null) {
            extras.putString(INTENT_EXTRA_MENU_ID, catId);
            extras.putParcelableArrayList(INTENT_EXTRA_MENU_LIST, menuTemplate);
        } else {
            extras.putString(INTENT_EXTRA_CAT_ID, catId);
        }
        // Names are matched ignoring case, so "gridtemplate" also selects this branch; an
        // unrecognised name starts nothing and sends no report.
        if (TEMPLATE_GRID_TEMPLATE.equalsIgnoreCase(template)) {
            // Grid screens opened from NowSelectLandingActivity send no report; other callers
            // report a name such as "epgApp/vod_library/(123)" for libId "123".
            if (!(activity instanceof NowSelectLandingActivity)) {
                title = "epgApp/vod_library/(" + libId + ")";
                Log.d("Google analyst", "screen name:" + title);
                GAReporter.getIntance().sendGAScreenReport(title);
            }
            // A grid opened from a GridTemplateActivity starts CopyOfGridTemplateActivity instead
            // of another GridTemplateActivity.
            if (activity instanceof GridTemplateActivity) {
                UIFunc.startActivityFromParent(activity, CopyOfGridTemplateActivity.class, extras);
            } else {
                UIFunc.startActivityFromParent(activity, GridTemplateActivity.class, extras);
            }
        } else if (TEMPLATE_MOVIE_WITH_DETAIL_TEMPLATE.equalsIgnoreCase(template)) {
            UIFunc.startActivityFromParent(activity, MovieWithDetailTemplateActivity.class, extras);
            title = "epgApp/vod_library/(" + libId + ")";
            Log.d("Google analyst", "screen name:" + title);
            GAReporter.getIntance().sendGAScreenReport(title);
        } else if (TEMPLATE_GRID_WITH_DETAIL_TEMPLATE.equalsIgnoreCase(template)) {
            UIFunc.startActivityFromParent(activity, GridWithDetailTemplateActivity.class, extras);
            title = "epgApp/vod_library/(" + libId + ")";
            Log.d("Google analyst", "screen name:" + title);
            GAReporter.getIntance().sendGAScreenReport(title);
        }else if (SPORT_LIST.equalsIgnoreCase(template)) {
            UIFunc.startActivityFromParent(activity, SportListActivity.class, extras);
            title = "epgApp/vod_library/(" + libId + ")";
            Log.d("Google analyst", "screen name:" + title);
            GAReporter.getIntance().sendGAScreenReport(title);
        } else if (TEMPLATE_GOLF_LIST.equalsIgnoreCase(template)) {
            UIFunc.startActivityFromParent(activity, SportsTemplateSeriesActivity.class, extras);
            title = "epgApp/vod_library/(" + libId + ")";
            Log.d("Google analyst", "screen name:" + title);
            GAReporter.getIntance().sendGAScreenReport(title);
        } else if (TEMPLATE_PGA_LIST.equalsIgnoreCase(template)) {
            UIFunc.startActivityFromParent(activity, SportsTemplateSeriesActivity.class, extras);
            title = "epgApp/vod_library/(" + libId + ")";
            Log.d("Google analyst", "screen name:" + title);
            GAReporter.getIntance().sendGAScreenReport(title);
        }
    }

    /**
     * Returns the first entry's template together with the merged menu list, or null if any step
     * throws, including when the Chinese list is empty and get(0) fails.
     */
    public static TwoTuple<String, ArrayList<MenuTemplate>> getMenuTemplate(Context context, String menuCategoryId) {
        Log.d(TAG, "menuCategoryId " + menuCategoryId);
        ArrayList<MenuTemplate> menuTemplate = new ArrayList<>();
        String template;

        try {
            JSONObject jSONObject = new JSONObject(NetUtils.readInputStream(NetUtils.getInputStream(
                    String.format("http://api.tv-platform.example/vod_json/detail/RES/en_us/%s.json", menuCategoryId)), "UTF-8"));
            JSONArray menuList = jSONObject.getJSONObject("data")
                                           .getJSONArray("items");
            int count = menuList.length();
            HashMap<String, String> menuId1stLang = new HashMap<>();

            for (int i = 0; i < count; i++) {
                JSONObject jObject = menuList.getJSONObject(i).getJSONObject("category");

                // English entries are not kept; only their catId to title pairs are used later to
                // fill in the English titles.
                MenuTemplate temp = new MenuTemplate();
                temp.setCatId(JsonUtils.getString(jObject, "catId"));
                temp.setCatTitleEn(JsonUtils.getString(jObject, "catTitle"));
                temp.setLibId(JsonUtils.getString(jObject, "libId"));

                menuId1stLang.put(temp.getCatId(), temp.getCatTitleEn());
            }

            jSONObject = new JSONObject(NetUtils.readInputStream(NetUtils.getInputStream(
                    String.format("http://api.tv-platform.example/vod_json/detail/RES/zh_tw/%s.json", menuCategoryId)), "UTF-8"));
            menuList = jSONObject.getJSONObject("data")
                    .getJSONArray("items");
            count = menuList.length();

            // The list is built from the Chinese response, so a category present only in the
            // English list is dropped, and one missing from the English list gets a null English
            // title.
            for (int i = 0; i < count; i++) {
                JSONObject jObject = menuList.getJSONObject(i).getJSONObject("category");

                MenuTemplate temp = new MenuTemplate();
                temp.setCatId(JsonUtils.getString(jObject, "catId"));
                temp.setCatTitleZh(JsonUtils.getString(jObject, "catTitle"));
                temp.setCatTitleEn(menuId1stLang.get(temp.getCatId()));
                temp.setLibId(JsonUtils.getString(jObject, "libId"));

                // The first call here may trigger the full template fetch; entries whose template
                // is "mhMyPlaylist" are left out of the menu.
                template = getCategoryTemplate(context, temp.getCatId());
                if (template == null || !template.equals("mhMyPlaylist"))
                    menuTemplate.add(temp);
            }

            template = getCategoryTemplate(context, menuTemplate.get(0).getCatId());
            if (template == null) {
                // Fallback query limited to the one category ID, used when the map has no entry
                // for the first menu item.
                String url = String.format("http://api.tv-platform.example/nowtv-api/vodapi/queryEpgCategoryTemplate?nowtvapi_v=1.00&nowtvapi_key=%s&start=0&rows=1000&indent=on&wt=json&q=category_id_t:%s",
                        ApiURL.getNowtvApiKeyUrlEncoded(context), menuTemplate.get(0).getCatId());
                HashMap<String, String> tpl = getTemplate(url);
                template = tpl == null ? null : tpl.get(menuTemplate.get(0).getCatId());
                // The result is cached only if the map already exists; otherwise it is still
                // returned but not stored.
                if (template != null && categoryTemplate != null) categoryTemplate.put(menuTemplate.get(0).getCatId(), template);
            }

            return new TwoTuple<>(template, menuTemplate);
        } catch (Exception e) {
            Log.e(TAG, "Get menu failed " +  e);
        }

        return null;
    }
}
