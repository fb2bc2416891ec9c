package com.galdarix.uhome.account.api;

/**
 * 账号服务常量
 */
public class Const {
    /**
     * 请求走 HTTPS
     */
    public static final boolean IS_HTTPS = true;
}
