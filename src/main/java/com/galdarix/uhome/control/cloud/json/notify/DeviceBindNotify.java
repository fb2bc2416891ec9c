/*
 * Carries a device bind notify: the devId reached through getDevId from BasicDeviceNotify, plus a
 * typeId and a token, and names the handler from DeviceBindNotifyHandler.getInstance. typeId must
 * be non-empty when set through its setter; token is taken as given.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.notify.NotifyHandler;
import com.galdarix.uhome.control.base.json.notify.BasicDeviceNotify;
import com.galdarix.uhome.control.cloud.notify.DeviceBindNotifyHandler;

public class DeviceBindNotify extends BasicDeviceNotify {
	@JsonField(name = "typeId")
	private String typeId;
	@JsonField(name = "token")
	private String token;

	protected DeviceBindNotify() {
	}

	public String getTypeId() {
		return typeId;
	}

	/**
	 * Throws IllegalArgumentException on an empty string as well as on null, keeping the previous
	 * value.
	 */
	public void setTypeId(String typeId) {
		if (TextUtils.isEmpty(typeId)) {
			throw new IllegalArgumentException("typeId should not be null");
		}
		this.typeId = typeId;
	}

	@Override
	protected NotifyHandler getNotifyHandler() {
		return DeviceBindNotifyHandler.getInstance();
	}

	/**
	 * Shows devId and typeId only; token is left out of the text.
	 */
	@Override
	public String toString() {
		return "DeviceBindNotify{" + "devId=" + getDevId() + ", typeId=" + typeId + '}';
	}

	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * @param token
	 *            the token to set
	 */
	public void setToken(String token) {
		this.token = token;
	}
}
