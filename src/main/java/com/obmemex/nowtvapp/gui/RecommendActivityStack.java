/*
 * Hosts the recommendation tab as a stack of child screens that starts with RecommendActivity.
 * When a START_UI job arrives on its handler, it clears the stack down to the root and opens the
 * requested screen with its extras.
 */
package com.obmemex.nowtvapp.gui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseActivityStack;

public class RecommendActivityStack extends BaseActivityStack{
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		startChildActivity (RecommendActivity.class, null);
	}

	@Override
    protected Handler getUIHandler()
    {
        return uiHandler;
    }

    private Handler uiHandler = new Handler()
    {
		public void handleMessage(Message msg) {

			Response res = new Response(msg);
			JobType jobType = res.getJobType();
			if (jobType == JobType.START_UI) {

				Class<?> targetActivity = (Class<?>) res. get(JRParam.TARGET_LAUNCH_UI);
				Bundle extra = (Bundle) res. get(JRParam.EXTRAINFO);

				// The stack is cut down to its root first, so only the root and the new screen are
				// left.
				killAllChildrenExceptRoot();
				startChildActivity (targetActivity, extra);
				// The tab is brought to the front so the new screen is visible.
				UIFunc.showCurrentTabPage(RecommendActivityStack.this);
			}
		}
	};

}
