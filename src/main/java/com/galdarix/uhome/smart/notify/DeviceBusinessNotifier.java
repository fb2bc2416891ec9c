/*
 * Handles a business-data notification: its text payload is Base64-decoded into bytes and passed
 * with the device id, type and source to the dispatcher's business-data event, then logged.
 */
package com.galdarix.uhome.smart.notify;

import android.util.Base64;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.notify.BaseNotifyHandler;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.smart.json.notify.DeviceBusinessNotify;

/**
 * 设备数据透传回调，数据类型为 DeviceBusinessNotify
 */
public class DeviceBusinessNotifier extends BaseNotifyHandler {

	private static class SingletonHolder {
		public static DeviceBusinessNotifier INSTANCE = new DeviceBusinessNotifier();
	}

	public static DeviceBusinessNotifier getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private DeviceBusinessNotifier() {
		
	}

	@Override
	protected void handleNotify(BasicNotify msg) {
		DeviceBusinessNotify notify = (DeviceBusinessNotify) msg;
		// "AQI=" decodes to bytes 1 and 2; invalid Base64 makes decode throw
		// IllegalArgumentException, so nothing is dispatched.
		byte[] data = Base64.decode(notify.getData().getBytes(), Base64.NO_WRAP);
		SmartEventDispatcher.getInstance().dispatchBusinessData(notify.getDevId(), notify.getType(), data, notify.getFrom());
		Logger.log("notify device business msg: "+notify.toString());
	}

}
