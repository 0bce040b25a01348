/*
 * Lazily creates and hands out one shared instance each of the immediate and the scheduled
 * background job dispatcher, both typed as IBgJobDispatcher, so Job can queue work without knowing
 * which class runs it; the getters are synchronized so concurrent first calls build only one of
 * each.
 */
package com.obmemex.nowtvapp.common;

import com.obmemex.nowtvapp.bg.BgJobDispatcher;
import com.obmemex.nowtvapp.bg.ScheduledJobDispatcher;

public class BgJobDispatcherFactory {
    static BgJobDispatcher dispatcherInst = null;
    static ScheduledJobDispatcher scheduledJobDispatcherInst = null;
    
    public synchronized static IBgJobDispatcher getBgJobDispatcher(){
        if (dispatcherInst == null){
            dispatcherInst = new BgJobDispatcher();
        }
        // start() runs on every call, not only after creation, so each caller gets a started
        // dispatcher; the scheduled getter below never calls start().
        dispatcherInst.start();
        return dispatcherInst;
    }
    
    public synchronized static IBgJobDispatcher getScheduledJobDispatcher(){
        if (scheduledJobDispatcherInst == null){
            scheduledJobDispatcherInst = new ScheduledJobDispatcher();
        }
        return scheduledJobDispatcherInst;
    }
}
