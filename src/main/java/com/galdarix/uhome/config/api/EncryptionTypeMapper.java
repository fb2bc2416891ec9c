/*
 * Case-insensitive lookup of an EncryptionType constant by name; null, or an unmatched name such
 * as "WPA3", yields UNKNOWN.
 */
package com.galdarix.uhome.config.api;

/**
 * 把设备上报的加密方式名转换为 WifiApInfo.EncryptionType
 */
public class EncryptionTypeMapper {

	public static WifiApInfo.EncryptionType map(String encryptionType) {
		for (WifiApInfo.EncryptionType type : WifiApInfo.EncryptionType.values()) {
			if (type.name().equalsIgnoreCase(encryptionType)) {
				return type;
			}
		}
		return WifiApInfo.EncryptionType.UNKNOWN;
	}
}
