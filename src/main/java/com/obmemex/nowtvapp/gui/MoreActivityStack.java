/*
 * Acts as the container for the More section. On creation it starts MoreLanding as its first
 * child. On a START_UI job, uiHandler calls killAllChildrenExceptRoot, starts the target class
 * with the EXTRAINFO bundle, and asks UIFunc to show the current tab page. The base class reaches
 * uiHandler through getUIHandler.
 */
package com.obmemex.nowtvapp.gui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseActivityStack;

public class MoreActivityStack extends BaseActivityStack {

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		startChildActivity(MoreLanding.class, null);
	}
	
	private Handler uiHandler = new Handler()
	{  
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			Response response = new Response(msg);
			JobType jobType = response.getJobType();
			if (jobType == JobType.START_UI)
			{
				Class targetLaunchUI = (Class) response
						.get(JRParam.TARGET_LAUNCH_UI);
				Bundle targetParams = (Bundle) response
						.get(JRParam.EXTRAINFO);
				killAllChildrenExceptRoot();
				startChildActivity(targetLaunchUI, targetParams);
				UIFunc.showCurrentTabPage(com.obmemex.nowtvapp.gui.MoreActivityStack.this);
			}
		}
	};
	
	@Override
	protected Handler getUIHandler()
	{
		return uiHandler;
	}
}
