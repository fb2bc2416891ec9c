/*
 * Callbacks for scan events: a device found, a device expired, and permissions denied along with
 * their reasons.
 */
package com.galdarix.uhome.search.model;

public interface ScanDeviceListener {
    public void onDeviceFound(ScanDevice device);
    public void onDeviceExpired(ScanDevice device);
    public void onPermissionDenied(String[] permissions, String[] reasons);
}
