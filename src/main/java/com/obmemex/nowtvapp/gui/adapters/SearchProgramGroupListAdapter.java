/*
 * Backs a search results list whose first row is a heading and each later row is one group of
 * programs held as JSON items. setData and addItems fill itemList with the empty banner list at
 * index 0, because getItemViewType treats position 0 as the heading whatever it holds. getView
 * titles each group by its first item in the current language and binds a
 * MyGroupProgramArrowOnClick to the row. That listener inflates one sub-row per program into
 * program_group_view and toggles it open and shut. Tapping a sub-row copies the JSON fields into a
 * ProgramInfo and opens Detail with them in a Bundle.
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
import com.obmemex.gzmobile.app.JSONItem;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.gui.Detail;
import com.obmemex.nowtvapp.gui.SearchActivity;
import com.obmemex.nowtvapp.gui.UIFunc;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Search Program List Adapter
 */
public class SearchProgramGroupListAdapter extends BaseAdapter {
	/**
	 * Built from SearchProgramListAdapter's simple name, so this adapter's log lines carry the
	 * same tag as that class.
	 */
	private static final String TAG = SearchProgramListAdapter.class	.getSimpleName();
    /**
     * Placeholder that stands at index 0 of itemList so the heading row has an entry; getView
     * never reads its contents because position 0 is drawn as the heading.
     */
    private List<JSONItem> banner = new ArrayList<JSONItem>();
    private RemoteSingleImageLoader loader;
    private Activity context;
    // ORDER of item type does matter. Cannot arbitrarily change.
    private static final int VIEW_TYPE_BANNER = 0;
    private static final int VIEW_TYPE_PROGRAM = 1;

    /**
     * Row data: index 0 is the heading placeholder, and each later entry is one group shown as one
     * row. getView takes the row title from get(0) of the group, so every group must be non-empty.
     */
    private List<List<JSONItem>> itemList;

    /**
     * ctor
     */
    public SearchProgramGroupListAdapter(Activity ctext) {
		super();
		// The loader is built over a cache helper set up with the name "channel". itemList starts
		// empty, with no heading placeholder until setData or the null branch of addItems adds
		// one.
		ImageCacheParams cacheParams = new ImageCacheParams(ctext, "channel");
		TradImageCacheHelper cacheHelper = new TradImageCacheHelper(cacheParams);
		loader = new RemoteSingleImageLoader(ctext, cacheHelper);
		itemList = new ArrayList<List<JSONItem>>();
		
		context = ctext;
	}

    public void addItems(List<List<JSONItem>> vodProgList) {
        // Null or empty input leaves the rows and the view untouched.
        if (vodProgList == null || vodProgList.size() == 0) {
            return;
        }
	    // After clearItem has nulled the list, this recreates it with the heading first. Otherwise
	    // the groups are appended after the existing rows, so 1 heading plus 3 groups, then adding
	    // 2 groups, gives 6 rows.
	    if (itemList == null){
	    	itemList = new ArrayList<List<JSONItem>>();
	    	itemList.add(banner);
	    }
	    itemList.addAll(vodProgList);
	    
	    Log.d(TAG, "itemList.size()1:" + itemList.size());
	    this.notifyDataSetChanged();
	}
    
	public void setData(List<List<JSONItem>> vodProgList) {
		if (vodProgList == null || vodProgList.size() == 0){
			return;
		}
		// Replaces every row: it clears, re-adds the heading at index 0, then adds the groups, so
		// three groups give a count of 4. Null or empty input keeps the old rows.
		itemList.clear();
		itemList.add(banner);
		itemList.addAll(vodProgList);
		Log.d(TAG, "itemList.size()2:" + itemList.size());
	    this.notifyDataSetChanged();
    } 

    public void clearItem() {
        // Drops the rows without notifying the view. A later getCount reports 0 and creates an
        // empty list without the heading, so the null branch of addItems no longer runs after
        // that.
        itemList = null;
    }

    @Override
    public int getCount() {
        // A null list counts as 0 rows and is replaced by an empty one here.
        if (itemList == null) {
            itemList = new ArrayList<List<JSONItem>>();
        }
        return itemList.size();
    }
    
    @Override
    public Object getItem(int position) {
        // Returns null while itemList is null instead of indexing into it.
        if (itemList == null) {
            return null;
        }
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever rows are inserted before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
    	// The type depends only on the position: row 0 is the heading and every other row is a
    	// program group, whatever the row holds.
    	if (position == 0){
    		return VIEW_TYPE_BANNER;
    	}
    	return VIEW_TYPE_PROGRAM;
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	int viewType = getItemViewType(position);
        // getRowView hands back a recycled view only when it already has the layout for this type,
        // so the findViewById calls below find their views.
        View rowView = getRowView(convertView, viewType);
        
        switch (viewType) {
        case VIEW_TYPE_BANNER: {
            TextView dateBanner = (TextView) rowView.findViewById(R.id.SearchProgramDateBanner);
            dateBanner.setText(R.string.program);
            break;
        }
        case VIEW_TYPE_PROGRAM: {
            TextView programNameView = (TextView) rowView.findViewById(R.id.search_program_name);
            TextView programCountView = (TextView) rowView.findViewById(R.id.program_count);
            // The title comes from the group's first JSON item: the English name field when the
            // current locale is "en", otherwise the Traditional Chinese name field.
            List<JSONItem> programGroupList = itemList.get(position);
            JSONItem item = programGroupList.get(0);
            if ("en".equals(UserSettings.getCurLanguageLocale())) {
	            programNameView.setText(item.getString("p_name_en_us"));
			} else {
				programNameView.setText(item.getString("p_name_zh_tw"));
			}
            // The group size is shown in brackets, so a group of 3 reads "(3)".
            programCountView.setText("(" + programGroupList.size() + ")");
            ImageView programGroupImageView =(ImageView)rowView.findViewById(R.id.program_group_arrow);
            RelativeLayout arrowLayout = (RelativeLayout)rowView.findViewById(R.id.arrow_layout);
            // A one-program group hides the count and the arrow and shows its single sub-row at
            // once, because the listener's constructor fills program_group_view right away for
            // size 1. Larger groups start collapsed with the right-pointing arrow and get their
            // sub-rows only on the first tap.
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
                // A new listener on every bind starts closed, matching the GONE state set just
                // above, so a recycled row does not keep the open state of the group it showed
                // before.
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

        // A recycled view is reused only if it contains the view id that the requested type's
        // layout provides: search_program_name for programs, SearchProgramDateBanner for the
        // heading. Otherwise a fresh layout is inflated, so a heading view is never bound as a
        // program row, nor the reverse.
        if (optionalView != null) {
        	boolean programType = optionalView.findViewById(R.id.search_program_name) != null && viewType == VIEW_TYPE_PROGRAM;
        	result = (programType ? optionalView : null);
        	boolean infoType = optionalView.findViewById(R.id.SearchProgramDateBanner) != null && viewType == VIEW_TYPE_BANNER;
        	result = (infoType ? optionalView : result);
        }

        if (result == null) {
            if (viewType == VIEW_TYPE_BANNER) {
                // With a null root, inflate returns the inflated layout's own root view and the
                // attach flag has no effect.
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
        // Parses the yyyyMMdd input, then formats it either in Traditional Chinese as month, 月,
        // two-digit day, 日, or in US English as unpadded day then abbreviated month name.
        String result = "";
        Date date = DatetimeUtils.parseDateString(dateStr, "yyyyMMdd");
        if (isChinese) {
            result = DatetimeUtils.formatDate(date, "M月dd日", Locale.TRADITIONAL_CHINESE);
        } else {
            result = DatetimeUtils.formatDate(date, "d MMM", Locale.US);
        }
        return result;
    }

    /**
     * Click handler for a group row's arrow area. It holds the row view and the group's items,
     * builds the sub-rows inside program_group_view once, then toggles them. isOpen and haveInit
     * belong to each instance, so this state lasts only until getView binds the row again.
     */
    class MyGroupProgramArrowOnClick implements View.OnClickListener {
    	private List<JSONItem> programGroupList;
    	private View itemView;
    	private Activity act;
    	MyGroupProgramArrowOnClick(Activity a, View v, List<JSONItem> scopeList){
    		programGroupList = scopeList;
    		itemView = v;
    		act = a;
    		// A one-item group has nothing to toggle, so its sub-row is built here and getView
    		// makes it visible straight away.
    		if(scopeList.size() == 1){
    			initProgramGroupView(scopeList);
    		}
    	}
    	
    	private void initProgramGroupView(List<JSONItem> programItemList){
            LayoutInflater inflater = act.getLayoutInflater();
            LinearLayout programGroupView = (LinearLayout)itemView.findViewById(R.id.program_group_view);
            // Removes sub-rows left from an earlier group in a recycled row before adding the new
            // ones.
            programGroupView.removeAllViews();
            Log.d(TAG, "initProgramGroupView for size of :"+programItemList.size());
            // Tracks the channels already shown in this group. Only the first program on each
            // channel makes the logo, number and name views visible and fills them. With channels
            // A, A, B, rows 0 and 2 get the channel block and row 1 leaves those views as
            // inflated.
            HashMap<String, String> channelMap = new HashMap<String, String>();
            // One listener instance is shared by all sub-rows of the group; it tells them apart by
            // the index stored as each view's tag.
            ProgramGroupItemOnClickListner programGroupItemOnClickListner = null;
            for(int i=0;i<programItemList.size(); i++){
            	View v = inflater.inflate(R.layout.program_group_item, null, true);
            	if (programGroupItemOnClickListner == null) {
            		programGroupItemOnClickListner = new ProgramGroupItemOnClickListner(v, programItemList);
    			}

            	ImageView programChannelImageView = (ImageView)v.findViewById(R.id.program_channel_image);
            	TextView programChanNumView = (TextView)v.findViewById(R.id.program_channel_id);
            	TextView programChanNameView = (TextView)v.findViewById(R.id.program_group_channel_name);
            	TextView programGroupDateTimeView = (TextView)v.findViewById(R.id.program_group_date_time);
            	JSONItem item = programItemList.get(i);
            	String chanNum = item.getInt("p_channelId").toString();
            	if (!channelMap.containsKey(chanNum)){
            		channelMap.put(chanNum, chanNum);
            		programChannelImageView.setVisibility(View.VISIBLE);
            		programChanNumView.setVisibility(View.VISIBLE);
            		programChanNameView.setVisibility(View.VISIBLE);
                    // The cast to SearchActivity means the hosting Activity must be a
                    // SearchActivity, or building the sub-rows throws.
                    UIFunc.setChannelLogoToImageView(chanNum,((SearchActivity)act).getUIHandler(), programChannelImageView);
                    programChanNumView.setText(chanNum);
                    // A ProgramInfo carrying only the channel id is used to look up the channel's
                    // display name.
                    ProgramInfo chanInfo = new ProgramInfo();
                    chanInfo.setChannelId(chanNum);
                    programChanNameView.setText(chanInfo.getChannelName(UIFunc.getUIMainContext()));
            	} 
        		// Shows the formatted date, two spaces, then the raw p_startTime string. Chinese
        		// date formatting is used for every locale other than "en".
        		programGroupDateTimeView.setText(getDateStr(item.getInt("p_date").toString(), !("en".equals(UserSettings.getCurLanguageLocale()))) + "  " + item.getString("p_startTime"));
            	
        		// This index into programItemList is what ProgramGroupItemOnClickListner reads
        		// back on a tap.
        		v.setTag(i);
            	v.setOnClickListener(programGroupItemOnClickListner);
            	programGroupView.addView(v);
            }
            // Marks the sub-rows as built so onClick does not inflate them again.
            haveInit = true;
    	}
    	
    	private boolean isOpen = false;
    	private boolean haveInit = false;
		@Override
		public void onClick(View v) {
			// Sub-rows of multi-program groups are built on the first tap only. One-item groups
			// were built in the constructor and return below without toggling.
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
			// Shows the sub-rows and switches the arrow to its down-pointing drawable;
			// closeProgramGroup reverses both and clears isOpen.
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
		 * Opens the Detail screen for the tapped sub-row, using a ProgramInfo rebuilt from that
		 * JSON item's fields.
		 */
		class ProgramGroupItemOnClickListner implements View.OnClickListener{
			private List<JSONItem> programItemList;
			public ProgramGroupItemOnClickListner(View v, List<JSONItem> pl){
				programItemList = pl;
			}

			@Override
			public void onClick(View v) {
				// Unboxes the Integer tag set in initProgramGroupView, which is the item's index
				// in the group.
				int position = (Integer)v.getTag();
				Bundle extras = new Bundle();
				JSONItem item = programItemList.get(position);
				ProgramInfo programInfo = new ProgramInfo();
				// Each JSON key feeds one ProgramInfo setter. Integer and boolean fields such as
				// date, channel id and npvrProg are passed as strings via toString.
				programInfo.setProductKey(item.getString("p_key"));
				programInfo.setDate(item.getInt("p_date").toString());
				programInfo.setChannelId(item.getInt("p_channelId").toString());
				programInfo.setEnd(item.getLong("p_end"));
				programInfo.setNpvrProg(item.getBoolean("p_npvrProg").toString());
				programInfo.setProductNameEn(item.getString("p_name_en_us"));
				programInfo.setProductNameZh(item.getString("p_name_zh_tw"));
				programInfo.setProductSynopsisEn(item.getString("p_synopsis_en_us"));
				programInfo.setProductSynopsisZh(item.getString("p_synopsis_zh_tw"));
				programInfo.setStart(item.getLong("p_start"));
				programInfo.setStartTime(item.getString("p_startTime"));
				programInfo.setVimProgramId(item.getString("p_vimProgId"));
	        	// The Bundle carries the program's fields as strings, with start turned into text
	        	// by concatenation, and the whole ProgramInfo as a Parcelable under
	        	// channel_intent_extra. programDetail holds the name in the current language, and
	        	// isRecommend is always "false" from this screen.
	        	extras.putString("channelId", programInfo.getChannelId());
				extras.putString("channelName", programInfo.getChannelName(UIFunc.getUIMainContext()));
                if ("en".equals(UserSettings.getCurLanguageLocale())) {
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
	        	// Detail is started through UIFunc from the hosting Activity with these extras.
	        	UIFunc.startActivityFromParent(act, Detail.class, extras);
			}
			
		}

    }
}
