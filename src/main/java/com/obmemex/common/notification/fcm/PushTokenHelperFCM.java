/*
 * Holds the action string that FirebaseMessagingService targets for notification taps.
 * getPushToken returns the current Firebase instance-ID token.
 */
package com.obmemex.common.notification.fcm;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

public class PushTokenHelperFCM {
    public static final String PushPopupAlertReceiver = "com.obmemex.common.notification.fcm.intent.RESPOND";
    public PushTokenHelperFCM(){}

    public String getPushToken(Context context, String senderId){
        return  FirebaseInstanceId.getInstance().getToken();
    }


}
