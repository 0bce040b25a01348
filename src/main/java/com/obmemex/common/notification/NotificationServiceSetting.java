/*
 * Static front for the push notification settings: nearly every accessor reads or writes one
 * shared AppPushSetting, which can be saved to and loaded from a file. init should run early: it
 * loads the saved settings, then records the app's launcher activity as the starting class and the
 * package name, then stores whether Google Play services are available and fills the DeviceInfo.
 * getServerServiceSetting gets the app's push setting as JSON from the push server for the current
 * environment, keeps it for a day in NotificationPreferenceHelper, and parses it into a separate
 * AppPushSetting. The sound mapper and custom notification class name are kept in their own static
 * fields.
 */
package com.obmemex.common.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.obmemex.android.device.DeviceInfo;
import com.obmemex.common.notification.configuration.AppSettings;
import com.obmemex.common.notification.eventlistener.NotificationDialogOnCancelButtonClickListener;
import com.obmemex.common.notification.eventlistener.NotificationDialogOnViewButtonClickListener;
import com.obmemex.common.notification.eventlistener.ReceiveNotificationListener;
import com.obmemex.common.notification.fcm.FirebaseMessagingService;
import com.obmemex.common.notification.log.PLog;
import com.obmemex.java.http.HttpRequest;
import com.obmemex.java.serialization.Serializer;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings("unused")
public class NotificationServiceSetting {

    private static final String TAG = NotificationServiceSetting.class.getCanonicalName();

    /**
     * The one shared instance behind most methods here; load and save act on it in place, so
     * values set before a load can be overwritten by the file.
     */
    private static final AppPushSetting notificationServiceSetting = new AppPushSetting();

    /**
     * Starts as Mapper.empty() and is replaced as a whole by setSoundMapper.
     */
    private static IMapper<String, Uri> soundMapper = Mapper.empty();

    /**
     * Fully qualified class name, or null until registerCustomNotificationClass is called.
     */
    private static String CustomNotificationClass;

    public static final void setEnvironment(AppSettings.Env env) {
        AppSettings.setEnvironment(env);
    }

    /**
     * The host comes from the environment chosen in AppSettings, so calling setEnvironment changes
     * where later fetches go.
     */
    private static final String getPushSettingUrl() {
        return AppSettings.getPushServerFor(AppSettings.getEnvironment())
                + "/AppPushSetting.asmx/GetAppPushSettingJSON";
    }

    public static AppPushSetting getNotificationServiceSettingInstance() {
        return notificationServiceSetting;
    }

    /**
     * Custom notification class
     *
     * @return custom notification class
     */
    public static String getCustomNotificationClass() {
        return CustomNotificationClass;
    }

    /**
     * Register custom notification class for push notification
     *
     * @param clazz custom notification class
     */
    public static void registerCustomNotificationClass(Class<?> clazz) {
        // Stores only the name from getName(); a null class throws NullPointerException.
        CustomNotificationClass = clazz.getName();
    }

    private static Gson gson = new Gson();

    /**
     * Synchronized on the class, so concurrent callers wait and do not fetch at the same time. The
     * result is a new object parsed from JSON, not the shared instance, and null on any exception.
     */
    public static synchronized AppPushSetting getServerServiceSetting(
            FirebaseMessagingService aService) {
        AppPushSetting setting;
        try {
            String cachedJson = NotificationPreferenceHelper.getCachedString(aService,
                    "AppPushSetting", NotificationPreferenceHelper.EXPIRE_DAILY);
            String json = cachedJson;
            // An empty cached string is treated like a missing one and triggers a server fetch.
            if (json == null || "".equals(json)) {
                Log.d(TAG, "appPushSetting expired, update setting from server");
                // The query uses whatever app id registerAppId set; registerAppId should run
                // before this.
                String url = getPushSettingUrl() + "?appId=" + getAppId();
                json = HttpRequest.getUrl(url).getContent();
            } else {
                PLog.d(aService, TAG, "read appPushSetting from cache");
            }
            System.out.println("test- json=" + json);
            setting = gson.fromJson(json, AppPushSetting.class);
            // only cache a freshly fetched setting, so the cache timestamp is not renewed
            if (cachedJson == null && json != null && json.toUpperCase(Locale.ROOT).contains("APPID")) {
                NotificationPreferenceHelper.updateCachedString(aService, "AppPushSetting", json);
            }
        } catch (Exception e) {
            // Network, HTTP and JSON errors all end here and give null.
            e.printStackTrace();
            setting = null;
        }
        return setting;
    }

    public static boolean loadServiceSetting(File aFileName) {
        boolean returnValue = false;
        try {
            // Serializer fills the shared instance from the file; the result is false if it
            // throws.
            returnValue = Serializer.loadFile(aFileName, notificationServiceSetting);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Working hours are not checked; always returns true.
     */
    public static boolean isInWorkingHour() {
        return isInWorkingHour(Calendar.getInstance());
    }

    /**
     * The Calendar is not read; every time counts as working time.
     */
    public static boolean isInWorkingHour(Calendar aCalendar) {
        return true;
    }

    public static void saveServiceSetting(File aFileName) {
        try {
            // Errors are printed only; callers cannot tell whether the file was written.
            Serializer.serializeToFile(aFileName, notificationServiceSetting);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getWatchdogOnOff() {
        // Reads the watchdog part of the shared setting, so a value loaded from the file wins over
        // one set before the load.
        return notificationServiceSetting.getWatchdogSetting().isWatchdogOnOff();
    }

    public static void setWatchdogOnOff(boolean aWatchdogOnOff) {
        notificationServiceSetting.getWatchdogSetting().setWatchdogOnOff(aWatchdogOnOff);
    }

    protected static ReceiveNotificationListener getReceivedNotificationListener() {
        return notificationServiceSetting.getReceivedNotificationListener();
    }

    public static void setReceivedNotificationListener(
            ReceiveNotificationListener aReceivedNotificationListener) {
        notificationServiceSetting
                .setReceivedNotificationListener(aReceivedNotificationListener);
    }

    protected static ReceiveNotificationListener getReceivedLastNotificationListener() {
        return notificationServiceSetting.getReceivedLastNotificationListener();
    }

    public static void setReceivedLastNotificationListener(
            ReceiveNotificationListener aReceivedLastNotificationListener) {
        notificationServiceSetting
                .setReceivedLastNotificationListener(aReceivedLastNotificationListener);
    }

    public static void registerRemoteViewClass(Class<?> aRemoteViewClass) {
        notificationServiceSetting.setRemoteViewClass(aRemoteViewClass);
    }

    protected static Class<?> getRemoteViewClass() {
        return notificationServiceSetting.getRemoteViewClass();
    }

    private NotificationServiceSetting() {
    }

    public static NotificationDialogOnViewButtonClickListener getNotificationDialogOnViewButtonClickListener() {
        return notificationServiceSetting.getNotificationDialogOnViewButtonClickListener();
    }

    public static void setNotificationDialogOnViewButtonClickListener(
            NotificationDialogOnViewButtonClickListener aNotificationDialogOnViewButtonClickListener) {
        notificationServiceSetting
                .setNotificationDialogOnViewButtonClickListener(aNotificationDialogOnViewButtonClickListener);
    }

    public static NotificationDialogOnCancelButtonClickListener getNotificationDialogOnCancelButtonClickListener() {
        return notificationServiceSetting.getNotificationDialogOnCancelButtonClickListener();
    }

    public static void setNotificationDialogOnCancelButtonClickListener(
            NotificationDialogOnCancelButtonClickListener aNotificationDialogOnCancelButtonClickListener) {
        notificationServiceSetting
                .setNotificationDialogOnCancelButtonClickListener(aNotificationDialogOnCancelButtonClickListener);
    }

    /**
     * Finds the activity the launcher starts for this package. getLaunchIntentForPackage returns
     * null when there is none, and the call then throws; inside init that is caught and logged.
     */
    public static String mainClassNameFor(Context ctx) {
        String packageName = ctx.getPackageName();
        PackageManager manager = ctx.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(packageName);
        return intent.getComponent().getClassName();
    }

    /**
     * Order matters: the file is loaded first, so the starting class and package name found
     * afterwards replace any loaded values.
     */
    public static void init(Context ctx) {
        PLog.d(ctx, TAG, "NotificationServiceSetting.init");
        String mCN = null;
        try {// loadServiceSetting first
            loadServiceSetting(ctx.getFileStreamPath("NotificationServiceSetting.ini"));
            // register starting class
            mCN = mainClassNameFor(ctx);
            notificationServiceSetting.setStartingClass(Class.forName(mCN));
            notificationServiceSetting.setAppPackageName(ctx.getPackageName());

        } catch (Exception e) {
            // A failed load or class lookup is only logged; the FCM flag and device info below
            // still get set.
            Log.e(TAG, "init:setClass: " + e.toString() + ", where mCN = " + mCN);
        }
        // Runs outside the try, so it happens even when loading or class lookup fails.
        notificationServiceSetting.getFcmSetting().setFCMSupport(isFCMSupport(ctx));
        deviceInfo.autoDetectInit(ctx);
    }

    /**
     * Created once when the class loads; init fills it through autoDetectInit.
     */
    private static final DeviceInfo deviceInfo = new DeviceInfo();

    public static boolean isFCMSupport(Context ctx) {
        // Only ConnectionResult.SUCCESS counts; missing, disabled or outdated Play services all
        // give false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx)
                == ConnectionResult.SUCCESS;
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Calls the full init, which also reloads the settings file and resolves the starting class
     * again, as long as the DeviceInfo says it is not set up.
     */
    public static DeviceInfo getDeviceInfoWithInit(Context ctx) {
        PLog.d(ctx, TAG, "getDeviceInfoWithInit");
        // autodetect and init
        if (deviceInfo == null || !deviceInfo.isInited()) {
            init(ctx);
        }
        return deviceInfo;
    }

    public static void registerStartingClass(String aStartingClassName) throws Exception {
        // Class.forName throws ClassNotFoundException for an unknown name, and this method passes
        // that on.
        registerStartingClass(Class.forName(aStartingClassName));
    }

    public static void registerStartingClass(Class<?> aStartingClass) {
        notificationServiceSetting.setStartingClass(aStartingClass);
    }

    public static void registerServiceClass(String aServiceClassName) throws Exception {
        // Like registerStartingClass: the name is resolved with Class.forName and a lookup failure
        // is thrown to the caller.
        registerServiceClass(Class.forName(aServiceClassName));
    }

    public static void registerServiceClass(Class<?> aServiceClass) {
        notificationServiceSetting.setServiceClass(aServiceClass);
    }

    protected static Class<?> getServiceClass() {
        return notificationServiceSetting.getServiceClass();
    }

    protected static Class<?> getDialogClass() {
        // Always the same activity; nothing in the settings changes it.
        return NotificationDialogActivity.class;
    }

    public static void registerAppId(String anAppId) {
        notificationServiceSetting.setAppId(anAppId);
    }

    public static String getAppId() {
        return notificationServiceSetting.getAppId();
    }

    public static String getAppPackageName() {
        return notificationServiceSetting.getAppPackageName();
    }

    public static String getSenderId() {
        return notificationServiceSetting.getFcmSetting().getSenderId();
    }

    public static int getTimeInterval() {
        return notificationServiceSetting.getWatchdogSetting().getTimeInterval();
    }

    public static void setTimeInterval(int aTimeInterval) {
        notificationServiceSetting.getWatchdogSetting().setTimeInterval(aTimeInterval);
    }

    protected static Class<?> getStartingClass() {
        return notificationServiceSetting.getStartingClass();
    }

    protected static Class<?> getStartingClass(Context context) {
        // Passes the context to the shared setting.
        return notificationServiceSetting.getStartingClass(context);
    }

    public static String getTickerText() {
        return notificationServiceSetting.getTickerText();
    }

    public static void setTickerText(String aTickerText) {
        notificationServiceSetting.setTickerText(aTickerText);
    }

    public static int getIcon() {
        return notificationServiceSetting.getIcon();
    }

    public static void setIcon(int anIcon) {
        notificationServiceSetting.setIcon(anIcon);
    }

    public static void setBothIcons(int aDefIcon, Bitmap aLargeIcon) {
        // Sets the small icon resource id and the large bitmap together on the shared setting.
        notificationServiceSetting.setBothIcons(aDefIcon, aLargeIcon);
    }

    public static Bitmap getLargeIcon() {
        return notificationServiceSetting.getLargeIcon();
    }

    @Deprecated
    public static int getNotificationSoundSetting() {
        // Each call prints the value to standard output before returning it.
        System.out.println("test- getNotificationSoundSetting="
                + notificationServiceSetting.getNotificationSoundSetting());
        return notificationServiceSetting.getNotificationSoundSetting();
    }

    /**
     * using setSoundMapper
     */
    @Deprecated
    public static void setNotificationSoundSetting(int aNotificationSoundSetting) {
        System.out.println("test-  set soundSetting=" + aNotificationSoundSetting);
        // Also prints the new value to standard output.
        notificationServiceSetting.setNotificationSoundSetting(aNotificationSoundSetting);
    }

    /**
     * @param soundMapper the soundMapper to set
     */
    public static void setSoundMapper(IMapper<String, Uri> soundMapper) {
        // Replaces the mapper for every later caller; it is a plain static field, not part of the
        // settings saved to file.
        NotificationServiceSetting.soundMapper = soundMapper;
    }

    /**
     * @return the soundMapper
     */
    public static IMapper<String, Uri> getSoundMapper() {
        return soundMapper;
    }

    public static int getNumOfNotice() {
        return notificationServiceSetting.getNumOfNotice();
    }

    public static void setNumOfNotice(int aNumOfNotice) {
        // Each call prints the value to standard output.
        System.out.println("test- numOfNotice=" + aNumOfNotice);
        notificationServiceSetting.setNumOfNotice(aNumOfNotice);
    }

    public static int getShowDialogNum() {
        return notificationServiceSetting.getShowDialogNum();
    }

    public static void setShowDialogNum(int aShowDialogNum) {
        // Prints the value to standard output before storing it.
        System.out.println("test- setShowDialogNum=" + aShowDialogNum);
        notificationServiceSetting.setShowDialogNum(aShowDialogNum);
    }

    public static boolean isDisplayNum() {
        return notificationServiceSetting.isDisplayNum();
    }

    public static void setDisplayNum(boolean aDisplayNum) {
        // Prints the value to standard output before storing it.
        System.out.println("test- displayNum=" + aDisplayNum);
        notificationServiceSetting.setDisplayNum(aDisplayNum);
    }

    public static String getContentTitle() {
        return notificationServiceSetting.getContentTitle();
    }

    public static void setContentTitle(String aContentTitle) {
        notificationServiceSetting.setContentTitle(aContentTitle);
    }

    public static String getViewBtnText() {
        return notificationServiceSetting.getViewBtnText();
    }

    public static void setViewBtnText(String aViewBtnText) {
        notificationServiceSetting.setViewBtnText(aViewBtnText);
    }

    public static String getCancelBtnString() {
        // The String name here maps to the CancelBtnText property of the setting.
        return notificationServiceSetting.getCancelBtnText();
    }

    public static void setCancelBtnString(String aCancelBtnString) {
        notificationServiceSetting.setCancelBtnText(aCancelBtnString);
    }

    public static void setFlagAutoClear(boolean autoClear) {
        // Only stored in the shared setting; other code reads it back through isFlagAutoClear.
        notificationServiceSetting.setFlagAutoClear(autoClear);
    }

    public static boolean isFlagAutoClear() {
        return notificationServiceSetting.isFlagAutoClear();
    }

}
