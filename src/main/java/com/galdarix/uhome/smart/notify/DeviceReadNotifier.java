/*
 * Handles a read request for a custom property by forwarding the device id, sequence number,
 * property name and source to the dispatcher's read event, then logging it.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.notify.BaseNotifyHandler;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.smart.json.notify.DeviceReadNotify;

/**
 * 设备自定义属性读取请求回调，数据类型为 DeviceReadNotify
 */
public class DeviceReadNotifier extends BaseNotifyHandler {

	private static class SingletonHolder {
		public static DeviceReadNotifier INSTANCE = new DeviceReadNotifier();
	}

	public static DeviceReadNotifier getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private DeviceReadNotifier() {

	}

	@Override
	protected void handleNotify(BasicNotify msg) {
		DeviceReadNotify notify = (DeviceReadNotify) msg;
		// Only the name is forwarded; no value is read or returned here, so answering the request
		// is left to the listeners.
		SmartEventDispatcher.getInstance().dispatchDeviceRead(notify.getDevId(), notify.getSn(), notify.getName(), notify.getFrom());
		Logger.log("notify device read msg: "+notify.toString());
	}

}
