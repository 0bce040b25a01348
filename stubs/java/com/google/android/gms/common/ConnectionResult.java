/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (play-services-base, not served
 * here). Only the result code its callers compare against.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
