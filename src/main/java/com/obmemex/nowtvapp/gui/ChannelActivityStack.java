/*
 * Hosts the channel tab's child activities. On creation it starts ChannelLanding as the root
 * child. Its UI handler reacts to a START_UI response by clearing every child except the root,
 * starting the requested activity class with the supplied extras, and bringing this tab page to
 * the front. Any other job type that reaches the handler is ignored.
 */
package com.obmemex.nowtvapp.gui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseActivityStack;

/**
 * Channel base activity, the starting point for channel tab page
 */
public class ChannelActivityStack extends BaseActivityStack {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startChildActivity(ChannelLanding.class, null);
    }
    
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            Response rsp = new Response(msg);
            
            JobType jobType = rsp.getJobType();
            if (jobType == JobType.START_UI) {
                Class targetLaunchUI = (Class)rsp.get(JRParam.TARGET_LAUNCH_UI);
                Bundle extrasData = (Bundle)rsp.get(JRParam.EXTRAINFO);
                
                killAllChildrenExceptRoot();
                startChildActivity(targetLaunchUI, extrasData);
                UIFunc.showCurrentTabPage(ChannelActivityStack.this);
            }
        }
    };
    
    protected Handler getUIHandler() {
        return uiHandler;
    }
}
