/*
 * Registers the device with GCM and reports the registration id to the user-setting server.
 * getRegistrationId checks the device, the manifest and, on some API levels, a Google account. It
 * then returns the id GCMRegistrar already holds or starts a new registration.
 * saveRegisterIdToServer posts the device id, registration id and app id as JSON, but only when no
 * id is cached in NotificationPreferenceHelper, and caches the id after a response below 400.
 */
package com.obmemex.common.notification.gcm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.obmemex.common.notification.NotificationPreferenceHelper;
import com.obmemex.common.notification.NotificationServiceSetting;
import com.obmemex.common.notification.configuration.AppSettings;
import com.obmemex.common.notification.log.PLog;
import com.obmemex.java.http.HttpRequest;
import com.obmemex.java.http.HttpResponse;
import com.obmemex.java.serialization.Serializer;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GCMRegistrationHelper {

    private static final String TAG = GCMRegistrationHelper.class.getName();

    private static final Executor EXCUTOR = Executors.newSingleThreadExecutor();

    private static final String  getUpdateTokenUrl() {

        // The host comes from AppSettings for the current environment, and the path is appended to
        // it.
        return AppSettings.getUserSettingServerFor(AppSettings.getEnvironment()) +
                "/UserSetting.asmx/UpdatePushMechanism";
    }

    public static void saveRegisterIdToServer(Context context, final String registrationId){
        HashMap<String, String> registrationIdObj = new HashMap<String, String>();
        registrationIdObj.put("deviceToken", NotificationServiceSetting.getDeviceInfoWithInit(context).getDeviceId());
        registrationIdObj.put("registrationId", registrationId);
        registrationIdObj.put("appId", NotificationServiceSetting.getAppId());

        String resultJsonStr = Serializer.serializeToJson(registrationIdObj);

        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("pushMechanismJson", resultJsonStr);
        System.out.println("pushMechanismJson=" + resultJsonStr);

        // cached value expires after one day
        String regId = NotificationPreferenceHelper.getCachedString(context, "registrationId", NotificationPreferenceHelper.EXPIRE_DAILY);

        // The cached entry is not compared with registrationId, so while a cached value is
        // unexpired, a different id is not posted either.
        if(regId == null || "".equals(regId)){
            // The post runs synchronously on the calling thread.
            HttpResponse resultObj = HttpRequest.postUrl(getUpdateTokenUrl(), map);
            // Any status below 400, redirects included, counts as success. On failure nothing is
            // cached, so the next call posts again.
            if(resultObj.getResponseCode() < 400){
                PLog.d(context, "", "successfully update regId to server");
                NotificationPreferenceHelper.updateCachedString(context, "registrationId", registrationId);
            }
        }else{
            PLog.d(context, "", "regId is updated to server within 1 day, wait next time to update");
        }

    }

    /**
     * @param context
     *  context
     */
    public static String getRegistrationId(Context context) {
        Log.i(TAG, "getRegistrationId: entry");

        String regId = "";

        try {
            // These GCM library checks throw on an unsupported device or an incomplete manifest.
            // Like the account check below, the exception is caught at the end, and "" is
            // returned.
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);

            checkGoogleAccount(context);
            if (context == null) {
                Log.e(TAG, "Context is null.");
            } else {
                Log.i(TAG, "getRegistrationId: calling GCM.getRegId");
                regId = GCMRegistrar.getRegistrationId(context);
                Log.i(TAG, "getRegistrationId: GCM.getRegId returns `" + regId + "`.");
                // An empty id means the device is not registered yet. register starts an
                // asynchronous registration whose id arrives later through onRegistered, so this
                // call still returns "".
                if (regId.equals("")) {
                    String senderId = NotificationServiceSetting.getSenderId();
                    Log.i(TAG, "getRegistrationId: calling GCM.reg, senderId = " + senderId );
                    GCMRegistrar.register(context,
                            senderId);
                }
            }

        } catch (Exception t) {
            Log.e(TAG, "Get registration ID error. " + t.toString());
        }
        Log.i(TAG, "returns regId: " + regId );
        return regId;
    }

    /**
     * Throws a RuntimeException on API levels 8 to 14 when no Google account is set up on the device.
     * 
     * @param context
     */
    public static void checkGoogleAccount(Context context) {
        int version = Build.VERSION.SDK_INT;
        // Outside API levels 8 to 14, for example at SDK_INT 15, no account is required.
        if (version >= 8 && version < 15) {
            if (!isHasGoogleAccount(context)) {
                Log.e(TAG, "Get the google account fail!");
                throw new RuntimeException("Get the google account fail!");
            }
        }
    }

    private static boolean isHasGoogleAccount(Context context) {
        AccountManager accMgr = AccountManager.get(context);
        // The result is true when at least one account of type com.google exists.
        Account[] accArray = accMgr.getAccountsByType("com.google");
        return (accArray.length >= 1);
    }
}
