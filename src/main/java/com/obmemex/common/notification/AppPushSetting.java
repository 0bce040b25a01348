/*
 * Holds one app's push settings as a mutable bean with two nested parts. The stored fields survive
 * both Gson and Java serialization. The transient class, listener and bitmap fields are null after
 * reading and stay null until the app sets them again. getStartingClass(Context) fills its field
 * from the package manager on first use, and the two nested getters create their objects on first
 * use.
 */
package com.obmemex.common.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.obmemex.common.notification.eventlistener.NotificationDialogOnCancelButtonClickListener;
import com.obmemex.common.notification.eventlistener.NotificationDialogOnViewButtonClickListener;
import com.obmemex.common.notification.eventlistener.ReceiveNotificationListener;

import java.io.Serializable;

/**
 * Push settings of one app. Gson reads it from the push-setting server and Serializer keeps it in
 * NotificationServiceSetting.ini, so only plain fields are stored: classes, listeners and the
 * large icon are transient and set again by the app on each start. The FCM and watchdog parts are
 * never null, even when the JSON lacks them.
 */
public class AppPushSetting implements Serializable {

    /**
     * Kept fixed so that settings written to disk earlier still deserialize; changing it makes the
     * stored file unreadable as this class.
     */
    private static final long serialVersionUID = 1L;

    private String appId;
    private String appPackageName;
    private String tickerText;
    private int icon;
    private int notificationSoundSetting;
    private int numOfNotice;
    private int showDialogNum;
    private boolean displayNum;
    private String contentTitle;
    private String viewBtnText;
    private String cancelBtnText;
    /**
     * A new object starts with true, and so does one Gson builds through the no-argument
     * constructor from JSON that lacks this field; Java deserialization restores the stored value
     * instead.
     */
    private boolean flagAutoClear = true;
    /**
     * May be null after reading from JSON or disk; this class reads it only through getFcmSetting
     * and getWatchdogSetting, which create it.
     */
    private FcmSetting fcmSetting;
    private WatchdogSetting watchdogSetting;

    /**
     * Not stored: after deserialization these are null and must be set again; only
     * getStartingClass(Context) can fill its field by itself.
     */
    private transient Bitmap largeIcon;
    private transient Class<?> startingClass;
    private transient Class<?> serviceClass;
    private transient Class<?> remoteViewClass;
    private transient ReceiveNotificationListener receivedNotificationListener;
    private transient ReceiveNotificationListener receivedLastNotificationListener;
    private transient NotificationDialogOnViewButtonClickListener notificationDialogOnViewButtonClickListener;
    private transient NotificationDialogOnCancelButtonClickListener notificationDialogOnCancelButtonClickListener;

    /**
     * Gson uses this constructor, which lets field initializers such as flagAutoClear = true take
     * effect.
     */
    public AppPushSetting() {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getTickerText() {
        return tickerText;
    }

    public void setTickerText(String tickerText) {
        this.tickerText = tickerText;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * Sets both icons at once, but only the small icon is stored; the bitmap is lost when the
     * setting is reloaded.
     */
    public void setBothIcons(int icon, Bitmap largeIcon) {
        this.icon = icon;
        this.largeIcon = largeIcon;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    public int getNotificationSoundSetting() {
        return notificationSoundSetting;
    }

    public void setNotificationSoundSetting(int notificationSoundSetting) {
        this.notificationSoundSetting = notificationSoundSetting;
    }

    public int getNumOfNotice() {
        return numOfNotice;
    }

    public void setNumOfNotice(int numOfNotice) {
        this.numOfNotice = numOfNotice;
    }

    public int getShowDialogNum() {
        return showDialogNum;
    }

    public void setShowDialogNum(int showDialogNum) {
        this.showDialogNum = showDialogNum;
    }

    public boolean isDisplayNum() {
        return displayNum;
    }

    public void setDisplayNum(boolean displayNum) {
        this.displayNum = displayNum;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getViewBtnText() {
        return viewBtnText;
    }

    public void setViewBtnText(String viewBtnText) {
        this.viewBtnText = viewBtnText;
    }

    public String getCancelBtnText() {
        return cancelBtnText;
    }

    public void setCancelBtnText(String cancelBtnText) {
        this.cancelBtnText = cancelBtnText;
    }

    public boolean isFlagAutoClear() {
        return flagAutoClear;
    }

    public void setFlagAutoClear(boolean flagAutoClear) {
        this.flagAutoClear = flagAutoClear;
    }

    /**
     * Returns the field as set, without the launcher fallback of the overload below.
     */
    public Class<?> getStartingClass() {
        return startingClass;
    }

    /**
     * Falls back to the app's launcher activity when no starting class is registered.
     */
    public Class<?> getStartingClass(Context context) {
        // The result is cached in the transient field, so the lookup runs once per object per
        // process unless it fails.
        if (startingClass == null) {
            try {
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity; the exception that follows is caught and printed, and null is
                // returned.
                Intent intent = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
                // Loads the launcher component's class by name; a ClassNotFoundException is
                // handled the same way.
                startingClass = Class.forName(intent.getComponent().getClassName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return startingClass;
    }

    public void setStartingClass(Class<?> startingClass) {
        this.startingClass = startingClass;
    }

    public Class<?> getServiceClass() {
        return serviceClass;
    }

    public void setServiceClass(Class<?> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public Class<?> getRemoteViewClass() {
        return remoteViewClass;
    }

    public void setRemoteViewClass(Class<?> remoteViewClass) {
        this.remoteViewClass = remoteViewClass;
    }

    public ReceiveNotificationListener getReceivedNotificationListener() {
        return receivedNotificationListener;
    }

    public void setReceivedNotificationListener(ReceiveNotificationListener listener) {
        this.receivedNotificationListener = listener;
    }

    public ReceiveNotificationListener getReceivedLastNotificationListener() {
        return receivedLastNotificationListener;
    }

    public void setReceivedLastNotificationListener(ReceiveNotificationListener listener) {
        this.receivedLastNotificationListener = listener;
    }

    public NotificationDialogOnViewButtonClickListener getNotificationDialogOnViewButtonClickListener() {
        return notificationDialogOnViewButtonClickListener;
    }

    public void setNotificationDialogOnViewButtonClickListener(
            NotificationDialogOnViewButtonClickListener listener) {
        this.notificationDialogOnViewButtonClickListener = listener;
    }

    public NotificationDialogOnCancelButtonClickListener getNotificationDialogOnCancelButtonClickListener() {
        return notificationDialogOnCancelButtonClickListener;
    }

    public void setNotificationDialogOnCancelButtonClickListener(
            NotificationDialogOnCancelButtonClickListener listener) {
        this.notificationDialogOnCancelButtonClickListener = listener;
    }

    public FcmSetting getFcmSetting() {
        // Created on first access and kept, so from then on it is stored with the setting.
        if (fcmSetting == null)
            fcmSetting = new FcmSetting();
        return fcmSetting;
    }

    public WatchdogSetting getWatchdogSetting() {
        // Same lazy creation as getFcmSetting; a new part has the watchdog off and an interval of
        // 0.
        if (watchdogSetting == null)
            watchdogSetting = new WatchdogSetting();
        return watchdogSetting;
    }

    /**
     * FCM part of the setting: whether the device can use FCM, and the sender it registers with.
     */
    public static class FcmSetting implements Serializable {

        /**
         * Versioned separately from the outer class, since it is serialized as its own object.
         */
        private static final long serialVersionUID = 1L;

        private boolean fcmSupport;
        private String senderId;
        private String senderName;

        public void setFCMSupport(boolean fcmSupport) {
            this.fcmSupport = fcmSupport;
        }

        public String getSenderId() {
            return senderId;
        }

        public void setSenderId(String senderId) {
            this.senderId = senderId;
        }

        public String getSenderName() {
            return senderName;
        }

        public void setSenderName(String senderName) {
            this.senderName = senderName;
        }
    }

    /**
     * Watchdog part of the setting: whether the push service is kept alive, and how often it
     * polls, in milliseconds.
     */
    public static class WatchdogSetting implements Serializable {

        private static final long serialVersionUID = 1L;

        private boolean watchdogOnOff;
        /**
         * Poll interval in milliseconds; it is 0 until set, both in a new part and when the JSON
         * omits it.
         */
        private int timeInterval;

        public boolean isWatchdogOnOff() {
            return watchdogOnOff;
        }

        public void setWatchdogOnOff(boolean watchdogOnOff) {
            this.watchdogOnOff = watchdogOnOff;
        }

        public int getTimeInterval() {
            return timeInterval;
        }

        public void setTimeInterval(int timeInterval) {
            this.timeInterval = timeInterval;
        }
    }
}
