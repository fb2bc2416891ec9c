/*
 * Turns a cloud connection-state notification into a state event. The state string is mapped
 * through CloudConnectionState.fromName, and the result is sent to every dispatcher listener and
 * then logged.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.BaseNotifyHandler;
import com.galdarix.uhome.control.cloud.device.CloudConnectionState;
import com.galdarix.uhome.control.cloud.json.notify.CloudStateNotify;

public class CloudStateNotifyHandler extends BaseNotifyHandler {

	private static class InstanceHolder {
		public static CloudStateNotifyHandler instance = new CloudStateNotifyHandler();
	}

	public static CloudStateNotifyHandler getInstance() {
		return InstanceHolder.instance;
	}

	private CloudStateNotifyHandler() {
	}

	@Override
	protected void handleNotify(BasicNotify notify) {
		CloudStateNotify stateNotify = (CloudStateNotify) notify;
		// An unrecognized state string becomes UNCONNECTED, so listeners always receive a state
		// value. A null string is not caught by fromName.
		CloudConnectionState state = CloudConnectionState.fromName(stateNotify.getState());

		CloudEventDispatcher.getInstance().dispatchConnectionState(state);

		Logger.debug("notify cloud state msg %s", state);
	}

}
