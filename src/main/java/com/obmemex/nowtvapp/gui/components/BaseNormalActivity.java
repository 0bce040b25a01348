/*
 * Base class for ordinary screens. It registers a UI handler with UIFunc for its lifetime and
 * tracks whether it is in the background. It owns one progress dialog and a list of popup dialogs.
 * getPopupDialog builds an AlertDialog on the parent context, registers it, and sets this activity
 * as its dismiss listener so onDismiss removes it again. onDestroy dismisses every listed popup,
 * and so does onPause when enabled through setDismissPopupIfBg. UI setting changes from
 * handleCommonResponse go to changeUI at once in the foreground; in the background they are merged
 * and held until the next onResume.
 */
package com.obmemex.nowtvapp.gui.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.selnelix.util.AppLog;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.UIChangedSettings;
import com.obmemex.nowtvapp.gui.UIFunc;
import com.obmemex.nowtvapp.nowselect.TabActivityBannerController;

import java.util.ArrayList;
import java.util.Locale;

public abstract class BaseNormalActivity extends Activity implements
        DialogInterface.OnDismissListener {
    private boolean isBackground = false;
    private boolean isDismissPopupIfBg = false; // dismiss popupdialog if this page is backgound,
    private ProgressDialog mProProgressDialog;
    private ArrayList<DialogInterface> popupDialogList;
    /**
     * Pending UI change not yet applied; null when nothing is waiting.
     */
    private UIChangedSettings uiChanged = null;
    
    @Override
    protected void onCreate (Bundle icicle) {
        super.onCreate(icicle);
        // Unlike BaseActivityStack, this registers even when getUIHandler returns null.
        UIFunc.regUIHandler(this, getUIHandler());
        popupDialogList = new ArrayList<DialogInterface>();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        dismissPopupDialog();
        UIFunc.unregUIHandler(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // A change that arrived while paused is applied exactly once, then cleared.
        if(uiChanged != null) {
            changeUI(uiChanged);
            uiChanged = null;
        }
        isBackground = false;
        UIFunc.uiIsForeground(this);
        TabActivityBannerController.setTabActivityBannerVisibility(this, View.VISIBLE);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        isBackground = true;
        if(isDismissPopupIfBg)
            dismissPopupDialog();
        UIFunc.uiIsBackground(this);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a top-level activity updates the app locale; children of an activity group skip it.
        if(!isChild())
            UserSettings.updateAppLocale(this);
    }

    protected final void triggerUIChange(UIChangedSettings uiChanged) {        
        if(this.uiChanged != null) {
            // Merges by OR so no pending flag is lost. Example: pending font=true, lang=false plus
            // incoming font=false, lang=true gives font=true, lang=true for the later changeUI.
            this.uiChanged.setFontSizeChanged(this.uiChanged.isFontSizeChanged() | uiChanged.isFontSizeChanged());
            this.uiChanged.setLangChanged(this.uiChanged.isLangChanged() | uiChanged.isLangChanged());
        } else {
            // The first pending change is kept as uiChanged.copy(), and later merges modify that
            // stored instance.
            this.uiChanged = uiChanged.copy();
        }
        
        // In the foreground the change is applied and cleared now; in the background it waits for
        // onResume.
        if(!isBackground) {
            changeUI(this.uiChanged);
            this.uiChanged = null;
        }
    }
    
    protected abstract Handler getUIHandler();

    protected void setDismissPopupIfBg(boolean _isDismissPopupIfBg){
        isDismissPopupIfBg = _isDismissPopupIfBg;
    }
    
    protected boolean isLoadingInProgress(){
        // False both when no dialog exists and when the last one is no longer showing.
        return mProProgressDialog != null && mProProgressDialog.isShowing();
    }
    
    protected void showProgressDialog(int resourceId) {
        showProgressDialog(getString(resourceId));
    }
    
    protected void showProgressDialogIfNotExists(int resourceId) {
        if(!isLoadingInProgress())
            showProgressDialog(getString(resourceId));
    }
    
    protected void showProgressDialogIfNotExists(String msg) {
        if(!isLoadingInProgress())
            showProgressDialog(msg);
    }
    
    private void showProgressDialog(String msg) {
        // A showing dialog is dismissed first so only one is tracked; a non-null but hidden one is
        // simply replaced.
        if (mProProgressDialog != null && mProProgressDialog.isShowing())
            mProProgressDialog.dismiss();
        
        // Show by different parent Context if it is child of Tab Activity
        if(isChild())
            mProProgressDialog = UIFunc.showFormattedProgressDialog(msg); 
        else
            mProProgressDialog = UIFunc.showFormattedProgressDialog(this, msg);
    }

    protected void dismissProgressDialog(){
        // Nulling the field makes isLoadingInProgress return false.
        if (mProProgressDialog != null){
            mProProgressDialog.dismiss();
            mProProgressDialog = null;
        } 
    }
    
    protected android.content.Context getParentContext(){
        // Children of an activity group build dialogs on UIFunc's main UI context rather than on
        // themselves; this context may be null, and each getPopupDialog checks for that.
        return isChild() ? UIFunc.getUIMainContext() : this;
    }
    
    protected void regPopupDialog(DialogInterface di){
        popupDialogList.add(di);
        AppLog.d(">>>>> register popUpDialog");
    }
    
    protected void unregPopupDialog(DialogInterface di){
        popupDialogList.remove(di);
        AppLog.d("<<<<< popUpDialog dismiss");
    }
    
    protected android.app.AlertDialog getPopupDialog(){
        Context context = getParentContext();
        // Returns null when no parent context is available, so callers must check the result.
        if(context == null)
        {
        	return null;
        }
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(context).create();
        // Only this overload makes the dialog non-cancelable; the list variants below do not set
        // it.
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(UIFunc.dialogKeyFilterListener);
        // Registering this activity as dismiss listener means any dismissal removes the dialog
        // from popupDialogList through onDismiss.
        alertDialog.setOnDismissListener(this);
        regPopupDialog(alertDialog);
        return alertDialog;
    }
    
    protected android.app.AlertDialog getPopupDialog(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener){
        Context context = getParentContext();
        if(context == null)
        {
        	return null;
        }
        
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setSingleChoiceItems(items, checkedItem, listener);
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.setOnKeyListener(UIFunc.dialogKeyFilterListener);
        alertDialog.setOnDismissListener(this);
        regPopupDialog(alertDialog);
        return alertDialog;
    }
    
    protected android.app.AlertDialog getPopupDialog(CharSequence[] items, DialogInterface.OnClickListener listener){
        Context context = getParentContext();
        if(context == null)
        {
        	return null;
        }
        
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setItems(items, listener);
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.setOnKeyListener(UIFunc.dialogKeyFilterListener);
        alertDialog.setOnDismissListener(this);
        regPopupDialog(alertDialog);
        return alertDialog;
    }
    
    protected void dismissPopupDialog(){
        // Each dialog is removed before it is dismissed, so the onDismiss callback that follows
        // finds it already gone and the loop empties the list.
        while(!popupDialogList.isEmpty())  {
            DialogInterface dif = popupDialogList.remove(0);
            dif.dismiss();
            AppLog.d("+++ kill dialog");
        }
    }
    
    public void onDismiss(DialogInterface arg0) {
        unregPopupDialog(arg0);
    }
    
    public boolean isFinishAppWhenBack() {
        // Defaults to false; a subclass returning true makes Back in BaseActivityStack finish the
        // whole group.
        return false;
    }
    
    protected void changeUI(UIChangedSettings uiChanged) {
    }
    
    protected boolean handleCommonResponse(JobType jobType, Response response) {
        // Expects the response to hold a UIChangedSettings under JRParam.UI_CHANGED_SETTINGS.
        // FINISH is acted on only by top-level activities; a child returns false for it.
        if(jobType == JobType.UI_SETTING_CHANGED) {
            triggerUIChange((UIChangedSettings)response.get(JRParam.UI_CHANGED_SETTINGS));
            return true;
        } else if (jobType == JobType.FINISH && !isChild()) {
        	finish();
        	return true;
        }
        return false;
    }
    
	/**
	 * On Android 7+ with a Chinese locale variant, forces the resources to the plain Chinese locale.
	 */
	@Override
	public Resources getResources() {
        // The locale test uses Locale.toString: "zh_HK" (length 5) is rewritten, while plain "zh"
        // (length 2) is left alone. Because the process default locale becomes plain Chinese here,
        // later calls take the unchanged path.
        if (Build.VERSION.SDK_INT >= 24) {  // 24 = Build.VERSION_CODES.N

	        Locale locale1 = Locale.getDefault();
	        String localeName = locale1.toString();
	        
	        // For Android 7+ + ZH variant only
	        if (localeName.startsWith("zh") && localeName.length() > 2) {

		        Log.i(getClass().getSimpleName(), "getResources: locale1="+locale1.toString());

		        Resources res = super.getResources();
			    // This changes the process-wide default locale and the shared Resources
			    // configuration, not just this activity.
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
	
	protected void updateSession(WebTvApiRequest.Callback onTicketResponse)
    {
		// The callback is set on the shared request before updateSession(false) starts, so the
		// response can reach it.
		WebTvApiRequest wtar = WebTvApiRequest.getInstance();
    	wtar.setCallback(onTicketResponse);
        wtar.updateSession(false);
    }
}
