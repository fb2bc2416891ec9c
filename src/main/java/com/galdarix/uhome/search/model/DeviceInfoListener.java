package com.galdarix.uhome.search.model;

/**
 * Callbacks for devices found, updated and deleted on the LAN.
 */
public interface DeviceInfoListener {
    public void onDeviceAdded(DeviceInfo deviceInfo);
    public void onDeviceDeleted(DeviceInfo deviceInfo, int reason);
    public void onDeviceUpdated(DeviceInfo deviceInfo);
}
