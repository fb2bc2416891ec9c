/*
 * Handles a write to a custom property by forwarding the device id, sequence number, property
 * name, new value and source to the dispatcher's written event, then logging it.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.notify.BaseNotifyHandler;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.smart.json.notify.DeviceWriteNotify;

/**
 * 设备自定义属性写入回调，数据类型为 DeviceWriteNotify
 */
public class DeviceWriteNotifier extends BaseNotifyHandler {

	private static class SingletonHolder {
		public static DeviceWriteNotifier INSTANCE = new DeviceWriteNotifier();
	}

	public static DeviceWriteNotifier getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private DeviceWriteNotifier() {
		
	}

	@Override
	protected void handleNotify(BasicNotify msg) {
		DeviceWriteNotify notify = (DeviceWriteNotify) msg;
		// The notify's name field becomes the listener's key argument, and the value string is
		// passed unparsed.
		SmartEventDispatcher.getInstance().dispatchDeviceValueWritten(
				notify.getDevId(), notify.getSn(), notify.getName(),notify.getValue(), notify.getFrom());
		Logger.log("notify device write msg: "+notify.toString());
	}

}
