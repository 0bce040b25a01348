/*
 * Lists VOD products with a poster, a name and a synopsis per row. Rows are VodNodeInfo objects
 * held by the ArrayAdapter; a passed-in view is reused only if it contains the poster view, and
 * otherwise the row layout is inflated. Each bind fills the views from the node's "poster2",
 * "name" and "synopsis" values, then lets UIFunc adjust font sizes across the row.
 */
package com.obmemex.nowtvapp.gui.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelix.vod.VodNodeInfo;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.UIFunc;

public class VodProductListArrayAdapter extends ArrayAdapter<VodNodeInfo> {

    private Activity context;
    private Handler uiHandler;

    public VodProductListArrayAdapter(Activity context, Handler handler) {
        super(context, R.layout.vodproductlistrowlayout);
        this.context = context;
        this.uiHandler = handler;
    }

    private View getRowView(View view) {
        //if the view is null or is not the kind of row layout that this list adapter uses(the poster view is missing)
        if (view == null || view.findViewById(R.id.poster) == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.vodproductlistrowlayout, null, true);
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = getRowView(convertView);

        ImageView vodImageView;
        VodNodeInfo currentVodNode = this.getItem(position);
        // The poster comes from UIFunc.getVodImageOnDemand with the node's "poster2" value and the
        // handler from the constructor, and the returned bitmap is set directly.
        Bitmap tempBitmap = UIFunc.getVodImageOnDemand(currentVodNode.get("poster2"), uiHandler);
        vodImageView = (ImageView) retView.findViewById(R.id.poster);
        vodImageView.setImageBitmap(tempBitmap);
        TextView nameTV = (TextView) retView.findViewById(R.id.productName);
        nameTV.setText(currentVodNode.get("name"));
        TextView descTV = (TextView) retView.findViewById(R.id.productDescription);
        // Both texts are in place before the font-size pass below runs over the row's child views,
        // on every bind, recycled rows included.
        descTV.setText(currentVodNode.get("synopsis"));

        //Adjust font sizes
        UIFunc.changeChildViewFontSize((ViewGroup)retView);
        return retView;
    }
}
