/*
 * Builds a request that runs command op on a device, with its argument list and a bounded timeout.
 * buildJson wraps the object under "device_oper_req".
 */
package com.galdarix.uhome.control.base.json.req;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.ProfileParams;
import com.galdarix.uhome.control.base.json.OperArgs;

import java.util.List;

public class DeviceOperReq extends BasicDeviceReq {

	@JsonField(name = "op")
	private String op; // 命令字，不可为空

	@JsonField(name = "args")
	private List<OperArgs> args; // 操作命令对应的参数，不可为 null

	@JsonField(name = "timeout")
	private int timeout; // 超时时间，范围为 5～120

	public String getOp() {
		return op;
	}

	/**
	 * Null or empty command names throw, so op is non-empty once set.
	 */
	public void setOp(String op) {
		if (TextUtils.isEmpty(op)) {
			throw new IllegalArgumentException(
					"DeviceOperReq op should not be null");
		}
		this.op = op;
	}

	public List<OperArgs> getArgs() {
		return args;
	}

	public void setArgs(List<OperArgs> args) {
		// 不可为空
		if (null == args) {
			throw new IllegalArgumentException(
					"DeviceOperReq args should not be null");
		}
		this.args = args;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		// Range is 5 to 120 inclusive: 120 passes and 121 throws. An unset timeout is 0.
		if (timeout > 120 || timeout < 5) {
			throw new IllegalArgumentException(
					"DeviceOperReq timeout is illegal");
		}
		this.timeout = timeout;
	}

	@Override
	public String buildJson() {

		// Converts this object with JsonUtil.toJsonObject, puts it under the "device_oper_req" key
		// in a new ProfileParams and returns the string.
		ProfileParams json = new ProfileParams();
		json.put("device_oper_req", JsonUtil.toJsonObject(this));
		return json.toJsonString();
	}

	@Override
	public String toString() {
		// Timeout is not printed; null args prints "null".
		return "DeviceOperReq{" + "sn=" + getSn() + ", devId=" + getDevId()
				+ ", subDev=" + getSubDev() + ", op=" + op + ", args="
				+ (args == null ? "null" : args.toString()) + '}';
	}
}
