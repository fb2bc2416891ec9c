/*
 * Enumerates device connection states, each with a Chinese display label. The static helpers
 * convert names, booleans and ordinals into states and fall back to STATUS_UNCONNECT when a
 * conversion fails.
 */
package com.galdarix.uhome.control.base.device2;

/**
 * 设备连接状态
 */
public enum DeviceStatus {

    /**
     * 未连接
     */
    STATUS_UNCONNECT("未连接"),
    /**
     * 离线
     */
    STATUS_OFFLINE("离线"),
    /**
     * 连接中
     */
    STATUS_CONNECTING("连接中"),
    /**
     * 连接成功
     */
    STATUS_CONNECTED("连接成功"),
    /**
     * 就绪
     */
    STATUS_READY("就绪"),;

    private final String label;

    private DeviceStatus(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Only STATUS_UNCONNECT counts as unconnected; STATUS_OFFLINE returns false. A null status
     * throws NullPointerException at the switch.
     */
    protected static boolean isUnconnected(DeviceStatus status) {
        boolean unconnected = false;

        switch (status) {
            case STATUS_UNCONNECT:
                unconnected = true;
                break;
            case STATUS_READY:
            case STATUS_CONNECTED:
            case STATUS_OFFLINE:
            case STATUS_CONNECTING:
            default:
                unconnected = false;
                break;
        }

        return unconnected;
    }

    public static DeviceStatus fromString(String value) {
        DeviceStatus status;
        try {
            // valueOf needs the exact constant name, such as STATUS_READY. A label, null or any
            // unknown string yields STATUS_UNCONNECT.
            status = DeviceStatus.valueOf(value);
        } catch (Exception e) {
            status = STATUS_UNCONNECT;
        }
        return status;
    }

    public static DeviceStatus fromBoolean(boolean value) {
        return value ? STATUS_UNCONNECT : STATUS_OFFLINE;
    }

    public static DeviceStatus fromIndex(int value) {
        DeviceStatus status;
        try {
            // Ordinals follow declaration order, from 0 for STATUS_UNCONNECT to 4 for
            // STATUS_READY. Values such as 5 or -1 throw and fall back to STATUS_UNCONNECT.
            status = DeviceStatus.values()[value];
        } catch (Exception e) {
            status = STATUS_UNCONNECT;
        }
        return status;
    }


}
