/*
 * Holds the outcome of a smart configuration for one device: an error constant and the device
 * itself, both set and read through plain accessors that do no checks.
 */
package com.galdarix.uhome.usdk.api;

public class APSmartConfigResult {
    ///Smart配置结果类型
    private uSDKErrorConst mResultError;
    ///Smart配置的单个设备对象
    private uSDKDevice mDevice;

    public uSDKErrorConst getResult_error() {
        return mResultError;
    }

    public void setResult_error(uSDKErrorConst resultError) {
        this.mResultError = resultError;
    }

    public uSDKDevice getDevice() {
        return mDevice;
    }

    public void setDevice(uSDKDevice device) {
        this.mDevice = device;
    }
}
