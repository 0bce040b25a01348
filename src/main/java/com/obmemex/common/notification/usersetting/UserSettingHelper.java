package com.obmemex.common.notification.usersetting;

import android.content.Context;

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

/**
 * Sends the FCM token to the user-setting server the way GCMRegistrationHelper sends the GCM one:
 * a form post of pushMechanismJson = {deviceToken, registrationId, appId} to UpdatePushMechanism.
 */
public class UserSettingHelper {

    private static final String TAG = UserSettingHelper.class.getName();

    /**
     * One background thread, so posts run one at a time and never on the caller's (main) thread.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private static String getUpdateTokenUrl() {
        return AppSettings.getUserSettingServerFor(AppSettings.getEnvironment())
                + "/UserSetting.asmx/UpdatePushMechanism";
    }

    /**
     * A null token is ignored. The same token is posted at most once a day; a new token is posted
     * at once. The cache is renewed only when the server answers with a code below 400.
     */
    public static void saveRegIdToServer(final Context context, final String regId) {
        if (regId == null)
            return;

        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String cachedId = NotificationPreferenceHelper.getCachedString(context,
                        "fcmRegistrationId", NotificationPreferenceHelper.EXPIRE_DAILY);
                if (regId.equals(cachedId)) {
                    PLog.d(context, TAG, "token is updated to server within 1 day, wait next time to update");
                    return;
                }

                HashMap<String, String> registrationIdObj = new HashMap<String, String>();
                registrationIdObj.put("deviceToken",
                        NotificationServiceSetting.getDeviceInfoWithInit(context).getDeviceId());
                registrationIdObj.put("registrationId", regId);
                registrationIdObj.put("appId", NotificationServiceSetting.getAppId());

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("pushMechanismJson", Serializer.serializeToJson(registrationIdObj));

                HttpResponse resultObj = HttpRequest.postUrl(getUpdateTokenUrl(), map);
                if (resultObj.getResponseCode() < 400) {
                    PLog.d(context, TAG, "successfully update token to server");
                    NotificationPreferenceHelper.updateCachedString(context, "fcmRegistrationId", regId);
                }
            }
        });
    }
}
