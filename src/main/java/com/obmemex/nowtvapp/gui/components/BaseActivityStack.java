/*
 * Keeps child activities of one window as a stack, using the LocalActivityManager of an
 * ActivityGroup. startChildActivity launches a child under its full class name, pushes that name
 * onto childList and shows the child's decor view. killChildren destroys names from the top and
 * shows the new top child again. The Back key pops the top child while more than one child exists,
 * unless that child is a BaseNormalActivity asking to finish the whole group. A child's own
 * finish() reaches finishFromChild, which either finishes the group or pops one child.
 */
package com.obmemex.nowtvapp.gui.components;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.selnelix.util.Strings;
import com.obmemex.nowtvapp.gui.UIFunc;

import java.util.ArrayList;

public class BaseActivityStack extends ActivityGroup {
    /**
     * Full class names of live children in start order; the first entry is the root, the last is
     * the child on screen, and each name is also its LocalActivityManager id.
     */
    private ArrayList<String> childList;
    
    @Override
    protected void onCreate (Bundle icicle) {
        super.onCreate(icicle);
        
        // Registration happens only when a subclass overrides getUIHandler to return a handler;
        // the base version returns null, so the group alone registers nothing.
        if(getUIHandler() != null)
            UIFunc.regUIHandler(this, getUIHandler());
        
        // The list is created here, so every other method assumes onCreate has already run.
        childList = (childList == null) ? new ArrayList<String>() : childList;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(getUIHandler() != null)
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

    public boolean isChildActivityAlreadyExist(Class<?> c)    {
    	String classFullName = Strings.getFullClassName(c);
    	// Matches by class name only, so two children of the same class cannot be told apart.
    	return childList.contains(classFullName);
    }
    
    @Override
    public void finishFromChild(Activity child) {
        // With a single child left, finishing it means finishing the whole group; otherwise only
        // the top child is popped.
        if(childList.size() == 1) {
            finish(); // The top level activity;
        } else {
            killChildren(1);  // Remove the current activity;
        }
    }
    
    public void killAllChildrenExceptRoot() {
    	// Example: with four children, size-1 is 3, so three pops leave only the root.
    	killChildren(childList.size()-1);
    }
    
    private void killChildren(int n) {
        // With zero or one child nothing happens, so the root is never destroyed here; n must not
        // exceed size-1. Example: [A, B, C] with n=1 destroys C, removes it, and shows B again.
        if(childList.size() > 1) {
            LocalActivityManager lam = getLocalActivityManager();
            int lastActivityIdx = childList.size()-1;
            for(int i = n; i > 0; i--) {
                lam.destroyActivity(childList.get(lastActivityIdx),  true);
                childList.remove(lastActivityIdx);
                lastActivityIdx--;
            }
            
            String childClassName = childList.get(lastActivityIdx);
            // Restarts the surviving top child under its id, using its own intent with the flags
            // replaced by FLAG_ACTIVITY_BROUGHT_TO_FRONT, and makes its window the group's
            // content.
            Intent i = lam.getActivity(childClassName).getIntent();
            i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            Window w = lam.startActivity(childClassName, i);
            setContentView(w.getDecorView());
        }
    }
    
    public void startChildActivity(Class<?> c, Bundle arg)    {
        String classFullName = Strings.getFullClassName(c);
        Intent i = new Intent(this, c);
        if(arg != null)
            i.putExtras(arg);
        
        // The name is pushed only when a window comes back, and it is pushed even if the class is
        // already listed, so the list can hold duplicates.
        Window w = getLocalActivityManager().startActivity(classFullName, i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        if(w != null)
        {
            childList.add(classFullName);
            setContentView(w.getDecorView());
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isEventHandled = false;
        
        // Back with only the root present falls through to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && childList.size() > 1) {
            // When childWishToFinishApp returns true it has already finished the group, so the top
            // child is not finished separately.
            if (!childWishToFinishApp())
                finishTopmostChildActivity();
            isEventHandled = true;
        } else {
            isEventHandled = super.onKeyDown(keyCode, event);
        }
        return isEventHandled;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    private void finishTopmostChildActivity() {
        Activity a = this.getTopmostChildActivity();
        // A child's finish() is passed to finishFromChild on this group, which pops the child from
        // the list.
        a.finish();
    }
    
    private boolean childWishToFinishApp() {
        Activity a = this.getTopmostChildActivity();
        // Only BaseNormalActivity children can ask for the whole group to close, through
        // isFinishAppWhenBack.
        if ( !(a instanceof BaseNormalActivity))
            return false;
        
        BaseNormalActivity nowtvBa = (BaseNormalActivity)a;            
        if(!nowtvBa.isFinishAppWhenBack())
            return false;
        
        finish();   // make the tabwidget to quit
        return true;
    }

    public Activity getTopmostChildActivity() {
        Activity topActivity = null;
        // Returns null when no child has been started.
        if (childList.size() > 0)
            topActivity = getLocalActivityManager().getActivity(childList.get(childList.size()-1));
        return topActivity;
    }
    
    /**
     * Hook for subclasses; a non-null return makes onCreate register the handler and onDestroy
     * unregister it.
     */
    protected Handler getUIHandler(){
        return null;
    }
}
