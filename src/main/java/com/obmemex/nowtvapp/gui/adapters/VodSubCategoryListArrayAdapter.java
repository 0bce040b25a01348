/*
 * Lists VOD sub-categories as rows with a logo, a name and a description. Rows are VodNodeInfo
 * objects held by the ArrayAdapter; a passed-in view is reused only if it contains the
 * categoryLogo view, and otherwise the row layout is inflated. Each bind fills the row from the
 * node's "logo1", "name" and "description" values, then lets UIFunc adjust font sizes across the
 * row.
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

public class VodSubCategoryListArrayAdapter extends ArrayAdapter<VodNodeInfo> {

    private Activity context;
    private Handler uiHandler;

    public VodSubCategoryListArrayAdapter(Activity context, Handler handler) {
        super(context, R.layout.vodsubcategorylistrowlayout);
        this.context = context;
        this.uiHandler = handler;
    }

    private View getRowView(View view) {
        //if the view is null or is not the kind of row layout that this list adapter uses(the logo view is missing)
        if (view == null || view.findViewById(R.id.categoryLogo) == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.vodsubcategorylistrowlayout, null, true);
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = getRowView(convertView);

        ImageView vodImageView;
        VodNodeInfo currentVodNode = this.getItem(position);
        // The logo is fetched through UIFunc.getVodImageOnDemand with the node's "logo1" value and
        // the handler from the constructor, and the returned bitmap is set directly.
        Bitmap tempBitmap = UIFunc.getVodImageOnDemand(currentVodNode.get("logo1"), uiHandler);
        vodImageView = (ImageView) retView.findViewById(R.id.categoryLogo);
        vodImageView.setImageBitmap(tempBitmap);
        TextView nameTV = (TextView) retView.findViewById(R.id.categoryName);
        nameTV.setText(currentVodNode.get("name"));
        TextView descTV = (TextView) retView.findViewById(R.id.categoryDescription);
        // The texts are set before the font-size pass below, which runs on every bind, recycled
        // rows included.
        descTV.setText(currentVodNode.get("description"));

        //Adjust font sizes
        UIFunc.changeChildViewFontSize((ViewGroup)retView);
        return retView;
    }
}
