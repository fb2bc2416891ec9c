/*
 * Stand-in for the native cloud control library (CloudControlNative's JNI methods): the cloud user
 * and remote device control, backed by NativeCore.
 */
package com.galdarix.uhome.stub;

import com.galdarix.uhome.control.cloud.service.CloudControlNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = CloudControlNative.class, isInAndroidSdk = false)
public class ShadowCloudControlNative {

    @RealObject
    private CloudControlNative real;

    @Implementation
    protected int userCreate(long controlHandle, String clientId, String userId, String token, int env) {
        if (controlHandle == 0 || token == null || token.isEmpty()) {
            return -1;
        }
        // The stub puts the current time in the real object's handle field rather than a native
        // handle, and it ignores clientId, userId and env.
        ReflectionHelpers.setField(real, "handle", System.currentTimeMillis());
        return 0;
    }

    @Implementation
    protected void userDelete() {
        ReflectionHelpers.setField(real, "handle", 0L);
    }

    @Implementation
    protected int userStart() {
        return NativeCore.get().userStart(real);
    }

    @Implementation
    protected int userStop() {
        return NativeCore.get().userStop();
    }

    @Implementation
    protected int devLogin(String devId, String token) {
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
