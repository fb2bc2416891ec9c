/*
 * A device entry for a bind request, holding id, name, a free-form data string and a nested type.
 */
package com.galdarix.TABcleanrobot.data;

/**
 * 绑定请求中的设备
 */
public class Device {

    private String deviceId;
    private String name;
    private String data;
    /**
     * Serialised as a nested object that carries only the type id.
     */
    private DeviceTypeInfo typeInfo;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public DeviceTypeInfo getTypeInfo() {
        return typeInfo;
    }

    public void setTypeInfo(DeviceTypeInfo typeInfo) {
        this.typeInfo = typeInfo;
    }
}
