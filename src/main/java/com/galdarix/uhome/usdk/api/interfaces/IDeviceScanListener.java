/*
 * Receives scanned and removed configurable devices, and also the permissions that were denied
 * together with reason strings.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.ConfigurableDevice;

/**
 * 可配网设备（热点）扫描监听
 */
public interface IDeviceScanListener {
    void onDeviceScanned(ConfigurableDevice device);

    void onDeviceRemoved(ConfigurableDevice device);

    void onPermissionDenied(String[] permissions, String[] reasons);
}
