/*
 * JNI binding for the local-control native module; getModuleId reports 2, the same value
 * LocalControlService.isAccessible accepts as its namespace.
 */
package com.galdarix.uhome.control.local.service;

import com.galdarix.uhome.base.jni.BaseNative;

public class LocalControlNative extends BaseNative {

    public native int localCreate(long profileHandle, Object cloudControlNoTransferHandle);

    public native void localDelete();

    public native void remoteUpdateUser(long userId, String keyPath);

    public native int devLogin(String devId, String uplusId, String ip, int port,
      String devProtocolType, String token, int security);

    public native int devLogout(String devId);

    public native int devControl(String req);

    private long handle;

    @Override
    protected int getModuleId() {
        return 2;
    }
}
