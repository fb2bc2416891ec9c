/*
 * Handles a cloud-message notification by passing its device id, error code, sequence number and
 * source to the dispatcher's cloud-message event, then logging it.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.notify.BaseNotifyHandler;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.smart.json.notify.DeviceCloudMsgNotify;

/**
 * 设备消息回调，数据类型为 DeviceCloudMsgNotify
 */
public class DeviceCloudMsgNotifier extends BaseNotifyHandler {

	private static class SingletonHolder {
		public static DeviceCloudMsgNotifier INSTANCE = new DeviceCloudMsgNotifier();
	}

	public static DeviceCloudMsgNotifier getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private DeviceCloudMsgNotifier() {

	}

	@Override
	protected void handleNotify(BasicNotify msg) {
		DeviceCloudMsgNotify notify = (DeviceCloudMsgNotify) msg;
		// The notify's err value becomes the listener's code argument, so listeners see the error
		// code under that name.
		SmartEventDispatcher.getInstance().dispatchCloudMessage(notify.getDevId(), notify.getErr(), notify.getSn(), notify.getFrom());
		Logger.log("notify device cloud msg msg: "+notify.toString());
	}
}
