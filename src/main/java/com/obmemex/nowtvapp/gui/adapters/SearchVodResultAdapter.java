/*
 * Shows a flat list of VOD search results, one row each with a name in the current language, a
 * poster and a category icon. Rows are recycled through a ViewHolder kept in the view tag. Both
 * images go through one group image loader that is tied to the ListView and backed by a cache
 * named "searchVOD".
 */
package com.obmemex.nowtvapp.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.gz.model.VOD;
import com.obmemex.gz.utils.ImageCacheParams;
import com.obmemex.gz.utils.RemoteGroupImageLoader;
import com.obmemex.gz.utils.TradImageCacheHelper;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.UserSettings;

import java.util.ArrayList;

public class SearchVodResultAdapter extends BaseAdapter {

	/**
	 * The caller's list itself is kept, not a copy, so changes to it show up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<VOD> mData;
	private Context mContext;
	private RemoteGroupImageLoader loader;
	private LayoutInflater inflater;
	
	
	private class ViewHolder {
		private ImageView ivIcon;
		private ImageView ivPoster;
		private TextView tvTopic;
	}
	
	public SearchVodResultAdapter(Context context, ArrayList<VOD> data, ListView objGridView) {
		this.mData = data;
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		
		ImageCacheParams cacheParams = new ImageCacheParams(mContext, "searchVOD");
		TradImageCacheHelper cacheHelper = new TradImageCacheHelper(cacheParams);
		
		loader = new RemoteGroupImageLoader(cacheHelper, objGridView);
	}
	
	@Override
	public int getCount() {
		if(mData != null)
		{
			return mData.size();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public VOD getItem(int position) {
		if(mData != null)
		{
			return mData.get(position);
		}
		else
		{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		View todayEpgView;
		if (convertView == null)
		{
			holder = new ViewHolder();
			todayEpgView = inflater.inflate(R.layout.search_vod_result_listitem, null);
			holder.ivIcon = (ImageView) todayEpgView.findViewById(R.id.search_vod_item_icon);
			holder.tvTopic = (TextView) todayEpgView.findViewById(R.id.search_vod_item_topic);
			holder.ivPoster = (ImageView) todayEpgView.findViewById(R.id.search_vod_item_poster);
			todayEpgView.setTag(holder);
		}
		else
		{
			// The holder stored at inflation saves repeated findViewById calls on reused rows.
			holder = (ViewHolder) convertView.getTag();
			todayEpgView = convertView;
		}
		
		VOD item = getItem(position);
		// isEng picks the English name; any other setting shows the Chinese name.
		if (UserSettings.isEng())
		{
			holder.tvTopic.setText(item.getProductNameEn());
		}
		else
		{
			holder.tvTopic.setText(item.getProductNameZh());
		}

		// Both images are requested with the row position, which the loader receives along with
		// the list view it was built with.
		loader.setRemoteImage(holder.ivPoster, item.getProductImage(), position);
		loader.setRemoteImage(holder.ivIcon, item.getCategoryImage(), position);
		
		return todayEpgView;
	}

}
