/*
 * Sends a device operation request through the device SDK and only logs the callback's result
 * code. The property values themselves come back through the device listener.
 */
package com.galdarix.TABcleanrobot.util;

import android.util.Log;

import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKArgument;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

import java.util.Collections;

/**
 * 设备相关的公共操作
 */
public class Util {

    /**
     * 查询设备的全部属性，结果经设备监听的属性变化上报
     */
    public static void querySmartDeviceProperties(final uSDKDevice device) {
        // The operation name is passed with a single argument in an immutable one-element list.
        device.execOperation("getAllProperty", Collections.singletonList(new uSDKArgument("2000ZZ", "")),
                new IuSDKCallback() {
                    @Override
                    public void onCallback(uSDKErrorConst result) {
                        // The result is only logged, so callers cannot tell whether the query was
                        // accepted.
                        Log.i("Util", "query properties of " + device.getDeviceId() + ": " + result);
                    }
                });
    }
}
