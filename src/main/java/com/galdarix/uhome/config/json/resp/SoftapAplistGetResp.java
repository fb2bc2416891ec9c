/*
 * Holds the reply to an access-point list query. It has identity fields for the device (type id,
 * MAC, IP, protocol version, room name, password) and a list of ApInfo entries, each mapped from
 * the JSON key named in its JsonKey annotation. Every value is set through a plain setter, except
 * that the list setter refuses null.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.base.json.BasicResp;
import com.galdarix.uhome.config.json.ApInfo;

import java.util.ArrayList;

/**
 * @Description 获取ap列表的返回对象
 * 
 */
public class SoftapAplistGetResp extends BasicResp {

	@JsonKey(name = "typeId")
	private String typeId;

	@JsonKey(name = "mac")
	private String mac;

	@JsonKey(name = "ip")
	private String ip;

	@JsonKey(name = "eProtocolVer")
	private String eProtocolVer;

	@JsonKey(name = "roomName")
	private String roomName;

	@JsonKey(name = "password")
	private String password;

	@JsonKey(name = "apList")
	private ArrayList<ApInfo> apList;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String geteProtocolVer() {
		return eProtocolVer;
	}

	public void seteProtocolVer(String eProtocolVer) {
		this.eProtocolVer = eProtocolVer;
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

	public ArrayList<ApInfo> getApList() {
		return apList;
	}

	public void setApList(ArrayList<ApInfo> apList) {
		// Null is rejected with IllegalArgumentException, and the previous list stays in place
		// when that happens, so an empty list must be passed to clear the entries.
		if (apList == null) {
			throw new IllegalArgumentException("apList should not be null");
		}
		this.apList = apList;
	}

	@Override
	public String toString() {
		// The apList field has no initial value, so it is still null when its setter was never
		// called; that case prints [] instead of null.
		return "SoftapAplistGetResp{" +
				"sn=" + getSn() + 
				", errNo=" + getErrNo() + 
				", typeId=" + typeId +
				", mac=" + mac +
				", ip=" + ip +
				", eProtocolVer=" + eProtocolVer +
				", roomName=" + roomName +
				", password=" + password + 
				", apList=" + (apList == null ? "[]" : apList.toString()) +
				'}';
	}
	
}
