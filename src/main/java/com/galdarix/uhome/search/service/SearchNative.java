package com.galdarix.uhome.search.service;

import com.galdarix.uhome.base.jni.BaseNative;

/**
 * 设备发现NDK系统调用
 */
public class SearchNative extends BaseNative {
    // 由native层使用
    private long handle;

    /**
     * 启动设备发现
     * @return 错误码
     */
    public native int searchStart();

    /**
     * 停止设备发现
     * @return 错误码
     */
    public native int searchStop();

    /**
     * 通知网络切换
     * @return 错误码
     */
    public native int searchNetworkChange(String strSSID);

    @Override
    protected int getModuleId() {
        // Always the same constant, so every instance reports one fixed event type to BaseNative.
        return 6;
    }
}
