/*
 * Receives device updates as a full DeviceInfo and deletions as an id plus a reason code.
 */
package com.galdarix.uhome.search.notify;

import com.galdarix.uhome.search.model.DeviceInfo;

public interface DeviceListener {
    public void onDeviceUpdated(DeviceInfo deviceInfo);
    public void onDeviceDeleted(String devId, int reason);
}
