/*
 * Singleton notify handler for device removal. handleNotify casts the incoming notify to
 * DeviceDeleteNotify, passes its device id and reason code to DeviceListenerDispatcher, then logs
 * the notify.
 */
package com.galdarix.uhome.search.notify;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.BaseNotifyHandler;
import com.galdarix.uhome.search.json.notify.DeviceDeleteNotify;

public class DeviceDeleteHandler extends BaseNotifyHandler {
    private DeviceDeleteHandler() {
    }

    private static class SingletonHolder {
        private static DeviceDeleteHandler instance = new DeviceDeleteHandler();
    }

    public static DeviceDeleteHandler getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    protected void handleNotify(BasicNotify notify) {
        // Any other BasicNotify subtype reaching this method throws ClassCastException at this
        // cast.
        DeviceDeleteNotify deviceDeleteNotify = (DeviceDeleteNotify)notify;
        DeviceListenerDispatcher.getInstance().dispatchDeviceDeleted(deviceDeleteNotify.getDevId(), deviceDeleteNotify.getReason());
        Logger.info("notify device delete msg %s", deviceDeleteNotify);
    }
}
