/*
 * Carries a device unbind notify: the devId from BasicDeviceNotify and a token stored without
 * checks, and names the handler from DeviceUnbindNotifyHandler.getInstance; toString shows only
 * devId.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.notify.NotifyHandler;
import com.galdarix.uhome.control.base.json.notify.BasicDeviceNotify;
import com.galdarix.uhome.control.cloud.notify.DeviceUnbindNotifyHandler;

public class DeviceUnbindNotify extends BasicDeviceNotify {
	@JsonField(name = "token")
	private String token;

	protected DeviceUnbindNotify() {
	}

	protected NotifyHandler getNotifyHandler() {
		return DeviceUnbindNotifyHandler.getInstance();
	}

	public String toString() {
		return "DeviceUnbindNotify{" + "devId=" + this.getDevId() + '}';
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
