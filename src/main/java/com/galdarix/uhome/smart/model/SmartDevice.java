/*
 * Represents one device and forwards its reporting, binding, subscription and business-data calls
 * to the shared SmartDeviceService, always passing this object's devId as the first argument. The
 * identity and version fields are plain state, set through the constructor or the setters. The
 * service reference comes from the service singleton when the object is built.
 */
package com.galdarix.uhome.smart.model;

import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.smart.model.api.SmartApi;
import com.galdarix.uhome.smart.service.SmartDeviceService;

import java.util.List;

public class SmartDevice {

    private String devId;

    private String uplusId;

    // 设备固件版本
    private String swVersion;

    // 模组硬件版本
    private String hwVersion;

    private String key;

    private SmartApi callback;

    private SmartDeviceService service;

    /**
     * Every public construction chains here, so service is set before any forwarding method can
     * run.
     */
    private SmartDevice()
    {
        service = SmartDeviceService.getInstance();
    }

    public SmartDevice(String devId, String uplusId, String swVersion, String hwVersion, String key)
    {
        this();

        this.devId = devId;
        this.uplusId = uplusId;
        this.swVersion = swVersion;
        this.hwVersion = hwVersion;
        this.key = key;
    }
    /**
     * devId is read at call time, so calling setDevId first sends this report and every later one
     * under the new id.
     */
    public void reportStatus(List<KeyValue> pairs, final ResultCallback callback)
    {
        service.reportStatus(devId, pairs, callback);
    }

    public void reportAlarm(List<KeyValue> pairs, final ResultCallback callback)
    {
        service.reportAlarm(devId, pairs, callback);
    }

    /**
     * Sends one name/value pair, unlike reportStatus and reportAlarm, which take a list.
     */
    public void reportBigData(String name, String value, final ResultCallback callback)
    {
        service.reportBigData(devId, name, value, callback);
    }

    public void pushMessage(List<KeyValue> pairs, final ResultCallback callback)
    {
        service.pushMessage(devId, pairs, callback);
    }

    public void bindWindow(String windowId, final ResultCallback callback)
    {
        service.bindWindow(devId, windowId, callback);
    }

    /**
     * msgId is passed through unchanged, so the caller chooses it.
     */
    public void subCloudMsg(int msgType, int msgId, final ResultCallback callback)
    {
        service.subCloudMsg(devId, msgType, msgId, callback);
    }

    /**
     * Forwards to the service's businessUp, not to a method named sendBusinessData; the byte array
     * is passed as is.
     */
    public void sendBusinessData(String type, byte[] data, final ResultCallback callback)
    {
        service.businessUp(devId, type, data, callback);
    }

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public String getUplusId() {
		return uplusId;
	}

	public void setUplusId(String uplusId) {
		this.uplusId = uplusId;
	}

	public String getSwVersion() {
		return swVersion;
	}

	public void setSwVersion(String swVersion) {
		this.swVersion = swVersion;
	}

    public String getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public SmartApi getCallback() {
		return callback;
	}

	public void setCallback(SmartApi callback) {
		this.callback = callback;
	}

	@Override
	public String toString() {
		return "SmartDevice{" +
				"mDevId=" + devId +
				", mUplusId=" + uplusId +
				", mSwVersion=" + swVersion +
                ", mHwVersion=" + hwVersion +
				", mKey=" + key +
				'}';
	}
}
