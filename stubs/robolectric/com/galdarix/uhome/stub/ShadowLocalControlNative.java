/*
 * Stand-in for the native local (LAN) control library (LocalControlNative's JNI methods), backed by
 * NativeCore.
 */
package com.galdarix.uhome.stub;

import com.galdarix.uhome.control.local.service.LocalControlNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = LocalControlNative.class, isInAndroidSdk = false)
public class ShadowLocalControlNative {

    @RealObject
    private LocalControlNative real;

    @Implementation
    protected int localCreate(long profileHandle, Object cloudControlNoTransferHandle) {
        // Only a zero profileHandle fails here; the other handle is ignored, and delete, user
        // update and logout do nothing in this stub.
        return profileHandle != 0 ? 0 : -1;
    }

    @Implementation
    protected void localDelete() {
    }

    @Implementation
    protected void remoteUpdateUser(long userId, String keyPath) {
    }

    @Implementation
    protected int devLogin(String devId, String uplusId, String ip, int port, String devProtocolType, String token,
            int security) {
        return NativeCore.get().login(real, devId);
    }

    @Implementation
    protected int devLogout(String devId) {
        return 0;
    }

    @Implementation
    protected int devControl(String req) {
        return NativeCore.get().control(real, req);
    }
}
