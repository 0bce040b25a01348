/*
 * Stand-in for com.google.android.gms.common.GoogleApiAvailability (play-services-base, not served
 * here). The messaging stand-ins in stubs/ take the place of Play services, so they always count
 * as available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
