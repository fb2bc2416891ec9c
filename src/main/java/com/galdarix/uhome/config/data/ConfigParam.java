/*
 * Carries device configuration settings together with the result code of the attempt.
 */
package com.galdarix.uhome.config.data;

import com.galdarix.uhome.base.api.ResultCode;
import com.galdarix.uhome.config.api.DeviceConfigInfo;

public class ConfigParam {
	public DeviceConfigInfo settings;
	public ResultCode info;		// 结果码及失败提示
}
