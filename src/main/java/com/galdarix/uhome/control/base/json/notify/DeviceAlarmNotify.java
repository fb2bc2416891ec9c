/*
 * Carries a device's alarm list from a notification and hands it to the AlarmNotifyHandler
 * singleton through getNotifyHandler. The device ID and sub-devices come from BasicDeviceNotify.
 */
package com.galdarix.uhome.control.base.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.notify.NotifyHandler;
import com.galdarix.uhome.control.base.json.Alarm;
import com.galdarix.uhome.control.base.notify.AlarmNotifyHandler;

import java.util.List;

public class DeviceAlarmNotify extends BasicDeviceNotify {

    @JsonField(name = "alarms")
    private List<Alarm> alarms;  // 报警信息，不可为空

    public List<Alarm> getAlarms() {
        return alarms;
    }

    protected DeviceAlarmNotify() {
    	
    }
    /**
     * Only null is rejected: an empty list is stored as is, and an alarms field left unset stays
     * null.
     */
    public void setAlarms(List<Alarm> alarms) {
        if (null == alarms) {
            throw new IllegalArgumentException("alarms should not be null");
        }
        this.alarms = alarms;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return AlarmNotifyHandler.getInstance();
    }
    

	@Override
	public String toString() {
		// A null list prints as [], so this string cannot tell an unset list from an empty one.
		return "DeviceAlarmNotify{" +
				"devId=" + getDevId() +
				", alarms=" + (alarms == null ? "[]" : alarms.toString()) +
				'}';
	}

}
