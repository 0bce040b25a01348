package com.obmemex.nowtvapp.bg;

import com.selnelix.util.AppLog;
import com.obmemex.nowtvapp.common.IBgJobDispatcher;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.jrenum.JobType;

import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class BgJobDispatcher implements IBgJobDispatcher, Runnable{
    /**
     * Idle timeout in seconds. After it expires, run checks the UI pages and updates the scheduler
     * timer.
     */
    private final int LONG_WAITTIME = 60;
    private int waitJobTimeSec = LONG_WAITTIME;

    private Thread thrd;
    private Vector<Job> jobQueue = new Vector<Job>();
    private Semaphore queueSem = new Semaphore(0, true);
    private Controller controller = new Controller();

    public BgJobDispatcher() {
    }


    public synchronized void start() {
        if (thrd == null) {
            thrd = new Thread(this);
            thrd.start();
        }
    }

    public void queueJob(Job job) {
        // Sync jobs skip the queue and run on the caller's thread, even before start or while the
        // worker is busy.
        if (job.isSyncJob()) {
            controller.dispatchJob(job);   // runs on the caller's thread
        } else {
            if (job.isScheduledToQueueHead())
                jobQueue.insertElementAt(job, 0);
            else
                jobQueue.add(job);

            queueSem.release();
            // Starts a worker again if the one that was running exited before this job came.
            start();
        }
    }

    private Job getJob() {
        try {
            // Returns false on timeout, which run treats as an idle period.
            if (queueSem.tryAcquire(waitJobTimeSec, TimeUnit.SECONDS)) {
                if (!jobQueue.isEmpty()) {
                    return jobQueue.remove(0);
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /*
    The thread ends on a UIQUIT job, or when no job arrives in time and
    all UI pages are dead; otherwise an idle wait updates the scheduler timer.
     */
    @Override
    public void run() {
        Job newJob;
        AppLog.d("****** bg thread starts *****");

        do {
            newJob = getJob();
            if (newJob != null) {
                controller.dispatchJob(newJob);
                newJob.recycle();
                if (newJob.getJobType() == JobType.UIQUIT) {
                    break;
                }
            } else {
                // The thread exits once no UI page is alive. Clearing thrd lets start launch a new
                // one.
                if (controller.isAllUIPageDead()) {
                    break;
                } else {
                    Job.updateSchedulerTimer();
                }
            }
        } while (true);

        synchronized (this) {
            thrd = null;
            // A job queued while this worker was exiting found it still set and started none.
            if (!jobQueue.isEmpty()) start();
        }
        AppLog.d("****** bg thread ends *****");
    }


}
