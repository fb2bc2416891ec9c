/*
 * Turns an invalid-token notification into an invalid-token event. The token is passed to
 * CloudEventDispatcher for its listeners and is then logged.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.BaseNotifyHandler;
import com.galdarix.uhome.control.cloud.json.notify.InvalidTokenNotify;

public class InvalidTokenNotifyHandler extends BaseNotifyHandler {

	private static class InstanceHolder {
		private static InvalidTokenNotifyHandler instance = new InvalidTokenNotifyHandler();
	}

	public static InvalidTokenNotifyHandler getInstance() {
		return InstanceHolder.instance;
	}

	private InvalidTokenNotifyHandler() {
	}

	@Override
	protected void handleNotify(BasicNotify notify) {
		// The cast throws ClassCastException if this handler is given a different notify type.
		InvalidTokenNotify tokenNotify = (InvalidTokenNotify) notify;

		CloudEventDispatcher.getInstance().dispatchInvalidToken(tokenNotify.getToken());

		Logger.debug("notify invalid token msg %s", tokenNotify.getToken());
	}

}
