/*
 * Lets the user mark channels as favorites within a category and saves the marks when the screen
 * is destroyed. onCreate reads categoryKey from the intent, installs an empty adapter and queues
 * GET_FAVEDIT_INFO, asking for the favorite id list plus full channel and genre data. The reply on
 * uiHandler fills channelInfoList and genreInfoList and rebuilds the list through setupListView.
 * Tapping a row flips that ChannelInfo's favorite flag. The category dialog and language changes
 * re-request only the id list and keep the stored channel and genre data. onDestroy sends every
 * flagged channel id as SAVE_FAVID_LIST and, if any row was tapped, force-reloads Favorites.
 */
package com.obmemex.nowtvapp.gui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelix.epg.ChannelInfo;
import com.selnelix.epg.GenreInfo;
import com.selnelix.util.Strings;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.adapters.FavoriteEditArrayAdapter;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 
 * Favorite list edit activity
 * 
 */
public class FavoriteEdit extends BaseNormalActivity {
	/**
	 * Channel id to ChannelInfo; saveFavoriteList collects the ids whose favorite flag is set from
	 * here.
	 */
	private LinkedHashMap<String, ChannelInfo> channelInfoList;
	private ArrayList<GenreInfo> genreInfoList;
	/**
	 * Category currently shown; setupListView updates it only after a new list has been displayed.
	 */
	private String categoryKey;
	/**
	 * Set by any row tap, even one undone by a second tap; it only decides whether Favorites is
	 * force-reloaded in onDestroy.
	 */
	private boolean isFavoriteChanged = false;
	
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			Response rsp = new Response(msg);
			JobType jobType = rsp.getJobType();
			
			if (handleCommonResponse(jobType, rsp)) {
				return;
			}
			
            if (jobType == JobType.GET_FAVEDIT_INFO) {
                // Each of the three values is taken only when present, so channelInfoList and
                // genreInfoList otherwise keep their earlier contents.
                ArrayList<String> favoriteChIDList = null;
                
                if (rsp.get(JRParam.CHANNELINFO_LIST) != null) {
                    channelInfoList = (LinkedHashMap<String, ChannelInfo>)rsp.get(JRParam.CHANNELINFO_LIST);
                }
                
                if (rsp.get(JRParam.GENREINFO_LIST) != null) {
                    genreInfoList = (ArrayList<GenreInfo>)rsp.get(JRParam.GENREINFO_LIST);
                }
                
                if (rsp.get(JRParam.GENRETOCH_ID_LIST) != null) {
                    favoriteChIDList = (ArrayList<String>)rsp.get(JRParam.GENRETOCH_ID_LIST);
                }
                
                // Category key echoed back in the response, so setupListView knows which category
                // the id list belongs to.
                String categoryKey = (String)rsp.get(JRParam.CATEGORY_KEY);
                setupListView(favoriteChIDList, categoryKey);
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
        setContentView(R.layout.favoriteedit);
        
        // Get Extra Info
        Bundle extras = getIntent().getExtras(); 
        // The launching intent must carry extras; categoryKey sets the first category shown.
        categoryKey = extras.getString("categoryKey");
        
        // category button
        Button button1 = (Button)findViewById(R.id.FavoriteEditButton01);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDialog();
            }
        });
        
		// Set List View Adapter
        FavoriteEditArrayAdapter adapter = new FavoriteEditArrayAdapter(this);
		
		ListView myList = (ListView)findViewById(R.id.FavoriteEditListView01);
		myList.setAdapter(adapter);
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ListView childList = (ListView)findViewById(R.id.FavoriteEditListView01);
				FavoriteEditArrayAdapter childAdapter = (FavoriteEditArrayAdapter)childList.getAdapter();
				// The item is flipped and the adapter redrawn; nothing is sent until onDestroy.
				ChannelInfo channelInfo = childAdapter.getItem(position);
				channelInfo.setFavorite(!channelInfo.getFavorite());
				childAdapter.notifyDataSetChanged();
				isFavoriteChanged = true;
			}
		});
				
		// true also asks for channel and genre data, which only this first load requests.
		getFavoriteInfoList(categoryKey, true);
	}
	
	private void getFavoriteInfoList(String categoryKey, boolean bFullInfo) {
		Job job = new Job(JobType.GET_FAVEDIT_INFO, uiHandler);
		// Request flags: the id list is always requested, and channel and genre data are requested
		// only when bFullInfo is true.
		job  . scheduleToQueueHead()
         	 . set(JRParam.CATEGORY_KEY, categoryKey)
         	 . set(JRParam.GENRETOCH_ID_LIST, true);
		
		    if ( bFullInfo ) {
		        job.set(JRParam.CHANNELINFO_LIST, true) . set(JRParam.GENREINFO_LIST, true);
		    }
		    
		    job.sendToTarget();
	}
	
	@Override
	protected void changeUI(UIChangedSettings uiChangedSettings) {
		// Only one branch runs, but the language path still updates the font because setupListView
		// calls changeChildViewFontSize.
		if (uiChangedSettings.isLangChanged()) {
			getFavoriteInfoList(categoryKey, false);
		} else if (uiChangedSettings.isFontSizeChanged()) {
	        //change child view font size
	        ViewGroup contentView = (ViewGroup)findViewById(R.id.pageRootLayout); 
	        UIFunc.changeChildViewFontSize(contentView);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The header is hidden while editing and shown again in onPause.
		UIFunc.makeHeaderVisible(this, false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		UIFunc.makeHeaderVisible(this, true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Saves on every destroy once channelInfoList is loaded, whether or not anything changed.
		// channelInfoList is filled by the first GET_FAVEDIT_INFO response.
		if (channelInfoList != null) {
			saveFavoriteList();
		}
		
		// Reloads Favorites under the same full-class-name tag its tab uses, with forcing.
		if (isFavoriteChanged) {
		    UIFunc.reloadPageContent(Strings.getFullClassName(Favorites.class), true);
		}
	}
	
	private void saveFavoriteList() {
		// Ids are gathered in channelInfoList iteration order; the job has no handler, so no reply
		// comes back.
		ArrayList<String> favChListId = new ArrayList<String>();
		
		Set<Entry<String, ChannelInfo>> chSet = channelInfoList.entrySet();
	    for (Entry<String, ChannelInfo> chInfoEntry : chSet) {
	    	ChannelInfo chInfo = chInfoEntry.getValue();
	    	if (chInfo.getFavorite()) {
	    		favChListId.add(chInfo.getId());
	    	}
	    }
		
	    Job job = new Job(JobType.SAVE_FAVID_LIST);
        job  . scheduleToQueueHead()
             . set(JRParam.FAVID_LIST, favChListId);
        job.sendToTarget();		
	}

	private void setupListView(ArrayList<String> favoriteChIDList, String categoryKey) {
		// Ids are compared as integers, so "9" sorts before "10" where string order would reverse
		// them; each id must parse as an int.
		Collections.sort(favoriteChIDList, new Comparator<String>() {
		@Override
			public int compare(String lhs, String rhs) {
				return Integer.parseInt(lhs) - Integer.parseInt(rhs);
			}
		});

		// remove 100, 101, 102, 105, 108 from g01
		if ( "g01".equalsIgnoreCase( categoryKey ) ) {
			// Walking backward keeps the indexes of unvisited items valid while items are removed.
			for (int i = favoriteChIDList.size()-1; i >=0; i--) {
				if ((favoriteChIDList.get(i).equals("100")) || (favoriteChIDList.get(i).equals("101"))
						|| (favoriteChIDList.get(i).equals("102")) || (favoriteChIDList.get(i).equals("105"))
						|| (favoriteChIDList.get(i).equals("108"))) {
					favoriteChIDList.remove(i);
				}
			}

		}

		TextView header = (TextView)findViewById(R.id.FavoriteEditHeaderText);
		header.setText(R.string.favorite_edit_header);

		Button button = (Button)findViewById(R.id.FavoriteEditButton01);
		button.setText(R.string.button_name_category);

		ListView myList = (ListView)findViewById(R.id.FavoriteEditListView01);
		FavoriteEditArrayAdapter adapter = (FavoriteEditArrayAdapter)myList.getAdapter();
		// The adapter receives the whole channel map together with the sorted, filtered ids.
		adapter.setFavoriteList( channelInfoList, favoriteChIDList );
		// Scrolls back to the top for the new category.
		myList.setSelection(0);

		TextView categoryName = (TextView)findViewById(R.id.FavoriteEditTextView01);
		// Shows the name of the first genre whose key matches; a genre named "all" in any case
		// shows the default banner instead, and no match leaves the text unchanged.
		for (GenreInfo genreInfo: genreInfoList) {
			if (genreInfo.getGenreKey().equals(categoryKey)) {
				if (genreInfo.getName().equalsIgnoreCase("all")) {
					categoryName.setText(R.string.allchannel_default_banner);
				} else {
					categoryName.setText(genreInfo.getName());
				}
				break;
			}
		}

		// change child view font size
			ViewGroup contentView = (ViewGroup) findViewById(R.id.pageRootLayout);
			UIFunc.changeChildViewFontSize(contentView);

		// Stored last, so the current category changes only once its list is shown; later language
		// reloads use it.
		this.categoryKey = categoryKey;
	}
	
	private void showCategoryDialog() {
		// No dialog appears until a response has filled genreInfoList.
		if (genreInfoList == null) {
			return;
		}
		// Entries follow genreInfoList order, so the clicked index maps straight back to its
		// genre.
		String availableCategory[] = new String[genreInfoList.size()];
		for (int i = 0; i < genreInfoList.size(); i++) {
			availableCategory[i] = genreInfoList.get(i).getName();
		}
		
		getPopupDialog(availableCategory, new DialogInterface.OnClickListener() {
			          @Override
			          public void onClick(DialogInterface dialog, int which) {
			        	  	// Only the id list is requested; setupListView makes the chosen key
			        	  	// current.
			        	  	GenreInfo genreInfo = genreInfoList.get(which);
			        	  	
							getFavoriteInfoList(genreInfo.getGenreKey(), false);
			          }
			}).show();
	}
}
