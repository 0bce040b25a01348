/*
 * Lists sport VOD entries as rows with a name and an on-air start date. A row view is reused only
 * if it contains the sportName view. Each row is filled from the node's "name" and
 * "on_air_start_date" values and then passed to UIFunc for font-size adjustment.
 */
package com.obmemex.nowtvapp.gui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnelix.vod.VodNodeInfo;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.UIFunc;

public class VodSportDetailListArrayAdapter extends ArrayAdapter<VodNodeInfo> {

    private Activity context;

    public VodSportDetailListArrayAdapter(Activity context) {
        super(context, R.layout.vodsportdetailrowlayout);
        this.context = context;
    }

    private View getRowView(View view) {
        //if the view is null or is not the kind of row layout that this list adapter uses(the textView is missing)
        if (view == null || view.findViewById(R.id.sportName) == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.vodsportdetailrowlayout, null, true);
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = getRowView(convertView);

        VodNodeInfo currentVodNode = this.getItem(position);
        TextView nameTV = (TextView) retView.findViewById(R.id.sportName);
        nameTV.setText(currentVodNode.get("name"));
        TextView dateTV = (TextView) retView.findViewById(R.id.sportDate);
        // The date string is shown as stored in the node, without parsing or formatting.
        dateTV.setText(currentVodNode.get("on_air_start_date"));

        // Runs on every bind after the texts are set, so recycled rows get the same adjustment as
        // new ones.
        UIFunc.changeChildViewFontSize((ViewGroup)retView);
        return retView;
    }
}
