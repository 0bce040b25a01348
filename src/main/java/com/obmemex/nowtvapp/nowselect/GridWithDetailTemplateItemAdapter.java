/*
 * Binds the parallel English and Chinese lists of Series or Product objects to list rows, each
 * with a title and two remote images. The row count comes from the English list, while getItem
 * reads the list for the current language at each call, so a language switch shows up on the next
 * redraw without a new adapter. Images go through a RemoteGroupImageLoader tied to the ListView
 * and backed by a cache named "gridTemplate". Rows are recycled through a ViewHolder kept in the
 * row's tag.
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

public class GridWithDetailTemplateItemAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Object> mDataEn;
    private ArrayList<Object> mDataZh;
    private LayoutInflater inflater;
    private RemoteGroupImageLoader loader;

    private class ViewHolder {
        private TextView tvTopic;
        private ImageView ivIcon;
        private ImageView ivHeader;
    }

    public GridWithDetailTemplateItemAdapter(Context context, ArrayList<Object> dataEn,
                                             ArrayList<Object> dataZh, ListView listview) {
        this.mDataEn = dataEn;
        this.mDataZh = dataZh;
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
        ImageCacheParams imageCacheParams = new ImageCacheParams(mContext, "gridTemplate");
        TradImageCacheHelper cacheHelper = new TradImageCacheHelper(imageCacheParams);
        this.loader = new RemoteGroupImageLoader(cacheHelper, listview);
    }

    @Override
    public int getCount() {
        // The count comes only from the English list, so both lists are expected to have the same
        // length.
        if (mDataEn != null) {
            return mDataEn.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        ArrayList<Object> data;
        // The language is checked on every call, so the same position can return the other
        // language's object after a switch.
        if (UserSettings.isEng()) {
            data = mDataEn;
        } else {
            data = mDataZh;
        }
        // When the chosen list is null, null is returned and getView treats the row as a Product.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder, so views are looked up only once per
        // inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.grid_with_detail_template_list_item, null);
            holder.ivIcon = (ImageView) convertView
                    .findViewById(R.id.grid_with_detail_template_icon);
            holder.tvTopic = (TextView) convertView
                    .findViewById(R.id.grid_with_detail_template_title);
            holder.ivHeader = (ImageView) convertView
                    .findViewById(R.id.grid_with_detail_template_headerimg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Anything that is not a Series is cast to Product.
        if (getItem(position) instanceof Series) {
            final Series item = (Series) getItem(position);

            holder.tvTopic.setText(item.getSeriesTitle());
            loader.setRemoteImage(holder.ivIcon, item.getImgPath(), position);
            loader.setRemoteImage(holder.ivHeader, item.getImg2Path(), position);
        } else {
            final Product item = (Product) getItem(position);

            holder.tvTopic.setText(item.getEpisodeTitle());
            loader.setRemoteImage(holder.ivIcon, item.getImgPath(), position);
            loader.setRemoteImage(holder.ivHeader, item.getImgPath2(), position);
        }

        return convertView;
    }

}
