package com.galdarix.uhome.search.model;

/**
 * Callbacks for device list changes and state changes.
 */
public interface DeviceInfoListener {
    public void onDeviceAdded(DeviceInfo deviceInfo);
    public void onDeviceStateChanged(DeviceInfo deviceInfo, int state);
    public void onDeviceRemoved(DeviceInfo deviceInfo);
}
