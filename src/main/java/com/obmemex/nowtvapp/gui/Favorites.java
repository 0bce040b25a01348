/*
 * Shows the favorite channels, each followed by its programs, as a single list of DisplayContent
 * rows. Loading is driven by RELOAD_UI responses. getFavorites skips the fetch when data is held
 * and no force is asked; otherwise it shows a progress dialog, hides the list and message and
 * queues GET_FAVORITE_RESULTS. The result returns to uiHandler, which stores the rows or passes
 * the error on to setupListView and then dismisses the dialog. A tap on a channel row opens
 * ProgramListFlipper and a tap on a program row opens Detail, both with extras read from that row.
 */
package com.obmemex.nowtvapp.gui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelix.util.AppLog;
import com.selnelix.util.Strings;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.AppConstants;
import com.obmemex.nowtvapp.common.AppUtil;
import com.obmemex.nowtvapp.common.DisplayContent;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.adapters.FavoriteArrayAdapter;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;

import java.util.ArrayList;

public class Favorites extends BaseNormalActivity {
	/**
	 * null means no data yet, a reload in progress or a failed fetch; getFavorites treats a
	 * non-null list as already loaded. List positions must match indexes here, which the click
	 * handler and getItemViewType rely on.
	 */
	private ArrayList<DisplayContent> favChannelProgList = null;
	
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			Response rsp = new Response(msg);
			JobType jobType = rsp.getJobType();
			
			if (handleCommonResponse(jobType, rsp)) {
				return;
			}
			
	        if (jobType == JobType.RELOAD_UI) {
	            // Only the presence of FORCE_RELOAD matters, not its value.
	            boolean forceReload  = (rsp.get(JRParam.FORCE_RELOAD) != null) ? true : false; 
	        	getFavorites(forceReload);
	        	
			} else if (jobType == JobType.GET_FAVORITE_RESULTS) {
                if (rsp.isOK()) {
                    favChannelProgList = (ArrayList<DisplayContent>)rsp.get(JRParam.FAV_RESULT);
                    // Replaced by an empty list so the check in getFavorites counts it as loaded.
                    if (favChannelProgList==null)
                        favChannelProgList = new ArrayList<DisplayContent>();
                
                    setupListView(AppConstants.FavoriteError.NONE);
                    dismissProgressDialog();
                    
                } else {
                    // On failure favChannelProgList stays null from resetFavoriteList, so the next
                    // non-forced reload fetches again.
                    AppConstants.FavoriteError favoriteError = (AppConstants.FavoriteError)rsp.get(JRParam.FAV_ERR);
                    setupListView(favoriteError);
                    dismissProgressDialog();
                }
                
            } else if (jobType == JobType.UI_DAY_CHANGED) {
                // Routed through triggerUIChange so the same changeUI path handles the day change.
                triggerUIChange(new UIChangedSettings (true, false));
			}
		}
	};
	
	@Override
	protected Handler getUIHandler() {
		return uiHandler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
		
        FavoriteArrayAdapter adapter = new FavoriteArrayAdapter(this);
        
        ListView myList = (ListView)findViewById(R.id.FavoriteListView);
        myList.setAdapter(adapter);
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row type comes from favChannelProgList at the same position; dummy program
                // rows match neither branch, so tapping one does nothing.
                if (getItemViewType(position) == AppConstants.FavoriteListType.FAVORITE_LIST_CHANNEL) {
                    TextView channelView = (TextView)view.findViewById(R.id.FavoriteChannelTextView01);
                    Toast.makeText(getApplicationContext(), channelView.getText().toString(), Toast.LENGTH_SHORT).show();
                    
                    //read send channelInfo data to ProgramListFlipper
                    String channelText = channelView.getText().toString();
                    // The channel id is parsed from the row's displayed text and sent along with
                    // that text.
                    String channelId = AppUtil.getIdFromChannelText(channelText);
                    String channelName = AppUtil.getNameFromChannelText(channelText);
                    
                    Bundle extras = new Bundle();
                    extras.putString("channelText", channelText);
                    extras.putString("channelId", channelId);
                    // launchFrom carries this class's full name, the same form used as its tab
                    // tag.
                    extras.putString("launchFrom", Strings.getFullClassName(Favorites.class));
                    UIFunc.startActivityFromParent(Favorites.this, ProgramListFlipper.class, extras);
                    
                } else if (getItemViewType(position) == AppConstants.FavoriteListType.FAVORITE_LIST_PROGRAM) {
                    // Program fields come from the stored row, while programDetail is the text
                    // shown on screen.
                    DisplayContent favChProgramContent = favChannelProgList.get(position);
                    
                    TextView programView = (TextView)view.findViewById(R.id.FavoriteProgramTextView01);
                    
                    String programDetail = programView.getText().toString();
                    String key = favChannelProgList.get(position).get(DisplayContent.Field.PROG_KEY);
                    String channelId = favChProgramContent.get(DisplayContent.Field.PROG_CHANNELID);
                    String channelName = favChProgramContent.get(DisplayContent.Field.PROG_CHANNELNAME);
                    Toast.makeText(getApplicationContext(), programDetail, Toast.LENGTH_SHORT).show();
                    
                    Bundle extras = new Bundle();
                    extras.putString("channelId", channelId);
                    extras.putString("channelName", channelName);
                    extras.putString("programDetail", programDetail);
                    extras.putString("key", key);
                    String start = favChannelProgList.get(position).get(DisplayContent.Field.PROG_STARTTIMESTAMP);
                    extras.putString("start", start);
                    
                    extras.putString("recordable", favChProgramContent.get(DisplayContent.Field.PROG_RECORDABLE));
                    extras.putString("vimProgramId", favChProgramContent.get(DisplayContent.Field.PROG_VIMPROGRAMID));
                    extras.putString("npvrProg", favChProgramContent.get(DisplayContent.Field.PROG_NPVRPROG));
                    
                    UIFunc.startActivityFromParent(Favorites.this, Detail.class, extras);
                }
            }
        });
        
        // Only the message is hidden here; no fetch starts until a RELOAD_UI response or a
        // language change.
        resetErrorLayout();
	}

	private void getFavorites(boolean forceReload) {
	    // For example, a non-forced reload while a list is held returns at once, while a forced
	    // call, or any call while the list is null, fetches again.
	    if (!forceReload && favChannelProgList != null) {
	        return;
	    }
	    
		showProgressDialogIfNotExists(R.string.PROGRESS_BAR_FAVORITE);

        resetErrorLayout();
        // Clearing the reference means a failed fetch leaves nothing cached.
        resetFavoriteList();
	    
        Job job = new Job(JobType.GET_FAVORITE_RESULTS, uiHandler);
        job  . scheduleToQueueHead();
        job  . sendToTarget();
        
	}
	
	@Override
	protected void changeUI(UIChangedSettings uiChangedSettings) {
		if (uiChangedSettings.isLangChanged()) {
			// A language change forces a fetch; a font-only change just resizes, and the fetch
			// path also resizes through setupListView.
			getFavorites(true);
		} else if (uiChangedSettings.isFontSizeChanged()) {
	        //change child view font size
	        ViewGroup contentView = (ViewGroup)findViewById(R.id.pageRootLayout);
	        UIFunc.changeChildViewFontSize(contentView);
		}
	}	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void resetErrorLayout() {
        TextView textView;
        
        textView = (TextView)findViewById(R.id.FavoriteNoChannelTextView);
        textView.setVisibility(View.GONE);
	}
	
	private void resetFavoriteList() {
	    ListView listView;
	    
	    listView = (ListView)findViewById(R.id.FavoriteListView);
	    //clear display data
        listView.setVisibility(View.GONE);
        
        //clear reference
        favChannelProgList = null;
	}
	
	private void showErrorLayout() {
        TextView textView = (TextView)findViewById(R.id.FavoriteNoChannelTextView);
        textView.setText(R.string.favorite_empty_channel_message);
        textView.setVisibility(View.VISIBLE);
	}
	
    private void showServerErrorLayout() {
        TextView textView = (TextView)findViewById(R.id.FavoriteNoChannelTextView);
        textView.setText(R.string.favorite_server_error_message);
        textView.setVisibility(View.VISIBLE);
    }
	
    /**
     * Returns false only for NONE, which lets the list show. NO_ID shows the empty-favorites
     * message, and HTTP_FAIL and ARRAY_SORT_FAIL show the server-error message. Any other value,
     * including null, returns true and shows nothing.
     */
    private boolean showFavoriteError(AppConstants.FavoriteError favoriteError) {
        if (favoriteError ==AppConstants.FavoriteError.NONE) {
            //FAVORITE_ERROR_NONE
            AppLog.d("FAVORITE_ERROR_NONE");
            return false;
        } else if (favoriteError ==AppConstants.FavoriteError.NO_ID) {
            // FAVORITE_ERROR_NO_ID
            AppLog.d("FAVORITE_ERROR_NO_ID");
            showErrorLayout();
        } else if (favoriteError ==AppConstants.FavoriteError.HTTP_FAIL) {
            // FAVORITE_ERROR_HTTP_FAIL
            AppLog.d("FAVORITE_ERROR_HTTP_FAIL");
            showServerErrorLayout();
        } else if (favoriteError ==AppConstants.FavoriteError.ARRAY_SORT_FAIL) {
            // FAVORITE_ERROR_ARRAY_SORT_FAIL
            AppLog.d("FAVORITE_ERROR_ARRAY_SORT_FAIL");
            showServerErrorLayout();
        }
        
        return true;
    }
    
	/**
	 * Channel rows are checked first, then dummy programs; anything else counts as a program row.
	 */
	private AppConstants.FavoriteListType getItemViewType(int position) {
		DisplayContent content= favChannelProgList.get(position);
		if (content.isChannel()) {
			return AppConstants.FavoriteListType.FAVORITE_LIST_CHANNEL;
		}
		if (content.isDummyProgram()) {
			return AppConstants.FavoriteListType.FAVORITE_LIST_DUMMYPROGRAM;
		}
		return AppConstants.FavoriteListType.FAVORITE_LIST_PROGRAM;
	}
	
	private void setupListView(AppConstants.FavoriteError favoriteError) {
		if (showFavoriteError(favoriteError) == false) {
			// A NONE result with an empty list keeps the list hidden and only logs.
			if (favChannelProgList != null && favChannelProgList.size() > 0) {
                ListView myList = (ListView)findViewById(R.id.FavoriteListView);
                FavoriteArrayAdapter adapter = (FavoriteArrayAdapter)myList.getAdapter();
                // The adapter is cleared and refilled in list order so positions stay aligned with
                // favChannelProgList.
                adapter.clear();
                
                for (DisplayContent favChProgramContent : favChannelProgList) {
                    adapter.add(favChProgramContent);
                }
                
                myList.setVisibility(View.VISIBLE);
                myList.setSelection(0);
			} else {
				AppLog.d("Favorite List Error!");
			}
		}
		
	    //change child view font size
	    ViewGroup contentView = (ViewGroup)findViewById(R.id.pageRootLayout); 
	    // Font size is reapplied on every outcome, including errors.
	    UIFunc.changeChildViewFontSize(contentView);
	}
}
