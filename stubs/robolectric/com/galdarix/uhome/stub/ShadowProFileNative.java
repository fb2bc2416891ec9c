/*
 * Stand-in for the native device-profile library (ProFileNative's JNI methods): it opens the
 * profile directory it is given and hands out a handle.
 */
package com.galdarix.uhome.stub;

import com.galdarix.uhome.profile.service.ProFileNative;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@Implements(value = ProFileNative.class, isInAndroidSdk = false)
public class ShadowProFileNative {

    @RealObject
    private ProFileNative real;

    @Implementation
    protected int init(String initJson) {
        try {
            File dir = new File(new JSONObject(initJson).getString("profile_path"));
            if (!dir.isDirectory()) {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }
        ReflectionHelpers.setField(real, "handle", 4000L);
        return 0;
    }

    @Implementation
    protected int uninit() {
        ReflectionHelpers.setField(real, "handle", 0L);
        return 0;
    }
}
