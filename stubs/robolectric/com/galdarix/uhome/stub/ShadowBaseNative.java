/*
 * Stand-in for the uSDK native core library: the real libusdk can't be had, so this Robolectric
 * shadow replaces BaseNative's static System.loadLibrary.
 */
package com.galdarix.uhome.stub;

import com.galdarix.uhome.base.jni.BaseNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = BaseNative.class, isInAndroidSdk = false)
public class ShadowBaseNative {

    /**
     * Empty, so BaseNative's own static initializer never runs while this shadow is bound.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }
}
