/*
 * Singleton notify handler that turns a device update notify into a new DeviceInfo, passes it to
 * DeviceListenerDispatcher, then logs the notify.
 */
package com.galdarix.uhome.search.notify;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.BaseNotifyHandler;
import com.galdarix.uhome.search.json.notify.DeviceUpdateNotify;
import com.galdarix.uhome.search.model.DeviceInfo;

public class DeviceUpdateHandler extends BaseNotifyHandler {
    private DeviceUpdateHandler() {
    }
    private static class SingletonHolder {
        private static DeviceUpdateHandler instance = new DeviceUpdateHandler();
    }
    public static DeviceUpdateHandler getInstance() {
        return SingletonHolder.instance;
    }
    @Override
    protected void handleNotify(BasicNotify notify) {
        DeviceUpdateNotify deviceUpdateNotify = (DeviceUpdateNotify)notify;
        // The uplusId goes into the base constructor's second (platform) parameter, while the
        // notify's platform is stored separately by setPlatform below.
        DeviceInfo device = new DeviceInfo(deviceUpdateNotify.getDevId(), deviceUpdateNotify.getUplusId(),
                deviceUpdateNotify.getIp4(), deviceUpdateNotify.getPort());
        device.setIpv6(deviceUpdateNotify.getIp6());
        device.setPlatform(deviceUpdateNotify.getPlatform());
        device.setAppProtocolType(deviceUpdateNotify.getProtocol());
        // Names cross here: devOpType becomes the DeviceProtocol security field, and the notify's
        // security value goes to setSecurityVersion.
        device.setSecurity(deviceUpdateNotify.getDevOpType());
        // Only a busy value of exactly 1 means busy; 0, 2 or any other number gives false.
        device.setBusy(deviceUpdateNotify.getBusy() == 1);
        device.setSecurityVersion(deviceUpdateNotify.getSecurity());
        device.setProtocolVers(deviceUpdateNotify.getProtocolVers());
        device.setDevFileVersion(deviceUpdateNotify.getDevFileVersion());
        device.setHardwareVersion(deviceUpdateNotify.getHardwareVersion());
        device.setSoftwareVersion(deviceUpdateNotify.getSoftwareVersion());
        device.setProtocolVersion(deviceUpdateNotify.getProtocolVersion());
        // A fresh object is built for each notify, so listeners get a new DeviceInfo every time
        // rather than an updated shared one.
        DeviceListenerDispatcher.getInstance().dispatchDeviceUpdated(device);
        Logger.info("notify device update msg %s", deviceUpdateNotify);
    }
}
