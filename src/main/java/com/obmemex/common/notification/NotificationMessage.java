/*
 * Holds one push notification message as read from a JSON array, with its id, send date, text and
 * a string map of extra arguments. The arguments map carries two special entries: a presentation
 * flag and a sound. getPresentationFlag turns the flag entry into an int bit mask, and
 * hasPresentationFlag tests bits of that mask against the PFLAG constants. parse builds a list of
 * messages from JSON with Gson and returns an empty list when parsing throws. testNotificationMsg
 * builds sample messages without arguments.
 */
package com.obmemex.common.notification;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obmemex.common.notification.configuration.AppSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@Deprecated
public class NotificationMessage implements Serializable {

    /**
     * Keys looked up in the arguments map: the presentation flag is stored as a decimal string,
     * and the sound is returned as is.
     */
    private static final String kPFlagTag = "mqclient-XXX-pFlag";
    private static final String kSoundTag = "mqclient-XXX-sound";

    /**
     * Do not present anything
     */
    public static final int PFLAG_NOTHING = 0;
    /**
     * Show in bar
     */
    public static final int PFLAG_SHOW_BAR = 1;
    /**
     * Show in dialog
     */
    public static final int PFLAG_SHOW_DIALOG = 2;
    /**
     * Vibrate in bar
     */
    public static final int PFLAG_BAR_VIBRATE = 4;
    /**
     * Light in bar
     */
    public static final int PFLAG_BAR_LIGHT = 8;
    /**
     * show small text in bar
     */
    public static final int PFLAG_BAR_SMALLTEXT = 16;
    /**
     * All of above
     */
    public static final int PFLAG_ALL = 31;// sum[2^i,for i=0-4]
    /**
     * Default
     */
    public static final int PFLAG_DEFAULT = PFLAG_ALL;

    /**
     * Serialized instances only read back while this value stays the same, so changing it breaks
     * data already written.
     */
    private static final long serialVersionUID = -5170897439846535706L;

    private static final String TAG = NotificationMessage.class.getCanonicalName();

    private long messageId;

    private Date sendDate;

    private String content;
    /**
     * Filled only by Gson in parse; messages from the setters or from testNotificationMsg leave it
     * null.
     */
    private HashMap<String, String> arguments;

    private int notificationBarID;

    @SuppressWarnings("unused")
    public Date getDateTime() {
        // Returns the time of the call, not sendDate.
        return new Date();
    }

    public long getMessageId() {
        return this.messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public Date getSendDate() {
        return this.sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public HashMap<String, String> getArguments() {
        return this.arguments;
    }

    public String getArgument(String name) {
        // Needs a non-null arguments map, or this throws NullPointerException; getPresentationFlag
        // checks for null before calling it.
        return this.arguments.get(name);
    }

    public String getSound() {
        return getArgument(kSoundTag);
    }

    /**
     * Returns the Presentation Flag associated with this MessageObject,
     * or PFLAG_DEFAULT if it cannot be parsed
     *
     * @return the Presentation Flag associated with this MessageObject
     */
    public int getPresentationFlag() {
        // With no usable entry the result is PFLAG_ALL (31), so every presentation bit is set.
        int flag = PFLAG_DEFAULT;
        try {
            // A null map, a missing key or text such as "abc" all end in Integer.parseInt throwing
            // NumberFormatException, which leaves the default in place; "5" gives 5.
            flag = Integer.parseInt(this.arguments == null ? null : getArgument(kPFlagTag));
        } catch (NumberFormatException e) {
            Log.e(TAG, "get and parse presentation flag: " + e);
        }
        return flag;
    }

    /**
     * Returns if this MessageObject has a particular Presentation Flag,
     * i.e.
     * <br>hasPresentationFlag(PFLAG_SHOW_DIALOG) -> want to show Dialog?
     * <br>hasPresentationFlag(PFLAG_SHOW_BAR) -> want to show in Bar?
     * <br>etc.
     *
     * @param pFlag the Presentation Flag to check
     * @return if this MessageObject has the given Presentation Flag
     */
    public boolean hasPresentationFlag(int pFlag) {
        // All bits of pFlag must be set: with flag 5 (SHOW_BAR | BAR_VIBRATE), PFLAG_BAR_VIBRATE
        // (4) gives 5 & 4 = 4, which is true, and PFLAG_SHOW_DIALOG (2) gives 0, which is false;
        // pFlag 0 is always true.
        return (getPresentationFlag() & pFlag) == pFlag;
    }

    protected static ArrayList<NotificationMessage> parse(String json) {
        ArrayList<NotificationMessage> messages = new ArrayList<NotificationMessage>();
        try {
            Gson gson = new GsonBuilder().create();
            // The TypeToken passes the generic list type, so Gson builds NotificationMessage
            // elements rather than plain maps.
            messages = gson
                    .fromJson(json, new TypeToken<ArrayList<NotificationMessage>>() {
                    }.getType());
        } catch (Exception e) {
            // Any exception, not only a JSON syntax error, ends here; the raw JSON and stack trace
            // are printed only when AppSettings.IS_DEBUG is set.
            Log.e("Notification Service", "Message Parsing Failure!\n" + e.toString());
            if (AppSettings.IS_DEBUG) {
                System.out.println("invalid json=" + json);
                e.printStackTrace();
            }
            // Replaced with a new empty list, so after a failure the caller gets an empty list.
            messages = new ArrayList<NotificationMessage>();
        }
        return messages;
    }

    @SuppressWarnings("unused")
    private static class MessageList extends ArrayList<NotificationMessage> {
        private static final long serialVersionUID = -6062569644338161802L;
    }

    public int getNotificationBarID() {
        return notificationBarID;
    }

    public void setNotificationBarID(int notificationBarID) {
        this.notificationBarID = notificationBarID;
    }

    /**
     * Builds num messages with ids 0 to num-1, content "Test Content0", "Test Content1" and so on,
     * and the current date; num of zero or less gives an empty list.
     */
    public static ArrayList<NotificationMessage> testNotificationMsg(int num) {
        ArrayList<NotificationMessage> mList = new ArrayList<NotificationMessage>();
        for (int i = 0; i < num; i++) {
            NotificationMessage message = new NotificationMessage();
            message.setContent("Test Content" + i);
            message.setMessageId(i);
            message.setSendDate(new Date());
            mList.add(message);
        }
        return mList;
    }

}
