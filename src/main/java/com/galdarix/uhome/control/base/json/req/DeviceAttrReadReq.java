/*
 * Builds a request to read one named attribute from a device, with a bounded timeout. buildJson
 * wraps the object under "device_attr_read_req".
 */
package com.galdarix.uhome.control.base.json.req;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.ProfileParams;

public class DeviceAttrReadReq extends BasicDeviceReq {

    @JsonField(name = "name")
    private String name;// 要读的属性名，不可为空

    @JsonField(name = "timeout")
    private int timeout;// 超时时间，范围为 5～120

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("DeviceAttrReadReq name should not be null");
        }
        this.name = name;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Accepts 5 to 120 inclusive: 5 and 120 pass, 4 and 121 throw. The field is 0 until it is set,
     * which lies outside that range.
     */
    public void setTimeout(int timeout) {
        if (timeout > 120 || timeout < 5) {
            throw new IllegalArgumentException("DeviceAttrReadReq timeout is illegal");
        }
        this.timeout = timeout;
    }

    @Override
    public String buildJson() {
    	ProfileParams json = new ProfileParams();
        json.put("device_attr_read_req", JsonUtil.toJsonObject(this));
        return json.toJsonString();
    }

    @Override
    public String toString() {
        // Shows every field, including the inherited sn, devId and subDev.
        return "DeviceAttrReadReq{" +
                "sn=" + getSn() +
                ", devId=" + getDevId() +
                ", subDev=" + getSubDev() +
                ", name=" + name + 
                ", timeout=" + timeout +
                '}';
    }
}
