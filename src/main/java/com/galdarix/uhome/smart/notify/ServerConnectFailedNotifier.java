/*
 * Handles a server-connection-failure notification by logging its count and then passing the count
 * and source to the dispatcher's connect-failed event.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.notify.BaseNotifyHandler;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.smart.json.notify.ServerConnectFailedNotify;

public class ServerConnectFailedNotifier extends BaseNotifyHandler {

	private static class SingletonHolder {
		public static ServerConnectFailedNotifier INSTANCE = new ServerConnectFailedNotifier();
	}

	public static ServerConnectFailedNotifier getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private ServerConnectFailedNotifier() {

	}

	@Override
	protected void handleNotify(BasicNotify msg) {
		ServerConnectFailedNotify notify = (ServerConnectFailedNotify) msg;
		// Only the count is logged, not the whole message, and the log call comes before
		// dispatching.
		Logger.log("notify server connect failed! cnt: %d", notify.getCnt());
		SmartEventDispatcher.getInstance().dispatchServerConnectFailed(notify.getCnt(), notify.getFrom());
	}

}
