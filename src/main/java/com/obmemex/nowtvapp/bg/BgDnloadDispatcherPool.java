package com.obmemex.nowtvapp.bg;

import com.selnelix.util.AppLog;
import com.obmemex.nowtvapp.common.Job;

/**
 This is the pool of the download dispatcher.
 <P>
 Each download dispatcher is represented by a Java thread, and
 this <code>BgDnloadDispatcherPool</code> is free to create any
 number of dispatchers, thus represented by any number of threads.
 <P>
 Then, the caller is free to ask a job to any/all dispatcher(s) of
 its own choice by calling either
 <code>queueJob</code> or
 <code>queueJobToAll</code>,
 any <i>job(s)</i> will be logically queued to a particular
 dispatcher's job queue according to the calling method of choice.
 As a result of the queueing,
 any <i>dispactcher thread(s)</i>
 will then hand out the <i>job(s)</i>
 for asynchronous execution.
 <BLOCKQUOTE><I>
 Note that
 the queueing of any <i>job(s)</i>
 to any <i>dispactcher(s)</i>
 may happen either before or after
 the dispatching of those <i>job(s)</i>
 due to the asynchronous nature of parallel execution in multithreading.
 </I></BLOCKQUOTE>
 <P>
 TERMINOLOGY<BR><BLOCKQUOTE>
 <center>[ <b>job</b> ] --- is mapped to --- [ <b>dispatcher</b> ] --- is mapped to --- [ <b>thread</b> ]</center>
 </BLOCKQUOTE>
 */
public class BgDnloadDispatcherPool {
    private BgDownloadDispatcher[] dnPool;
    private int curJobDispatcher = 0;

    /**
     * Dispatchers are created but not started. Jobs queued before startAllDispatcher are dropped,
     * and a size of zero makes queueJob index out of bounds.
     */
    public BgDnloadDispatcherPool(int maxDnloadThread) {
        dnPool = new BgDownloadDispatcher[maxDnloadThread];
        for (int i = 0; i < maxDnloadThread; i++)
            dnPool[i] = new BgDownloadDispatcher();
        AppLog.d("Init " + maxDnloadThread + " download thread(s)");
    }

    public void startAllDispatcher() {
        for (BgDownloadDispatcher d : dnPool)
            d.start();
    }

    /**
     <p><b>Append</b> a <i>job</i> in a circular manner by placing
     it to the next <i>dispatcher</i> in round robin style.

     <p><b>Note:</b> This method is <b>not</b> thread safe!

     @param newJob The new <i>job</i>.
     */
    public void queueJob(Job newJob) {
        dnPool[curJobDispatcher].queueJob(newJob);

        // The index wraps back to 0, so with 3 dispatchers jobs go to 0, 1, 2, 0, 1, ...
        if (++curJobDispatcher >= dnPool.length) curJobDispatcher = 0;
    }

    /**
     <p><b>Append</b> a <i>clone job</i> to all <i>job queues</i>.

     <p><b>Note:</b> This method is <b>not</b> thread safe!

     @param newJob The new <i>job</i>.
     */
    public void queueJobToAll(Job newJob) {
        // Each dispatcher gets its own copy, because each one recycles a job after running it.
        for (BgDownloadDispatcher d : dnPool)
            d.queueJob(newJob.copy());
    }
}
