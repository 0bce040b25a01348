package com.obmemex.nowtvapp.utils;

import android.content.Context;
import android.util.Log;

import com.selnelix.util.Constants;
import com.obmemex.common.notification.configuration.AppSettings;
import com.obmemex.nowtvapp.common.UserSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the user's push alert switch and language to the user-setting server, and keeps the
 * switch where the push receiver reads it ("pushAlertOn" in the preferences named after the
 * package).
 */
public class UserSetting {
    private static final String TAG = "UserSetting";

    public enum UserSettingType {
        APP_LAUNCH, LOGIN_NOWID, LOGOUT_NOWID
    }

    private static final String PREF_PUSH_ALERT_ON = "pushAlertOn";
    private static final String APP_ID = "3";
    private static final int TIMEOUT = 15000;

    // One sender thread, so the settings reach the server in the order they were saved.
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    private Context context;
    private boolean pushAlertOn;
    private String language;

    /**
     * Starts from the current UserSettings values.
     */
    public UserSetting(Context context) {
        this.context = context;
        this.pushAlertOn = UserSettings.isPushAlertEnable();
        this.language = UserSettings.getCurLanguageLocale();
    }

    public void setPushAlertOn(boolean pushAlertOn) {
        this.pushAlertOn = pushAlertOn;
    }

    /**
     * "en" or "zh".
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Stores the push switch at once, then sends the setting on the sender thread. type may be
     * null.
     */
    public void save(UserSettingType type) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_PUSH_ALERT_ON, pushAlertOn).apply();

        final JSONObject setting = new JSONObject();
        try {
            setting.put("deviceToken", Constants.getDeviceId());
            setting.put("appId", APP_ID);
            setting.put("pushAlertOn", pushAlertOn);
            setting.put("language", language);
            if (type != null) {
                setting.put("type", type.name());
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            return;
        }

        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                send(setting.toString());
            }
        });
    }

    private static void send(String json) {
        HttpURLConnection conn = null;
        try {
            String url = AppSettings.getUserSettingServerFor(AppSettings.getEnvironment())
                    + "/UserSetting.asmx/UpdateUserSetting";
            byte[] body = ("userSettingJson=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();

            Log.d(TAG, "user setting sent, HTTP " + conn.getResponseCode());
        } catch (Exception e) {
            Log.e(TAG, "user setting not sent: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
