/*
 * Lists VOD landing categories as rows holding only an image. Rows come from the ArrayAdapter's
 * own list of VodNodeInfo, and a passed-in view is reused only if it holds the vodCategory image
 * view. Each bind fetches the node's "pic1" image through UIFunc, using the handler given at
 * construction.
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

import com.selnelix.vod.VodNodeInfo;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.UIFunc;

public class VodLandingListArrayAdapter extends ArrayAdapter<VodNodeInfo> {

    private Activity context;
    private Handler uiHandler;

    public VodLandingListArrayAdapter(Activity context, Handler handler) {
        super(context, R.layout.vodlandingrowlayout);
        this.context = context;
        this.uiHandler = handler;
    }

    private View getRowView(View view) {
        //if the view is null or is not the kind of row layout that this list adapter uses(the image view is missing)
        if (view==null || view.findViewById(R.id.vodCategory)==null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Reached both for a new row and for a recycled view from another layout, which lacks
            // the expected image view.
            view = inflater.inflate(R.layout.vodlandingrowlayout, null, true);
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = getRowView(convertView);

        ImageView vodImageView;
        VodNodeInfo currentVodNode = this.getItem(position);
        Bitmap tempBitmap = UIFunc.getVodImageOnDemand(currentVodNode.get("pic1"), uiHandler);
        vodImageView = (ImageView) retView.findViewById(R.id.vodCategory);
        // The returned bitmap is set as is on every bind, replacing whatever a recycled row showed
        // before.
        vodImageView.setImageBitmap(tempBitmap);
        return retView;
    }
}
