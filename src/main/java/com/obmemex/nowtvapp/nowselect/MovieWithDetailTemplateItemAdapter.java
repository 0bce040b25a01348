/*
 * Feeds a ListView with rows built from a pair of bilingual lists, where each entry is a Series or
 * a Product. The row count comes from the English list. getItem picks the English or Chinese list
 * from UserSettings.isEng() on every call, so the shown language follows the current setting
 * without rebuilding the adapter. getView recycles rows through a ViewHolder kept in the row's
 * tag, and passes both row images, keyed by row position, to a RemoteGroupImageLoader built with
 * the ListView given to the constructor.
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

import com.obmemex.gz.model.Product;
import com.obmemex.gz.model.Series;
import com.obmemex.gz.utils.ImageCacheParams;
import com.obmemex.gz.utils.RemoteGroupImageLoader;
import com.obmemex.gz.utils.TradImageCacheHelper;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.UserSettings;

import java.util.ArrayList;

public class MovieWithDetailTemplateItemAdapter extends BaseAdapter {

	private ArrayList<Object> mDataEn;
	private ArrayList<Object> mDataZh;
	private Context mContext;
	private LayoutInflater inflater;
	private RemoteGroupImageLoader loader;

	public MovieWithDetailTemplateItemAdapter(Context context,
			ArrayList<Object> dataEn, ArrayList<Object> dataZh, ListView list) {
		mDataEn = dataEn;
		mDataZh = dataZh;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		// Images for these rows share a cache named "movieTemplate", and the loader receives the
		// ListView passed in here.
		ImageCacheParams cacheParams = new ImageCacheParams(mContext,
				"movieTemplate");
		TradImageCacheHelper helper = new TradImageCacheHelper(cacheParams);
		loader = new RemoteGroupImageLoader(helper, list);
	}

	@Override
	public int getCount() {
		// The count always follows the English list, so the Chinese list must hold at least as
		// many entries for getItem to stay in range when the language is not English.
		if (mDataEn != null) {
			return mDataEn.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		ArrayList<Object> data = null;
		if (UserSettings.isEng()) {
			data = mDataEn;
		} else {
			data = mDataZh;
		}

		if (data != null) {
			return data.get(position);
		} else {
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
		// A fresh row is inflated and its three views are looked up once; a recycled row reuses
		// the holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.movie_with_detail_template_list_item, null);
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.movie_with_detail_template_icon);
			holder.tvTopic = (TextView) convertView
					.findViewById(R.id.movie_with_detail_template_title);
			holder.ivHeader = (ImageView) convertView
					.findViewById(R.id.movie_with_detail_template_headerimg);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Object object = getItem(position);
		// An entry that is neither a Series nor a Product leaves a recycled row showing its
		// previous title and images.
		if (object instanceof Series) {
			Series series = (Series) object;
			holder.tvTopic.setText(series.getSeriesTitle());
			loader.setRemoteImage(holder.ivIcon, series.getImgPath(), position);
			loader.setRemoteImage(holder.ivHeader, series.getImg2Path(),
					position);
		} else if (object instanceof Product) {
			Product product = (Product) getItem(position);
			holder.tvTopic.setText(product.getEpisodeTitle());
			loader.setRemoteImage(holder.ivIcon, product.getImgPath(), position);
			loader.setRemoteImage(holder.ivHeader, product.getImgPath2(),
					position);
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView ivIcon;
		private TextView tvTopic;
		private ImageView ivHeader;
	}

}
