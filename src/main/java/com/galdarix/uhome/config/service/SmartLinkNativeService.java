/*
 * Adapts ConfigNative's SmartLink calls to the NativeSender interface as a lazily built singleton
 * whose constructor connects the native layer to NativeReceiver. startNative and send show the
 * message of any ConfigException and return its error code, so callers get plain ints: the
 * RET_USDK_OK code on a successful start, and 0 from a successful send.
 */
package com.galdarix.uhome.config.service;

import com.galdarix.uhome.base.api.ResultCode;
import com.galdarix.uhome.base.service.NativeReceiver;
import com.galdarix.uhome.base.service.NativeSender;
import com.galdarix.uhome.config.exception.ConfigException;

public class SmartLinkNativeService implements NativeSender {

	private ConfigNative nativeConfig = new ConfigNative();

	public static SmartLinkNativeService getInstance() {
		return SmartLinkNativeServiceHolder.instance;
	}

	//Static Inner Class
	private static class SmartLinkNativeServiceHolder {
		private static SmartLinkNativeService instance = new SmartLinkNativeService();
	}

	private SmartLinkNativeService() {
		nativeConfig.setReceiver(NativeReceiver.getInstance());
	}

	public int startNative() {
		int result = ResultCode.RET_USDK_OK.getCode();
		try {
			nativeConfig.initSmartLink();
		} catch (ConfigException e) {
			e.showMessage();
			result = e.getErrorCode();
		}
		return result;
	}

	public int stopNative() {
		// Passes the native uninit result through unchanged, with no exception path.
		return nativeConfig.uninitSmartLink();
	}

	/* Interface Method */
	@Override
	public int send(String jsonStr) {
		int result;
		try {
			result = nativeConfig.configSmartLink(jsonStr);
		} catch (ConfigException e) {
			e.showMessage();
			result = e.getErrorCode();
		}
		return result;
	}

}
