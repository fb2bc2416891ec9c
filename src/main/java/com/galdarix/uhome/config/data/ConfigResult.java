/*
 * Carries a string result value together with the result code of the operation.
 */
package com.galdarix.uhome.config.data;

import com.galdarix.uhome.base.api.ResultCode;

public class ConfigResult {
	public String value;
	public ResultCode info; 		// 结果码及失败提示
}
