/*
 * Single-method contract through which Job and the dispatcher factory hand a job to whichever
 * dispatcher will run it.
 */
package com.obmemex.nowtvapp.common;

public interface IBgJobDispatcher {
    public void queueJob(Job oJob);
}
