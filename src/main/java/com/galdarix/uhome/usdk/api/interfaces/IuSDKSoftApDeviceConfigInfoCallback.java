/*
 * Callback that passes a result code and the SoftAp configuration info, wrapped as a
 * uSDKDeviceConfigInfo, in one call.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKDeviceConfigInfo;

/**
 * SoftAp设备配置信息回调
 */
public interface IuSDKSoftApDeviceConfigInfoCallback {
    void onSoftApDeviceConfigInfoCallback(uSDKErrorConst result, uSDKDeviceConfigInfo info);
}
