/*
 * Base class for the tab host. It registers its UI handler with UIFunc from onCreate to onDestroy
 * and reports foreground and background state. Responses carrying UI setting changes go straight
 * to changeUI, with no deferral while paused. getResources applies the same rewrite of Chinese
 * locale variants to plain Chinese on API 24 and later as BaseNormalActivity.
 */
package com.obmemex.nowtvapp.gui.components;

import android.app.TabActivity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.UIChangedSettings;
import com.obmemex.nowtvapp.gui.UIFunc;

import java.util.Locale;

public abstract class BaseTabActivity extends TabActivity{

    @Override
    protected void onCreate (Bundle icicle) {
        super.onCreate(icicle);
        // Registers whatever the subclass returns, including null.
        UIFunc.regUIHandler(this, getUIHandler());
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIFunc.unregUIHandler(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        UIFunc.uiIsForeground(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        UIFunc.uiIsBackground(this);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    protected boolean handleCommonResponse(JobType jobType, Response response) {
        if(jobType == JobType.UI_SETTING_CHANGED) {
            // Applied immediately even while paused, unlike BaseNormalActivity, which defers.
            // FINISH is not handled here and yields false.
            changeUI((UIChangedSettings)response.get(JRParam.UI_CHANGED_SETTINGS));
            return true;
        } 
        return false;
    }
    
    /**
     * No-op by default; subclasses override it to redraw for changed font size or language.
     */
    protected void changeUI(UIChangedSettings uiChanged) {
    }
    
    /**
	 * On Android 7+ with a Chinese locale variant, forces the resources to the plain Chinese locale.
	 */
    @Override
    public Resources getResources() {
        // Example: default "zh_TW" has length 5, so it is rewritten to plain Chinese; "en_US" or a
        // bare "zh" returns unchanged resources.
        if (Build.VERSION.SDK_INT >= 24) {  // 24 = Build.VERSION_CODES.N

            Locale locale1 = Locale.getDefault();
            String localeName = locale1.toString();
            
            // For Android 7+ + ZH variant only
            if (localeName.startsWith("zh") && localeName.length() > 2) {

                Log.i(getClass().getSimpleName(), "getResources: locale1="+locale1.toString());

                Resources res = super.getResources();
                // This sets the process default locale, so later calls see plain "zh" and skip the
                // rewrite.
                Locale.setDefault(Locale.CHINESE);
                Configuration config = res.getConfiguration();
                config.locale = Locale.CHINESE;
                res.updateConfiguration(config, res.getDisplayMetrics());

                return res;
    
            } else {                
                return super.getResources();

            }
            
        } else {
            return super.getResources();

        }
    }
    
    public abstract Handler getUIHandler();
    
    public boolean canHandleJob(JobType type) {
        // Default declines every job type; subclasses override it to claim some.
        return false;
    }
}
