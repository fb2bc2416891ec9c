package com.galdarix.uhome.config.api;

import com.galdarix.uhome.base.api.ResultCode;

/**
 * SoftAp设备配置信息回调
 */
public interface SoftApInfoCallback {
	/**
	 * @param info 设备配置信息，失败时为 null
	 * @param resultCode 结果码
	 */
	void onResult(DeviceConfigInfo info, ResultCode resultCode);
}
