/*
 * Checked exception that carries an integer error code and a message. The message is kept in its
 * own field and is written to the debug log by showMessage.
 */
package com.galdarix.uhome.config.exception;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.api.ResultCode;

public class ConfigException extends Exception {
	
	public static final int STATUS_PARTIAL = 2;
	public static final int STATUS_FAILED = 3;
	
	/**
	 * Both start-failure constants take the same code from ResultCode.ERR_USDK_START_FAILED.
	 */
	public static final int errCodeStartFailed = ResultCode.ERR_USDK_START_FAILED.getCode();
	public static final int errCodeStartFailedAlt = ResultCode.ERR_USDK_START_FAILED.getCode();
	
	private int errorCode = 0;
	private String message;
	
	public ConfigException(int errorCode, String msg) {
		this.errorCode = errorCode;
		this.message = msg;
	}

	public void showMessage() {
		Logger.d(this.message);
	}
	public int getErrorCode() {
		return this.errorCode;
	}
}
