package com.galdarix.uhome.base.api;

/**
 * 设备协议类型，由 SIX ID 的首位决定
 */
public enum ProtocolType {
    /**
     * 标准协议
     */
    STANDARD,
    /**
     * 商用空调协议
     */
    COMMERCIAL_AIRCONDITION
}
