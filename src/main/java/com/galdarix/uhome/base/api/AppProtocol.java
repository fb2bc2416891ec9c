package com.galdarix.uhome.base.api;

/**
 * uSDK 支持的应用协议类型
 */
public enum AppProtocol {
    // 标准协议
    APP_PROT_STD,

    // sixId 协议
    APP_PROT_SIXID;


    /**
     * 根据协议类型名称返回协议类型
     * @param name 协议类型名称
     * @return 协议类型 如果名称无效，返回默认的标准协议
     */

    public static AppProtocol fromName(String name){
        AppProtocol protocol;
        try {
            // valueOf throws IllegalArgumentException for an unknown name, which falls back to
            // APP_PROT_STD; a null name throws NullPointerException, which is not caught.
            protocol =  valueOf (name);
        } catch (IllegalArgumentException e) {
            protocol = APP_PROT_STD;
        }
        return protocol;
    }

    /**
     * 返回协议类型枚举值
     *
     * @param index 枚举值位置
     * @return 协议类型枚举值 如果位置错误，返回默认的标准协议
     */

    public static AppProtocol fromOrdinal(int index){
        AppProtocol protocol;
        try {
            // Any out-of-range index, including a negative one, falls back to APP_PROT_STD.
            protocol =  values()[index];
        } catch (Exception e) {
            protocol = APP_PROT_STD;
        }
        return protocol;
    }

}
