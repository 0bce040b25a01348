/*
 * Supplies the rows of the grid category ListView, one per GridTemplate, each showing its title
 * and a remotely loaded icon. Rows are recycled through a ViewHolder kept in the view tag. Image
 * loads go through a RemoteGroupImageLoader bound to the same ListView and backed by the
 * "gridTemplate" cache, and each request carries the row position. A null list yields no rows.
 */
package com.obmemex.nowtvapp.nowselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.gz.model.GridTemplate;
import com.obmemex.gz.utils.ImageCacheParams;
import com.obmemex.gz.utils.RemoteGroupImageLoader;
import com.obmemex.gz.utils.TradImageCacheHelper;
import com.obmemex.nowtvapp.R;

import java.util.ArrayList;

public class GridTemplateAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	
	private ArrayList<GridTemplate> mData;
	
	private Context mContext;
	
	private RemoteGroupImageLoader loader;

	/**
	 * The list view is passed only to the image loader; the adapter keeps no reference to it.
	 */
	public GridTemplateAdapter(Context ctx, ArrayList<GridTemplate> data, ListView listView) {
		this.mData = data;
		this.mContext = ctx;
		inflater = LayoutInflater.from(mContext);
		ImageCacheParams p = new ImageCacheParams(mContext, "gridTemplate");
		TradImageCacheHelper c = new TradImageCacheHelper(p);
		loader = new RemoteGroupImageLoader(c, listView);
		
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is never asked for a row.
		if (mData != null) {
			return mData.size();
		}
		return 0;
	}

	@Override
	public GridTemplate getItem(int position) {
		// Out-of-range positions throw from ArrayList.get; null is returned only when the whole
		// list is null.
		if (mData != null) {
			return mData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id since entries carry no numeric id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The holder is created once per inflated row and stored in its tag, so recycled rows skip
		// the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_template_list_item, null);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.grid_template_icon);
			holder.tvTopic = (TextView) convertView.findViewById(R.id.grid_template_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final GridTemplate item = getItem(position);
		// Title and image are set on every call, so a recycled row always shows the item at its
		// current position.
		holder.tvTopic.setText(item.getCatTitle());
		loader.setRemoteImage(holder.ivIcon, item.getImgPath(), position);
		return convertView;
	}

	private class ViewHolder{
		private ImageView ivIcon;
		private TextView tvTopic;
	}
}
