/*
 * Runs the cloud user through a fixed lifecycle and gates device login and logout on it, on top of
 * BaseControlService. createUser calls native code on the caller's thread and then tries to start;
 * the other lifecycle and connect calls run their try method in a BackgroundTask and hand the
 * ResultCode to a callback. Each try method checks serviceState and refuses the main looper thread
 * before calling CloudControlManager. Cloud events reach cloudListener, which records the
 * connection state and forwards each event to the one CloudCallback set by setDeviceListener.
 */
package com.galdarix.uhome.control.cloud.service;

import android.os.Looper;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.util.AppInfoUtil;
import com.galdarix.uhome.base.api.DeviceProtocol;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.api.ResultCode;
import com.galdarix.uhome.control.base.device2.ControlDevice;
import com.galdarix.uhome.control.base.device2.DeviceArgument;
import com.galdarix.uhome.control.base.device2.InfoCallback;
import com.galdarix.uhome.control.base.device2.OperationCallback;
import com.galdarix.uhome.control.base.device.BaseControlService;
import com.galdarix.uhome.control.base.info.DeviceHandle;
import com.galdarix.uhome.control.base.json.SubDev;
import com.galdarix.uhome.control.cloud.device.CloudCallback;
import com.galdarix.uhome.control.cloud.device.CloudConnectionState;
import com.galdarix.uhome.control.cloud.device.CloudDevice;
import com.galdarix.uhome.control.cloud.json.ControlCloudProtocol;
import com.galdarix.uhome.control.cloud.notify.CloudEventDispatcher;
import com.galdarix.uhome.control.cloud.notify.CloudEventListener;

import java.util.ArrayList;

public class CloudControlService extends BaseControlService {
	/**
	 * Steps in call order; serviceState starts null, and from null every try method and
	 * disconnectDevice return an error without any native call.
	 */
	public enum ServiceState {
		ALREADY_CREATE, ALREADY_START, ALREADY_STOP, ALREADY_DELETE
	};

	private CloudControlManager manager = CloudControlManager.getInstance();
	/**
	 * Advances create, start, stop, delete, each only after the step before it; a successful
	 * createUser sets ALREADY_CREATE from any state, and a failed start or stop leaves it
	 * unchanged.
	 */
	private ServiceState serviceState;
	private CloudConnectionState connectionState;
	/**
	 * Only one listener is held: setting another replaces it, and while null every cloud event
	 * except the connection state is dropped.
	 */
	private CloudCallback deviceListener;

	/**
	 * Built on the first getInstance call and only once, so the constructor's protocol
	 * registration and listener registration also happen once.
	 */
	private static class ServiceHolder {
		private static CloudControlService instance = new CloudControlService();
	}

	public static CloudControlService getInstance() {
		return ServiceHolder.instance;
	}

	/**
	 * singleton
	 */
	private CloudControlService() {
		// Java runs field initializers before this body, so manager and cloudListener are already
		// set when the listener is added here.
		this.setConnectionState(CloudConnectionState.CLOUD_CONNECTION_STATE_UNCONNECTED);
		ControlCloudProtocol.register();
		CloudEventDispatcher.getInstance().addListener(cloudListener);
	}

	@Override
	protected boolean isAccessible(int from) {
		Logger.debug("This is CloudControlService, from is %d", from);
		return 1 == from;
	}

	private void setConnectionState(CloudConnectionState connectionState) {
		this.connectionState = connectionState;
	}

	/**
	 * get cloud connection status
	 */
	public CloudConnectionState getConnectionState() {
		return connectionState;
	}

	public void setDeviceListener(CloudCallback listener) {
		this.deviceListener = listener;
	}

	CloudEventListener cloudListener = new CloudEventListener() {
		@Override
		public void onConnectionStateChanged(CloudConnectionState state) {
			// Stored before forwarding so getConnectionState reflects the event even with no
			// listener, and the listener receives the stored value.
			setConnectionState(state);
			if (deviceListener != null) {
				deviceListener.onConnectionStateChanged(connectionState);
			}
		}

		@Override
		public void onInvalidToken(String token) {
			if (deviceListener != null) {
				deviceListener.onInvalidToken(token);
			}
		}

		@Override
		public void onDeviceBound(String token, String devId, String typeId) {
			if (deviceListener != null) {
				deviceListener.onDeviceBound(token, devId, typeId);
			}
		}

		@Override
		public void onDeviceUnbound(String token, String devId) {
			if (deviceListener != null) {
				deviceListener.onDeviceUnbound(token, devId);
			}
		}

		@Override
		public void onBusinessMessage(String message) {
			if (deviceListener != null) {
				deviceListener.onBusinessMessage(message);
			}
		}
	};

	/**
	 * Synchronous and with no state check, so it can run again after delete; only a native return
	 * of 0 moves serviceState to ALREADY_CREATE, while any other code is mapped through
	 * ResultCode.fromCode and returned.
	 */
	public ResultCode createUser(String userId, String token, int env) {
		String clientId = AppInfoUtil.getClientId(getContext());
		Logger.debug("CloudControlService create(%s,%s,%s,%d)", clientId, userId, "***", env);
		int ret = manager.createUser(clientId, userId, token, env);
		Logger.debug("CloudControlService create(%s,%s,%s,%d) ret %d.", clientId, userId, "***", env, ret);
		ResultCode r;
		if (ret != 0) {
			r = ResultCode.fromCode(ret);
			return r;
		} else {
			this.serviceState = ServiceState.ALREADY_CREATE;
			// Starting on the caller's thread means a call from the main thread creates the user
			// but returns ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD, leaving
			// ALREADY_CREATE so startUser can start it later; the returned code is the start
			// result, not the create result.
			r = tryStartUser();
		}

		return r;
	}

	/**
	 * Runs tryDeleteUser in a BackgroundTask and passes its ResultCode to callback; a null
	 * callback only logs a warning and the delete still happens. startUser, stopUser and
	 * connectDevice follow the same pattern.
	 */
	public void deleteUser(final ResultCallback callback) {
		new BackgroundTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				return tryDeleteUser();
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				if (callback == null) {
					Logger.warn("userDelete callback is null,so give up this callback.");
				} else {
					callback.onResult(result);
				}
			}
		}.execute();
	}

	private ResultCode tryDeleteUser() {
		ResultCode ret = ResultCode.ERR_UNKNOWN;

		// Deleting needs a prior successful stop; from any other state, including ALREADY_DELETE,
		// it returns ERR_UNKNOWN with no native call.
		if (serviceState != ServiceState.ALREADY_STOP) {
			ret = ResultCode.ERR_UNKNOWN;
		} else {
			// True only on the UI thread; this runs after the state check, so a wrong state
			// reports its own error even on the main thread.
			if (Looper.getMainLooper() == Looper.myLooper()) {
				Logger.error("tryDelete error, this thread is UI Thread!");
				ret = ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
				return ret;
			}
			Logger.debug("CloudControlService tryDelete");
			manager.deleteUser();
			Logger.debug("CloudControlService tryDelete ret <void>.");
			serviceState = ServiceState.ALREADY_DELETE;
			ret = ResultCode.RET_USDK_OK;
		}
		return ret;
	}

	public void startUser(final ResultCallback callback) {
		new BackgroundTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				return tryStartUser();
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				if (callback == null) {
					Logger.warn("userStart callback is null,so give up this callback.");
				} else {
					callback.onResult(result);
				}
			}
		}.execute();
	}

	private ResultCode tryStartUser() {
		ResultCode ret = ResultCode.ERR_UNKNOWN;

		// Only ALREADY_CREATE may start, so a second start or a start after stop gets ERR_UNKNOWN
		// until createUser runs again.
		if (serviceState != ServiceState.ALREADY_CREATE) {
			ret = ResultCode.ERR_UNKNOWN;
		} else {
			if (Looper.getMainLooper() == Looper.myLooper()) {
				Logger.error("tryStart error, this thread is UI Thread!");
				ret = ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
				return ret;
			}
			Logger.debug("CloudControlService tryStart.");
			int result = manager.startUser();
			Logger.debug("CloudControlService tryStart ret %d.", result);
			ret = ResultCode.fromCode(result);
			if (ret == ResultCode.RET_USDK_OK) {
				serviceState = ServiceState.ALREADY_START;
			}

		}
		return ret;
	}

	public void stopUser(final ResultCallback callback) {
		new BackgroundTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				return tryStopUser();
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				if (callback == null) {
					Logger.warn("userStop callback is null,so give up this callback.");
				} else {
					callback.onResult(result);
				}
			}
		}.execute();
	}

	private ResultCode tryStopUser() {
		ResultCode ret = ResultCode.ERR_USDK_UNSTARTED;

		if (serviceState != ServiceState.ALREADY_START) {
			ret = ResultCode.ERR_USDK_UNSTARTED;
		} else {
			if (Looper.getMainLooper() == Looper.myLooper()) {
				Logger.error("tryStop error, this thread is UI Thread!");
				ret = ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
				return ret;
			}
			Logger.debug("CloudControlService tryStop");
			int result = manager.stopUser();
			Logger.debug("CloudControlService tryStop ret %d.", result);
			ret = ResultCode.fromCode(result);
			// A failed stop leaves ALREADY_START, so stop can be retried and device calls still
			// proceed.
			if (ret == ResultCode.RET_USDK_OK) {
				serviceState = ServiceState.ALREADY_STOP;
			}

		}
		return ret;
	}

	public void connectDevice(final String devId, final String token, final ResultCallback callback) {
		new BackgroundTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				return tryConnectDevice(devId, token);
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				if (callback == null) {
					Logger.warn("createDevice callback is null,so give up this callback.");
				} else {
					callback.onResult(result);
				}
			}
		}.execute();
	}

	/**
	 * Checks run in this order: started state, not the main thread, device found by getDevice, not
	 * a sub-device, and finally a busy device returns RET_USDK_OK without a second login.
	 */
	protected ResultCode tryConnectDevice(String devId, String token) {
		ResultCode ret = ResultCode.ERR_UNKNOWN;

		if (serviceState != ServiceState.ALREADY_START) {
			ret = ResultCode.ERR_USDK_UNSTARTED;
		} else {
			if (Looper.getMainLooper() == Looper.myLooper()) {
				Logger.error("tryConnectDevice error, this thread is UI Thread!");
				ret = ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
				return ret;
			}

			ControlDevice device = getDevice(devId);
			if (null == device) {
				Logger.error("try to connect a not find device<id=%s>!!", devId);
				return ResultCode.ERR_UNKNOWN;
			}

			if (device.hasMainDevice()) {
				Logger.error("try to connect a sub device<id=%s, subtype=%d, subtype=%d>!!", devId,
						device.getDeviceInfo().getSubIndex(), device.getDeviceInfo().getSubType());
				return ResultCode.ERR_USDK_SUBDEVICE_DO_NOT_NEED_CONNECT;
			}

			// Locking the device makes the busy check, loginDevice and setBusy one step: a second
			// concurrent connect waits, then sees busy if the first login worked. disconnectDevice
			// locks the same object.
			synchronized (device) {
				if (device.isBusy()) {
					Logger.debug("try connect connected device id : %s, return ok", devId);
					return ResultCode.RET_USDK_OK;
				}
				Logger.debug("CloudControlService tryConnectDevice(%s,%s).", devId, "***");
				int result = manager.loginDevice(devId, token);
				Logger.debug("CloudControlService tryConnectDevice(%s,%s) ret %d.", devId, "***", result);
				// busy marks a successful login here; a failed login leaves it false so the next
				// connect tries again.
				if (result == ResultCode.RET_USDK_OK.getCode()) {
					device.setBusy(true);
				}
				ret = ResultCode.fromCode(result);
			}
		}
		return ret;
	}

	@Override
	protected ResultCode disconnectDevice(String devId) {
		ResultCode ret = ResultCode.ERR_UNKNOWN;

		if (Looper.getMainLooper() == Looper.myLooper()) {
			Logger.error("tryDisConnectDevice error, this thread is UI Thread!");
			ret = ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
			return ret;
		}

		ControlDevice device = getDevice(devId);
		if (null == device) {
			Logger.error("try to disconnect a not find device<id=%s>!!", devId);
			return ResultCode.ERR_UNKNOWN;
		}

		if (serviceState == ServiceState.ALREADY_DELETE) {
			device.setBusy(false);
			return ResultCode.RET_USDK_OK;
		} else if (serviceState != ServiceState.ALREADY_START) {
			return ResultCode.ERR_USDK_UNSTARTED;
		}

		if (device.hasMainDevice()) {
			Logger.error("try to disconnect a sub device<id=%s, subtype=%d, subtype=%d>!!", devId,
					device.getDeviceInfo().getSubIndex(), device.getDeviceInfo().getSubType());
			return ResultCode.ERR_USDK_SUBDEVICE_DO_NOT_NEED_CONNECT;
		}

		// A device that is not busy counts as already logged out and returns RET_USDK_OK without a
		// native call; a failed logout keeps busy true so a later call retries.
		synchronized (device) {
			if (!device.isBusy()) {
				Logger.debug("try disconnect un connect device id : %s, return ok", devId);
				return ResultCode.RET_USDK_OK;
			}
			Logger.debug("CloudControlService tryDisConnectDevice(%s)", devId);
			int result = manager.logoutDevice(devId);
			Logger.debug("CloudControlService tryDisConnectDevice(%s) ret %d.", devId, result);
			if (result == ResultCode.RET_USDK_OK.getCode()) {
				device.setBusy(false);
			}
			ret = ResultCode.fromCode(result);
		}
		return ret;
	}

	@Override
	protected ControlDevice createSubDevice(ControlDevice parent, int type, int devId) {
		// parent must be a CloudDevice, or the cast throws ClassCastException.
		return ((CloudDevice) parent).createSubDevice(type, devId);
	}

	@Override
	protected void handleDeviceConnected(String devId) {
		super.handleDeviceConnected(devId);
	}

	@Override
	public void readAttributes(String devId, String attrName, ArrayList<SubDev> subDevs,
			int completeFlag, InfoCallback l) {
		// manager, whose send passes request strings to devControl, is handed to the base helper;
		// writeAttributes and execOperations do the same.
		readDeviceAttribute(this.manager, devId, attrName, subDevs, completeFlag, l);
	}

	@Override
	public void writeAttributes(String devId, String attrName, String attrValue, ArrayList<SubDev> subDevs,
			int completeFlag, ResultCallback l) {
		writeDeviceAttribute(this.manager, devId, attrName, attrValue, subDevs, completeFlag, l);
	}

	@Override
	public void execOperations(String devId, String opName, ArrayList<DeviceArgument> subDevs, ArrayList<SubDev> subDev,
			int completeFlag, ResultCallback l) {
		execDeviceOperation(this.manager, devId, opName, subDevs, subDev, completeFlag, l);
	}

	/**
	 * Bind info is not supported by cloud control. The callback always gets
	 * ERR_USDK_NOT_SUPPORT and a null devId.
	 */
	@Override
	public void getDeviceBindInfo(final String devId, String ip, int port, String token, int securityVersion,
			DeviceProtocol protocol, final OperationCallback callback) {
		new BackgroundTask<Void, Void, DeviceHandle>() {
			@Override
			protected DeviceHandle doInBackground(Void... params) {
				DeviceHandle handle = new DeviceHandle();
				handle.devId = null;
				handle.device = ResultCode.ERR_USDK_NOT_SUPPORT;
				return handle;
			}

			@Override
			protected void onPostExecute(DeviceHandle result) {
				if (callback != null) {
					callback.onResult(result.device, result.devId);
				} else {
					Logger.info("getDeviceBindInfo callback is null,so give up callback");
				}
			}
		}.execute();
	}

	/**
	 * No native call: the callback always receives ERR_USDK_DEVICE_NOT_LOCAL, and a null callback
	 * only logs.
	 */
	public void setDeviceGatewayAndPort(final ResultCallback callback) {
		new BackgroundTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				return ResultCode.ERR_USDK_DEVICE_NOT_LOCAL;
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				if (callback != null)
					callback.onResult(result);
				else {
					Logger.info("setDeviceGatewayAndPort callback is null,so give up callback");
				}
			}
		}.execute();
	}

	public long getNativeHandle() {
		return manager.getNativeHandle();
	}

	/**
	 * Only ALREADY_START counts as started; a user that is created but not started, stopped or
	 * deleted does not.
	 */
	@Override
	protected boolean isStarted() {
		return ServiceState.ALREADY_START == this.serviceState;
	}
}
