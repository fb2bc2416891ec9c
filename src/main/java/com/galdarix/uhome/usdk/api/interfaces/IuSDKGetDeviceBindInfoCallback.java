/*
 * Callback that delivers a result code together with the bind info string.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * 设备绑定信息回调
 */
public interface IuSDKGetDeviceBindInfoCallback {
    void onDeviceBindInfoGet(uSDKErrorConst result, String bindInfo);
}
