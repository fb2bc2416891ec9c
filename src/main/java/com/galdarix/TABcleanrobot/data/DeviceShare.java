/*
 * The parsed content of a share QR code, holding an array of shared devices that each carry a
 * name, an id and a uplusID.
 */
package com.galdarix.TABcleanrobot.data;

/**
 * 分享设备二维码的内容
 */
public class DeviceShare {

    /**
     * Has only a getter; it is filled by JSON parsing and stays null when the code has no
     * deviceInfo key.
     */
    private ShareInfo[] deviceInfo;

    public ShareInfo[] getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * 被分享的设备
     */
    public static class ShareInfo {
        private String deviceName;
        private String deviceID;
        private String uplusID;

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceID() {
            return deviceID;
        }

        public String getUplusID() {
            return uplusID;
        }
    }
}
