/*
 * Hosts the on-demand tab as an activity stack rooted at NowSelectLandingActivity; on a START_UI
 * job it replaces everything above the root with the requested activity.
 */
package com.obmemex.nowtvapp.gui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseActivityStack;
import com.obmemex.nowtvapp.nowselect.NowSelectLandingActivity;

public class VodActivityStack extends BaseActivityStack {
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Response resp = new Response(msg);
            JobType job = resp.getJobType();

            // Only START_UI is handled and other jobs are ignored. The job's target class and
            // extras are launched after every child but the root is closed, and then
            // UIFunc.showCurrentTabPage is called for this stack.
            if (job == JobType.START_UI) {
                Class uiClazz = (Class)resp.get(JRParam.TARGET_LAUNCH_UI);
                Bundle extraInfo = (Bundle)resp.get(JRParam.EXTRAINFO);

                // clear all children first
                killAllChildrenExceptRoot();

                // launch
                startChildActivity(uiClazz, extraInfo);

                UIFunc.showCurrentTabPage(VodActivityStack.this);

                return;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startChildActivity(NowSelectLandingActivity.class, null);
    }

    @Override
    protected Handler getUIHandler() {
        return uiHandler;
    }
}
