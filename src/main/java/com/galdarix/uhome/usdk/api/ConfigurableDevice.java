/*
 * Wraps a scanned device as a configurable one by copying its fields into the parent class, and
 * exposes the parent's type as a uSDK device-type constant.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.search.model.ScanDevice;

/**
 * 可配置设备
 */
public class ConfigurableDevice extends ScanDevice {

    /**
     * 构造方法，检索到设备的时候调SDK内部创建
     *
     * @param scanDevice SDK内部返回的
     */
    protected ConfigurableDevice(ScanDevice scanDevice) {
        // Each field is copied from the given scan device, and the type is passed by its value, so
        // a null scanDevice or a null type throws here.
        super(scanDevice.getManufacturer(), scanDevice.getType().getValue(), scanDevice.getDevIdSuffix(), scanDevice.getVersion(), scanDevice.getConfigType(), scanDevice.getTag(), scanDevice.getId());
    }

    /**
     * 获取设备的类型
     *
     * @return 设备的类型
     */
    public uSDKDeviceTypeConst getDeviceType() {
        // Maps by the name of the parent's type constant, not by its value.
        return uSDKDeviceTypeConst.getInstance(super.getType().name());
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
