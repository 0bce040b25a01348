/*
 * Builds background work items whose type and arguments travel in a pooled Message, with flags for
 * synchronous running, queue-head placement and a direct UI reply. sendToTarget queues the job on
 * the immediate dispatcher, while sendDelay and sendAtAbsoluteTime stamp an absolute expiry time
 * and queue it on the scheduled dispatcher instead. The static helpers send control jobs to the
 * scheduled dispatcher to cancel jobs of one type or refresh its timer.
 */
package com.obmemex.nowtvapp.common;

import android.os.Handler;
import android.os.Message;

import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;

public class Job extends JRBase {

    private Job() {
        super();
    }

    public Job(JobType oWhat) {
        super(oWhat);
    }

    public Job(JobType oWhat, Handler oTarget) {
        // The UI handler is kept among the arguments, not as the message target, so sending always
        // goes through a dispatcher.
        super(oWhat);
        set(JRParam.UIHANDLER, oTarget);
    }

    public Handler getUiHandler() {
        return (Handler) get(JRParam.UIHANDLER);
    }

    // set/check the job is synchronized job
    public Job doJobSynchronously() {
        set(JRParam.SYNCJOB, Boolean.valueOf(true));
        return this;
    }

    public boolean isSyncJob() {
        // The flags are presence checks: any non-null value counts as set, and there is no way to
        // clear one.
        return get(JRParam.SYNCJOB) != null;
    }

    // set/check the job is scheduled to head of queue
    public Job scheduleToQueueHead() {
        set(JRParam.SCHDTOHEAD, Boolean.valueOf(true));
        return this;
    }

    public boolean isScheduledToQueueHead() {
        return get(JRParam.SCHDTOHEAD) != null;
    }

    // set/check the response goes directly to the UI
    public Job directSendToUI() {
        set(JRParam.DIRECT_UI_RESPONSE, Boolean.valueOf(true));
        return this;
    }

    public boolean isDirectSendToUI() {
        return get(JRParam.DIRECT_UI_RESPONSE) != null;
    }
    
    public boolean uiHasPendingResponse(){
        Handler uiHandler = getUiHandler();
        if( uiHandler == null ){
            return false;
        }
        // True when the UI handler already has a queued message whose what equals this job's type
        // ordinal.
        return uiHandler.hasMessages(getJobType().ordinal());
    }

    // override to support job queue
    public void sendToTarget() {
        IBgJobDispatcher iDispatcher = BgJobDispatcherFactory.getBgJobDispatcher();
        iDispatcher.queueJob(this);
    }

    public void sendDelay(long millisec){
        if (millisec <= 0){
            throw new IllegalArgumentException("millisec should be greater than 0");
        }
        set(JRParam.SCHD_EXPIRING_TIME, System.currentTimeMillis()+millisec);
        IBgJobDispatcher iDispatcher = BgJobDispatcherFactory.getScheduledJobDispatcher();
        iDispatcher.queueJob(this);
    }
    
    public void sendAtAbsoluteTime(long sysTimeInMillis){
        if( sysTimeInMillis <= System.currentTimeMillis() ){
            throw new IllegalArgumentException("Can't send in the past !");
        }
        set(JRParam.SCHD_EXPIRING_TIME, sysTimeInMillis);
        IBgJobDispatcher iDispatcher = BgJobDispatcherFactory.getScheduledJobDispatcher();
        iDispatcher.queueJob(this);
    }    
    
    public void recycle() {
        msg.recycle();
    }

    public Job copy() {
        Job oJ = new Job();
        // need to use this method instead of msg = msg 
        oJ.msg = Message.obtain(getUiHandler(),getJobType().ordinal());
        oJ.msg.obj = argFields;
        oJ.argFields = argFields;
        return oJ;
    }
    
    public static void killScheduledJob(JobType killWhichType){
        Job killJob = new Job(JobType.KILL_JOB);
        // The control job names the type to cancel in JOB_TYPE.
        killJob.set(JRParam.JOB_TYPE, killWhichType);
        IBgJobDispatcher iDispatcher = BgJobDispatcherFactory.getScheduledJobDispatcher();
        iDispatcher.queueJob(killJob);
    }
    
    public static void updateSchedulerTimer(){
        Job updateTimerJob = new Job(JobType.UPDATE_SCHEDULE_TIMER);
        IBgJobDispatcher iDispatcher = BgJobDispatcherFactory.getScheduledJobDispatcher();
        iDispatcher.queueJob(updateTimerJob);
    }
}
