/*
 * Builds a request carrying a bind address and port, a security type, a token and a protocol-type
 * string. buildJson wraps it under "device_bind_info_req". None of its own setters validate, so
 * unset ints are 0 and unset strings are null.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.ProfileParams;

public class DeviceBindInfoReq extends BasicDeviceReq {

	@JsonField(name = "ip4hostaddress")
	private String ip4hostaddress;// 要绑定的 IP 地址

	@JsonField(name = "port")
	private int port;// 要绑定的 TCP 端口号

	@JsonField(name = "security")
	private int security;// 设备的安全认证类型

	@JsonField(name = "token")
	private String token;// 设备安全认证 token 值

	/**
	 * The Java name devProtocolType maps to the JSON key dev_op_type. Renaming the field leaves
	 * the key unchanged; editing the annotation changes the key.
	 */
	@JsonField(name = "dev_op_type")
	private String devProtocolType;

	public String getIp4hostaddress() {
		return ip4hostaddress;
	}

	public void setIp4hostaddress(String ip4hostaddress) {
		this.ip4hostaddress = ip4hostaddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getSecurity() {
		return security;
	}

	public void setSecurity(int security) {
		this.security = security;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getDevProtocolType() {
		return devProtocolType;
	}

	public void setDevProtocolType(String devProtocolType) {
		this.devProtocolType = devProtocolType;
	}

	@Override
	public String buildJson() {
		ProfileParams json = new ProfileParams();
        json.put("device_bind_info_req", JsonUtil.toJsonObject(this));
        return json.toJsonString();
	}

	@Override
	public String toString() {
		// Leaves out subDev, unlike the attribute read and write requests.
		return "DeviceBindInfoReq{" + "sn=" + getSn() + ", devId=" + getDevId()
				+ ", ip4hostaddress=" + ip4hostaddress + ", port=" + port
				+ ", security=" + security + ", token=" + token
				+ ", devProtocolType=" + devProtocolType + '}';
	}
}
