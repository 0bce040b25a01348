/*
 * Two holders for device request fields: each request takes every value in its constructor and
 * offers only getters, so its values cannot change after it is built. Nothing is checked on the
 * way in, so null or empty strings are kept and returned as given.
 */
package com.obmemex.nmal.model;

/**
 * Requests of the store's device registration (WSGApiRequest chkDeviceP and chgDeviceP).
 */
public class DeviceControl {

    /**
     * Carries only nPID and appID, the two fields that both requests share.
     */
    public static class ChkDeviceRequest {
        private String nPID;
        private String appID;

        public ChkDeviceRequest(String nPID, String appID) {
            this.nPID = nPID;
            this.appID = appID;
        }

        public String getnPID() {
            return nPID;
        }

        public String getAppID() {
            return appID;
        }
    }

    public static class ChgDeviceRequest {
        private String nPID;
        private String appID;
        private String deviceID;
        private String deviceName;
        private String deviceType;
        private String from_deviceID;
        private String actionType;
        private String userID;

        /**
         * All eight parameters are Strings, so arguments passed in the wrong order still compile;
         * keep callers in the order of the field list above.
         */
        public ChgDeviceRequest(String nPID, String appID, String deviceID, String deviceName,
                String deviceType, String from_deviceID, String actionType, String userID) {
            this.nPID = nPID;
            this.appID = appID;
            this.deviceID = deviceID;
            this.deviceName = deviceName;
            this.deviceType = deviceType;
            this.from_deviceID = from_deviceID;
            this.actionType = actionType;
            this.userID = userID;
        }

        public String getnPID() {
            return nPID;
        }

        public String getAppID() {
            return appID;
        }

        public String getDeviceID() {
            return deviceID;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getFrom_deviceID() {
            return from_deviceID;
        }

        public String getActionType() {
            return actionType;
        }

        public String getUserID() {
            return userID;
        }
    }
}
