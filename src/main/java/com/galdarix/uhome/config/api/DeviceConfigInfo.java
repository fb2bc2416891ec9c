/*
 * Holds one SoftAp configuration session. setSoftApInfo records what the device reported, while
 * the SSID and password setters hold what the app will send. The domain, port and DHCP fields have
 * only getters, so they keep their initial values unless set inside the class.
 */
package com.galdarix.uhome.config.api;

import java.util.ArrayList;

/**
 * SoftAp配网信息：设备上报的信息（类型、MAC、IP、热点列表）与要下发给设备的网络参数
 */
public class DeviceConfigInfo {

	/**
	 * 设备获取IP的方式
	 */
	public enum DhcpType {
		MANUAL, DHCP_USED, DHCP_OTHER
	}

	private String eProtocolVer;
	private String typeId;
	private String mac;
	private String ip;
	private String roomName = "";
	private ArrayList<WifiApInfo> apList = new ArrayList<WifiApInfo>();
	/**
	 * Defaults to DHCP_USED and has no setter.
	 */
	private DhcpType dhcpType = DhcpType.DHCP_USED;
	/**
	 * Has no default, so it stays null until setApSsid is called.
	 */
	private String apSsid;
	/**
	 * Defaults to an empty string rather than null, as do the room name and both domains; both
	 * ports default to 0.
	 */
	private String apPassword = "";
	private String mainDomain = "";
	private int mainDomainPort;
	private String assistantDomain = "";
	private int assistantDomainPort;

	public DeviceConfigInfo() {
	}

	/**
	 * 填入设备在 SoftAp 模式下上报的信息
	 */
	public void setSoftApInfo(String eProtocolVer, String typeId, String mac, String ip, String roomName,
			ArrayList<WifiApInfo> apList) {
		this.eProtocolVer = eProtocolVer;
		this.typeId = typeId;
		this.mac = mac;
		this.ip = ip;
		this.roomName = roomName;
		// The list is stored by reference, so later changes made by the caller show here; passing
		// null replaces the empty default list.
		this.apList = apList;
	}

	public String getEProtocolVer() {
		return eProtocolVer;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getMac() {
		return mac;
	}

	public String getIp() {
		return ip;
	}

	public String getRoomName() {
		return roomName;
	}

	public ArrayList<WifiApInfo> getApList() {
		return apList;
	}

	public DhcpType getDhcpType() {
		return dhcpType;
	}

	public String getApSsid() {
		return apSsid;
	}

	public void setApSsid(String apSsid) {
		this.apSsid = apSsid;
	}

	public String getApPassword() {
		return apPassword;
	}

	public void setApPassword(String apPassword) {
		this.apPassword = apPassword;
	}

	public String getMainDomain() {
		return mainDomain;
	}

	public int getMainDomainPort() {
		return mainDomainPort;
	}

	public String getAssistantDomain() {
		return assistantDomain;
	}

	public int getAssistantDomainPort() {
		return assistantDomainPort;
	}

	@Override
	public String toString() {
		return "DeviceConfigInfo{typeId=" + typeId + ", mac=" + mac + ", ip=" + ip + ", roomName=" + roomName
				+ ", apList=" + apList + ", apSsid=" + apSsid + "}";
	}
}
