/*
 * Receives GCM push callbacks for the app; most of the overridden methods only log. onMessage does
 * the real work. It requires a "content" extra, rebuilds the intent extras into a JSON string and
 * deserializes that into a NotificationMessage. It then shows a status bar entry and possibly a
 * dialog, either through a CustomNotification class named in NotificationServiceSetting or through
 * the default NotificationService and NotificationDialogActivity. The registration id, the bar id
 * counter and the display counter are static, so every instance in the process shares them, and
 * setRegistrationId forwards a changed id to GCMRegistrationHelper, which may post it to the
 * server.
 */
package com.obmemex.common.notification.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.obmemex.common.notification.CustomNotification;
import com.obmemex.common.notification.NotificationDialogActivity;
import com.obmemex.common.notification.NotificationMessage;
import com.obmemex.common.notification.NotificationService;
import com.obmemex.common.notification.NotificationServiceSetting;
import com.obmemex.java.date.DateHelper;
import com.obmemex.java.serialization.Serializer;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    /**
     * Starts as an empty string rather than null, so the first non-empty id passed to
     * setRegistrationId counts as a change.
     */
    private static String registrationId = "";

    public static String getRegistrationId() {
        return registrationId;
    }

    /**
     * Stores the new registration id and sends it to the server when it differs from the current one.
     */
    public static void setRegistrationId(Context context, String newRegistrationId) {
        // True whenever old and new differ, null included: going from "" to "abc" stores and sends
        // the id, while "abc" to "abc" or null to null does nothing. The send happens
        // synchronously on the caller's thread unless the helper finds a cached id.
        if ((registrationId != null && !registrationId.equals(newRegistrationId)) ||
                (newRegistrationId != null && !newRegistrationId.equals(registrationId))) {
            registrationId = newRegistrationId;
            GCMRegistrationHelper.saveRegisterIdToServer(context, registrationId);
        }
    }

    /**
     * Increases in onMessage only while it is at most NotificationServiceSetting.getNumOfNotice(),
     * so with a limit of 3 it stops at 4.
     */
    private static int display_notification_num = 0; // the current number of Notification display

    /**
     * Incremented twice per message in onMessage, and the second value read is the one written
     * into the JSON that becomes the shown message. Starting at 1, the first message's JSON gets
     * notificationBarID 2 and the counter moves to 3.
     */
    private static int notificationBarId = 1;

    /* (non-Javadoc)
     * @see com.google.android.gcm.GCMBaseIntentService#onRegistered(android.content.Context, java.lang.String)
     */
    @Override
    protected void onRegistered(Context context, String registrationId){
        Log.i(TAG, "Device registered: regId = " + registrationId);
    }

    /* (non-Javadoc)
     * @see com.google.android.gcm.GCMBaseIntentService#onUnregistered(android.content.Context, java.lang.String)
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        // This check only selects an extra log line; nothing is removed from the server here.
        if (!GCMRegistrar.isRegisteredOnServer(context)) {
            Log.i(TAG, "Ignoring unregister callback");
        }
    }

    /* (non-Javadoc)
     * @see com.google.android.gcm.GCMBaseIntentService#onMessage(android.content.Context, android.content.Intent)
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");


        // Messages without a content extra are dropped before anything is counted or shown.
        if(intent.getStringExtra("content") == null){
            return;  // invalid messages
        }

        String keys_message = "";
        // DEBUG
        for(String key : intent.getExtras().keySet()) {
            // Each extra adds "key-value || " to the trace that is logged and printed below.
            keys_message += key + "-";
            keys_message += intent.getExtras().getString(key) + " || ";
        }
        Log.i(TAG, keys_message);
        System.out.println(keys_message+" \n");

        NotificationMessage message = new NotificationMessage();

        // default notificationBarID
        message.setNotificationBarID(this.notificationBarId++);
        message.setContent(intent.getStringExtra("content"));
        message.setMessageId(23);

        message.setSendDate(DateHelper.parseDate(intent.getStringExtra("sendDate"), "yyyy-MM-dd'T'HH:mm:ss.SSS"));

        // The JSON is assembled by hand so that Serializer can map it onto NotificationMessage.
        // Each optional field is added only when its extra is present, and each one ends with a
        // comma.
        StringBuffer sbBuffer = new StringBuffer();
        sbBuffer.append("{");
        sbBuffer.append("\"notificationBarID\":" + this.notificationBarId++ + ",");

        // messageId is inserted without quotes, so its text must already be valid JSON, such as a
        // number.
        if (intent.getStringExtra("messageId") != null)
            sbBuffer.append("\"messageId\":" + intent.getStringExtra("messageId") + ",");

        if (intent.getStringExtra("sendDate") != null) {
            // sendDate is included only when it parses with the same pattern used above; otherwise
            // the field is left out.
            if (DateHelper.parseDate(intent.getStringExtra("sendDate"), "yyyy-MM-dd'T'HH:mm:ss.SSS") != null) {
                sbBuffer.append("\"sendDate\":\"" + intent.getStringExtra("sendDate") + "\",");
            }
        }

        // JSONObject.quote escapes quotes, backslashes and control characters, so arbitrary
        // content text stays a valid JSON string.
        if (intent.getStringExtra("content") != null)
            sbBuffer.append("\"content\":" + JSONObject.quote(intent.getStringExtra("content")) + ",");

        // The arguments extra is placed raw between braces, so it must be the body of a JSON
        // object, such as "a":1,"b":2.
        if (intent.getStringExtra("arguments") != null)
            sbBuffer.append("\"arguments\": {" + intent.getStringExtra("arguments") + "},");

        sbBuffer.append("\"eof\": 1"); // this is for avoiding JSON parse error.
        sbBuffer.append("}");
        System.out.println(sbBuffer.toString());

        NotificationMessage m = null;
        try {
            // On any parse failure m stays null, the stack trace is printed and nothing is shown.
            m = Serializer.deserializeJson(sbBuffer.toString(), NotificationMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (m != null) {
            int displayNoticeNum = NotificationServiceSetting.getNumOfNotice();
            if (display_notification_num <= displayNoticeNum)
                display_notification_num++;

            /** create customized class **/
            CustomNotification myNotification = null;
            try {
                // The configured class is loaded by reflection and needs a public no-argument
                // constructor. If loading fails, the error is logged and the default style below
                // is used.
                if (NotificationServiceSetting.getCustomNotificationClass() != null)
                    myNotification = (CustomNotification)  Class.forName(NotificationServiceSetting.getCustomNotificationClass()).newInstance();
            } catch (InstantiationException e) {
                Log.e(TAG, e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e(TAG, e.getMessage());
            } catch (ClassNotFoundException e) {
                Log.e(TAG, e.getMessage());
            }

            /** real suppression */
            boolean userDisabled = NotificationService.userDisabledNotification(context);
            if (userDisabled) {
                Log.w(TAG, "onMessage: we also suppress the notification dialog since the user disabled it");
            }

            /** Status Bar **/
            if (myNotification != null) {
                boolean isSet = myNotification.showNotificationBar(this, m);

                if (isSet == false) // the custom class did not handle the bar, so add the default notification
                    NotificationService.addNotify(this, m, 0);
                /** Dialog **/
                if (myNotification.showNotificationDialog(context, m) == false && !userDisabled)
                    NotificationDialogActivity.showDialog(context, m);
            } else { // use default style
                // Without a custom class, the default bar entry is always added, and the default
                // dialog is shown unless the user disabled notifications.
                NotificationService.addNotify(this, m, 0);
                if (!userDisabled)
                    NotificationDialogActivity.showDialog(context, m);
            }
        }
    }


    /* (non-Javadoc)
     * @see com.google.android.gcm.GCMBaseIntentService#onCreate()
     */
    @Override public void onCreate() {
        Log.d(TAG, "GCMIntentService.onCreate()");
        super.onCreate();
    }

    /* (non-Javadoc)
     * @see com.google.android.gcm.GCMBaseIntentService#onDeletedMessages(android.content.Context, int)
     */
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }

    /* (non-Javadoc)
     * @see com.google.android.gcm.GCMBaseIntentService#onError(android.content.Context, java.lang.String)
     */
    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    /* (non-Javadoc)
     * @see com.google.android.gcm.GCMBaseIntentService#onRecoverableError(android.content.Context, java.lang.String)
     */
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        // The base class decides whether the library retries.
        return super.onRecoverableError(context, errorId);
    }

    @Override
    protected String[] getSenderIds(Context context) {
        // GCM asks for sender ids when registering, and only the single id from
        // NotificationServiceSetting is offered.
        return new String[]{NotificationServiceSetting.getSenderId()};
    }
}
