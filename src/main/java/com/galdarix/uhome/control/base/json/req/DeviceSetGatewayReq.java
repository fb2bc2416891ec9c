/*
 * Builds a request carrying two endpoints: a bind address and port, and the gateway address and
 * port the device uses to reach the server. It also carries a security type and wraps everything
 * under "device_set_gateway_req". Its setters do no validation, so unset values stay 0 or null.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.ProfileParams;

public class DeviceSetGatewayReq extends BasicDeviceReq{

	@JsonField(name = "ip4hostaddress")
	private String ip4hostaddress; // 要绑定的 IP 地址

	@JsonField(name = "port")
	private int port; // 要绑定的 TCP 端口号

	@JsonField(name = "gateway")
	private String gateway; // 设备连接服务器使用的 gateway 地址

	/**
	 * The JSON key is "gatewayport" with no separator. It pairs with gateway, while port pairs
	 * with ip4hostaddress.
	 */
	@JsonField(name = "gatewayport")
	private int gatewayport; // 设备连接服务器使用的端口

	@JsonField(name = "security")
	private int security; // 设备的安全认证类型

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public int getGatewayport() {
		return gatewayport;
	}

	public void setGatewayport(int gatewayport) {
		this.gatewayport = gatewayport;
	}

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

	@Override
	public String buildJson() {
		// Converts this object with JsonUtil.toJsonObject, puts it into a new ProfileParams under
		// the "device_set_gateway_req" key and returns the string.
		ProfileParams json = new ProfileParams();
		json.put("device_set_gateway_req", JsonUtil.toJsonObject(this));
		return json.toJsonString();
	}

	@Override
	public String toString() {
		// Leaves out subDev but shows both endpoints and the security type.
		return "DeviceSetGatewayReq{" + "sn=" + getSn() + ", devId="
				+ getDevId() + ", ip4hostaddress=" + ip4hostaddress + ", port="
				+ port + ", gateway=" + gateway + ", gatewayport="
				+ gatewayport + ", security=" + security + '}';
	}
}
