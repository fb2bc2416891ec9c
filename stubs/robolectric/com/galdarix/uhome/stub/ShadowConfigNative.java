/*
 * Stand-in for the native Wi-Fi configuration library (ConfigNative's SmartLink and SoftAP JNI
 * methods), backed by NativeCore.
 */
package com.galdarix.uhome.stub;

import com.galdarix.uhome.config.service.ConfigNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = ConfigNative.class, isInAndroidSdk = false)
public class ShadowConfigNative {

    /**
     * Each init returns a fixed handle, and the matching uninit or config accepts only that same
     * value and returns -1 for any other.
     */
    private static final long SMART_LINK_HANDLE = 5001;
    private static final long SOFT_AP_HANDLE = 5002;

    @RealObject
    private ConfigNative real;

    @Implementation
    protected long smlInit() {
        return SMART_LINK_HANDLE;
    }

    @Implementation
    protected int smlUninit(long handle) {
        return handle == SMART_LINK_HANDLE ? 0 : -1;
    }

    @Implementation
    protected int smlConfig(long handle, String json) {
        return handle == SMART_LINK_HANDLE ? NativeCore.get().smartLinkConfig(real, json) : -1;
    }

    @Implementation
    protected long sAInit() {
        return SOFT_AP_HANDLE;
    }

    @Implementation
    protected int sAUninit(long handle) {
        return handle == SOFT_AP_HANDLE ? 0 : -1;
    }

    @Implementation
    protected int sAConfig(long handle, String json) {
        return handle == SOFT_AP_HANDLE ? NativeCore.get().softApConfig(real, json) : -1;
    }
}
