/*
 * Two configuration modes, SmartConfig and SoftAp, with no extra data.
 */
package com.galdarix.uhome.usdk.api;

/**
 * 配网方式
 */
public enum uSDKDeviceConfigModeConst {
    CONFIG_MODE_SMARTCONFIG, CONFIG_MODE_SOFTAP
}
