/*
 * Stand-in for the native LAN discovery library (SearchNative's JNI methods), backed by NativeCore.
 */
package com.galdarix.uhome.stub;

import com.galdarix.uhome.search.service.SearchNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = SearchNative.class, isInAndroidSdk = false)
public class ShadowSearchNative {

    @RealObject
    private SearchNative real;

    @Implementation
    protected int searchStart() {
        return NativeCore.get().searchStart(real);
    }

    @Implementation
    protected int searchStop() {
        return NativeCore.get().searchStop();
    }

    @Implementation
    protected int searchNetworkChange(String ssid) {
        // The ssid is ignored and 0 is always returned in this stub.
        return 0;
    }
}
