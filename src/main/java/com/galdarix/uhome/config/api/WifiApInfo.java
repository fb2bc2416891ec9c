/*
 * Immutable, serializable record of one hotspot a device scanned, holding SSID, signal value and
 * encryption type, all fixed in the constructor.
 */
package com.galdarix.uhome.config.api;

import java.io.Serializable;

/**
 * 设备扫描到的 Wi-Fi 热点
 */
public class WifiApInfo implements Serializable {

	/**
	 * 热点加密方式
	 */
	public enum EncryptionType {
		NONE, WEP, WPA_PSK, WPA2_PSK, UNKNOWN
	}

	private final String ssid;
	private final int power;
	/**
	 * May hold UNKNOWN, which EncryptionTypeMapper returns for names it cannot match.
	 */
	private final EncryptionType encryptionType;

	public WifiApInfo(String ssid, int power, EncryptionType encryptionType) {
		this.ssid = ssid;
		this.power = power;
		this.encryptionType = encryptionType;
	}

	public String getSsid() {
		return ssid;
	}

	public int getPower() {
		return power;
	}

	public EncryptionType getEncryptionType() {
		return encryptionType;
	}

	@Override
	public String toString() {
		return "WifiApInfo{ssid=" + ssid + ", power=" + power + ", encryptionType=" + encryptionType + "}";
	}
}
