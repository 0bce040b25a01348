/*
 * Horizontally scrolling strip of channel logos. init places one horizontal LinearLayout inside
 * the scroll view. addLogo appends either a single 105x75 dp logo or a vertical pair of 105x57 dp
 * logos. Each ImageView gets an id derived from its channel id and carries the channel id as a
 * tag, so setLogoByChannelId can find and replace a logo later and a click can report its channel.
 * A click dims the logo, schedules a restore 100 ms later through a FIFO queue, and passes the
 * channel id to the listener; the blank filler cell ignores clicks.
 */
package com.obmemex.nowtvapp.gui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnelix.util.Strings;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.UIFunc;

import java.util.LinkedList;

public class ChannelLogoListView extends HorizontalScrollView {
    /**
     * Channel id given to the blank lower cell of a pair; clicks on it are ignored.
     */
    private static final String DUMMY_CHANNEL_ID = "99999";
    private static final int IMGDELAYRESTORE_MS = 100;
    private static final int IMG_IDBASE = 100000;    
    private LinearLayout childLayout;
    private OnItemClickListener listener;
    
    public ChannelLogoListView(Context context) {
        super(context);
        init();
    }
    
    public ChannelLogoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        listener = null;
        
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(ll);
        childLayout = ll;
    }
    
    private int getImgViewID(String channelID) {
        // Example: "123" gives 100123; a non-numeric id falls back to 0 and gives 100000. Ids
        // mapping to the same number share a view id, so setLogoByChannelId finds only one of
        // them.
        return IMG_IDBASE + Strings.toInt(channelID, 0);
    }
    
    private ImageView getImg(Bitmap logo, String channelID) {
        ImageView iv = new ImageView(getContext());
        iv.setId(getImgViewID(channelID));
        iv.setImageBitmap(logo);
        iv.setOnClickListener(imgClickListener);        
        // The tag key is a resource id, so the channel id can be stored without clashing with
        // other tags.
        iv.setTag(R.integer.TagId_ChannelId, channelID);
        return iv;
    }
    
    public void setOnItemClickListener(OnItemClickListener _listener) {
        listener = _listener;
    }
    
    public void addLogo(Bitmap logoH, String channelID) {
        childLayout.addView(getImg(logoH, channelID), new ViewGroup.LayoutParams(
                dip2px(getContext(), 105), 
                dip2px(getContext(), 75)));
    }
    
    public void addLogo(Bitmap logoH, String channelID, 
            Bitmap logoD, String channelIDD) {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        
        ll.addView(getImg(logoH, channelID), new ViewGroup.LayoutParams(
                dip2px(getContext(), 105), 
                dip2px(getContext(), 57)));
        
        // A missing lower channel is filled with the blank logo and dummy id, so each column keeps
        // two cells of equal size.
        if(Strings.isNullOrEmpty(channelIDD)) {
            channelIDD = DUMMY_CHANNEL_ID;
            logoD = UIFunc.getBlankChannelLogo();
        }
        ll.addView(getImg(logoD, channelIDD), new ViewGroup.LayoutParams(
                dip2px(getContext(), 105),
                dip2px(getContext(), 57)));
        
        childLayout.addView(ll);
    }
    
    public void setLogoByChannelId(Bitmap logo, String channelID) {
        // Null when no logo has that id; the call then does nothing.
        ImageView iv =  (ImageView)childLayout.findViewById(getImgViewID(channelID));
        if(iv != null)
            iv.setImageBitmap(logo);
    }
    
    public void clear() {
        childLayout.removeAllViews();
    }
    
    public static int dip2px(Context context, float dipValue) {    
        // Adding 0.5 rounds to the nearest pixel for positive values. Example at density 2.0: 105
        // dp gives 210.5, which becomes 210 px.
        final float scale = context.getResources().getDisplayMetrics().density;    
        return (int) (dipValue * scale + 0.5f);    
    }    
    
    public static int px2dip(Context context, float pxValue) {    
        final float scale = context.getResources().getDisplayMetrics().density;    
        // Inverse of dip2px with the same rounding. Example at density 2.0: 211 px gives 106.0,
        // which becomes 106 dp.
        return (int) (pxValue / scale + 0.5f);    
    }
    
    public interface OnItemClickListener {
        public void onItemClick(String channelId);
    };
    
    private View.OnClickListener imgClickListener = new View.OnClickListener() {
        // One runnable is shared: each click queues its view and posts the same object, and each
        // run restores the oldest queued view. Since all delays are equal, views are restored in
        // click order.
        PostRestoreImgAction resotreImgAction = new PostRestoreImgAction();  // queues clicked views so each delayed restore handles one
        
        public void onClick(View view) {
            ImageView imgView = (ImageView)view;
            
            String channelID = (String)view.getTag(R.integer.TagId_ChannelId); 
            if(channelID.equals(DUMMY_CHANNEL_ID))
                return;    // it is blank logo cell;
            
            // The int alpha ranges from 0 to 255, so 127 is about half opacity until the restore
            // sets it back to 255.
            imgView.setAlpha(127);
            ChannelLogoListView.this.postDelayed(resotreImgAction.addToQueuue(imgView), 
                    IMGDELAYRESTORE_MS);
            
            if(listener != null)
                listener.onItemClick(channelID);
        }
    };
    
    private class PostRestoreImgAction implements Runnable {
        private LinkedList<ImageView> imgViewList;
        
        public PostRestoreImgAction() {
            imgViewList = new LinkedList<ImageView>();
        }
        
        public PostRestoreImgAction addToQueuue(ImageView imgView) {
            imgViewList.add(imgView);
            return this;
        }
        
        @Override
        public void run() {
            // poll returns null on an empty queue, and that case is skipped.
            ImageView imgView = imgViewList.poll();
            if(imgView != null) {
                imgView.setAlpha(255);
                
            }
        }
    };
}
