package com.galdarix.uhome.base.api;

/**
 * uSDK状态枚举
 */

public enum SdkState {

    /**
     * SDK未启动
     */
    STATE_UNSTART,

    /**
     * SDK启动中
     */
    STATE_STARTING,

    /**
     * SDK已启动
     */

    STATE_STARTED;
}
