/*
 * Single entry object for the SDK: getInstance hands out one shared instance, and init logs the
 * version and then starts the log service. The remaining methods report the version, the build and
 * a device unique id.
 */
package com.galdarix.uhome.base.api;

import android.content.Context;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.service.LogService;
import com.galdarix.library.common.util.DeviceIdUtils;
import com.galdarix.uhome.base.SdkConstants;

/**
 * uSDK入口类
 */
public class SdkCore {

    /**
     * The holder class is initialized only on the first getInstance call, and the JVM's class
     * initialization makes that creation happen once even across threads.
     */
    private static class Holder {
        private static SdkCore INSTANCE = new SdkCore();
    }

    /**
     * 获取uSDK实例
     *
     * @return uSDK实例
     */
    public static SdkCore getInstance() {
        return Holder.INSTANCE;
    }



    private SdkCore() {
    }

    public void init() {
        Logger.info("sdk start init,version is %s", getVersion());
        Logger.info("sdk init log library start!");
        LogService.getInstance().init();
        Logger.info("sdk init log library end!");
    }

    public void setServer(String host) {
    }

    public void setServerWithPort(String host, int port) {
    }

    /**
     * 获取 SDK 版本号
     *
     * @return SDK 版本号 如：Phone_4.1.01
     */
    public String getVersion() {
        return SdkConstants.SDK_VERSION;
    }

    /**
     * 获取 SDK 构建号
     *
     * @return SDK 构建号, 如: 2017030419
     */
    public String getBuild() {
        return "2017030419";
    }

    /**
     * 返回设备唯一标识
     *
     * @return 设备唯一标识
     */
    public String getUniqueId(Context context) {
        // Passes the context straight to DeviceIdUtils, and this class keeps no reference to it.
        return DeviceIdUtils.getUniqueId(context);
    }
}
