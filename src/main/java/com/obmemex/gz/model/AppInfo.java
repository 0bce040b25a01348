/*
 * Holds three version strings as plain text, with no parsing or comparing done here. Each getter
 * returns exactly what its setter last stored, and null until it is set.
 */
package com.obmemex.gz.model;

public class AppInfo {

    /**
     * The versions are kept as String, so any ordering between two versions has to be worked out
     * by the caller.
     */
    private String allowedVersion;
    private String forceUpdateVersion;
    private String miniOSVersion;

    public String getAllowedVersion() {
        return allowedVersion;
    }

    public void setAllowedVersion(String allowedVersion) {
        this.allowedVersion = allowedVersion;
    }

    public String getForceUpdateVersion() {
        return forceUpdateVersion;
    }

    public void setForceUpdateVersion(String forceUpdateVersion) {
        this.forceUpdateVersion = forceUpdateVersion;
    }

    public String getMiniOSVersion() {
        return miniOSVersion;
    }

    public void setMiniOSVersion(String miniOSVersion) {
        this.miniOSVersion = miniOSVersion;
    }
}
