/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging, not served
 * here). Its callers only fetch the instance.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }
}
