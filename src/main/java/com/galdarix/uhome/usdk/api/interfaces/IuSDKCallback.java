/*
 * Single-method callback that reports an operation's outcome as a uSDKErrorConst.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * 调用结果回调
 */
public interface IuSDKCallback {
    void onCallback(uSDKErrorConst result);
}
