package com.galdarix.uhome.base.api;

/**
 * uSDK 支持的设备协议类型
 */
public enum DeviceProtocol {
    // 标准协议
    DEV_PROT_STD,

    // EPP协议
    DEV_PROT_EPP;

    /**
     * 根据设备协议名称返回设备协议
     * @param name 设备协议名称
     * @return 设备协议 如果名称无效，返回默认的设备协议
     */
    public static DeviceProtocol fromName(String name){
        DeviceProtocol type;
        try {
            // Unlike AppProtocol, an unknown name falls back to DEV_PROT_EPP, not to the standard
            // protocol.
            type =  valueOf (name);
        } catch (IllegalArgumentException e) {
            type = DEV_PROT_EPP;
        }
        return type;
    }

    /**
     * 返回设备协议枚举值
     *
     * @param index 枚举值位置
     * @return 设备协议枚举值 如果位置错误，返回默认的设备协议
     */
    public static DeviceProtocol fromOrdinal(int index){
        DeviceProtocol type;
        try {
            // An out-of-range index also falls back to DEV_PROT_EPP.
            type =  values()[index];
        } catch (Exception e) {
            type = DEV_PROT_EPP;
        }
        return type;
    }
}
