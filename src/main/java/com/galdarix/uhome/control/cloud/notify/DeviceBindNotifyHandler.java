/*
 * Turns a device-bind notification into a bound event. The token, devId and typeId are passed
 * unchanged to CloudEventDispatcher, and the log then records the devId and typeId.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.BaseNotifyHandler;
import com.galdarix.uhome.control.cloud.json.notify.DeviceBindNotify;

public class DeviceBindNotifyHandler extends BaseNotifyHandler {

	private static class InstanceHolder {
		public static DeviceBindNotifyHandler instance = new DeviceBindNotifyHandler();
	}

	public static DeviceBindNotifyHandler getInstance() {
		return InstanceHolder.instance;
	}

	private DeviceBindNotifyHandler() {
	}

	@Override
	protected void handleNotify(BasicNotify notify) {
		// The cast throws ClassCastException if this handler is given a different notify type.
		DeviceBindNotify bindNotify = (DeviceBindNotify) notify;
		CloudEventDispatcher.getInstance().dispatchDeviceBound(bindNotify.getToken(), bindNotify.getDevId(), bindNotify.getTypeId());

		Logger.debug("notify device bind msg: devId=%s typeId=%s", bindNotify.getDevId(), bindNotify.getTypeId());
	}

}
