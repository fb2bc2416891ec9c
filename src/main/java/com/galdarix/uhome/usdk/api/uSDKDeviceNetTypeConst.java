/*
 * Two control channels, each carrying a lowercase string from getValue; for example, NET_REMOTE
 * gives "remote".
 */
package com.galdarix.uhome.usdk.api;

/**
 * 设备的控制通道：局域网或远程
 */
public enum uSDKDeviceNetTypeConst {
    NET_LOCAL("local"), NET_REMOTE("remote");

    private final String value;

    uSDKDeviceNetTypeConst(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
