/*
 * Hosts the NowSelect screens as child activities, with the landing activity started as the root.
 * Its UI handler acts only on START_UI responses: it clears every child above the root, launches
 * the requested class with its extras bundle, then shows this tab page.
 */
package com.obmemex.nowtvapp.nowselect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.UIFunc;
import com.obmemex.nowtvapp.gui.components.BaseActivityStack;

/**
 * NowSelect as a BaseActivityStack.
 * 
 */
public class NowSelectActivityStack extends BaseActivityStack {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.startChildActivity(NowSelectLandingActivity.class, null);
	}

	@Override
	protected Handler getUIHandler() {
		return uiHandler;
	}

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Response r = new Response(msg);

			JobType reqType = r.getJobType();

			if (reqType == JobType.START_UI) {
				Class targetClass = (Class) r.get(JRParam.TARGET_LAUNCH_UI);
				Bundle bundle = (Bundle) r.get(JRParam.EXTRAINFO);
				// Clearing first leaves the stack holding just the root and the newly launched
				// screen.
				killAllChildrenExceptRoot();
				startChildActivity(targetClass, bundle);
				UIFunc.showCurrentTabPage(NowSelectActivityStack.this);
			}
		}
	};

}
