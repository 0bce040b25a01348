/*
 * Lists "what's new" items with a topic, content and thumbnail, and opens the detail screen for a
 * tapped row. onCreate starts loadData, which downloads the JSON text on a thread pool and posts
 * it to handler. Handler parses it on the main thread into WhatsNew objects, including action type
 * and response. It then builds a fresh WhatsNewAdapter and click listener on every load. The
 * detail screen receives the tapped item plus its position. A language change calls loadData
 * again, and onResume logs a page view to CPMS.
 */
package com.obmemex.nowtvapp.gui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelix.util.AppLog;
import com.obmemex.cpms.cpmsmobiletag.CPMS;
import com.obmemex.gz.model.WhatsNew;
import com.obmemex.gz.utils.ImageCacheParams;
import com.obmemex.gz.utils.JsonUtils;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.gz.utils.RemoteGroupImageLoader;
import com.obmemex.gz.utils.ThreadPoolUtils;
import com.obmemex.gz.utils.TradImageCacheHelper;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhatsNewLanding extends BaseNormalActivity {

    private String TAG = WhatsNewLanding.class.getSimpleName();
    private ListView listview;
    private ArrayList<WhatsNew> dataList;
    private WhatsNewAdapter adapter;
    /**
     * Written on the pool thread in loadData. Handler reads the posted msg.obj, not this field.
     */
    private String jsonStr = null;
    private JSONObject jsonObj = null;
    private JSONArray jsonArray = null;
    /**
     * The message code that handler looks for to tell that a download has finished.
     */
    private static final int LOAD_DATA_COMPLETE = 1;
    /**
     * The bundle key for the tapped position, which the detail screen reads to find the same item
     * after a reload.
     */
    public static final String DETAIL_INDEX = "WHATSNEW_DETAIL_INDEX";
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Response response = new Response(msg);
            JobType jobType = response.getJobType();
            if (!handleCommonResponse(jobType, response)) {
                
            }

        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whatsnew);
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("CPMS_" + TAG, "log CPMS to server");
        Log.d("CPMS_" + TAG, "pageName = " + "WhatsNew");
        // Runs on every resume, including the return from the detail screen, so each return logs
        // another page view.
        CPMS cpms = new CPMS(this, "WhatsNew");
        cpms.logPageView();
    }
    
    private void loadData(){
        showProgressDialog(R.string.PROGRESS_BAR_FULL_GUIDE);
        ThreadPoolUtils.execute(new Runnable() {

            public void run() {
                try {
                    InputStream in = null;
                    String urlString = "http://api.now-tv.com/nowtv-api/api/epg-app/getWhatsNew?languageCode=%s&platform=android&output=json&nowtvapi_v=1.00";
                    if (UserSettings.isEng()) {
                        urlString = String.format(urlString, "en");
                    } else {
                        urlString = String.format(urlString, "zh");
                    }
                    in = NetUtils.getInputStream(urlString);
                    jsonStr = NetUtils.readInputStream(in, "UTF-8");
                    
                } catch (IOException e) {
                    AppLog.e("get whats new data fail" + e.toString());
                    jsonStr = null;
                }
                // Always posts, with the text or null, so handler always dismisses the progress
                // dialog.
                handler.obtainMessage(LOAD_DATA_COMPLETE, jsonStr).sendToTarget();
            }
        });
    }  

    final Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            if(msg.what == LOAD_DATA_COMPLETE) {  
                dismissProgressDialog();
                String result = (String) msg.obj;
                // Resetting first means a failed download or parse shows no rows instead of data
                // from an earlier load.
                dataList = null;
                if(result != null) {
                    try {
                        jsonObj = new JSONObject(result);
                        System.out.println("json: " + jsonObj.get("data"));
                        // Same data.data.new path as the detail screen: a string that is parsed
                        // again as an array.
                        jsonArray = new JSONArray(jsonObj.getJSONObject("data").getJSONObject("data").getString("new"));
                        dataList = new ArrayList<WhatsNew>();
                        for(int i = 0; i < jsonArray.length(); i ++) {
                            WhatsNew obj = new WhatsNew();
                            JSONObject dataJson = jsonArray.getJSONObject(i);
                            obj.setPoster1(JsonUtils.getString(dataJson, "poster"));    // url link 
                            obj.setPoster2(JsonUtils.getString(dataJson, "poster2"));   // url link                          
                            obj.setTopic(JsonUtils.getString(dataJson, "topic"));
                            obj.setContent(JsonUtils.getString(dataJson, "content"));
                            // A missing actionType defaults to -1, which matches none of the
                            // detail screen's click cases, so tapping its poster does nothing.
                            obj.setActionType(JsonUtils.getInt(dataJson, "actionType", -1));
                            obj.setActionResponse(JsonUtils.getString(dataJson, "actionResponse"));
                            
                            dataList.add(obj);
                        }
                    } catch (JSONException e) {
                        AppLog.e("get jsonObj fail" + e.toString());
                    }
                }
                // Initialize ListView
                listview = (ListView)findViewById(R.id.whatsnew_listview);
                // A new adapter is made on each load. A null dataList gives it a count of zero.
                adapter = new WhatsNewAdapter(WhatsNewLanding.this, dataList);
                listview.setAdapter(adapter);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("whatsnew_intent_extra", 
                                (WhatsNew)listview.getItemAtPosition(position));
                        // The position is the item's index in dataList, and the detail screen uses
                        // it to pick the entry from a list it refetches.
                        bundle.putInt(DETAIL_INDEX, position);
                        UIFunc.startActivityFromParent(WhatsNewLanding.this, 
                                WhatsNewDetailActivity.class, bundle);
                    }
                });
            }
            // The base Handler is called after the message has been handled.
            super.handleMessage(msg);
        }  
    };  

    /**
     * An inner class, so it reads the activity's listview field when it creates its image loader.
     */
    class WhatsNewAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;
        private ArrayList<WhatsNew> mData;
        private RemoteGroupImageLoader loader;
        
        public WhatsNewAdapter(Context context, ArrayList<WhatsNew> list) {
            mData = list;
            mContext = context;
            inflater = LayoutInflater.from(mContext);
            ImageCacheParams icparams = new ImageCacheParams(mContext, "whatsnew");
            TradImageCacheHelper imageCache = new TradImageCacheHelper(icparams);
            loader = new RemoteGroupImageLoader(imageCache, listview);
        }
        
        @Override
        public int getCount() {
            // A null list counts as empty, so the list view shows no rows instead of failing.
            if(mData != null)
                return mData.size();
            else
                return 0;
        }

        @Override
        public WhatsNew getItem(int i) {
            if(mData != null)
                return mData.get(i);
            else
                return null;
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {  
            ViewHolder holder;  
            // A recycled row brings its ViewHolder in its tag, so the child lookups run only once
            // for each inflated row.
            if (view == null) {  
                holder = new ViewHolder();  
                view = inflater.inflate(R.layout.whatsnew_listitem, null);     
                holder.ivIcon = (ImageView) view.findViewById(R.id.whatsnew_item_icon);
                holder.tvTopic = (TextView) view.findViewById(R.id.whatsnew_item_topic);
                holder.tvContent = (TextView) view.findViewById(R.id.whatsnew_item_content);
                view.setTag(holder);  
            } else {   
                holder = (ViewHolder) view.getTag(); 
            }
               
            WhatsNew dataObj = getItem(i);
            holder.tvTopic.setText(dataObj.getTopic());
            holder.tvContent.setText(dataObj.getContent());
            // poster1 is a path joined to the API host, and the row position is passed with the
            // target view.
            loader.setRemoteImage(holder.ivIcon, "http://api.now-tv.com" + dataObj.getPoster1(),
                    i);
            return view;
        }  
              
        /**
         * Caches a row's child views so they are not looked up again on each bind.
         */
        private class ViewHolder {  
            private ImageView  ivIcon; 
            private TextView tvTopic;
            private TextView tvContent;
        }  

    }

	@Override
	protected Handler getUIHandler() {
	    return this.uiHandler;
	}
  
	@Override
	protected void changeUI(UIChangedSettings settings) {
	    if (settings.isLangChanged()) {
	        // Re-downloads in the new language. The handler then rebuilds the adapter and click
	        // listener.
	        loadData();
	    }    
	} 
}
