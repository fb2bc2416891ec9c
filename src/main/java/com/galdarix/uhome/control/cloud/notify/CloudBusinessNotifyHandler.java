/*
 * Turns a cloud business notification into a business-message event. handleNotify casts the
 * notification, passes its info string to the shared CloudEventDispatcher, and then logs it.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.BaseNotifyHandler;
import com.galdarix.uhome.control.cloud.json.notify.CloudBusinessNotify;

public class CloudBusinessNotifyHandler extends BaseNotifyHandler {

	private static class InstanceHolder {
		/**
		 * Holder idiom: the instance is created on first getInstance call, and class
		 * initialization makes that thread-safe.
		 */
		private static CloudBusinessNotifyHandler instance = new CloudBusinessNotifyHandler();
	}

	public static CloudBusinessNotifyHandler getInstance() {
		return InstanceHolder.instance;
	}

	private CloudBusinessNotifyHandler() {
	}

	@Override
	protected void handleNotify(BasicNotify notify) {
		// The cast throws ClassCastException if this handler receives any other notify type.
		CloudBusinessNotify businessNotify = (CloudBusinessNotify) notify;
		CloudEventDispatcher.getInstance().dispatchBusinessMessage(businessNotify.getInfo());

		Logger.debug("notify cloud business msg %s", businessNotify.getInfo());
	}

}
