/*
 * Runs one background thread that takes image-download jobs from its own queue, one at a time.
 * queueJob adds a job to the queue and releases a semaphore permit. The thread's run loop waits on
 * that semaphore, removes the head job and dispatches it. Dispatch picks a private doJob_<JobType>
 * method by reflection and caches it per type. The handlers fetch bitmaps over a shared HTTP
 * context, save them as PNG files under the app file path, count failures per URL, and post a
 * Response to the job's UI handler. This happens only while that handler is still in the job's
 * handler table. start() must run before queueJob, or jobs are dropped. A UIQUIT job clears the
 * state and ends the thread.
 */
package com.obmemex.nowtvapp.bg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.selnelix.util.AppLog;
import com.selnelix.util.Constants;
import com.selnelix.util.HTTPClient;
import com.selnelix.util.LibUtil;
import com.selnelix.util.LocalFile;
import com.selnelix.util.PatchInputStream;
import com.obmemex.nowtvapp.common.IBgJobDispatcher;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class BgDownloadDispatcher implements IBgJobDispatcher, Runnable {
    /**
     * Integer.MAX_VALUE seconds, so getJob in effect blocks until a job is queued.
     */
    private final int WAITJOBTIMESEC = Integer.MAX_VALUE;

    private static final String HANDLER_PREFIX = "doJob_";
    /**
     * Cache from job type to its reflected handler, so each type's name lookup happens at most
     * once once it succeeds.
     */
    private Hashtable<JobType, Method> methodTable =
            new Hashtable<JobType, Method>();
    /**
     * Holds one permit per queued job; fair ordering wakes waiters in arrival order.
     */
    private Semaphore queueSem = new Semaphore(0, true);
    private Thread thrd;
    /**
     * Written from callers' threads in queueJob and read by the worker thread, hence a
     * synchronized Vector.
     */
    private Vector<Job> jobQueue = new Vector<Job>();
    /**
     * URL to failed-download count, touched only by handlers running on this dispatcher's thread.
     * Counts are therefore per dispatcher, not shared across a pool.
     */
    private HashMap<String, Integer> downloadRecords = new HashMap<String, Integer>();
    private HTTPClient.HttpClientContext httpClientCtxt = new HTTPClient.HttpClientContext();

    public BgDownloadDispatcher() {
    }

    /**
     * True from start() until run() exits, which happens after a UIQUIT job.
     */
    public boolean isAlive() {
        return (thrd != null);
    }

    @Override
    public void queueJob(Job job) {
        // Jobs queued before start() or after the thread has ended are silently discarded.
        if (!isAlive()) return;

        if (job.isScheduledToQueueHead())
            jobQueue.insertElementAt(job, 0);
        else
            jobQueue.add(job);

        // Releasing after the insert means a woken worker always finds the job already in the
        // queue.
        queueSem.release();
    }

    /**
     * Calling this again while the thread exists does nothing. After a UIQUIT has ended the
     * thread, it starts a fresh one.
     */
    public void start() {
        if (thrd == null) {
            thrd = new Thread(this);
            thrd.start();
        }
    }

    /**
     * Returns null if the wait is interrupted, or if a permit is obtained but the queue is empty.
     * The run loop simply waits again.
     */
    private Job getJob() {
        try {
            if (queueSem.tryAcquire(WAITJOBTIMESEC, TimeUnit.SECONDS)) {
                if (!jobQueue.isEmpty()) {
                    return jobQueue.remove(0);
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    public void run() {
        Job newJob;

        final String curThd = "****** download thread starts -- (" + Thread.currentThread().getId() + ") *****";
        AppLog.d(curThd);

        boolean isAlive = true;
        do {
            newJob = getJob();
            if (newJob != null) {
                dispatchJob(newJob);

                // The UIQUIT handler has already run at this point, so its clearing happens before
                // the loop ends.
                if (newJob.getJobType() == JobType.UIQUIT) isAlive = false;

                newJob.recycle();
            }
        } while (isAlive);

        // Makes isAlive false, so later queueJob calls drop their jobs until start() is called
        // again.
        thrd = null;

        AppLog.d(curThd.replace("starts", "ends"));
    }

    private void dispatchJob(Job job) {
        JobType jobType = job.getJobType();
        Method mHandler = methodTable.get(jobType);

        if (mHandler == null) {
            try {
                // For example, JobType.DOWNLOAD_VODIMAGES resolves to
                // doJob_DOWNLOAD_VODIMAGES(Job).
                String mHandlerName = HANDLER_PREFIX + jobType.name();

                mHandler = BgDownloadDispatcher.class.getDeclaredMethod(mHandlerName, Job.class);
                // The handlers are private, so reflective invocation needs access enabled.
                mHandler.setAccessible(true);

                methodTable.put(jobType, mHandler);
            } catch (NoSuchMethodException e) {
                // A type with no handler is not cached, so the lookup is repeated for each such
                // job, and the job itself is skipped.
                mHandler = null;
            }
        }

        if (mHandler != null) {
            try {
                mHandler.invoke(this, job);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True once a URL has more than 8 recorded failures. Eight failures still allow a ninth try,
     * and from the ninth failure on the URL is skipped.
     */
    private boolean tooManyDownloadFailure(String URI) {
        final int MAXFAILATTEMPTS = 8;

        Integer numOfRecord = downloadRecords.get(URI);
        if (numOfRecord != null) {
            if (numOfRecord > MAXFAILATTEMPTS) {
                AppLog.d("Download fail too many: " + URI);
                return true;
            }
        }

        return false;
    }

    /**
     * Counts only grow; only a UIQUIT job resets them.
     */
    private void saveDownloadFailRecord(String URI) {
        Integer numOfRecord = downloadRecords.get(URI);
        if (numOfRecord == null) {
            downloadRecords.put(URI, 1);
        } else {
            int newNumOfRecord = numOfRecord + 1;
            downloadRecords.put(URI, newNumOfRecord);
        }
    }


    /**
     * Returns null when the GET yields no stream or decoding fails. Both the wrapper and the raw
     * stream are closed in either case.
     */
    private static Bitmap downloadImage(HTTPClient.HttpClientContext client, String url) {
        InputStream istream = HTTPClient.httpGetStream(client, url);

        Bitmap bm = null;
        if (istream == null) {
            AppLog.d("Download Image Fail :" + url);
        } else {
            PatchInputStream pstream = new PatchInputStream(istream);

            try {
                bm = BitmapFactory.decodeStream(pstream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                LibUtil.close(pstream);
                LibUtil.close(istream);
            }
        }

        return bm;
    }

    /**
     * Static and synchronized, so all dispatcher threads write files one at a time. An existing
     * file counts as success without rewriting. A failed encode or write deletes the file so no
     * partial image remains. For PNG, Android ignores the quality value of 100.
     */
    private static synchronized boolean saveImage(String fname, Bitmap bmp, float targetWidth) {
        if (LocalFile.exists(fname)) return true;
        boolean compressIsOK = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fname);
            compressIsOK = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            if (compressIsOK) {
                out.flush();
            } else {
                AppLog.d(" Save Fail: filename = " + fname);
                return false;
            }
        } catch (Exception e) {
            compressIsOK = false;
            e.printStackTrace();
            return false;
        } finally {
            LibUtil.close(out);
            if (!compressIsOK) new File(fname).delete();
        }
        return true;
    }

    @SuppressWarnings("unused")
    private void doJob_DOWNLOAD_CHANNELICON(Job job) {
        ArrayList<String> urls = (ArrayList<String>) job.get(JRParam.IMGURLLIST);
        ArrayList<String> fnames = (ArrayList<String>) job.get(JRParam.IMGFILENAMELIST);
        ConcurrentHashMap<String, Handler> uiHandlerTable = (ConcurrentHashMap<String, Handler>) job.get(JRParam.UIHANDLER_TABLE);
        float targetWidth = 0;
        // IMGHEIGHT must hold a Float when present; otherwise the cast fails and the dispatcher
        // prints the exception.
        if (job.get(JRParam.IMGHEIGHT) != null) {
            targetWidth = (Float) job.get(JRParam.IMGHEIGHT);
        }
        String fullFileName = null;
        for (int index = 0; index < urls.size(); index++) {

            fullFileName = Constants.getAppFilePath() + fnames.get(index);

            if (LocalFile.exists(fullFileName)) {
                // An existing file ends the search without posting any response.
                break;
            } else {
                String url = urls.get(index);
                if (tooManyDownloadFailure(url)) {
                    continue;
                }

                Bitmap bmp = downloadImage(httpClientCtxt, url);
                if (bmp != null) {
                    if (!saveImage(fullFileName, bmp, targetWidth)) {
                        // A failed save moves on to the next candidate URL, without recording a
                        // failure for this one.
                        continue;
                    }
                    Handler handler = job.getUiHandler();
                    // Only a handler still present in the shared table is notified, so a screen
                    // that has unregistered gets nothing.
                    if (uiHandlerTable.containsValue(handler)) {
                        Response rep = new Response(handler, job.getJobType());
                        rep.set(JRParam.CHANNELID, job.get(JRParam.CHANNELID));
                        rep.sendToTarget();
                    }
                    return;
                } else {
                    saveDownloadFailRecord(url);
                    continue;
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private void doJob_DOWNLOAD_VODIMAGES(Job job) {
        ArrayList<String> urls = (ArrayList<String>) job.get(JRParam.IMGURLLIST);
        ArrayList<String> fnames = (ArrayList<String>) job.get(JRParam.IMGFILENAMELIST);
        ConcurrentHashMap<String, Handler> uiHandlerTable = (ConcurrentHashMap<String, Handler>) job.get(JRParam.UIHANDLER_TABLE);
        String fullFileName = null;
        int downloadSuccess = 0;
        // All images are required. Files already present and freshly saved downloads both count as
        // success.
        for (int index = 0; index < urls.size(); index++) {

            fullFileName = Constants.getAppFilePath() + fnames.get(index);

            if (LocalFile.exists(fullFileName)) {
                downloadSuccess++;
            } else {
                String url = urls.get(index);
                if (tooManyDownloadFailure(url)) {
                    continue;
                }

                Bitmap bmp = downloadImage(httpClientCtxt, url);
                if (bmp != null) {
                    if (saveImage(fullFileName, bmp, 0)) {
                        downloadSuccess++;
                    }
                } else {
                    saveDownloadFailRecord(url);
                }

            }
        }

        // An empty URL list gives 0 == 0, so a response is still posted.
        if (downloadSuccess == urls.size()) {
            Handler handler = job.getUiHandler();
            if (uiHandlerTable.containsValue(handler)) {
                Response rep = new Response(handler, job.getJobType());
                // The poster URL is forwarded only when the job carries one.
                if (job.get(JRParam.VOD_POSTER_URL) != null) {
                    rep.set(JRParam.VOD_POSTER_URL, job.get(JRParam.VOD_POSTER_URL));
                }
                rep.sendToTarget();
            }
        }


    }

    @SuppressWarnings("unused")
    private void doJob_UIQUIT(Job job) {
        downloadRecords.clear();
        jobQueue.clear();
        queueSem.drainPermits();
    }
}
