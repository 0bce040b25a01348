/*
 * Fills a list of channels, one row per ChannelInfo, showing the channel's name, its id and a
 * logo. Rows come from the allchannelrowlayout layout. The logo is loaded through UIFunc with the
 * handler passed to the constructor.
 */
package com.obmemex.nowtvapp.gui.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelix.epg.ChannelInfo;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.UIFunc;

public class AllChannelArrayAdapter extends ArrayAdapter<ChannelInfo> {
   
    private Activity context;
    private Handler uiHandler;
     
    public AllChannelArrayAdapter(Activity context, Handler uiHandler) {
        super(context, R.layout.allchannelrowlayout);
        this.context = context;
        this.uiHandler = uiHandler;
       
    }
    
    private View getRowView(View rowView) {
        View retView = rowView;
        
        // A recycled view is reused only if it holds TextView01. Any other view, or null, is
        // replaced by a freshly inflated row, so the findViewById casts in getView hold.
        if (retView == null || retView.findViewById(R.id.TextView01) == null) {
            retView =
                context.getLayoutInflater().inflate(R.layout.allchannelrowlayout, null, true);
        }
        return retView;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {      
        View retView = getRowView(convertView);
        ChannelInfo info = this.getItem(position);
        
        // update UI
        TextView tv1 = (TextView) retView.findViewById(R.id.TextView01);
        tv1.setText(info.getName());
        
        tv1 = (TextView) retView.findViewById(R.id.TextView02);
        tv1.setText(info.getId());
        
        // The same handler is passed for every row so UIFunc can set the logo for this channel id.
        // The font size is adjusted after all child views are filled.
        UIFunc.setChannelLogoToImageView(info.getId(), uiHandler, (ImageView) retView.findViewById(R.id.icon));

        // adjust the font size of the inflated child views
        UIFunc.changeChildViewFontSize((ViewGroup) retView);
        
        return retView;
    }


}
