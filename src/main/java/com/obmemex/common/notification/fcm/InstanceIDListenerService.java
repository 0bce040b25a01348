/*
 * Runs as an IntentService whose worker thread only logs each intent it receives.
 */
package com.obmemex.common.notification.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class InstanceIDListenerService extends IntentService {

    public InstanceIDListenerService() {
        // IntentService uses this name, the simple class name, for its worker thread.
        super(InstanceIDListenerService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(getClass().getSimpleName(), "onHandleIntent: " + intent);
    }
}
