/*
 * Shows a list of categories for the category id passed as the "catId" intent extra. onCreate
 * shows a progress dialog and starts getGridTemplate, which downloads and parses a JSON document
 * on a pool thread. The worker reports back through handler with MSG_LOAD_COMPLETE or
 * MSG_SHOW_NO_RESULT. handler closes the dialog, binds a GridTemplateAdapter to the list view and
 * installs a click listener that opens the tapped category's template. For a menu template, that
 * listener first fetches the menu on a pool thread.
 */
package com.obmemex.nowtvapp.nowselect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obmemex.gz.model.GridTemplate;
import com.obmemex.gz.utils.JsonUtils;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.gz.utils.ThreadPoolUtils;
import com.obmemex.gz.utils.TwoTuple;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CopyOfGridTemplateActivity extends BaseNormalActivity {

    private static final String TAG = "CopyOfGridTemplateActivity";

    /**
     * Message codes read by handler below; an empty result or a load failure ends in
     * MSG_SHOW_NO_RESULT, which only closes the progress dialog.
     */
    protected static final int MSG_SHOW_NO_RESULT = 0;

    protected static final int MSG_LOAD_COMPLETE = 1;
    
    protected static final int MSG_CLICK_ACTION = 2;
    
    private ListView listview;

    private GridTemplateAdapter adapter;

    private String categoryId;

    /**
     * Filled on the pool thread and also sent as the message payload; handleMessage reads the
     * payload through a local variable, not this field.
     */
    private ArrayList<GridTemplate> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_template_layout);
        if (getIntent().hasExtra("catId")) {
            categoryId = getIntent().getStringExtra("catId");
        }
        listview = (ListView) findViewById(R.id.grid_template_listview);
        showProgressDialog(R.string.PROGRESS_BAR_VODLANDING);
        // Without the extra, no request is made.
        if (categoryId != null) {
            getGridTemplate(categoryId);
        }
    }

    private void getGridTemplate(final String catId) {
        ThreadPoolUtils.execute(new Runnable() {

            public void run() {
                try {
                    String content = "";
                    // The language setting picks only the locale segment of the request path; the
                    // rest of the address and the catId file name are the same in both branches.
                    if (UserSettings.isEng()) {
                        content = NetUtils.readInputStream(
                                NetUtils.getInputStream(String.format("http://api.vodcatalog.example/vod_json/detail/RES/en_us/%s.json", catId)), "UTF-8");
                    } else {
                        content = NetUtils.readInputStream(NetUtils.getInputStream(
                                String.format("http://api.vodcatalog.example/vod_json/detail/RES/zh_tw/%s.json", catId)), "UTF-8");
                    }
                    // Expects an object whose "data" object holds an "items" array; with org.json
                    // a missing key throws JSONException, which the catch below turns into
                    // MSG_SHOW_NO_RESULT.
                    JSONArray items = new JSONObject(content).getJSONObject("data")
                            .getJSONArray("items");
                    int length = items.length();
                    if (length > 0) {
                        data = new ArrayList<GridTemplate>();
                        for (int i = 0; i < length; i++) {
                            // Every item must carry a "category" object, whose title, HD image
                            // path, category id and library id become one GridTemplate; one item
                            // without it aborts the whole list through the catch.
                            JSONObject obj = items.getJSONObject(i);
                            GridTemplate item = new GridTemplate();
                            item.setCatTitle(JsonUtils.getString(obj.getJSONObject("category"),
                                    "catTitle"));
                            item.setImgPath(JsonUtils.getString(obj.getJSONObject("category"),
                                    "hdImg1Path"));
                            item.setCatId(JsonUtils.getString(obj.getJSONObject("category"), "catId"));
                            item.setLibId(JsonUtils.getString(obj.getJSONObject("category"), "libId"));
                            data.add(item);
                        }
                        // The list travels to the main thread as the message object, so the
                        // adapter is built on the UI thread.
                        handler.obtainMessage(MSG_LOAD_COMPLETE, data).sendToTarget();
                    } else {
                        Log.e(TAG, "get grid template data is empty.");
                        handler.sendEmptyMessage(MSG_SHOW_NO_RESULT);
                    }
                } catch (Exception e) {
                    // A network or parse error is handled like an empty array: the dialog is
                    // dismissed and the list stays empty.
                    Log.e(TAG, "get grid template data failed " + e);
                    handler.sendEmptyMessage(MSG_SHOW_NO_RESULT);
                }
            }
        });
    }

    /**
     * A Handler built with no Looper argument binds to the creating thread, here the main thread,
     * so handleMessage and the posted runnables run there.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOAD_COMPLETE:
                dismissProgressDialog();
                ArrayList<GridTemplate> data = (ArrayList<GridTemplate>) msg.obj;
                // The worker only sends MSG_LOAD_COMPLETE with a non-empty list, but a null or
                // empty payload is redirected to MSG_SHOW_NO_RESULT, and the return skips the
                // super call for this message.
                if (data != null && data.size() != 0) {
                    adapter = new GridTemplateAdapter(CopyOfGridTemplateActivity.this, data, listview);
                    listview.setAdapter(adapter);
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            final GridTemplate tem = (GridTemplate) listview.getItemAtPosition(position);
                            final String catId = tem.getCatId();
                            String template = CategoryTemplate.getCategoryTemplate(
                                    CopyOfGridTemplateActivity.this, tem.getCatId());
                            // A menu template needs its menu data, fetched off the main thread;
                            // the result is posted back through handler so the dialog is dismissed
                            // and the activity started on the main thread, with tuple.first passed
                            // as the template and tuple.second as the list.
                            if ("MenuTemplate".equalsIgnoreCase(template)) {
                                showProgressDialog(R.string.PROGRESS_BAR_VODLANDING);
                                ThreadPoolUtils.execute(new Runnable() {

                                    @Override
                                    public void run() {
                                        final TwoTuple tuple = 
                                                CategoryTemplate.getMenuTemplate(CopyOfGridTemplateActivity.this, catId);
                                        handler.post(new Runnable() {                                            
                                            @Override
                                            public void run() {
                                                dismissProgressDialog();
                                                CategoryTemplate.startTemplateActivity(
                                                        CopyOfGridTemplateActivity.this, 
                                                        catId, (String) tuple.first, (ArrayList) tuple.second, tem.getLibId());
                                            }
                                        });
                                    }
                                });
                            }
                            else {
                                // Every other template opens at once with no list.
                                CategoryTemplate.startTemplateActivity(
                                        CopyOfGridTemplateActivity.this, 
                                        catId, template, null, tem.getLibId());
                            }
                        }
                    });
                }
                else {
                    this.sendEmptyMessage(MSG_SHOW_NO_RESULT);
                    return;
                }
                break;
            case MSG_SHOW_NO_RESULT:
                dismissProgressDialog();
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns null; this activity's own handler field receives its messages instead.
     */
    @Override
    protected Handler getUIHandler() {
        return null;
    }
}
