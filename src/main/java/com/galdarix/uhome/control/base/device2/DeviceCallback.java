/*
 * Device listener. ControlDevice calls onStatusChanged from updateStatus and onSubDevicesChanged
 * from addSubDevice.
 */
package com.galdarix.uhome.control.base.device2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public interface DeviceCallback extends Serializable {

    void onStatusChanged(DeviceStatus status, int errorCode);

    void onAttributesChanged(HashMap<String, DeviceAttribute> attributes);

    void onAlarmsChanged(List<DeviceAlarm> alarms);

    void onSubDevicesChanged(List<ControlDevice> subDevices);
}
