/*
 * Handles a device-operation notification by forwarding the device id, sequence number, operation
 * name, argument pairs and source to the dispatcher's operation event, then logging it.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.notify.BaseNotifyHandler;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.smart.json.notify.DeviceOpNotify;

/**
 * 设备控制命令回调，数据类型为 DeviceOpNotify
 */
public class DeviceOpNotifier extends BaseNotifyHandler {

	private static class SingletonHolder {
		public static DeviceOpNotifier INSTANCE = new DeviceOpNotifier();
	}

	public static DeviceOpNotifier getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private DeviceOpNotifier() {

	}

	@Override
	protected void handleNotify(BasicNotify msg) {
		DeviceOpNotify notify = (DeviceOpNotify) msg;
		// The argument list object from the notify is handed to every listener as is, so changes
		// one listener makes are seen by the next.
		SmartEventDispatcher.getInstance().dispatchDeviceOperation(notify.getDevId(), notify.getSn(), notify.getOp(),notify.getArgs(), notify.getFrom());
		Logger.log("notify device operation msg: "+notify.toString());
	}
}
