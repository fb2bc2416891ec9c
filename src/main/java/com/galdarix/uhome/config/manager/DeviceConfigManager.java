/*
 * Single entry point for device network configuration that forwards each call to one of two
 * singletons. SmartLink setup and stopping go to SmartLinkConfigManager, while SoftAp setup,
 * SoftAp device info and SmartLink error info go to SoftApConfigService. It keeps no state of its
 * own, so results arrive only through the callbacks passed in.
 */
package com.galdarix.uhome.config.manager;

import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.config.api.DeviceConfigInfo;
import com.galdarix.uhome.config.api.SoftApInfoCallback;
import com.galdarix.uhome.config.callback.ConfigCallback;
import com.galdarix.uhome.config.service.SmartLinkConfigManager;
import com.galdarix.uhome.config.service.SoftApConfigService;

/**
 * 配网入口：SmartLink 由 SmartLinkConfigManager 完成，SoftAp 与 SmartLink 错误信息由 SoftApConfigService 完成
 */
public class DeviceConfigManager {

	/**
	 * The JVM initializes Holder on the first getInstance call, so the one instance is created
	 * lazily and once, without explicit locking.
	 */
	private static class Holder {
		private static DeviceConfigManager instance = new DeviceConfigManager();
	}

	public static DeviceConfigManager getInstance() {
		return Holder.instance;
	}

	private DeviceConfigManager() {
	}

	/**
	 * 启动两种配网服务
	 */
	public void startServices(ResultCallback smartLinkCallback, ResultCallback softApCallback) {
		// Both services start from this one call, SmartLink first and then SoftAp, and each
		// reports through its own callback.
		SmartLinkConfigManager.getInstance().startService(smartLinkCallback);
		SoftApConfigService.getInstance().startService(softApCallback);
	}

	/**
	 * @param security 是否启用安全配网
	 */
	public void configSoftAp(DeviceConfigInfo info, boolean security, ResultCallback callback) {
		SoftApConfigService.getInstance().configDeviceBySoftAp(info, security, callback);
	}

	/**
	 * @param devId 配网结果中的设备ID须以此结尾
	 * @param security 是否启用安全配网
	 */
	public void configSmartLink(String ssid, String password, String devId, int timeout, boolean security,
			ConfigCallback callback) {
		SmartLinkConfigManager.getInstance().configDeviceBySmartLink(ssid, password, devId, timeout, security, callback);
	}

	public void stopSmartLink(ResultCallback callback) {
		SmartLinkConfigManager.getInstance().stopSmartLinkConfig(callback);
	}

	public void getSoftApInfo(SoftApInfoCallback callback) {
		SoftApConfigService.getInstance().getSoftApDeviceConfigInfo(callback);
	}

	public void getSmartLinkErrorInfo(ResultCallback callback) {
		SoftApConfigService.getInstance().getSmartLinkConfigErrorInfo(callback);
	}
}
