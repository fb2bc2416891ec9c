/*
 * Stand-in for the Tencent push SDK (not served on Maven Central): registers this phone for push
 * under an account and hands back its device token; no push server is reached.
 */
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushManager {

    private static String account;
    private static String token;

    public static synchronized void registerPush(Context context, String account, XGIOperateCallback callback) {
        if (account == null || account.isEmpty()) {
            callback.onFail(null, 10001, "account is empty");
            return;
        }
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        XGPushManager.account = account;
        callback.onSuccess(token, 0);
    }

    /** The account this phone is registered under, or null. */
    public static synchronized String getAccount() {
        return account;
    }
}
