/*
 * Wraps the native SmartLink and SoftAp routines behind a handle-based lifecycle. Each init method
 * stores the handle returned by native code, and the matching config and uninit calls pass that
 * handle back. A zero handle from init is turned into a ConfigException, as is any nonzero return
 * from a config call, so callers see 0 for success and an exception for failure. Init must come
 * before config and uninit; until then both handles stay 0. getModuleId reports module 5 to
 * BaseNative.
 */
package com.galdarix.uhome.config.service;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.jni.BaseNative;
import com.galdarix.uhome.config.exception.ConfigException;

public class ConfigNative extends BaseNative {
	/**
	 * SmartLink底层句柄，初始化失败时为0
	 */
	private long smartLinkHandle = 0;
	/**
	 * SoftAp底层句柄，初始化失败时为0
	 */
	private long softApHandle = 0;
	

	public void initSmartLink() throws ConfigException {
		
		// The handle is overwritten on every call, including failed ones, so a failed re-init
		// replaces an earlier handle with 0.
		smartLinkHandle = smlInit();

		if (0 == smartLinkHandle) {
			throw new ConfigException(ConfigException.errCodeStartFailed,
					"smartLink init fail!");
		}

	}

	// 反初始化底层SmartLink
	public int uninitSmartLink() {
		return smlUninit(smartLinkHandle);
	}

	// Smartlink配置方法
	public int configSmartLink(String inPutStr) throws ConfigException {

		int ret;

		Logger.debug("smartlinkConfig smlConfig <%d> <%s>", smartLinkHandle,
				inPutStr);
		ret = smlConfig(smartLinkHandle, inPutStr);
		Logger.debug("smartlinkConfig smlConfig <%d> <%s> ret %d.",
				smartLinkHandle, inPutStr, ret);

		// Every nonzero native return maps to error code 2; the native value itself is only
		// logged.
		if (0 != ret) {
			throw new ConfigException(2,
					"smartlink config fail!");
		}
		return ret;
	}

	/**
	 * 初始化SoftAp相关接口
	 * 
	 * @throws ConfigException 初始化失败
	 */
	public void initSoftAp() throws ConfigException {
		softApHandle = sAInit();
		if (0 == softApHandle) {
			throw new ConfigException(
					ConfigException.errCodeStartFailedAlt,
					"soft ap init fail!");
		}
	}

	/**
	 * 反初始化底层SoftAp
	 * 
	 * @return 底层返回值
	 */
	public int uninitSoftAp() {
		return sAUninit(softApHandle);
	}

	/**
	 * 调用SoftAp相关接口实现SoftAp配置逻辑
	 * 
	 * @param inPutStr 配置参数
	 * @return 底层返回值，成功时为0
	 * @throws ConfigException 配置失败
	 */

	public int configSoftAp(String inPutStr) throws ConfigException {
		int ret;

		Logger.debug("softAPConfig sAConfig <%d> <%s>", softApHandle, inPutStr);
		ret = sAConfig(softApHandle, inPutStr);
		Logger.debug("softAPConfig sAConfig <%d> <%s> ret %d.", softApHandle,
				inPutStr, ret);

		if (0 != ret) {
			throw new ConfigException(3, "softap config fail!");
		}
		return ret;
	}

	public native long smlInit();

	public native int smlUninit(long handle);

	public native int smlConfig(long handle, String inPutStr);

	public native long sAInit();

	public native int sAUninit(long handle);

	public native int sAConfig(long handle, String inPutStr);

	@Override
	protected int getModuleId() {
		return 5;
	}
}
