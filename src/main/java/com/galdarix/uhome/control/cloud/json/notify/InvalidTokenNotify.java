/*
 * Carries the token named in an invalid-token notify, stored and returned without checks, and
 * names the handler from InvalidTokenNotifyHandler.getInstance. It extends BasicNotify rather than
 * BasicDeviceNotify, so it has no devId.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.NotifyHandler;
import com.galdarix.uhome.control.cloud.notify.InvalidTokenNotifyHandler;

public class InvalidTokenNotify extends BasicNotify {
	@JsonField(name = "token")
	private String token;

	protected InvalidTokenNotify() {
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	protected NotifyHandler getNotifyHandler() {
		return InvalidTokenNotifyHandler.getInstance();
	}

	@Override
	public String toString() {
		return "InvalidTokenNotify{" + "token=" + token + '}';
	}
}
