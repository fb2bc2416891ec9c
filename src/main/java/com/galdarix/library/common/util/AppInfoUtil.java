/*
 * Builds a client id by joining DeviceIdUtils' unique id and the package name with "-".
 */
package com.galdarix.library.common.util;

import android.content.Context;

/**
 * 应用信息
 */
public class AppInfoUtil {

    /**
     * 客户端标识：本机唯一标识加包名，同一手机上的不同应用互不相同
     */
    public static String getClientId(Context context) {
        return DeviceIdUtils.getUniqueId(context) + "-" + context.getPackageName();
    }
}
