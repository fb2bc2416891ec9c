/*
 * Request for SoftAP configuration. It carries a type id, DHCP type, room name, access point name
 * and password, a separate password, main and assistant domains with ports, static address fields
 * and a security value. buildJson wraps its JsonField-annotated fields under softap_config_req.
 * Only setDhcpType, setApSsid and setApPassword check their input, and they throw
 * IllegalArgumentException when it is bad, so callers must catch that or check values first. The
 * other setters store any value, and int fields stay 0 unless set.
 */
package com.galdarix.uhome.config.json.req;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.ProfileParams;
import com.galdarix.uhome.base.json.BasicReq;
import com.galdarix.uhome.config.json.ProtocolConst;

public class SoftapConfigReq  extends BasicReq {
	
	@JsonField(name="typeId")
	private String typeId;
	
	@JsonField(name="dhcpType")
	private String dhcpType;
	
	@JsonField(name="roomName")
	private String roomName;
	
	@JsonField(name="apSsid")
	private String apSsid;
	
	@JsonField(name="apPassword")
	private String apPassword;
	
	@JsonField(name="password")
	private String password;

	@JsonField(name="mainDomain")
	private String mainDomain;
	
	/**
	 * No range check is applied to either port, so 0 or a negative value is serialized as given.
	 */
	@JsonField(name="mainDomainPort")
	private int mainDomainPort;
	
	@JsonField(name="assistantDomain")
	private String assistantDomain;
	
	@JsonField(name="assistantDomainPort")
	private int assistantDomainPort;
	
	@JsonField(name="ip")
	private String ip;
	
	@JsonField(name="mask")
	private String mask;
	
	@JsonField(name="gateway")
	private String gateway;
	
	@JsonField(name="dns")
	private String dns;
	
	@JsonField(name="security")
	private int security;
	
	
	public SoftapConfigReq() {
		
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getDhcpType() {
		return dhcpType;
	}

	/**
	 * Rejects null, empty or any value that does not fully match DHCP_TYPE_PATTERN. For example,
	 * "dhcp_used" throws because the match is case sensitive.
	 */
	public void setDhcpType(String dhcpType) {
		// dhcpType 不为空且须为合法取值
		if (TextUtils.isEmpty(dhcpType) || !dhcpType.matches(ProtocolConst.DHCP_TYPE_PATTERN))
			throw new IllegalArgumentException("dhcpType should not be null");
		this.dhcpType = dhcpType;
	}
	
	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getApSsid() {
		return apSsid;
	}

	public void setApSsid(String apSsid) {
		// Null or empty is rejected. The limit below counts UTF-16 chars, not bytes: a 31-char
		// name passes and a 32-char one throws.
		if (TextUtils.isEmpty(apSsid))
			throw new IllegalArgumentException("apSid should not be null");
		if (apSsid.length() > 31)
			throw new IllegalArgumentException("apSsid length Illegal : " + apSsid);
		this.apSsid = apSsid;
	}

	public String getApPassword() {
		return apPassword;
	}

	public void setApPassword(String apPassword) {
		// Unlike apSsid, null is accepted and stored as an empty string.
		if (apPassword == null)
			apPassword = "";
		// The limit counts chars: 63 passes and 64 throws.
		if (apPassword.length() > 63)
			throw new IllegalArgumentException("apPassword length Illegal : " + apPassword);
		this.apPassword = apPassword;
	}

	public String getMainDomain() {
		return mainDomain;
	}

	public void setMainDomain(String mainDomain) {
		this.mainDomain = mainDomain;
	}

	public int getMainDomainPort() {
		return mainDomainPort;
	}

	public void setMainDomainPort(int mainDomainPort) {
		this.mainDomainPort = mainDomainPort;
	}

	public String getAssistantDomain() {
		return assistantDomain;
	}

	public void setAssistantDomain(String assistantDomain) {
		this.assistantDomain = assistantDomain;
	}
	
	public int getAssistantDomainPort() {
		return assistantDomainPort;
	}

	public void setAssistantDomainPort(int assistantDomainPort) {
		this.assistantDomainPort = assistantDomainPort;
	}
	
	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getDns() {
		return dns;
	}

	public void setDns(String dns) {
		this.dns = dns;
	}
	
	public int getSecurity() {
		return security;
	}

	public void setSecurity(int security) {
		this.security = security;
	}

	/**
	 * Puts the object from JsonUtil under the softap_config_req key, giving an outer object with
	 * that one key.
	 */
	public String buildJson() {
		ProfileParams builder = new ProfileParams();
		builder.put(ProtocolConst.REQ_SOFTAP_CONFIG, JsonUtil.toJsonObject(this));
		return builder.toJsonString();
	}

	@Override
	public String toString() {
		// Omits password, ip, mask, gateway, dns and security, but does print apPassword.
		return "SoftapConfigReq{" +
				"sn=" + getSn() +
				", typeId=" + typeId +
				", dhcpType=" + dhcpType +
				", roomName=" + roomName +
				", apSsid=" + apSsid +
				", apPassword=" + apPassword +
				", mainDomain=" + mainDomain +
				", mainDomainPort=" + mainDomainPort +
				", assistantDomain=" + assistantDomain +
				", assistantDomainPort=" + assistantDomainPort +
				"} ";
	}
}
