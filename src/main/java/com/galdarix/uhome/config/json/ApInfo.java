/*
 * Mutable JSON mapping, through JsonKey rather than JsonField, of one entry in a device's hotspot
 * list, with setters for all three fields.
 */
package com.galdarix.uhome.config.json;

import com.galdarix.library.json.annotation.JsonKey;

/**
 * 设备热点列表中的一项
 */
public class ApInfo {

	@JsonKey(name = "ssid")
	private String ssid;

	@JsonKey(name = "power")
	private int power;

	/**
	 * Kept as raw text; EncryptionTypeMapper.map can turn it into a WifiApInfo.EncryptionType.
	 */
	@JsonKey(name = "encryptionType")
	private String encryptionType;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public String getEncryptionType() {
		return encryptionType;
	}

	public void setEncryptionType(String encryptionType) {
		this.encryptionType = encryptionType;
	}

	@Override
	public String toString() {
		return "ApInfo{ssid=" + ssid + ", power=" + power + ", encryptionType=" + encryptionType + "}";
	}
}
