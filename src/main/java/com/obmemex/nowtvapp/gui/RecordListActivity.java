/*
 * Shows the user's programme list in a ListView and, when it cannot, shows why in an error text
 * view. onCreate builds the list and calls loginAndBind, which opens LoginActivity if there is no
 * NowID or the FSA is empty or "N/A". onResume first checks whether the user is a U3 user. If not,
 * it refreshes the session, and refreshUIData then calls loadData. loadData fetches the list on a
 * pool thread and posts LOAD_DATA_COMPLETE to the handler, so initListView fills the adapter on
 * the main thread. sessionStatus holds the FSA seen at the last refresh and is compared against
 * the current one by sessionStatusChange.
 */
package com.obmemex.nowtvapp.gui;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelix.util.Constants;
import com.obmemex.cpms.cpmsmobiletag.CPMS;
import com.obmemex.gz.model.DisplayRecordContent;
import com.obmemex.gz.model.RecordInfo;
import com.obmemex.gz.model.RecordResult;
import com.obmemex.gz.utils.DialogUtils;
import com.obmemex.gz.utils.ThreadPoolUtils;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.apihelper.APIHelper_V2;
import com.obmemex.nowtvapp.apihelper.BooleanCallback;
import com.obmemex.nowtvapp.common.AppUtil;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.adapters.RecordListAdapter;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;
import com.obmemex.nowtvapp.nowselect.TabActivityBannerController;

import java.util.ArrayList;

public class RecordListActivity extends BaseNormalActivity {
   
    private final static String TAG = "RecordListActivity";
 
    TextView recordListTitle;
    TextView recordStatus;
    TextView recordDate;
    TextView recordName;
    TextView errorTextview;
    
    private RecordListAdapter listItemsAdapter;
    ListView listView;

    private Intent intent;
    private ArrayList<DisplayRecordContent> recordProgramList;

    protected static final int LOAD_DATA_COMPLETE = 1;
    protected static final int LOGIN_FINISH = 2;
    protected static final int UPDATE_SESSION_COMPLETE = 3;
    private int LOGIN_TIME = 0;
    /**
     * Captured when the activity object is built, then overwritten after each successful session
     * update, so sessionStatusChange compares against the FSA from the previous refresh.
     */
    private String sessionStatus = NowIDLoginStatus.getInstance().getFsa();
    private LocalActivityManager mLocalActivityManager = new LocalActivityManager(RecordListActivity.this, true);
    boolean previousStatus;
    
  
    /**
     * Returned by getUIHandler for the base class; it only wraps the message in a Response and
     * passes its job type to handleCommonResponse.
     */
    private Handler uiHandler = new Handler() {

public void handleMessage(Message msg) {
    
    Response res = new Response(msg);

    JobType jobType = res.getJobType();

    
    // Handle common cases
    if(handleCommonResponse(jobType, res)){
        return;
    }
}
};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIFunc.makeHeaderVisible(this, false);
        setContentView(R.layout.record_list);
         listView = (ListView) findViewById(R.id.recordListView);        
        listItemsAdapter = new RecordListAdapter(this);
        listView.setAdapter(listItemsAdapter);
        loginAndBind();

    }
    
    /**
     * Login means a non-empty NowID; binding means an FSA that is neither empty nor "N/A" in any
     * letter case. When both hold, nothing happens here, because the list is loaded through the
     * onResume path instead.
     */
    private void loginAndBind() {
        
        boolean isLogin = false;
        boolean isBinding = false;
        
        if(TextUtils.isEmpty(NowIDLoginStatus.getInstance().getNowID())){
            isLogin = false;
        } else {
            isLogin = true;
        }
        
        // For example, an FSA of "n/a" also counts as unbound, because the comparison ignores
        // case.
        if (TextUtils.isEmpty(NowIDLoginStatus.getInstance().getFsa())
				|| "N/A".equalsIgnoreCase(NowIDLoginStatus.getInstance().getFsa())) {
            isBinding = false;
        } else {
            isBinding = true;
        }

        
        // Both failing cases open LoginActivity; the visible error text tells the user whether the
        // NowID or the binding is missing.
        if (!isLogin || !isBinding) {            
            if (isLogin == true) {
                dismissProgressDialog();
                dismissProgressDialog();
                intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                ((TextView)findViewById(R.id.Error)).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.Error)).setText(R.string.not_binding);
            } else if (isLogin == false) { 
                dismissProgressDialog();
                ((TextView)findViewById(R.id.Error)).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.Error)).setText(R.string.not_login);
               
                intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);                
            }
        } 
    }
    
    @Override
    protected void onResume() {
        
        super.onResume();        
        Log.d(TAG, "onResume()");
        // Nothing is loaded until this callback runs. On an API error only the general prompt is
        // shown and the list stays as it was.
        APIHelper_V2.checkIsU3User(APIHelper_V2.CHECK_U3_MODE.NOW_ID, new BooleanCallback() {
            
            @Override
            public void run(boolean error, boolean isU3User) {
                
                if(error) {
                    APIHelper_V2.showGeneralApiErrorPrompt(getParentContext());
                    return;
                }
                
                if(isU3User) {
                    
                    // U3 users only get a redirect dialog. Either button finishes this activity,
                    // and the positive one first installs or opens the other app.
                    DialogUtils.createNPXRedirectDialog(getParentContext(), "",
                            getString(R.string.alert_u3check_message),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {   
                                    // Download or go to app
                                    AppUtil.installOrOpenNPX(RecordListActivity.this);
                                    finish();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                }
                else {
                    // The header is hidden again here because onPause makes it visible when the
                    // activity leaves the screen.
                    UIFunc.makeHeaderVisible(RecordListActivity.this, false);
                    TabActivityBannerController.setTabActivityBannerVisibility(RecordListActivity.this,
                            View.GONE);
                    
                      // The log shows the FSA from before the refresh; updateSessionStatus
                      // replaces sessionStatus only after its response arrives.
                      Log.d(TAG, "OldSessionFsa:" + sessionStatus);
                      updateSessionStatus();
                      // This redraws the current items at once, while the new list is fetched
                      // asynchronously.
                      listItemsAdapter.notifyDataSetChanged();
                      // The page view is logged only for bound users, and the page name carries
                      // the current FSA.
                      if(NowIDLoginStatus.getInstance().isBinded()){
                          Log.d("CPMS_" + TAG,"log CPMS to server");
                          
                          String pageName = "nPVRPlaylist?FSA=" + NowIDLoginStatus.getInstance().getFsa();
                          Log.d("CPMS_" + TAG,"pageName = " + pageName);   
           
                          CPMS cpms = new CPMS(RecordListActivity.this, pageName);
                          cpms.logPageView();
                      }
                }
            }
        });
    }
    
    /**
     * Runs after a successful session update. When logged in and bound, it hides the error and
     * starts loadData. Otherwise it dismisses the progress dialog, shows the matching error, and
     * re-runs loginAndBind only if sessionStatusChange returns true.
     */
    private void refreshUIData() {

        boolean isLogin = false;
        
        if(TextUtils.isEmpty(NowIDLoginStatus.getInstance().getNowID())){
            isLogin = false;
        } else {
            isLogin = true;
        }
        
        boolean isBinding = false;
        if (TextUtils.isEmpty(NowIDLoginStatus.getInstance().getFsa())
				|| "N/A".equalsIgnoreCase(NowIDLoginStatus.getInstance().getFsa())) {
            isBinding = false;

        } else {
            isBinding = true;

        }
        
        if (isLogin && isBinding) {
            ((TextView)findViewById(R.id.Error)).setVisibility(View.GONE);
            loadData();
        } else if (isLogin) {
            dismissProgressDialog();
            ((TextView)findViewById(R.id.Error)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.Error)).setText(R.string.not_binding);
                
    
                if (sessionStatusChange()) {
                    loginAndBind();
                }
    
        }  else {
            dismissProgressDialog();
            ((TextView)findViewById(R.id.Error)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.Error)).setText(R.string.not_login);
            if(sessionStatusChange()){
                loginAndBind();
            }

        }

    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    	// Undoes the header hiding done in onCreate and onResume, so other screens see the header.
    	UIFunc.makeHeaderVisible(this, true);
    }

    
    @Override
    protected void onRestart() {
        super.onRestart();
    
        
    }
    
    
    /**
     * Load Data
     */
    private synchronized void loadData() {

        // The fetch runs on a pool thread. The list travels as the message obj, so initListView
        // touches views only on the main thread.
        ThreadPoolUtils.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<DisplayRecordContent> loadedList = getRecordProgramList();
                        handler.obtainMessage(LOAD_DATA_COMPLETE, loadedList).sendToTarget();
                    }
                }
        );
    }
    
    /**
     * The progress dialog shown here is dismissed on failure, by refreshUIData in its error
     * branches, or by the LOAD_DATA_COMPLETE case once loading ends. sessionStatus is updated
     * after refreshUIData, so the comparisons inside it still see the old FSA.
     */
    private synchronized void updateSessionStatus() {

        showProgressDialog(R.string.PROGRESS_BAR_FULL_GUIDE);
        updateSession(new WebTvApiRequest.Callback() {
            
            @Override
            public void onResponseReceived(WebTvApiRequest.WebTvApiRequestType requestType, String response) {
                refreshUIData();  
                sessionStatus = NowIDLoginStatus.getInstance().getFsa();
                Log.d(TAG, "newSessionFsa:" + sessionStatus);


            }
            
            @Override
            public void onFailure(WebTvApiRequest.WebTvApiRequestType requestType, String response) {
                dismissProgressDialog();
            }
        });
    }    
    
    /**
     * LOAD_DATA_COMPLETE ends the progress dialog and renders msg.obj. LOGIN_FINISH repeats the
     * login and binding test and reloads only when both pass.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

          switch (msg.what) {
          case LOAD_DATA_COMPLETE:
              dismissProgressDialog();
              initListView(msg.obj);
              break;
          case LOGIN_FINISH:
              boolean isLogin = false;
              isLogin = !TextUtils.isEmpty(NowIDLoginStatus.getInstance().getNowID());
              boolean isBinding = false;
            
              if (TextUtils.isEmpty(NowIDLoginStatus.getInstance().getFsa())
					|| "N/A".equalsIgnoreCase(NowIDLoginStatus.getInstance().getFsa())) {
                  isBinding = false;

              } else {
                  isBinding = true;
              }
            if(isLogin && isBinding){
                  loadData();
              }
              break;
          
          default:
              break;
          }

          super.handleMessage(msg);
        }
    };
    
    /**
     * Binding is checked again because the FSA can change while the fetch runs; an unbound user
     * sees the not_binding text and the list is left untouched.
     */
    private void initListView(Object obj) {
        if (TextUtils.isEmpty(NowIDLoginStatus.getInstance().getFsa())
				|| "N/A".equalsIgnoreCase(NowIDLoginStatus.getInstance().getFsa())) {
            ((TextView)findViewById(R.id.Error)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.Error)).setText(R.string.not_binding);
        } else {
            // The adapter is re-attached because reloadUi detaches it with setAdapter(null).
            listView.setAdapter(listItemsAdapter);
            listItemsAdapter.clear();
            recordProgramList = (ArrayList<DisplayRecordContent>)obj;
            
            // A null result is treated like an empty one: the cleared adapter stays empty, and the
            // error text is filled from Detail.getStatus with RecordResult's response code.
            if(recordProgramList != null){
                Log.d(TAG, "recordProgramList.size():" + recordProgramList.size());
                for (DisplayRecordContent displayRecordContent : recordProgramList) {
                    listItemsAdapter.add(displayRecordContent);
                }
            }
            
            listItemsAdapter.notifyDataSetChanged();
            
            if(listItemsAdapter.isEmpty()){
                ((TextView)findViewById(R.id.Error)).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.Error)).setText(Detail.getStatus(RecordResult.getResponseCode(),this));
            } else {
                ((TextView)findViewById(R.id.Error)).setVisibility(View.GONE);
            }
        }
    }

    
    /**
     * Called on the pool thread. The request id joins "epg_", the device id, "_" and the current
     * milliseconds; for example, device "abc" at 12345 ms gives "epg_abc_12345". The id is sent
     * with version "1.0", the secure cookie and the FSA. The result is also stored in
     * recordProgramList.
     */
    public ArrayList<DisplayRecordContent> getRecordProgramList() {
        ArrayList<DisplayRecordContent> recordProgramList1;
        recordProgramList1 = new ArrayList<DisplayRecordContent>();
        recordProgramList = new ArrayList<DisplayRecordContent>();
        
        String ticket = NowIDLoginStatus.getInstance().getSecureCookie();
        
        recordProgramList1 = RecordInfo.getRecordOrder(
                "epg_" + Constants.getDeviceId() + "_" + System.currentTimeMillis(),
                    "1.0", ticket, NowIDLoginStatus.getInstance().getFsa());
    
        recordProgramList=recordProgramList1;
        return recordProgramList1;
    }
        

    @Override
    protected Handler getUIHandler() {
        return uiHandler;
    }
    
    /**
     * Returns true only when the current FSA is valid and equals the stored sessionStatus ignoring
     * case. For example, stored "X1" and current "x1" give true, while current "N/A", "" or "Y2"
     * give false. A null sessionStatus is first replaced by "" so the comparison cannot throw.
     */
    private boolean sessionStatusChange(){
        
        if (sessionStatus == null) {
            sessionStatus = "";
        }
        String oldSessionFsa = sessionStatus;
         
		if ("N/A".equalsIgnoreCase(NowIDLoginStatus.getInstance()
				.getFsa())
				|| TextUtils.isEmpty(NowIDLoginStatus.getInstance().getFsa())
				|| !oldSessionFsa
						.equalsIgnoreCase(NowIDLoginStatus.getInstance().getFsa())) {
			return false;
		}

        return true;
    }
    /**
     * Builds a one-button notice with the given message; the button is handled by
     * recordMessageButton.
     */
    private void alertRecordDialog(String str, Context context){        
        AlertDialog dialog = new AlertDialog.Builder(context).create();         
        dialog.setTitle(context.getString(R.string.record_notice_title));
        dialog.setMessage(str);
        dialog.setButton(DialogInterface.BUTTON1, context.getString(R.string.record_notice_button), recordMessageButton);  
               
        dialog.show();
    }
    /**
     * Closes the dialog and sends the user to LoginActivity.
     */
    private DialogInterface.OnClickListener recordMessageButton = new DialogInterface.OnClickListener() {            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                intent = new Intent();
                intent.setClass(RecordListActivity.this, LoginActivity.class);
                startActivity(intent);
            }
    };

    /**
     * A language change re-reads the fixed labels through reloadUi. A font change resizes the text
     * of every child under pageRootLayout.
     */
    @Override
    protected void changeUI(UIChangedSettings changes) {
        
        if (changes.isLangChanged()) {
            reloadUi();
        }
        
        if (changes.isFontSizeChanged()) {
            UIFunc.changeChildViewFontSize((ViewGroup)findViewById(R.id.pageRootLayout));
        }
    }

    /**
     * Resets the column labels from string resources so they follow the new language. Detaching
     * the adapter empties the list on screen until initListView attaches it again on the next
     * load.
     */
    private void reloadUi() {
      ((TextView)findViewById(R.id.recordChannleListTitle)).setText(R.string.recordListTitle);
      ((TextView)findViewById(R.id.recordListDate)).setText(R.string.recordListDate);
      ((TextView)findViewById(R.id.recordListProgram)).setText(R.string.recordListProgram);
      ((TextView)findViewById(R.id.recordListStatus)).setText(R.string.recordStatus);
      ((TextView)findViewById(R.id.record_store_day)).setText(R.string.record_store_day);
      listView.setAdapter(null);
    }
}
