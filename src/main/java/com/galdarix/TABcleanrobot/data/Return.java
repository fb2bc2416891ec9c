/*
 * One reply shape covers every endpoint: callers check retCode, read retInfo for the message, and
 * take deviceinfos or data when present. All fields are filled only by JSON parsing, as no setters
 * exist.
 */
package com.galdarix.TABcleanrobot.data;

import java.util.List;

/**
 * 接口应答：retCode 为 "00000" 表示成功；设备列表或预约任务随应答返回
 */
public class Return {

    private String retCode;
    private String retInfo;
    /**
     * The JSON key is all lower case as deviceinfos; a reply without it leaves this null.
     */
    private DeviceInfo[] deviceinfos;
    /**
     * Scheduled tasks arrive under the generic data key.
     */
    private List<Task> data;

    public String getRetCode() {
        return retCode;
    }

    public String getRetInfo() {
        return retInfo;
    }

    public DeviceInfo[] getDeviceinfos() {
        return deviceinfos;
    }

    public List<Task> getData() {
        return data;
    }

    /**
     * 绑定的设备：wifiType 为设备的 uplusId
     */
    public static class DeviceInfo {
        private String deviceId;
        private String deviceName;
        private String wifiType;
        /**
         * A primitive, so a device missing from the reply's online field reads false.
         */
        private boolean online;
        private Permission[] permissions;

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getWifiType() {
            return wifiType;
        }

        public boolean isOnline() {
            return online;
        }

        public Permission[] getPermissions() {
            return permissions;
        }
    }

    /**
     * 用户对设备的权限：owner 为管理者
     */
    public static class Permission {
        private String authType;

        public String getAuthType() {
            return authType;
        }
    }
}
