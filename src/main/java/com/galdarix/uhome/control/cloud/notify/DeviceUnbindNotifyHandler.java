/*
 * Turns a device-unbind notification into an unbound event. The token and devId are passed to
 * CloudEventDispatcher, and the log then records the devId.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.BaseNotifyHandler;
import com.galdarix.uhome.control.cloud.json.notify.DeviceUnbindNotify;

public class DeviceUnbindNotifyHandler extends BaseNotifyHandler {

	private static class InstanceHolder {
		public static DeviceUnbindNotifyHandler instance = new DeviceUnbindNotifyHandler();
	}

	public static DeviceUnbindNotifyHandler getInstance() {
		return InstanceHolder.instance;
	}

	private DeviceUnbindNotifyHandler() {
	}

	@Override
	protected void handleNotify(BasicNotify notify) {
		// The cast throws ClassCastException if this handler is given a different notify type.
		DeviceUnbindNotify unbindNotify = (DeviceUnbindNotify) notify;
		CloudEventDispatcher.getInstance().dispatchDeviceUnbound(unbindNotify.getToken(), unbindNotify.getDevId());

		Logger.debug("notify device unbind msg: devId=%s", unbindNotify.getDevId());
	}

}
