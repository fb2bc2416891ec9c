package com.galdarix.uhome.config.callback;

import com.galdarix.uhome.base.api.ResultCode;

/**
 * 配网结果回调
 */
public interface ConfigCallback {
	/**
	 * @param devId 配网成功的设备ID
	 * @param resultCode 结果码
	 */
	void onResult(String devId, ResultCode resultCode);
}
