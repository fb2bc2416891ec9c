/*
 * Owns one cloud user session and the devices created for it. The constructor gets the
 * CloudControlService singleton ready with the profile and the user. Devices made by createDevice
 * go into this manager's map and are also registered with the service, so the notifications and
 * device calls share that single service. Start, stop and delete calls and event callbacks are all
 * forwarded to the service.
 */
package com.galdarix.uhome.control.cloud.device;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.base.api.DeviceType;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.control.cloud.service.CloudControlService;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 线上控制 - 设备管理
 */
public class CloudDeviceManager {

	/**
	 * Keyed by devId; concurrent so lookups and snapshots can run alongside createDevice.
	 */
	private ConcurrentHashMap<String, CloudDevice> devices = null;

	/**
	 * Shared singleton: every manager created in the process talks to the same service instance.
	 */
	private CloudControlService cloudService = CloudControlService.getInstance();

	public static CloudDeviceManager create(Context context, String userId, String token, int port) {
		return new CloudDeviceManager(context, userId, token, port);
	}

	/**
	 * The profile is initialized with the context before the user is created, and the device map
	 * exists only after both calls return.
	 */
	private CloudDeviceManager(Context context, String userId, String token, int port) {
		cloudService.initProfile(context);
		cloudService.createUser(userId, token, port);
		this.devices = new ConcurrentHashMap<String, CloudDevice>();
	}

	/**
	 * Putting a devid that is already present replaces the earlier CloudDevice in this map; the
	 * service is also given the new instance.
	 */
	public CloudDevice createDevice(String devid, String uplusId) {
		CloudDevice device = new CloudDevice(this, devid, uplusId);
		this.devices.put(devid, device);
		cloudService.putDevice(devid, device);
		return device;
	}

	/**
	 * 删除cloud user
	 */
	public void deleteUser(ResultCallback callback) {
		if (!isReleased()) {
			cloudService.deleteUser(callback);
		}
	}

	/**
	 * 启动cloud user
	 */
	public void startUser(ResultCallback callback) {
		if (!isReleased()) {
			cloudService.startUser(callback);
		}
	}

	/**
	 * 停止服务
	 */
	public void stopUser(ResultCallback callback) {
		if (!isReleased()) {
			cloudService.stopUser(callback);
		}
	}

	/**
	 * 获取服务
	 */
	public CloudControlService getCloudService() {
		return cloudService;
	}

	/**
	 * Guards only startUser, stopUser and deleteUser; setCallback and the getters use cloudService
	 * without this check.
	 */
	private boolean isReleased() {
		return this.cloudService == null;
	}

	/**
	 * 设置观察管道，观察线上设备事件
	 */
	public void setCallback(CloudCallback cloudCallback) {
		cloudService.setDeviceListener(cloudCallback);
	}

	/**
	 * 取用户所有设备
	 */
	public ArrayList<CloudDevice> getDevices() {
		// Returns a new list, so callers may change it without touching the map; it can miss
		// devices added concurrently.
		return new ArrayList<CloudDevice>(devices.values());
	}

	/**
	 * 按照身份ID取设备
	 */
	public CloudDevice getDevice(String id) {
		// ConcurrentHashMap.get throws on a null key, so a null or empty id returns null before
		// any lookup.
		return TextUtils.isEmpty(id) ? null : devices.get(id);
	}

	/**
	 * 只有未指定类型或包含 ALL_TYPE 时返回设备列表，其他情况返回 null
	 */
	public ArrayList<CloudDevice> getDevicesByType(ArrayList<DeviceType> types) {
		ArrayList<CloudDevice> temps = null;
		// For example, [ALL_TYPE] or null returns every device, while a list holding only other
		// types returns null, not an empty list.
		if (types == null || types.contains(DeviceType.ALL_TYPE)) {
			temps = this.getDevices();
		} else {
			temps = null;
		}
		return temps;
	}

	public CloudConnectionState getConnectionState() {
		return cloudService.getConnectionState();
	}

	public long getNativeHandle() {
		return this.cloudService.getNativeHandle();
	}
}
