/*
 * Holds delayed jobs in a queue sorted by SCHD_EXPIRING_TIME and arms one countdown timer for the
 * earliest one. queueJob routes KILL_JOB to removal and UPDATE_SCHEDULE_TIMER to re-arming, and
 * inserts every other job in time order. When the timer finishes, onTimerExpired removes all jobs
 * that are due. A due job goes straight to its UI handler through BgFunc.sendResponse or to the
 * background dispatcher, and the timer is then re-armed for the new head. queueJob and
 * onTimerExpired synchronize on this instance, and the private helpers rely on being called from
 * them.
 */
package com.obmemex.nowtvapp.bg;

import com.selnelix.util.AppLog;
import com.selnelix.util.CountDownTimer;
import com.obmemex.nowtvapp.common.BgJobDispatcherFactory;
import com.obmemex.nowtvapp.common.IBgJobDispatcher;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;

import java.util.Vector;

public class ScheduledJobDispatcher implements IBgJobDispatcher {
    private class DoJobTimer extends CountDownTimer {

	public DoJobTimer() {
	    super(1, false);
	}

	@Override
	public void onFinish() {
	    onTimerExpired();
	}
    }

    // /////////////////////////////////////// globals
    private Vector<Job> scheduledJobQueue = new Vector<Job>();
    private DoJobTimer doJobTimer = new DoJobTimer();

    // /////////////////////////////////////// internal use

    private void killScheduledJob(Job job) {
	// The job's JOB_TYPE parameter names the type to remove. KILL_JOB itself clears the whole
	// queue.
	JobType jobType = (JobType) job.get(JRParam.JOB_TYPE);

	AppLog.d("+++++ kill scheduled job = " + jobType);
	if (jobType == JobType.KILL_JOB) {
	    scheduledJobQueue.removeAllElements();
	} else {
	    Job bgJob;
	    int index = 0;
	    // The index advances only when nothing was removed, because removal shifts the next job
	    // into the same slot.
	    while (index < this.scheduledJobQueue.size()) {
		bgJob = this.scheduledJobQueue.get(index);
		if (bgJob.getJobType() == jobType)
		    this.scheduledJobQueue.remove(index);
		else
		    index++;
	    }

	}

	resetDoJobTimer();
    }

    private void addJobToQueue(Job job) {
	long expiringTime = ((Long) job.get(JRParam.SCHD_EXPIRING_TIME))
		.longValue();
	int index = 0;

	for (int i = 0; i < scheduledJobQueue.size(); i++) {
	    Job bgJob = scheduledJobQueue.get(i);

	    // Using >= places a new job after jobs with an equal time, so equal times run in arrival
	    // order. For example, times [10,20,20,30] plus a new 20 give index 3.
	    if (expiringTime >= ((Long) bgJob.get(JRParam.SCHD_EXPIRING_TIME))
		    .longValue())
		index++;
	    else
		break;
	}

	this.scheduledJobQueue.add(index, job);

	// Only a new head changes the earliest expiry, so the timer is re-armed only in that case.
	if (index == 0)
	    resetDoJobTimer();

	AppLog.d("+++++ scheduled job added = " + job.getJobType());
    }

    /**
     * Arms the timer for the head's remaining time, or cancels it when the queue is empty.
     */
    private void resetDoJobTimer() {
	if (this.scheduledJobQueue.size() > 0) {
	    Job bgJob = this.scheduledJobQueue.get(0);
	    doJobTimer.resetTimer(((Long) bgJob
		    .get(JRParam.SCHD_EXPIRING_TIME)).longValue()
		    - System.currentTimeMillis());
	} else
	    doJobTimer.cancel();
    }

    private synchronized void onTimerExpired() {
	Job bgJob = null;
	long curTime = System.currentTimeMillis();

	while (this.scheduledJobQueue.size() > 0) {
	    bgJob = this.scheduledJobQueue.get(0);
	    long expiringTime = ((Long) bgJob
		    .get(JRParam.SCHD_EXPIRING_TIME)).longValue();

	    // The queue is sorted, so the first job not yet due ends the sweep.
	    if (expiringTime > curTime)
		break;

	    AppLog.d("+++++ scheduled job expired - (" + bgJob.getJobType()
		    + ") +++++++");
	    bgJob = this.scheduledJobQueue.remove(0);
	    if (bgJob.isDirectSendToUI())
		BgFunc.sendResponse(bgJob.getUiHandler(), bgJob);
	    else
		BgJobDispatcherFactory.getBgJobDispatcher().queueJob(bgJob);
	}

	resetDoJobTimer();
    }

    // ///////////////////////////////////// interface methods
    @Override
    public synchronized void queueJob(Job job) {
	JobType jobType = job.getJobType();

	if (jobType == JobType.KILL_JOB)
	    killScheduledJob(job);
	else if (jobType == JobType.UPDATE_SCHEDULE_TIMER)
	    resetDoJobTimer();
	else
	    addJobToQueue(job);
    }
}
