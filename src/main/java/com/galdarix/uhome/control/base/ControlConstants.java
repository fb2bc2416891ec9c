/*
 * Holds control-module timeout and retry defaults. LONG_TIMEOUT_SECONDS is 2 * 60 = 120 seconds,
 * eight times the 15-second default.
 */
package com.galdarix.uhome.control.base;

import com.galdarix.uhome.base.SdkConstants;

/**
 * 设备控制的常量类
 */
public class ControlConstants extends SdkConstants {

    /**
     * 默认超时时间
     */
    public static final int TIMEOUT_SECONDS = 15;
    /**
     * 默认最大重试次数
     */
    public static final int RETRY_COUNT = 5;
    /**
     * 长超时时间
     */
    public static final int LONG_TIMEOUT_SECONDS = 2 * 60;

    public static final String EMPTY_TEXT = "";
}
