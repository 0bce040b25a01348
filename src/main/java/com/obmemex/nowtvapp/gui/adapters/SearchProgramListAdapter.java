/*
 * Backs a search results list built from ProgramInfo objects. addItems drops programs that have
 * already ended, groups consecutive programs that share a name in the current language, and stores
 * each row as a one-entry map from that name to the program list. The first row is a heading whose
 * list holds a String; getItemViewType tells heading from program rows by whether the first list
 * element is a ProgramInfo. getView titles each group by its first program and binds a
 * MyGroupProgramArrowOnClick that fills and toggles the group's sub-rows. Tapping a sub-row opens
 * Detail with that ProgramInfo.
 */
package com.obmemex.nowtvapp.gui.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmemex.gz.model.ProgramInfo;
import com.obmemex.gz.utils.DatetimeUtils;
import com.obmemex.gz.utils.ImageCacheParams;
import com.obmemex.gz.utils.RemoteSingleImageLoader;
import com.obmemex.gz.utils.TradImageCacheHelper;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.gui.Detail;
import com.obmemex.nowtvapp.gui.SearchActivity;
import com.obmemex.nowtvapp.gui.UIFunc;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Search Program List Adapter
 */
public class SearchProgramListAdapter extends BaseAdapter {
	private static final String TAG = "SearchProgramListAdapter";
    private RemoteSingleImageLoader loader;
    private Activity context;
    // ORDER of item type does matter. Cannot arbitrarily change.
    private static final int VIEW_TYPE_BANNER = 0;
    private static final int VIEW_TYPE_PROGRAM = 1;

    /**
     * Each element is a HashMap with exactly one entry, mapping a group name to that group's list.
     * Rows are only ever read through their first entry.
     */
    private ArrayList<HashMap<String, ArrayList<Object>>> itemList;
    /**
     * ctor
     */
    public SearchProgramListAdapter(Activity ctext, List<ProgramInfo> programList) {
		super();
		ImageCacheParams cacheParams = new ImageCacheParams(ctext, "channel");
		TradImageCacheHelper cacheHelper = new TradImageCacheHelper(cacheParams);
		loader = new RemoteSingleImageLoader(ctext, cacheHelper);
		
		context = ctext;
		// The rows are filled immediately from the programs passed in.
		addItems(programList);
	}

    public void addItems(List<ProgramInfo> programList) {
        // Null input leaves the existing rows in place. An empty list still rebuilds the rows down
        // to just the heading.
        if (programList == null) {
            return;
        }
        if(itemList == null){
        	itemList = new ArrayList<HashMap<String, ArrayList<Object>>>();
        }
        // Each call replaces all rows rather than appending to them.
        itemList.clear();
    	
        // The heading row's list holds the String "Programs" instead of a ProgramInfo;
        // getItemViewType relies on that to detect it.
        HashMap<String, ArrayList<Object>> p = new HashMap<String, ArrayList<Object>>();
        ArrayList<Object> localList = new ArrayList<Object>();
        localList.add("Programs");
        p.put("Programs", localList);
        itemList.add(p);
        
        HashSet<String> scopeNameSet = new HashSet<String>();
        String scopeNameZh = null;
        String scopeNameEn = null;
        // getEnd is compared directly with System.currentTimeMillis, so it must hold epoch
        // milliseconds. Programs that ended before this call are skipped.
        long nowTime = System.currentTimeMillis();
        // p starts as an empty map that is not in itemList, so the first program kept always opens
        // a new group.
        p = new HashMap<String, ArrayList<Object>>();
        localList = new ArrayList<Object>();
        for (ProgramInfo choice : programList) {
			if (choice.getEnd() < nowTime){
                continue;
            }

        	String date = choice.getDate();
        	// add to program scope list, keyed by the name in the current language
        	if(UserSettings.isEng()){
                scopeNameEn = choice.getProductNameEn();
                scopeNameZh = choice.getProductNameEn();
        		
        	} else{
        		scopeNameZh = choice.getProductNameZh();
        		scopeNameEn = choice.getProductNameZh();
        	}
        	
        	// p always refers to the newest group, so only consecutive programs with the same name
        	// merge. Names A, A, B, A give groups [A, A], [B], [A], which is four rows counting
        	// the heading. Ended programs are skipped before this check, so they do not split a
        	// run.
        	if(!p.containsKey(scopeNameZh)){
        		// create a new group
        		localList = new ArrayList<Object>();
        		p = new HashMap<String, ArrayList<Object>>();
        		localList.add(choice);
        		p.put(scopeNameZh, localList);
        		itemList.add(p);
        	} else{
        		// add to the same program group
        		localList.add(choice);
        		p.put(scopeNameZh, localList);
        	}
        }
        
        Log.d(TAG, "itemList.size():"+itemList.size());

    }

    public void clearItem() {
        // Drops the rows without notifying the view. getCount later recreates an empty list with
        // no heading row.
        itemList = null;
    }

    @Override
    public int getCount() {
        if (itemList == null) {
            itemList = new ArrayList<HashMap<String, ArrayList<Object>>>();
        }
        return itemList.size();
    }
    
    @Override
    public Object getItem(int position) {
        if (itemList == null) {
            return null;
        }
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
    	// Reads the row's single map entry and checks the first element of its list. A
    	// non-ProgramInfo, such as the heading's String, means heading; a ProgramInfo, or a map
    	// with no entries, means program row.
    	Set eSet = ((HashMap) getItem(position)).entrySet( );   
    	Iterator eIt = eSet.iterator( );
    	if(eIt.hasNext()) {
    		 Map.Entry child = (Map.Entry)eIt.next();
        	 Object object = ((ArrayList)child.getValue()).get(0);
        	 if(!(object instanceof ProgramInfo)){
        		return VIEW_TYPE_BANNER;
        	 }
    	}

    	return VIEW_TYPE_PROGRAM;
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	int viewType = getItemViewType(position);
        View rowView = getRowView(convertView, viewType);
        ArrayList<Object> programGroupList = null;// PROGRAM TYPE
        // Takes the list from the row's only map entry. For the heading row this is the String
        // list, which the banner case does not use.
        Set eSet = ((HashMap) getItem(position)).entrySet( );   
    	Iterator eIt = eSet.iterator( );
    	if(eIt.hasNext()){
    		 Map.Entry child = (Map.Entry)eIt.next();
        	 programGroupList = (ArrayList<Object>)child.getValue();         			        	 
    	}

        switch (viewType) {
        case VIEW_TYPE_BANNER: {
            TextView dateBanner = (TextView) rowView.findViewById(R.id.SearchProgramDateBanner);
            dateBanner.setText(R.string.program);

            break;
        }
        case VIEW_TYPE_PROGRAM: {
            TextView programNameView = (TextView) rowView.findViewById(R.id.search_program_name);
            TextView programCountView = (TextView) rowView.findViewById(R.id.program_count);
            // The title is the first program's English or Chinese name, chosen by
            // UserSettings.isEng().
            ProgramInfo item = (ProgramInfo) programGroupList.get(0);
            if (UserSettings.isEng()) {
	            programNameView.setText(item.getProductNameEn());
			} else {
				programNameView.setText(item.getProductNameZh());
			}
            // The group size is shown in brackets, so a group of 2 reads "(2)".
            programCountView.setText("(" + programGroupList.size() + ")");
            ImageView programGroupImageView =(ImageView)rowView.findViewById(R.id.program_group_arrow);
            RelativeLayout arrowLayout = (RelativeLayout)rowView.findViewById(R.id.arrow_layout);
            // A one-program group hides the count and arrow and shows its sub-row at once, because
            // the listener's constructor builds it for size 1. Larger groups start collapsed with
            // the right-pointing arrow.
            if(programGroupList.size() == 1){
            	programCountView.setVisibility(View.INVISIBLE);
            	programGroupImageView.setVisibility(View.INVISIBLE);
            	MyGroupProgramArrowOnClick test = new MyGroupProgramArrowOnClick(context, rowView, programGroupList);
            	rowView.findViewById(R.id.program_group_view).setVisibility(View.VISIBLE);
            	arrowLayout.setOnClickListener(test);
            } else if(programGroupList.size()>= 2){
            	programCountView.setVisibility(View.VISIBLE);
            	programGroupImageView.setVisibility(View.VISIBLE);
                programGroupImageView.setImageResource(R.drawable.disclose_arrow);
            	rowView.findViewById(R.id.program_group_view).setVisibility(View.GONE);
                // A new listener per bind starts closed, matching the GONE state set above, so
                // recycled rows carry no open state from their previous group.
                arrowLayout.setOnClickListener(new MyGroupProgramArrowOnClick(context, rowView, programGroupList));
            }
            break;
        }

        default:
            break;
        }

        return rowView;
    }
    
    // menthod to retrieve cell
    private View getRowView(View optionalView, int viewType) {

        View result = null;

        // A recycled view is reused only if it holds the id that the requested type's layout
        // provides; otherwise the matching layout is inflated, so heading and program views are
        // never swapped.
        if (optionalView != null) {
        	boolean programType = optionalView.findViewById(R.id.search_program_name) != null && viewType == VIEW_TYPE_PROGRAM;
        	result = (programType ? optionalView : null);
        	boolean infoType = optionalView.findViewById(R.id.SearchProgramDateBanner) != null && viewType == VIEW_TYPE_BANNER;
        	result = (infoType ? optionalView : result);
        }

        if (result == null) {
            if (viewType == VIEW_TYPE_BANNER) {
                result = context.getLayoutInflater().inflate(R.layout.searchprogram_datebanner_item, null, true);
            } else if (viewType == VIEW_TYPE_PROGRAM) {
                result = context.getLayoutInflater().inflate(R.layout.search_program_item, null, true);
            }

        }

        return result;
    }
    
    /**
     * Get the display date string of a yyyyMMdd date
     * 
     * @param dateStr String
     * @param isChinese boolean
     * @return String
     */
    public static String getDateStr(String dateStr, boolean isChinese) {
        String result = "";
        // Parses yyyyMMdd, then formats it either in Traditional Chinese as month, 月, two-digit
        // day, 日, or in US English as unpadded day and abbreviated month.
        Date date = DatetimeUtils.parseDateString(dateStr, "yyyyMMdd");
        if (isChinese) {
            result = DatetimeUtils.formatDate(date, "M月dd日", Locale.TRADITIONAL_CHINESE);
        } else {
            result = DatetimeUtils.formatDate(date, "d MMM", Locale.US);
        }
        return result;
    }

    /**
     * Arrow-area click handler for one group row. It builds the sub-rows in program_group_view
     * once and toggles their visibility and the arrow drawable. Its isOpen and haveInit flags live
     * only as long as this binding of the row.
     */
    class MyGroupProgramArrowOnClick implements View.OnClickListener {
    	private ArrayList<Object> programGroupList;
    	private View itemView;
    	private Activity act;
    	MyGroupProgramArrowOnClick(Activity a, View v, ArrayList<Object> scopeList){
    		programGroupList = scopeList;
    		itemView = v;
    		act = a;
    		// A single-program group is built right away, since it is shown without any toggle.
    		if(scopeList.size() == 1){
    			initProgramGroupView(scopeList);
    		}
    	}
    	
    	private void initProgramGroupView(ArrayList<Object> programItemList){
            LayoutInflater inflater = act.getLayoutInflater();
            LinearLayout programGroupView = (LinearLayout)itemView.findViewById(R.id.program_group_view);
            // Clears sub-rows left from the group that a recycled row showed before.
            programGroupView.removeAllViews();
            Log.d(TAG, "initProgramGroupView for size of :"+programItemList.size());
            // Only the first program on each channel in the group makes the logo, number and name
            // views visible and fills them. For channels A, B, A, rows 0 and 1 show the channel
            // block and row 2 leaves those views as inflated.
            HashMap<String, String> channelMap = new HashMap<String, String>();
            ProgramGroupItemOnClickListner programGroupItemOnClickListner = null;
            for(int i=0;i<programItemList.size(); i++){
            	View v = inflater.inflate(R.layout.program_group_item, null, true);
            	if (programGroupItemOnClickListner == null) {
    				// A single listener serves all sub-rows and finds the tapped program by the
    				// index tag set below.
    				programGroupItemOnClickListner = new ProgramGroupItemOnClickListner(v, programItemList);
    			}

            	ImageView programChannelImageView = (ImageView)v.findViewById(R.id.program_channel_image);
            	TextView programChanNumView = (TextView)v.findViewById(R.id.program_channel_id);
            	TextView programChanNameView = (TextView)v.findViewById(R.id.program_group_channel_name);
            	TextView programGroupDateTimeView = (TextView)v.findViewById(R.id.program_group_date_time);
            	ProgramInfo item = (ProgramInfo) programItemList.get(i);
            	String chanNum = item.getChannelId().toString();
            	if (!channelMap.containsKey(chanNum)){
            		channelMap.put(chanNum, chanNum);
            		programChannelImageView.setVisibility(View.VISIBLE);
            		programChanNumView.setVisibility(View.VISIBLE);
            		programChanNameView.setVisibility(View.VISIBLE);
                    // The cast requires the hosting Activity to be a SearchActivity, whose UI
                    // handler is used for loading the logo.
                    UIFunc.setChannelLogoToImageView(chanNum,((SearchActivity)act).getUIHandler(), programChannelImageView);
                    programChanNumView.setText(chanNum);
                    programChanNameView.setText(item.getChannelName(act));
            	} 
        		// getDateStr parses with the yyyyMMdd pattern, so getDate must be in that form.
        		// The result is followed by two spaces and the start time, and Chinese format is
        		// used unless UserSettings.isEng().
        		programGroupDateTimeView.setText(getDateStr(item.getDate(), !(UserSettings.isEng())) + "  " + item.getStartTime());
            	
        		// Index into programItemList, read back by ProgramGroupItemOnClickListner.
        		v.setTag(i);
            	v.setOnClickListener(programGroupItemOnClickListner);
            	programGroupView.addView(v);
            }
            // Marks the sub-rows as built so later taps only toggle them.
            haveInit = true;
    	}
    	
    	private boolean isOpen = false;
    	private boolean haveInit = false;
		@Override
		public void onClick(View v) {
			// Multi-program groups build their sub-rows on the first tap. One-item groups are
			// already built and return without toggling.
			if (!haveInit) {
				initProgramGroupView(programGroupList);
			}
			if (programGroupList.size() <= 1) {
				return;
			}
			if (isOpen) {
				closeProgramGroup();
			} else {
				openProgramGroup();
			}
		}
    	
		private void openProgramGroup(){
			// Shows the sub-rows and switches to the down-pointing arrow; closeProgramGroup hides
			// them again and restores disclose_arrow.
			isOpen = true;
			Log.d(TAG, "openProgramGroupView:"+programGroupList.size());
            LinearLayout programGroupView = (LinearLayout)itemView.findViewById(R.id.program_group_view);
            programGroupView.setVisibility(View.VISIBLE);
            ImageView programGroupArrowImageView = (ImageView)itemView.findViewById(R.id.program_group_arrow);
            programGroupArrowImageView.setImageResource(R.drawable.disclose_arrow_down);
		}	
		
		private void closeProgramGroup(){
			isOpen = false;
			Log.d(TAG, "closeProgramGroupView:"+programGroupList.size());
            LinearLayout programGroupView = (LinearLayout)itemView.findViewById(R.id.program_group_view);
            programGroupView.setVisibility(View.GONE);
            itemView.findViewById(R.id.program_group_view).setVisibility(View.GONE);
            ImageView programGroupArrowImageView = (ImageView)itemView.findViewById(R.id.program_group_arrow);
            programGroupArrowImageView.setImageResource(R.drawable.disclose_arrow);
		}
		
		/**
		 * Opens Detail for the tapped sub-row, passing the stored ProgramInfo itself as the
		 * Parcelable extra.
		 */
		class ProgramGroupItemOnClickListner implements View.OnClickListener{
			private ArrayList<Object> programItemList;
			public ProgramGroupItemOnClickListner(View v, ArrayList<Object> pl){
				programItemList = pl;
			}

			@Override
			public void onClick(View v) {
				// The Integer tag is the program's index in the group list.
				int position = (Integer)v.getTag();
				Bundle extras = new Bundle();
				ProgramInfo programInfo = (ProgramInfo)programItemList.get(position);
	        	// The extras repeat the program's fields as strings, with start turned into text
	        	// by concatenation and programDetail as the name in the current language.
	        	// isRecommend is always "false" from this screen.
	        	extras.putString("channelId", programInfo.getChannelId());
				extras.putString("channelName", programInfo.getChannelName(UIFunc.getUIMainContext()));
                if (UserSettings.isEng()) {
                	extras.putString("programDetail", programInfo.getProductNameEn());
                }else{
                	extras.putString("programDetail", programInfo.getProductNameZh());
                }
            	extras.putString("key", programInfo.getProductKey());
	        	extras.putString("start", "" + programInfo.getStart());
	        	extras.putString("vimProgramId",  programInfo.getVimProgramId());
	        	extras.putString("recordable", programInfo.getRecordable());
	        	extras.putString("npvrProg", programInfo.getNpvrProg());
	        	extras.putString("isRecommend", "false");
	        	extras.putParcelable("channel_intent_extra", programInfo);
	        	// Detail is started through UIFunc from the hosting Activity.
	        	UIFunc.startActivityFromParent(act, Detail.class, extras);
			}
			
		}

    }
}
