/*
 * Stand-in for com.obmemex.cpms.cpmsmobiletag.CPMS, the page-view tag library, which is not in
 * the first commit nor served anywhere. Page views and button clicks are written to the log.
 */
package com.obmemex.cpms.cpmsmobiletag;

import android.content.Context;
import android.util.Log;

public class CPMS {

    private static final String TAG = "CPMS";

    private final String packageName;
    private final String pageName;

    public CPMS(Context context, String pageName) {
        this.packageName = context.getPackageName();
        this.pageName = pageName;
    }

    public void logPageView() {
        Log.i(TAG, packageName + " page view: " + pageName);
    }

    public void logButtonClick(String buttonName) {
        Log.i(TAG, packageName + " button click: " + pageName + "/" + buttonName);
    }
}
