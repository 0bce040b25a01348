/*
 * Caches strings in the private shared preferences file "PushService_UserSetting", keeping a write
 * time next to each value under the key plus "lastUpdate". getCachedString returns a value only
 * while its age is within the given limit, and updateCachedString stores a value and renews its
 * time in one edit.
 */
package com.obmemex.common.notification;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationPreferenceHelper {
    public static final long EXPIRE_HOURLY = 1000 * 60 * 60;
    /**
     * 86,400,000 ms; the hourly limit is 3,600,000 ms.
     */
    public static final long EXPIRE_DAILY = 1000 * 60 * 60 * 24;

    public static String getCachedString(Context ctx, String key, long expire) {
        SharedPreferences settings = ctx.getSharedPreferences("PushService_UserSetting", Context.MODE_PRIVATE);
        String value = settings.getString(key, null);
        // A value with no stored time reads 0, so unless the limit is very large it counts as
        // expired.
        long lastUpdate = settings.getLong(key + "lastUpdate", 0);
        if (value != null) {
            long now = System.currentTimeMillis();
            // Math.abs also expires a time stamp in the future, for example after the clock was
            // set back by more than the limit; a missing value returns null without this check.
            if (Math.abs(now - lastUpdate) > expire) {
                return null;// expired
            }
        }
        return value;
    }

    public static boolean updateCachedString(Context ctx, String key, String value) {
        SharedPreferences settings = ctx.getSharedPreferences("PushService_UserSetting", Context.MODE_PRIVATE);
        // String and time are written in a single edit and commit() blocks until they are saved;
        // the method returns true whatever commit() reports.
        settings.edit().putString(key, value).putLong(key + "lastUpdate", System.currentTimeMillis()).commit();
        return true;
    }
}
