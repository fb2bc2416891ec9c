/*
 * Singleton that wraps one LocalControlNative and exposes its create, delete, login, logout,
 * key-update and control calls as plain Java methods. As a NativeSender it is handed to requests
 * and to the inherited read, write and operation helpers, and its send passes their request
 * strings to devControl. Native results come back as raw int codes, which callers map to
 * ResultCode.
 */
package com.galdarix.uhome.control.local.service;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.service.NativeReceiver;
import com.galdarix.uhome.base.service.NativeSender;
import com.galdarix.uhome.control.base.device.LegacyHolder;
import com.galdarix.uhome.control.cloud.service.CloudControlNative;
import com.galdarix.uhome.profile.client.ProfileManager;

/**
 * 本地控制服务桥接类，使用单例模式生成。
 */
public class LocalControlBridge implements NativeSender {
    private LocalControlNative nativeControl;

    private static class LocalControlBridgeHolder {
        private static LocalControlBridge instance = new LocalControlBridge();
    }

    /** 获取实例，返回LocalControlBridge唯一实例。
     * @return LocalControlBridge的全局实例。
     */
    public static LocalControlBridge getInstance() {
        return LocalControlBridgeHolder.instance;
    }

    private LocalControlBridge() {
        nativeControl = new LocalControlNative();
        // Native replies reach Java through the shared NativeReceiver, which is set here before
        // any native call is made.
        nativeControl.setReceiver(NativeReceiver.getInstance());
    }

    /**
     * 创建本地控制Native层实例。
     */
    public int createNative() {
        // The CloudControlNative in LegacyHolder is made once and reused, so a create after a
        // delete passes the same object again.
        if (LegacyHolder.value == null) {
            LegacyHolder.value = new CloudControlNative();
        }
        return nativeControl.localCreate(ProfileManager.getInstance().getHandle(), LegacyHolder.value);
    }

    /**
     * 销毁本地控制Native层实例。
     */
    public void deleteNative() {
        nativeControl.localDelete();
    }

    public int loginDevice(String devId, String uplusId, String ip, int port,
                           String deviceKeyType, String token, int securityVersion) {
        return nativeControl.devLogin(devId, uplusId, ip, port, deviceKeyType, token, securityVersion);
    }

    public int logoutDevice(String devId) {
        return nativeControl.devLogout(devId);
    }

    public void updateRemoteUser(long timeStamp, String fileName) {
        nativeControl.remoteUpdateUser(timeStamp, fileName);
    }

    @Override
    public int send(String req) {
        Logger.debug("LocalControl send req <%s>", req);
        return nativeControl.devControl(req);
    }

}
