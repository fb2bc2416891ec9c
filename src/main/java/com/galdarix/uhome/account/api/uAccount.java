/*
 * Adds only holder-idiom singleton access to AccountRequester; the nested Holder builds the single
 * instance on the first getSingleInstance call.
 */
package com.galdarix.uhome.account.api;

import com.galdarix.uhome.account.impl.AccountRequester;

/**
 * 账号接口入口：会话、用户信息、设备绑定、家庭、设备分享等，见 AccountApi
 */
public class uAccount extends AccountRequester {

    private static class Holder {
        private static uAccount instance = new uAccount();
    }

    public static uAccount getSingleInstance() {
        return Holder.instance;
    }

    private uAccount() {
    }
}
