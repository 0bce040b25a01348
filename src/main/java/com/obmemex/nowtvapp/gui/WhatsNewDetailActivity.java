/*
 * Shows one "what's new" item: its topic, its content and a poster sized to the screen width,
 * where tapping the poster runs one of four actions chosen by the item's action type. The item and
 * its list position arrive in intent extras from the list screen, and setContent fills the views.
 * On a language change, loadData downloads and parses the whole list on a thread pool and posts it
 * to handler. Handler then shows the entry at the stored position again and closes the progress
 * dialog. uiHandler only passes messages to the base class's common handling.
 */
package com.obmemex.nowtvapp.gui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelix.util.AppLog;
import com.obmemex.android.ad.util.AdActionUtil;
import com.obmemex.gz.model.WhatsNew;
import com.obmemex.gz.utils.AspectRatioHelper;
import com.obmemex.gz.utils.ImageCacheParams;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.gz.utils.RemoteSingleImageLoader;
import com.obmemex.gz.utils.ThreadPoolUtils;
import com.obmemex.gz.utils.TradImageCacheHelper;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhatsNewDetailActivity extends BaseNormalActivity {

  private String TAG = WhatsNewDetailActivity.class.getSimpleName();

  private TextView tvTopic;
  private TextView tvContent;
  private ImageView ivPoster;

  /**
   * Caches images under the name "whatsnew", the same cache name the list screen's adapter uses.
   */
  private RemoteSingleImageLoader loader;

  protected static final int LOAD_DATA_COMPLETE = 0;
  /**
   * The item's position in the list, used to pick the same entry from a refetched list. It stays 0
   * when no extra is given.
   */
  private int detailIndex = 0;
  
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
    setContentView(R.layout.whatsnew_detail);
    // init image loader
    ImageCacheParams icparams = new ImageCacheParams(this, "whatsnew");
    TradImageCacheHelper imageCache = new TradImageCacheHelper(icparams);
    loader = new RemoteSingleImageLoader(this, imageCache); 
    
    ivPoster = (ImageView)findViewById(R.id.whatsnew_detail_poster);
    tvTopic = (TextView)findViewById(R.id.whatsnew_detail_topic);
    tvContent = (TextView)findViewById(R.id.whatsnew_detail_content);
    
    // Without this extra, the views stay empty until a language change triggers a reload.
    if (getIntent().hasExtra("whatsnew_intent_extra")) {
        Bundle b = getIntent().getExtras();
        WhatsNew wn= (WhatsNew) b.getParcelable("whatsnew_intent_extra");
        // This key matches WhatsNewLanding.DETAIL_INDEX. Bundle.getInt yields 0 if the key is
        // absent.
        detailIndex = b.getInt("WHATSNEW_DETAIL_INDEX");
        setContent(wn);
      } 
  }
  

  @Override
  protected Handler getUIHandler() {
      return this.uiHandler;
  }
  
  @Override
  protected void changeUI(UIChangedSettings settings) {
      if (settings.isLangChanged()) {
          // Refetches so that the topic and content come back for the language now selected, which
          // is passed as the languageCode parameter.
          loadData();
      }    
  } 
  
  
  private void loadData(){
      showProgressDialog(R.string.PROGRESS_BAR_FULL_GUIDE);
      ThreadPoolUtils.execute(new Runnable() {

          @Override
          public void run() {
              // Runs on a pool thread. The views are not touched here, and the result is posted to
              // handler instead.
              String content = null;
              ArrayList<WhatsNew> list = null;
              try {
                  // The %s is filled with "en" or "zh" according to UserSettings.isEng().
                  String urlString = "http://api.now-tv.com/nowtv-api/api/epg-app/getWhatsNew?languageCode=%s&platform=android&output=json&nowtvapi_v=1.00";
                  if (UserSettings.isEng()) {
                      urlString = String.format(urlString, "en");
                  } else {
                      urlString = String.format(urlString, "zh");
                  }
                  content = NetUtils.readInputStream(NetUtils.getInputStream(urlString), "UTF-8");
                  JSONObject jsonObj = null;
                  JSONArray jsonArray = null;
                  
                  if(content != null) {
                      jsonObj = new JSONObject(content);
                      System.out.println("json: " + jsonObj.get("data"));
                      // The "new" entry under data.data is read as a string and parsed again as a
                      // JSON array.
                      jsonArray = new JSONArray(jsonObj.getJSONObject("data").getJSONObject("data").getString("new"));
                      // The list is created before the loop, so an exception partway through posts
                      // only the items parsed before it.
                      list = new ArrayList<WhatsNew>();
                      for(int i = 0; i < jsonArray.length(); i ++) {
                          WhatsNew obj = new WhatsNew();
                          // Only these four fields are read here, so items built by this reload
                          // carry no action type or action response.
                          obj.setPoster1(jsonArray.getJSONObject(i).getString("poster"));    // url link 
                          obj.setPoster2(jsonArray.getJSONObject(i).getString("poster2"));   // url link                          
                          obj.setTopic(jsonArray.getJSONObject(i).getString("topic"));
                          obj.setContent(jsonArray.getJSONObject(i).getString("content"));
                          list.add(obj);
                      }
                  } 
                  
              } catch (Exception e) {
                  // Network, parse and missing-field errors all end up here, and list is left null
                  // or partly filled.
                  AppLog.e("get whats new data fail" + e.toString());
              }
              
              // Posted even when list is null, so the progress dialog is always dismissed on the
              // main thread.
              handler.obtainMessage(LOAD_DATA_COMPLETE, list).sendToTarget();
          }
      });
  }  
  
    final Handler handler = new Handler() {  
        @SuppressWarnings("unchecked")
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            if(msg.what == LOAD_DATA_COMPLETE) {  
                ArrayList<WhatsNew> list = (ArrayList<WhatsNew>) msg.obj;
                // A null list or an out-of-range index keeps the content already shown, but the
                // dialog is still closed.
                if (list != null && detailIndex >= 0 && detailIndex < list.size()) {
                    setContent(list.get(detailIndex));
                }
                dismissProgressDialog();
            }  
        }  
    };  
  
  
private void setContent(final WhatsNew whatsNew) {
    if(whatsNew != null){
        tvTopic.setText(whatsNew.getTopic());
        tvContent.setText(whatsNew.getContent());
        // The poster fills the screen width, and its height comes from the 600 by 275 ratio for
        // that width.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = AspectRatioHelper.getAspectRatioHeight(600, 275, width);
        ViewGroup.LayoutParams imagePorters =ivPoster.getLayoutParams();
        imagePorters.height = height;
        imagePorters.width = width;
        ivPoster.setLayoutParams(imagePorters);
        // poster2 holds a path, which is joined to the API host to form the image URL.
        loader.setRemoteImage(ivPoster, "http://api.now-tv.com" + whatsNew.getPoster2());
        ivPoster.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
              // Types 1 to 4 select call, store, URL or video, each given the item's action
              // response. Any other value does nothing on tap.
              int  actionType = whatsNew.getActionType();
              switch (actionType) {
              case 1: 
                  AdActionUtil.clickToCall(getParentContext(), whatsNew.getActionResponse());
                  break;
              case 2:
                  AdActionUtil.clickToStore(getParentContext(), whatsNew.getActionResponse());
                  break;
              case 3:
                  AdActionUtil.clickToURL(getParentContext(), whatsNew.getActionResponse());
                  break;
              case 4:
                  AdActionUtil.clickToVideo(getParentContext(), whatsNew.getActionResponse());
                  break;
              }
          }
      });
    }
}
    
}
