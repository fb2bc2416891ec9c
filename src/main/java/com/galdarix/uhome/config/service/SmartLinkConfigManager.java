/*
 * Runs SmartLink device network configuration as a process-wide singleton over
 * SmartLinkNativeService. Each public method only launches a BackgroundTask. Its doInBackground
 * calls a private worker, and its onPostExecute hands the ResultCode or ConfigResult to the
 * caller's callback, skipping a null callback. The started flag, toggled by tryStartService and
 * tryStopService, gates configuration and stopping. The status field prevents overlapping
 * configuration runs: it moves from NOT_STARTED to REQUEST_SERVER for one run and is reset in a
 * finally block.
 */
package com.galdarix.uhome.config.service;

import android.os.Looper;
import android.text.TextUtils;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.util.ExceptionUtil;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.api.ResultCode;
import com.galdarix.uhome.base.service.RequestExecutor;
import com.galdarix.uhome.config.callback.ConfigCallback;
import com.galdarix.uhome.config.data.ConfigResult;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.config.json.req.SmartLinkConfigReq;
import com.galdarix.uhome.config.json.req.SmartLinkConfigStopReq;
import com.galdarix.uhome.config.json.resp.SmartLinkConfigResp;

/**
 * SmartLinkConfigManager，提供开始服务、停止服务、触发SmartLink配网、停止SmartLink配网等接口。<br/>
 * 状态包括SMART_LINK_STATUS_NOT_STARTED、SMART_LINK_STATUS_REQUEST_SERVER等。
 */
public class SmartLinkConfigManager {

	/**
	 * One shared native sender is used for start, stop and every request built in this class.
	 */
	private SmartLinkNativeService nativeService = SmartLinkNativeService.getInstance();

	//当前配置状态，多线程会修改此变量，需要防重入
	private volatile SmartLinkStatus status;

	/**
	 * True only after startNative returned OK and until stopNative returns OK; configDevice and
	 * tryStopSmartLinkConfig read it without locking.
	 */
	private boolean started;

	private SmartLinkConfigManager() {
		// Registration runs once, when the holder class first builds the singleton.
		ConfigProtocol.registerSmartlink();
		status = SmartLinkStatus.SMART_LINK_STATUS_NOT_STARTED;
		started = false;
	}

	public static SmartLinkConfigManager getInstance() {
		return SmartLinkConfigManagerHolder.instance;
	}

	//Static Inner Class
	private static class SmartLinkConfigManagerHolder {
		private static SmartLinkConfigManager instance = new SmartLinkConfigManager();
	}

	public void startService(final ResultCallback callback) {
		new BackgroundTask<Void, Void, ResultCode>() {

			@Override
			protected ResultCode doInBackground(Void... vs) {
				return tryStartService();
			}

			@Override
			protected void onPostExecute(ResultCode resultCode) {
				if (callback == null) {
					Logger.info("statService callback is null,so give up this callback.");
					return;
				}
				callback.onResult(resultCode);
			}
		}.execute();
	}

	/**
	 * 启动SmartLink服务，启动native服务。启动服务是一个同步接口。</br>
	 * 注意：此方法不要在UI线程中调用，否则返回ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD。
	 *
	 * @return 表示启动服务的错误码，这是一个同步接口。
	 *
	 * @error ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD 在主线程中调用了此耗时任务。
	 */
	private synchronized ResultCode tryStartService() {
		// A repeated start succeeds at once without touching native code, even when called from
		// the main thread.
		if (started) {
			return ResultCode.RET_USDK_OK;
		}
		if (Looper.getMainLooper() == Looper.myLooper()) {
			Logger.error("tryStartService error, this thread is UI Thread!");
			return ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
		} else {
			Logger.debug("SmartLinkConfigService tryStartService");
			int ret = nativeService.startNative();
			Logger.debug("SmartLinkConfigService tryStartService ret %d.", ret);
			// started is set only on RET_USDK_OK, so a failed native init leaves the service
			// stopped and a later call retries it.
			ResultCode result = ResultCode.fromCode(ret);
			if (result == ResultCode.RET_USDK_OK) {
				started = true;
			}
			return result;
		}
	}

	public void stopService(final ResultCallback callback) {
		new BackgroundTask<Void, Void, ResultCode>() {

			@Override
			protected ResultCode doInBackground(Void... vs) {
				return tryStopService();
			}

			@Override
			protected void onPostExecute(ResultCode resultCode) {
				if (callback == null) {
					Logger.info("stopService callback is null,so give up this callback.");
					return;
				}
				callback.onResult(resultCode);
			}
		}.execute();
	}

	/**
	 * 停止SmartLink服务。服务是一个同步接口。</br>
	 * 注意：此方法不要在UI线程中调用，否则返回ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD。
	 * 
	 * @return 表示停止服务的错误码，这是一个同步接口。
	 * 
	 * @error ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD 在主线程中调用了此耗时任务。
	 */
	private synchronized ResultCode tryStopService(){
		// Stopping a service that was never started is a no-op success.
		if (!started) {
			return ResultCode.RET_USDK_OK;
		}
		if (Looper.getMainLooper() == Looper.myLooper()) {
			Logger.error("tryStopService error, this thread is UI Thread!");
			return ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
		} else {
			Logger.debug("SmartLinkConfigService tryStopService");
			int ret = nativeService.stopNative();
			Logger.debug("SmartLinkConfigService tryStopService ret %d.", ret);
			ResultCode result = ResultCode.fromCode(ret);
			if (result == ResultCode.RET_USDK_OK) {
				// If uninit fails, started stays true, so configuration stays allowed and the stop
				// can be retried.
				started = false;
			}
			return result;
		}
	}

	private synchronized SmartLinkStatus getStatus() {
		return status;
	}

	private synchronized void setStatus(SmartLinkStatus status) {
		this.status = status;
	}

	/**
	 * 开启Smart link配置设备，不启用security。
	 *
	 * @param ssid
	 *            要给设备配置使用的wifi网络ssid。
	 * @param password
	 *            要给设备配置使用的wifi网络密码。
	 * @param timeout
	 *            本次配置的超时时间，取值30到120。
	 * @param devId
	 *            用于匹配配置结果中的devId，结果中的devId须以此结尾。
	 * @param callback
	 *            配置结果回调。
	 * @error ERR_USDK_UNSTARTED 未先开启服务。
	 * @error ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD 在主线程中调用了此耗时任务。
	 * @error ERR_USDK_DEVICE_CONFIG_IN_PROGRESS 还有另外一个配网操作在进行中。
	 * @error ERR_USDK_INVALID_PARAM
	 *            提供的参数非法，SSID为空或长度大于32、密码长度大于64、超时不在30到120之间时会返回此错误码。
	 */

	public void configDeviceBySmartLink(final String ssid, final String password, final String devId, final int timeout,
			final ConfigCallback callback){
		// Delegates to the full overload with security set to false.
		configDeviceBySmartLink(ssid, password, devId, timeout, false, callback);
	}
	/**
	 * 开启Smart link配置设备。
	 * 
	 * @param ssid
	 *            要给设备配置使用的wifi网络ssid。
	 * @param password
	 *            要给设备配置使用的wifi网络密码。
	 * @param timeout
	 *            本次配置的超时时间，取值30到120。
	 * @param devId
	 *            用于匹配配置结果中的devId，结果中的devId须以此结尾。
	 * @param security
	 *            是否启用security配置。
	 * @param callback
	 *            配置结果回调。
	 * @error ERR_USDK_UNSTARTED 未先开启服务。
	 * @error ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD 在主线程中调用了此耗时任务。
	 * @error ERR_USDK_DEVICE_CONFIG_IN_PROGRESS 还有另外一个配网操作在进行中。
	 * @error ERR_USDK_INVALID_PARAM 提供的参数非法，SSID为空或长度大于32、密码长度大于64、超时不在30到120之间时会返回此错误码。
	 */

	public void configDeviceBySmartLink(final String ssid, final String password, final String devId, final int timeout, final boolean security,
			final ConfigCallback callback){
		new BackgroundTask<Void, Void, ConfigResult>(){
			@Override
			protected ConfigResult doInBackground(Void... vs) {
				return configDevice(ssid, password, devId, timeout, security);
			}
			@Override
			protected void onPostExecute(ConfigResult result) {
				if (callback == null) {
					Logger.info("configDeviceBySmartLink callback is null,so give up this callback.");
					return;
				}
				// configDevice returns its ConfigResult on every path, so it is read here without
				// a null check; value is filled only when the response reports success.
				callback.onResult(result.value, result.info);
			}
		}.execute();
	}
	
	private ConfigResult configDevice(String ssid, String password, String devId, int timeout, boolean security){
		ConfigResult result = new ConfigResult();
		// Checks run in this order: started, main thread, parameters, then the in-progress guard.
		// An unstarted service therefore reports ERR_USDK_UNSTARTED even when the parameters are
		// bad.
		if (!started) {
			result.info = ResultCode.ERR_USDK_UNSTARTED;
			return result;
		}
		if (Looper.getMainLooper() == Looper.myLooper()) {
			Logger.error("tryConfigDeviceBySmartLink error, this thread is UI Thread!");
			result.info = ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
			return result;
		}
		ResultCode resultCode = checkConditions(ssid, password, timeout);
		if (resultCode != ResultCode.RET_USDK_OK) {
			result.info = resultCode;
			return result;
		}
		
		// The check and the transition happen together under the monitor, so two concurrent runs
		// cannot both pass; the second one gets ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.
		synchronized (this) {
			if (getStatus() != SmartLinkStatus.SMART_LINK_STATUS_NOT_STARTED) {
				Logger.error("SmartLink error, error id is <%d>",ResultCode.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.getCode());
				result.info = ResultCode.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS;
				return result;
			}
			setStatus(SmartLinkStatus.SMART_LINK_STATUS_REQUEST_SERVER);
		}
		// Exceptions are logged and swallowed, so result keeps whatever info was set before the
		// throw, which may be none. The finally block resets status so the next run is not
		// blocked.
		try {
			SmartLinkConfigResp response = sendSmartLinkConfigRequest(ssid, password, devId, timeout, security, result);
			handleConfigResult(devId, response, result);
		} catch (Exception e2) {
			Logger.error(ExceptionUtil.getStackTrace(e2));
		} finally {
			setStatus(SmartLinkStatus.SMART_LINK_STATUS_NOT_STARTED);
		}
		
		return result;
		
	}

	/**
	 * Lengths are measured on the untrimmed SSID. Example: SSID "home" with a 70-character
	 * password fails; a 32-character SSID with a null password and timeout 30 passes.
	 */
	private ResultCode checkConditions(String ssid, String password, int timeout) {
		if (Looper.getMainLooper() == Looper.myLooper()) {
			Logger.error("checkConditions error, this thread is UI Thread!");
			return ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
		}
		if (TextUtils.isEmpty(ssid) || ssid.length() > 32
				|| (null != password && password.length() > 64)) {
			Logger.error(
					" SmartLink error, invalid param while ssid is <%S> and password length is <%d>",
					ssid, password == null ? 0 : password.length());
			return ResultCode.ERR_USDK_INVALID_PARAM;
		}

		// The bounds are inclusive: 30 and 120 are accepted, while 29 and 121 are rejected.
		if (timeout < 30 || timeout > 120) {
			return ResultCode.ERR_USDK_INVALID_PARAM;
		}
		return ResultCode.RET_USDK_OK;
	}
	
	/**
	 * 停止SmartLinkConfig。
	 * 
	 * @param callback
	 *            结果回调。
	 * @error ERR_USDK_UNSTARTED 未先开启服务就调用此接口。
	 * @error ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD 在主线程中调用了此耗时任务。
	 */
	public void stopSmartLinkConfig(final ResultCallback callback) {
		new BackgroundTask<Void, Void, ResultCode>(){
			@Override
			protected ResultCode doInBackground(Void... vs) {
				return tryStopSmartLinkConfig();
			}
			@Override
			protected void onPostExecute(ResultCode info) {
				if (callback == null) {
					Logger.info("stopSmartLinkConfig callback is null,so give up this callback.");
					return;
				}
				callback.onResult(info);
			}
			
		}.execute();
	}

	/**
	 * Unlike tryStopService, this returns ERR_USDK_UNSTARTED when the service was not started.
	 */
	private ResultCode tryStopSmartLinkConfig(){
		if (!started) {
			return ResultCode.ERR_USDK_UNSTARTED;
		}
		if (Looper.getMainLooper() == Looper.myLooper()) {
			Logger.error("tryStopSmartLinkConfig error, this thread is UI Thread!");
			return ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
		} else {
			Logger.info("stop device config begin!");
			Logger.debug("current smart link config state is:" + getStatus());
			// In LOOP state nothing is sent and success is returned. In any other state, including
			// NOT_STARTED, a stop request goes through RequestExecutor and its errNo becomes the
			// result.
			if (getStatus() == SmartLinkStatus.SMART_LINK_STATUS_LOOP) {
				return ResultCode.RET_USDK_OK;
			} else {
				SmartLinkConfigStopReq request = new SmartLinkConfigStopReq();
				request.setNativeSender(nativeService);
				return ResultCode.fromCode(RequestExecutor.getInstance()
						.execute(request).getErrNo());
			}
		}
	}

	/**
	 * A null response, such as when building the request failed, leaves result untouched, so its
	 * earlier info stands.
	 */
	private void handleConfigResult(String devId, SmartLinkConfigResp sourceResult,ConfigResult result){
		if (sourceResult != null) {
			ResultCode info = ResultCode.fromCode(sourceResult.getErrNo());
			result.info = info;
			
			Logger.debug("smartlink config .server errNo is %d"
					, sourceResult.getErrNo());
			switch (info) {
			// Success still becomes an error if the returned devId is empty (code -1), or if a
			// devId filter was given and the returned devId does not end with it (code -2); value
			// keeps the received devId in both cases. Example: filter "A1B2" matches "0007A1B2"
			// but not "A1B20007".
			case RET_USDK_OK:
				result.value = sourceResult.getDevId();
				if (TextUtils.isEmpty(sourceResult.getDevId())) {
					Logger.error("smartlink config result is ok,but devId is empty");
					result.info = ResultCode.withErrorCode(-1);
					break;
				}
				if (!TextUtils.isEmpty(devId)
						&& !sourceResult.getDevId().endsWith(devId)) {
					
					Logger.error("smartlink config result is ok,but received devid not match");
					result.info = ResultCode.withErrorCode(-2);
				}
				break;
			case ERR_INTERNAL:
			    // For any other internal code, the failure is logged and result.info stays as the
			    // internal error.
			    if (info.getCode() != -21103) {
			        Logger.error("smartlink config failed.errNo is %d", sourceResult.getErrNo());
			        break;
			    }
			    // an internal error with code -21103 is handled as a timeout
			case ERR_USDK_TIMEOUT:
				// Both timeout paths leave result.info as the code taken from the response; the
				// devId check here only changes what is logged.
				if (TextUtils.isEmpty(devId)) {
					Logger.error("smartlink config timeout,and devId to be matched is empty,so return timeout");
					break;
				}
				break;

			default:
				break;
			}
		}
	}

	private SmartLinkConfigResp sendSmartLinkConfigRequest(String ssid,
			String password, String devId, int timeout, boolean security, ConfigResult result) {
		Logger.info("configDeviceBySmartLink begin......");
		// checkConditions has already rejected an empty or null SSID, so trim cannot be called on
		// null here.
		String trimmedSsid = ssid.trim();
		if (password == null) {
			password = "";
		}

		if (devId == null) {
			devId = "";
		}

		SmartLinkConfigReq req = new SmartLinkConfigReq();
		try {
			req.setNativeSender(nativeService);
			req.setApSid(trimmedSsid);
			req.setApPassword(password);
			req.setDevId(devId);

			// the timeout sent with the request is 2 seconds shorter than
			// the time waited for the response
			req.setTimeout(timeout - 2);
			req.setSecurity(security ? 1 : 0);

		} catch (Exception e1) {
			Logger.error("configDeviceBySoftAp Error" + e1.getMessage());
			result.info = ResultCode.ERR_USDK_INVALID_PARAM;
			return null;
		}

		// The full timeout is used as the wait for the reply. For example, timeout 60 puts 58 in
		// the request while RequestExecutor waits 60.
		SmartLinkConfigResp smartLinkConfigResp = (SmartLinkConfigResp) RequestExecutor
				.getInstance().execute(req, timeout);
		return smartLinkConfigResp;

	}

	/**
	 * SmartLink状态：未启动，请求服务器，循环
	 */
	private enum SmartLinkStatus {
		/**
		 * The code in this class assigns only NOT_STARTED and REQUEST_SERVER; LOOP is only
		 * compared against in tryStopSmartLinkConfig.
		 */
		SMART_LINK_STATUS_NOT_STARTED, SMART_LINK_STATUS_REQUEST_SERVER, SMART_LINK_STATUS_LOOP
	}
}
