/*
 * Builds a request that writes a new value to one named attribute of a device, with a bounded
 * timeout. buildJson wraps the object under "device_attr_write_req".
 */
package com.galdarix.uhome.control.base.json.req;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.ProfileParams;

public class DeviceAttrWriteReq extends BasicDeviceReq {

    @JsonField(name = "name")
    private String name; // 要改变的属性名，不可为空

    @JsonField(name = "value")
    private String value; // 属性的新值

    @JsonField(name = "timeout")
    private int timeout;// 超时时间，范围为 5～120

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("DeviceAttrWriteReq name should not be null");
        }
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    // null 时置为空字符串
    public void setValue(String value) {
        // The conversion happens only through this setter; a value left unset stays null.
        this.value = null == value ? "" : value;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Same inclusive range of 5 to 120 as the read request: 5 and 120 pass, 4 and 121 throw, and
     * an unset timeout is 0.
     */
    public void setTimeout(int timeout) {
    	if (timeout > 120 || timeout < 5) {
            throw new IllegalArgumentException("DeviceAttrWriteReq timeout is illegal");
        }
        this.timeout = timeout;
    }

    @Override
    public String buildJson() {

    	ProfileParams json = new ProfileParams();
        json.put("device_attr_write_req",JsonUtil.toJsonObject(this));
        return json.toJsonString();
   }

    @Override
    public String toString() {
        // Prints value as stored, so a value passed as null through the setter shows as empty.
        return "DeviceAttrWriteReq{" +
                "sn=" + getSn() +
                ", devId=" + getDevId() +
                ", subDev=" + getSubDev() +
                ", name=" + name +
                ", value=" + value + 
                ", timeout=" + timeout +
                '}';
    }
}
