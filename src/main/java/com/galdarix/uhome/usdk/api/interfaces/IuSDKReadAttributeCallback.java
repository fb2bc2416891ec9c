/*
 * Callback that delivers a read's result code and the value read, as a string.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * 读属性结果回调
 */
public interface IuSDKReadAttributeCallback {
    void onAttributeRead(uSDKErrorConst result, String value);
}
