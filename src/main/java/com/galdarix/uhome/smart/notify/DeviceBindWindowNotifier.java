/*
 * Handles one bind-window notification by turning it into a SmartEventDispatcher bind-window event
 * and then logging it; a single shared instance comes from getInstance.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.notify.BaseNotifyHandler;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.smart.json.notify.DeviceBindWindowNotify;

/**
 * 设备绑定接口回调，数据类型为 DeviceBindWindowNotify
 */
public class DeviceBindWindowNotifier extends BaseNotifyHandler {

	private static class SingletonHolder {
		public static DeviceBindWindowNotifier INSTANCE = new DeviceBindWindowNotifier();
	}

	public static DeviceBindWindowNotifier getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private DeviceBindWindowNotifier() {
		
	}
	
	@Override
	protected void handleNotify(BasicNotify msg) {
		// The cast throws ClassCastException if any other notify type is routed here. The numeric
		// err is passed as the string data argument, so err 0 arrives as "0".
		DeviceBindWindowNotify notify = (DeviceBindWindowNotify) msg;
		// The dispatcher runs listeners through execute rather than inline.
		SmartEventDispatcher.getInstance().dispatchBindWindow(notify.getDevId(), String.valueOf(notify.getErr()), notify.getSn(), notify.getFrom());
		Logger.log("notify device bindwind msg: "+notify.toString());
	}

}
