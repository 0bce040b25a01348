/*
 * Backs a search suggestion ListView whose data is one mixed List of objects. String entries
 * become section title rows. AutoVOD and AutoChannelProgram entries become item rows with an image
 * and a title. The isChinese flag, set at construction and changed through refreshUI, decides
 * whether Chinese or English names and images are used each time getView runs. VOD images come
 * through a RemoteGroupImageLoader tied to the ListView. Channel logos go through UIFunc, using
 * the UI handler of the SearchActivity that owns the adapter.
 */
package com.obmemex.nowtvapp.gui.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.gz.model.AutoChannelProgram;
import com.obmemex.gz.model.AutoVOD;
import com.obmemex.gz.utils.ImageCacheParams;
import com.obmemex.gz.utils.RemoteGroupImageLoader;
import com.obmemex.gz.utils.TradImageCacheHelper;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.api.ApiURL;
import com.obmemex.nowtvapp.gui.SearchActivity;
import com.obmemex.nowtvapp.gui.UIFunc;

import java.util.List;

public class AutoCompletionSearchAdapter extends BaseAdapter {
	private static final String TAG = "AutoCompletionSearchAdapter";
	
	private static final int VIEW_TYPE_SECTION = 0;
	private static final int VIEW_TYPE_ITEM = 1;
	private static final int VIEW_TYPE_COUNT = 2;
	/**
	 * Stays null until setData is called. getCount then reports 0, so the other accessors are not
	 * reached while it is null.
	 */
	private List<Object> items;
	
	private Activity context;
	private LayoutInflater inflater;
	private RemoteGroupImageLoader loader;
	
	private boolean isChinese;
	/**
	 * Inner class This class holds the View in an item.
	 */
	private static class ViewHolder {
		ImageView img;
		TextView tv1;
	}
	
	public AutoCompletionSearchAdapter(Activity context, ListView listView, boolean isChinese) {
		super();
		this.inflater = LayoutInflater.from(context);
		
		ImageCacheParams params = new ImageCacheParams(context, "autoSearch");
		TradImageCacheHelper helper = new TradImageCacheHelper(params);
		// The loader gets the ListView and each row's position so it can manage image requests for
		// the rows of that list. The cache is named "autoSearch".
		loader = new RemoteGroupImageLoader(helper, listView);
		loader.setLoadingImage(null);		
		this.isChinese = isChinese;
		this.context = context;
	}
	
	public void refreshUI(boolean isChinese) {
		this.isChinese = isChinese;
		notifyDataSetChanged();
	}
	
	public void setData(List<Object> items) {
		this.items = items;
		Log.d(TAG, "AutoCompletionSearchAdapter setData:" + this.items);
		notifyDataSetChanged();
	}

	public boolean getIsChinese() {
		return isChinese;
	}
	
	@Override
	public int getCount() {
		if (items != null) 
			return items.size();
		else 
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The item's runtime class picks the row type. A String is a section header; every other
		// object, including unknown types, counts as an item row.
		Object obj = items.get(position);
		if (obj instanceof String) {
			return VIEW_TYPE_SECTION;
		} else {
			return VIEW_TYPE_ITEM;
		}
	}
	
	@Override
	public int getViewTypeCount() {
	    // Two types let the ListView hand getView only a convertView inflated for the same row
	    // type, so title rows and item rows are not mixed up on reuse.
	    return VIEW_TYPE_COUNT;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retView = null;
		ViewHolder holder = null;
		Object item = items.get(position);
		int type = getItemViewType(position);
		// Title rows keep no ViewHolder and look up auto_title on each bind. Item rows cache their
		// two child views in a ViewHolder stored as the view's tag.
		if (type != VIEW_TYPE_ITEM) {
			retView = convertView;
			if(retView == null) {
				retView = inflater.inflate(R.layout.search_auto_completion_listitem_title, parent, false);
			}
			TextView titleTv = (TextView) retView.findViewById(R.id.auto_title);
			String title = (String)item;
			// map section keys to localized titles
			if (title.equalsIgnoreCase("channel")) {
				title = inflater.getContext().getResources().getString(R.string.SEARCH_BANNER_CHANNEL);
			} else if (title.equalsIgnoreCase("ondemand")) {
				title= inflater.getContext().getResources().getString(R.string.ondemand);
			}
			titleTv.setText(title);
			
		} else {
			retView = convertView;
			if(retView == null) {
				retView = inflater.inflate(R.layout.search_auto_completion_listitem, parent, false);	
				holder = new ViewHolder();
				holder.img= (ImageView) retView.findViewById(R.id.auto_completion_item_image);
				holder.tv1 = (TextView) retView.findViewById(R.id.auto_completion_item_title);
				retView.setTag(holder);				
			} else {
				holder = (ViewHolder) retView.getTag();
			}
			if (item instanceof AutoVOD) {
				AutoVOD vod = (AutoVOD) item;
				if (isChinese) {
					loader.setRemoteImage(holder.img, ApiURL.getVodImage(vod.getCategoryZHHDImage()), position);
					// The series name is preferred. The product name is used only when the series
					// name is null, for example a single title with no series.
					holder.tv1.setText(vod.getSeriesZHName() != null ? vod.getSeriesZHName() : vod.getProductZHName());
				} else {
					loader.setRemoteImage(holder.img, ApiURL.getVodImage(vod.getCategoryENHDImage()), position);
					holder.tv1.setText(vod.getSeriesENName() != null ? vod.getSeriesENName() : vod.getProductENName());
				}
				
			} else if (item instanceof AutoChannelProgram) {
				AutoChannelProgram prg = (AutoChannelProgram)item;
				Log.d(TAG, "channelId:" + prg.getProgramChannelId());
				// The context must be a SearchActivity, since it is cast to one here to get its UI
				// handler. Other objects that are neither AutoVOD nor AutoChannelProgram leave the
				// recycled views as they were.
				UIFunc.setChannelLogoToImageView(prg.getProgramChannelId(), ((SearchActivity)context).getUIHandler(), holder.img);
				if (isChinese) { 
					holder.tv1.setText(prg.getProgramNameZH());
				} else {
					holder.tv1.setText(prg.getProgramNameEN());
				}
			}			
		}
		return retView;
	}
   
}
