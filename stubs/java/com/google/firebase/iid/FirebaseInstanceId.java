/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid, not served here). Issues
 * one random token per process in place of the token Google's servers would give.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
