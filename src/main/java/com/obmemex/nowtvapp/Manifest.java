package com.obmemex.nowtvapp;

/**
 * Wrapper class for constants in the AndroidManifest.xml file that are frequently used.
 */
public final class Manifest {
    /**
     * Constant value must match the permission name declared in AndroidManifest.xml.
     */
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.obmemex.nowtvapp.permission.C2D_MESSAGE";
    }
}
