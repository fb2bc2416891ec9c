/*
 * Handles a local-key notification: the key text is Base64-encoded and passed with the id, length,
 * error, sequence number and source to the dispatcher's local-key event, then logged.
 */
package com.galdarix.uhome.smart.notify;

import android.util.Base64;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.notify.BaseNotifyHandler;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.smart.json.notify.DeviceGetLocalKeyNotify;

/**
 * 获取设备局域网通信密钥回调，dispatch接收到到key信息，数据类型为 DeviceGetLocalKeyNotify
 */
public class DeviceLocalKeyNotifier extends BaseNotifyHandler {

	private static class SingletonHolder {
		public static DeviceLocalKeyNotifier INSTANCE = new DeviceLocalKeyNotifier();
	}

	public static DeviceLocalKeyNotifier getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private DeviceLocalKeyNotifier() {
		
	}

	@Override
	protected void handleNotify(BasicNotify msg) {
		DeviceGetLocalKeyNotify notify = (DeviceGetLocalKeyNotify) msg;
		// DEFAULT wraps long output and appends a newline, so key "ab" becomes "YWI=\n"; getLen is
		// passed through unchanged and is not recomputed from the encoded text.
		String key = Base64.encodeToString(notify.getKey().getBytes(), Base64.DEFAULT);
		SmartEventDispatcher.getInstance().dispatchLocalKeyReceived(notify.getDevId(), key, notify.getLen(), notify.getErr(), notify.getSn(), notify.getFrom());
		Logger.log("notify device get local key msg: "+notify.toString());
	}

}
