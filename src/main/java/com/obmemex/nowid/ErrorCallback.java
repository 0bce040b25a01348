/*
 * Callback that receives the error, if any, when an operation completes.
 */
package com.obmemex.nowid;

public interface ErrorCallback {
	public void operationComplete(Throwable error);
}
