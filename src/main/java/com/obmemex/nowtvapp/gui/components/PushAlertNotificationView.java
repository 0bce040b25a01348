package com.obmemex.nowtvapp.gui.components;

import android.widget.RemoteViews;

import com.selnelix.util.Constants;
import com.obmemex.nowtvapp.R;

/**
 * <pre>Push alert notification view.
 */
@Deprecated
public class PushAlertNotificationView extends RemoteViews {
	
	/**
	 * Construct <code class = "prettyprint">PushAlertNotificationView</code>
	 * element.
	 */
	public PushAlertNotificationView() {
		// RemoteViews resolves the layout id in the package whose name is passed here.
		super(Constants.getPackageName(), R.layout.pushalert_notification_view);
		
	}
	
}
