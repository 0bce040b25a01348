package com.obmemex.nowtvapp.nowselect;

import android.app.Activity;
import android.view.View;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.components.BaseActivityStack;

/**
 * Reaches views of the root activity from an activity nested in tabs. It walks from the caller's
 * parent to the first BaseActivityStack, then takes that stack's parent.
 */
public class TabActivityBannerController {
	/**
	 * Returns false when there is no parent, no BaseActivityStack ancestor, or the stack has no
	 * parent.
	 */
	public static boolean setTabActivityBannerVisibility(Activity caller, int visibity) {
		boolean result = false;
		// get the parent activity
		Activity tabHost = caller.getParent();
		if(tabHost == null) {
			return false;
		}

		// walk up to the enclosing activity stack
		Activity tabActiviy = tabHost;
		while(!(tabActiviy instanceof BaseActivityStack)) {
			tabActiviy = tabActiviy.getParent();
			if(tabActiviy == null) {
				break;
			}
		}

		if(tabActiviy != null) {
			// get the root activity
			Activity mainActivity = tabActiviy.getParent();
			if(mainActivity != null) {
				// get banner and modify its visibility
				View mainView = mainActivity.findViewById(R.id.ad_banner_layout);
				mainView.setVisibility(visibity);
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Clicks the search button through the same parent walk. Returns false on the same conditions.
	 */
	public static boolean performClickBannerSearch(Activity caller) {
		boolean result = false;
		// get the parent activity
		Activity tabHost = caller.getParent();
		if(tabHost == null) {
			return false;
		}

		// walk up to the enclosing activity stack
		Activity tabActiviy = tabHost;
		while(!(tabActiviy instanceof BaseActivityStack)) {
			tabActiviy = tabActiviy.getParent();
			if(tabActiviy == null) {
				break;
			}
		}

		if(tabActiviy != null) {
			// get the root activity
			Activity mainActivity = tabActiviy.getParent();
			if(mainActivity != null) {
				// click the search button
				View mainView = mainActivity.findViewById(R.id.SearchButton);
				mainView.performClick();
				result = true;
			}
		}
		return result;
	}
}
