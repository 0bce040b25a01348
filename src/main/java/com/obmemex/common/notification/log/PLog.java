package com.obmemex.common.notification.log;

import android.content.Context;
import android.util.Log;

import com.obmemex.common.notification.configuration.AppSettings;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>PLog
 * <ul>It's able to write the debugging message in the file
 * <li>Enable the LOG_IN_FILE to write the message in debug_log.txt
 * <li>Disable the LOG_IN_FILE to write the message as usual TAG in Android Studio
 * <p>
 */

public class PLog {
    private static final boolean LOG_IN_FILE = true;
    private static final String LOG_FILE_NAME = "debug_log.txt";

    /**
     * Writes only when the environment is UAT. Production, including the unset default, logs
     * nothing.
     */
    public static void d(Context context, String TAG, String message) {
        if (AppSettings.getEnvironment() == AppSettings.Env.UAT) {
            try {
                Log.d(TAG, message);
                if (LOG_IN_FILE) {
                    String strmessage = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
                    strmessage += ": " + message + "\n";
                    // Each call opens debug_log.txt in app-private storage, appends one
                    // timestamped line and closes it. Errors are logged rather than thrown.
                    FileOutputStream fos = context.openFileOutput(LOG_FILE_NAME, Context.MODE_APPEND);
                    fos.write((strmessage).getBytes());
                    fos.flush();
                    fos.close();
                }
            } catch (Exception err) {
                Log.e(TAG, err.toString());
            }
        }
    }
}
