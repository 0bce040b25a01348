/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging, not served here).
 * Built from the extras of the intent that delivers it: the "google.message_id" and
 * "collapse_key" entries are the message's own fields, every other String extra is a data entry.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data = new HashMap<String, String>();
    private final String messageId;
    private final String collapseKey;

    public RemoteMessage(Bundle bundle) {
        messageId = bundle.getString("google.message_id");
        collapseKey = bundle.getString("collapse_key");
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.equals("collapse_key"))
                data.put(key, (String) value);
        }
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    @Override
    public String toString() {
        return "RemoteMessage{id=" + messageId + ", collapseKey=" + collapseKey + ", data=" + data + "}";
    }
}
