/*
 * Handles a cloud-state notification by sending the new state and its source to the dispatcher's
 * cloud-state event, then logging the message; no device id is involved.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.notify.BaseNotifyHandler;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.smart.json.notify.DeviceCloudStateNotify;

/**
 * 设备云状态变化，dispatch状态变更,数据类型为 DeviceCloudStateNotify
 */
public class DeviceCloudStateNotifier extends BaseNotifyHandler {

	private static class SingletonHolder {
		public static DeviceCloudStateNotifier INSTANCE = new DeviceCloudStateNotifier();
	}

	public static DeviceCloudStateNotifier getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private DeviceCloudStateNotifier() {
		
	}
	
	@Override
	protected void handleNotify(BasicNotify msg) {
		// Any notify that is not a DeviceCloudStateNotify makes this cast throw ClassCastException
		// before anything is dispatched.
		DeviceCloudStateNotify notify = (DeviceCloudStateNotify) msg;
		SmartEventDispatcher.getInstance().dispatchCloudStateChanged(notify.getState(), notify.getFrom());
		Logger.log("notify device cloud state msg: "+notify.toString());
	}

}
