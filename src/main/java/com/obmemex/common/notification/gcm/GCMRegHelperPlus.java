/*
 * Posts a device's GCM registration to an endpoint chosen by the caller without blocking the
 * caller. The JSON body, holding the device id, registration id and app id, is built on the
 * calling thread. The HTTP post runs later on a single-thread executor that all callers share.
 */
package com.obmemex.common.notification.gcm;

import android.content.Context;

import com.obmemex.common.notification.NotificationServiceSetting;
import com.obmemex.java.http.HttpRequest;
import com.obmemex.java.serialization.Serializer;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GCMRegHelperPlus {

    private static final String TAG = GCMRegHelperPlus.class.getName();
    /**
     * One worker thread serves the whole class, so posts run one at a time in the order they were
     * queued.
     */
    private static final Executor taskQueue = Executors.newSingleThreadExecutor();

    public static void saveRegIdToServer(Context context, String regId, final String endpointUri) {

        HashMap<String, String> registrationIdObj = new HashMap<String, String>();
        registrationIdObj.put("deviceToken", NotificationServiceSetting.getDeviceInfoWithInit(context).getDeviceId());
        registrationIdObj.put("registrationId", regId);
        registrationIdObj.put("appId", NotificationServiceSetting.getAppId());

        String resultJsonStr = Serializer.serializeToJson(registrationIdObj);
        final String json = resultJsonStr;

        Runnable run = new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> args = new HashMap<String, String>();
                args.put("pushMechanismJson", json);
                // The response is not inspected, so a failed post is neither retried nor reported.
                HttpRequest.postUrl(endpointUri, args);

                System.out.printf("[%s.saveRegId.run] pushMechanismJson = " + json, TAG);
            }
        };

        taskQueue.execute(run);
    }
}
