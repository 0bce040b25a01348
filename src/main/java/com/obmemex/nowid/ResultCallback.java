package com.obmemex.nowid;

public interface ResultCallback {
    /**
     * Called when an operation completes.
     * @param result The result code of the operation.
     */
    void operationComplete(int result);


}
