/*
 * Callbacks that NotifyDispatcher invokes, one method for each notify kind. An implementation must
 * supply all four, and calls arrive on whatever thread execute runs its task on.
 */
package com.galdarix.uhome.control.base.notify;

import com.galdarix.uhome.control.base.device2.DeviceAlarm;
import com.galdarix.uhome.control.base.device2.DeviceAttribute;
import com.galdarix.uhome.control.base.device2.DeviceStatus;
import com.galdarix.uhome.control.base.json.SubDev;
import com.galdarix.uhome.control.base.json.notify.SubDeviceStateNotify;

import java.util.ArrayList;
import java.util.List;

public interface NotifyListener {
    /**
     * from and devId come straight from the notify, and state is whatever DeviceStatus.fromString
     * returned.
     */
    void onState(int from, String devId, DeviceStatus state, int errno, ArrayList<SubDev> subDevs);

    void onSubState(int from, String devId, ArrayList<SubDeviceStateNotify.SubStates> subStates);

    void onAlarm(int from, String devId, List<DeviceAlarm> alarms, ArrayList<SubDev> subDevs);

    void onAttr(int from, String devId, List<DeviceAttribute> attrs, ArrayList<SubDev> subDevs);
}
