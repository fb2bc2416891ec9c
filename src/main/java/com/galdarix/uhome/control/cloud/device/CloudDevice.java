/*
 * Device whose control requests all go over the cloud link. Each connect, read, write, operation,
 * bind-info or gateway call is forwarded to the CloudControlService held by its
 * CloudDeviceManager, passing this device's devId. Reads, writes and operations also pass a
 * sub-device list from buildSubDevList, unless the caller supplies a non-empty list. A sub-device
 * made by createSubDevice shares its parent's ids, so its requests reach the same cloud device,
 * but it cannot subscribe on its own.
 */
package com.galdarix.uhome.control.cloud.device;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.util.CollectionUtils;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.api.ResultCode;
import com.galdarix.uhome.control.base.ControlConstants;
import com.galdarix.uhome.control.base.device2.ControlDevice;
import com.galdarix.uhome.control.base.device2.DeviceArgument;
import com.galdarix.uhome.control.base.device2.InfoCallback;
import com.galdarix.uhome.control.base.device2.OperationCallback;
import com.galdarix.uhome.control.base.json.SubDev;

import java.util.ArrayList;

public class CloudDevice extends ControlDevice {

	/**
	 * Protected, so devices are expected to be created through CloudDeviceManager.createDevice,
	 * which also registers them; the last two super arguments are fixed at an empty string and 0.
	 */
	protected CloudDevice(CloudDeviceManager manager, String devid, String uplusId) {
		super(devid, uplusId, "", 0);
		this.manager = manager;
	}

	/**
	 * Every forwarded call dereferences this manager and its service, so it must be non-null for
	 * the device's lifetime.
	 */
	protected CloudDeviceManager manager;

	/**
	 * The service removes the device only inside the disconnect callback, so removal waits for the
	 * disconnect result. It still happens when disconnect fails, which is only logged. If the
	 * callback never fires, the device stays registered.
	 */
	@Override
	public void release() {
		// 先断开连接，再从云服务中移除设备
		disconnect(new ResultCallback() {

			@Override
			public void onResult(ResultCode errid) {
				if (errid != ResultCode.RET_USDK_OK) {
					Logger.error("destroy device<id=%s> first call disConnect, but disConnect fail<err id=%d>!!", getDevId(), errid.getCode());
				}

				manager.getCloudService().removeDevice(getDevId());
			}
		});
	}


	/**
	 * The new device reuses this device's devId and uplusId, and setDeviceInfo records this device
	 * as parent together with type and subId. It is not put in the manager's map or the service's
	 * registry.
	 */
	public CloudDevice createSubDevice(int type, int subId) {
		CloudDevice device = new CloudDevice(getManager(), this.getDevId(), this.getUplusId());
		device.setDeviceInfo(this, type, subId);

		return device;
	}

	public CloudDeviceManager getManager() {
		return manager;
	}

	//订阅
	@Override
	public void connect(ResultCallback callback) {
		// For a device that has a main device, the call only logs and the callback is never
		// invoked, so callers waiting on it get no result.
		if (hasMainDevice()) {
			Logger.debug("CloudDevice<%s>　sub<type:%d-id:%d> device can not subscribe!",
					this.mDevId, this.getDeviceInfo().getSubType(), this.getDeviceInfo().getSubIndex());
		} else {
			Logger.debug("CloudDevice<%s>　connect ...", this.mDevId);
			manager.getCloudService().connectDevice(this.mDevId, this.mUplusId, callback);
		}
	}

	/**
	 * Sets the update flag before connecting. For a sub-device, connect only logs, so the flag is
	 * set but no request is sent.
	 */
	@Override
	public void refreshDevice(ResultCallback callback) {
		this.setUpdateFlag(true);
		this.connect(callback);
	}

	@Override
	public void disconnect(ResultCallback callback) {
		Logger.debug("CloudDevice<%s>　disConnect ...", this.mDevId);
		manager.getCloudService().disconnect(this.mDevId, callback);
	}

	@Override
	public void readAttribute(String name, int timeout, InfoCallback callback) {
		Logger.debug("CloudDevice<%s>　readAttribute <%s>...", this.mDevId, name);
		// The sub-device list built from this device's info goes with the request so the service
		// can address the right unit.
		manager.getCloudService().readAttributes(this.mDevId, name, buildSubDevList(), timeout, callback);
	}

	@Override
	public void readAttribute(String name, final InfoCallback callback) {
		this.readAttribute(name, ControlConstants.TIMEOUT_SECONDS, callback);
	}

	@Override
	public void writeAttribute(String name, String value, int timeout, ResultCallback callback) {
		// Always sends this device's own sub-device list; to target other sub-devices, use the
		// overload that takes a list.
		this.writeAttribute(name, value, this.buildSubDevList(), timeout, callback);
	}

	/**
	 * 设备控制
	 */
	@Override
	public void writeAttribute(String name, String value, ArrayList<SubDev> subdev, int timeout, ResultCallback callback) {
		Logger.debug("CloudDevice<%s>　writeAttribute <%s> subDevs <" + subdev + ">", this.mDevId, name);
		// A null or empty subdev falls back to this device's own list, so the service always
		// receives a sub-device list.
		manager.getCloudService().writeAttributes(this.mDevId, name, value, CollectionUtils.isEmpty(subdev) ? this.buildSubDevList() : subdev, timeout, callback);
	}

	@Override
	public void writeAttribute(String name, String value, ResultCallback callback) {
		this.writeAttribute(name, value, ControlConstants.TIMEOUT_SECONDS, callback);
	}

	@Override
	public void execOperation(String name, ArrayList<DeviceArgument> args, ArrayList<SubDev> subdev, int timeout, ResultCallback callback) {
		Logger.debug("CloudDevice<%s>　execDeviceOperation <%s> subDevs <" + subdev + ">", this.mDevId, name);
		// Uses the same fallback as writeAttribute: a null or empty subdev is replaced by this
		// device's own list.
		manager.getCloudService().execOperations(this.mDevId, name, args, CollectionUtils.isEmpty(subdev) ? this.buildSubDevList() : subdev, timeout, callback);
	}

	@Override
	public void execOperation(String name, ArrayList<DeviceArgument> args, int timeout, ResultCallback callback) {
		this.execOperation(name, args, this.buildSubDevList(), timeout, callback);
	}

	@Override
	public void execOperation(String name, ArrayList<DeviceArgument> args, ResultCallback callback) {
		this.execOperation(name, args, ControlConstants.TIMEOUT_SECONDS, callback);
	}

	@Override
	public void getDeviceBindInfo(String token, OperationCallback callback) {
		// token is ignored; the query always uses this device's devId.
		manager.getCloudService().getDeviceBindInfo(getDevId(), null, 0, null, 0, null, callback);
	}

	@Override
	public void setGatewayAndPort(String gateway, int port, ResultCallback callback) {
		// gateway and port are ignored.
		manager.getCloudService().setDeviceGatewayAndPort(callback);
	}
}
