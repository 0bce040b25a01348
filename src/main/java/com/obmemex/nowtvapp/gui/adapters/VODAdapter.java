/*
 * Shows VOD items as a grid three across, with one banner row at the top. The vods list is never
 * split into rows: getCount derives the row count by ceiling division, and getView maps each row
 * back to its three list indices. setData therefore only swaps the list and redraws. The banner
 * shows a fixed label and the header title, and updateLanguage changes that title and the flag
 * that picks Chinese or English names.
 */
package com.obmemex.nowtvapp.gui.adapters;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.gz.model.VOD;
import com.obmemex.gz.utils.AspectRatioHelper;
import com.obmemex.gz.utils.ImageCacheParams;
import com.obmemex.gz.utils.RemoteGroupImageLoader;
import com.obmemex.gz.utils.TradImageCacheHelper;
import com.obmemex.nowtvapp.R;

import java.util.List;

public class VODAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_BANNER = 0;
    private static final int VIEW_TYPE_CONTENT = 1;
    private static final int VIEW_TYPE_COUNT = 2;
    /**
     * Items per content row; getCount, getView and the image width all depend on it.
     */
    private static final int LINES_COUNT = 3;

    private RemoteGroupImageLoader loader;
    private LayoutInflater inflater;
    private List<VOD> vods;
    /**
     * Row count cached in setData and used only to hide the divider on the last row.
     */
    private int count;
    private String headerTitle;
    private boolean isChinese;
    private int imageHeight;

    public VODAdapter(Activity a, ListView listView, boolean isChinese) {
        inflater = LayoutInflater.from(a);

        DisplayMetrics metrics = a.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // Each of the three columns gets an equal share of the screen width minus a fixed 46
        // pixels. For a 1080-pixel screen that is (1080 - 46) / 3 = 344 with integer division, and
        // AspectRatioHelper then derives the image height from that width using the fixed pair 178
        // and 264.
        width = (width - 46) / LINES_COUNT;
        imageHeight = AspectRatioHelper.getAspectRatioHeight(178, 264, width);

        final ImageCacheParams imagecacheParams = new ImageCacheParams(a, "vod");

        TradImageCacheHelper imageCacheHelper = new TradImageCacheHelper(imagecacheParams);

        loader = new RemoteGroupImageLoader(imageCacheHelper, listView);

        loader.setLoadingImage(null);

        this.isChinese = isChinese;
    }

    public void setData(List<VOD> vods, String headerTitle) {
        this.vods = vods;
        // getCount reads the vods field, so the new list must be assigned before this line.
        count = getCount();
        this.headerTitle = headerTitle;
        notifyDataSetChanged();
    }

    public void updateLanguage(boolean isChinese, String headerTitle) {
        this.headerTitle = headerTitle;
        this.isChinese = isChinese;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is the banner, so content rows start at position 1.
        if (position == 0) {
            return VIEW_TYPE_BANNER;
        } else {
            return VIEW_TYPE_CONTENT;
        }
    }

    @Override
    public int getCount() {
        if (vods != null) {
            // Rows are the ceiling of size over three, plus the banner. For example, 7 items give
            // 3 rows plus 1, so 4. An empty but non-null list still shows the banner alone.
            return getRows(vods.size(), LINES_COUNT) + 1;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a VOD; reaching a VOD needs the same index
        // mapping that getView uses.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;

        if (type != VIEW_TYPE_BANNER) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.vod_listitem, parent, false);

                holder = new ViewHolder();
                holder.img1 = (ImageView) convertView.findViewById(R.id.vod_image1);
                holder.tv1 = (TextView) convertView.findViewById(R.id.vod_text1);
                holder.img2 = (ImageView) convertView.findViewById(R.id.vod_image2);
                holder.tv2 = (TextView) convertView.findViewById(R.id.vod_text2);
                holder.img3 = (ImageView) convertView.findViewById(R.id.vod_image3);
                holder.tv3 = (TextView) convertView.findViewById(R.id.vod_text3);
                holder.divider = convertView.findViewById(R.id.item_divider);

                convertView.setTag(holder);

                // Image heights are set only when a row is first inflated; recycled rows keep the
                // height already applied.
                holder.img1.getLayoutParams().height = imageHeight;
                holder.img2.getLayoutParams().height = imageHeight;
                holder.img3.getLayoutParams().height = imageHeight;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Row 1 starts at index 0, row 2 at index 3, and so on. The first cell of a content
            // row always exists, because getCount makes no row past the last item.
            int pos = (position - 1) * LINES_COUNT;
            VOD vod = vods.get(pos);
            // image
            loader.setRemoteImage(holder.img1, vod.getProductImage(), position);
            // text
            if (isChinese) {
                holder.tv1.setText(vod.getProductNameZh());
            } else {
                holder.tv1.setText(vod.getProductNameEn());
            }

            pos++;
            // Cells past the end of the list become INVISIBLE rather than GONE, so they keep their
            // space and the filled cells keep their width. With 7 items, row 3 shows index 6 and
            // hides the other two cells. Visibility is set back to VISIBLE each time because a
            // recycled row may have been hidden.
            if (pos < vods.size()) {
                holder.img2.setVisibility(View.VISIBLE);
                holder.tv2.setVisibility(View.VISIBLE);
                VOD vod2 = vods.get(pos);
                // image
                loader.setRemoteImage(holder.img2, vod2.getProductImage(), position);
                // text
                if (isChinese) {
                    holder.tv2.setText(vod2.getProductNameZh());
                } else {
                    holder.tv2.setText(vod2.getProductNameEn());
                }
            } else {
                holder.img2.setVisibility(View.INVISIBLE);
                holder.tv2.setVisibility(View.INVISIBLE);
            }

            pos++;
            if (pos < vods.size()) {
                holder.img3.setVisibility(View.VISIBLE);
                holder.tv3.setVisibility(View.VISIBLE);
                VOD vod3 = vods.get(pos);
                // image
                loader.setRemoteImage(holder.img3, vod3.getProductImage(), position);
                // text
                if (isChinese) {
                    holder.tv3.setText(vod3.getProductNameZh());
                } else {
                    holder.tv3.setText(vod3.getProductNameEn());
                }
            } else {
                holder.img3.setVisibility(View.INVISIBLE);
                holder.tv3.setVisibility(View.INVISIBLE);
            }

            // divider visibility
            if (position == count - 1) {
                // Only the final row drops its divider; count comes from the last setData, so it
                // matches the list set there.
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.channel_banner, parent, false);
            }

            TextView left = ((TextView) convertView.findViewById(R.id.channel_text_left));
            // The banner reuses the channel banner layout, with a VOD label on the left and the
            // header title in the centre; its right text is not set here.
            left.setText(R.string.vod_text);
            TextView center = (TextView) convertView.findViewById(R.id.channel_text_center);
            center.setText(headerTitle);
        }
        return convertView;
    }

    private int getRows(int count, int lines) {
        // Ceiling division: 9 items over 3 lines give 3 rows, and 10 give 4.
        if (count % lines == 0) {
            return count / lines;
        } else {
            return count / lines + 1;
        }
    }

    private static class ViewHolder {
        public ImageView img1;
        public TextView tv1;
        public ImageView img2;
        public TextView tv2;
        public ImageView img3;
        public TextView tv3;
        public View divider;
    }
}
