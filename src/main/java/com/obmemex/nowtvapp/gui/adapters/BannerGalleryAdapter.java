/*
 * Supplies ImageView pages to a Gallery, one per Banner. Each page loads the banner's image URL
 * through a RemoteGroupImageLoader tied to that gallery, with a "banners" image cache behind it.
 * setData replaces the list and refreshes the gallery. putImage stores a bitmap directly in the
 * same cache under its URL.
 */
package com.obmemex.nowtvapp.gui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.selnelix.util.AppLog;
import com.obmemex.gz.model.Banner;
import com.obmemex.gz.utils.AbsImageCacheHelper;
import com.obmemex.gz.utils.ImageCacheParams;
import com.obmemex.gz.utils.RemoteGroupImageLoader;
import com.obmemex.gz.utils.TradImageCacheHelper;

import custom.widget.CustomGalleryBaseAdapter;

import java.util.List;

public class BannerGalleryAdapter extends CustomGalleryBaseAdapter{
	private Context context;
	private List<Banner> banners;
	private ImageCacheParams params;
	private AbsImageCacheHelper helper;
	private RemoteGroupImageLoader loader;
	
	public BannerGalleryAdapter(Context context, Gallery g) {
		this.context = context;
		this.params = new ImageCacheParams(context, "banners");
		this.helper = new TradImageCacheHelper(this.params);
		this.loader = new RemoteGroupImageLoader(helper, g);
		// A resource id of 0 is passed as the loading image for every page.
		this.loader.setLoadingImage(context.getResources(), 0);
	}
	
	public void setData(List<Banner> banners) {
		this.banners = banners;
		notifyDataSetChanged();
	}
	
	public void putImage(String imageUrl, Bitmap image) {
		helper.putImage(imageUrl, image);
	}
	
	@Override
	public int getCount() {
		// With no data yet the count is 1, so the gallery shows one blank, unloaded ImageView
		// instead of being empty.
		if (banners != null) 
			return banners.size();
		else 
			return 1;
	}

	@Override
	public Object getItem(int position) {
		return banners.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new views are sized with the gallery's layout params and asked to load an image.
		// Views handed back for reuse are returned as they are, without binding to the new
		// position.
		if (convertView == null) {
			AppLog.d("convertView == null, " + position);
			ImageView v = new ImageView(context);
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			v.setLayoutParams(getGalleryLayoutParams());
			if (banners != null) {
				Banner banner = banners.get(position);
				loader.setRemoteImage(v, banner.getImageUrl(), position);
			}
			return v;
		}
		AppLog.d("convertView != null, " + position);
		return convertView;
	}
}
