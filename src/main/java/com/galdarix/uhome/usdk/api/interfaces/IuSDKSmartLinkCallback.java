/*
 * Single callback for a SmartLink attempt that passes the device first and the result code second.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKDevice;

/**
 * SmartLink配网结果回调，成功时带配网的设备
 */
public interface IuSDKSmartLinkCallback {
    void onSmartLinkCallback(uSDKDevice device, uSDKErrorConst result);
}
