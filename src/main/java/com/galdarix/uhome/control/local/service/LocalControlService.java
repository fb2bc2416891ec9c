/*
 * Singleton that owns the native local-control instance and the registry of local devices, logs
 * devices in and out, and routes their attribute, operation, gateway and bind-info requests
 * through LocalControlBridge. The delete, connect, gateway and bind-info entry points start a
 * BackgroundTask whose doInBackground runs a try step and whose onPostExecute hands the result to
 * the callback, or logs and drops it when the callback is null. The connect, disconnect, gateway
 * and bind-info steps first reject an unstarted service and the main looper. isStarted reads the
 * initialized flag, which is set only when native create returns 0 and is cleared by tryDelete;
 * each device's busy flag marks it as logged in.
 */
package com.galdarix.uhome.control.local.service;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.uhome.base.api.DeviceProtocol;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.api.ResultCode;
import com.galdarix.uhome.base.service.RequestExecutor;
import com.galdarix.uhome.base.util.StoragePaths;
import com.galdarix.uhome.control.base.device2.ControlDevice;
import com.galdarix.uhome.control.base.device2.DeviceArgument;
import com.galdarix.uhome.control.base.device2.InfoCallback;
import com.galdarix.uhome.control.base.device2.OperationCallback;
import com.galdarix.uhome.control.base.device.BaseControlService;
import com.galdarix.uhome.control.base.device.TimeListener;
import com.galdarix.uhome.control.base.info.DeviceHandle;
import com.galdarix.uhome.control.base.json.SubDev;
import com.galdarix.uhome.control.base.json.req.DeviceBindInfoReq;
import com.galdarix.uhome.control.base.json.req.DeviceSetGatewayReq;
import com.galdarix.uhome.control.base.json.resp.DeviceBindInfoResp;
import com.galdarix.uhome.control.base.json.resp.DeviceSetGatewayResp;
import com.galdarix.uhome.control.local.device.LocalDevice;
import com.galdarix.uhome.control.local.event.ControlEventDispatcher;
import com.galdarix.uhome.control.local.event.LocalControlListener;
import com.galdarix.uhome.control.local.json.ControlLocalProtocol;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 本地控制服务类，使用单例模式生成。
 */
public class LocalControlService extends BaseControlService {
    /**
     * Name of the key file under StoragePaths.getDir(context); its full path goes to native on
     * each time change.
     */
    private static String keyFileName = "localkey";
    private LocalControlBridge nativeBridge;
    /**
     * True only after a native create returned 0; isStarted reads it.
     */
    private AtomicBoolean initialized;
    /**
     * Registered with ControlEventDispatcher in the constructor; its onNotify does nothing.
     */
    LocalControlListener noOpCallback = new LocalControlListener() {
        @Override
        public void onNotify() {
        }
    };

    /**
     * The holder builds the instance on the first getInstance, so the constructor and its
     * registrations run once.
     */
    private static class LocalControlServiceHolder {
        private static LocalControlService instance = new LocalControlService();
    }

    /** 获取实例，返回LocalControlService唯一实例。
     * @return LocalControlService的全局实例。
     */
    public static LocalControlService getInstance() {
        return LocalControlServiceHolder.instance;
    }

    private LocalControlService() {
        super();
        nativeBridge = LocalControlBridge.getInstance();
        initialized = new AtomicBoolean(false);
        ControlLocalProtocol.register();
        ControlEventDispatcher.getInstance().addListener(noOpCallback);
    }

    @Override
    protected boolean isAccessible(int nameSpace) {
        // The local service accepts only namespace 2.
        Logger.debug("This is LocalControlService, from is %d", nameSpace);
        return 2 == nameSpace;
    }

    public void initialize(Context context) {
        // Context doubles as the "initialized" marker. tryDelete clears it, so the next initialize
        // creates the native instance again and registers one more time listener. A native create
        // that failed is tried again on the next initialize.
        if (this.context == null) {
            // The key-path listener is registered after the native create is attempted, whether or
            // not that create succeeded.
            super.initProfile(context);
            tryCreate();
            registerKeyPathCallback();
        } else if (!isStarted()) {
            tryCreate();
        }
    }

    private void registerKeyPathCallback() {
        TimeListener.register(new TimeListener() {
            @Override
            public void onTimeChanged(long timeStamp) {
                // After tryDelete clears context, a time change is skipped, but the listener stays
                // registered.
                if (LocalControlService.this.context != null) {
                    // If getDir returns a path P, the native side receives P/localkey together
                    // with the time stamp.
                    String localKeyPath = StoragePaths.getDir(LocalControlService.this.context).getPath() + "/" + keyFileName;
                    Logger.debug("localKeyPath = " + localKeyPath);
                    nativeBridge.updateRemoteUser(timeStamp, localKeyPath);
                }
            }
        });
    }

    /** 创建本地控制Native层实例。
     */
    synchronized private ResultCode tryCreate() {
        // Synchronized with tryDelete on this instance, so a create and a delete never interleave;
        // a call after a successful create returns OK without touching native.
        if (isStarted()) {
            Logger.debug("LocalControlService create already create");
            return ResultCode.RET_USDK_OK;
        } else {
            Logger.debug("LocalControlService create ");
            int ret = nativeBridge.createNative();
            Logger.debug("LocalControlService create ret %d.", ret);
            // Any nonzero return leaves the service unstarted; initialize ignores the mapped code,
            // so only the flag records a failure.
            initialized.set(ret == 0);
            return ResultCode.fromCode(ret);
        }
    }

    /** 销毁本地控制服务。
     *
     * @param resultCallback 销毁操作结果回调函数。
     */
    public void deleteControl(final ResultCallback resultCallback) {
        // The native delete must not run on the main looper, so it goes to a BackgroundTask; from
        // the main looper tryDelete returns ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD.
        new BackgroundTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                return tryDelete();
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                if (resultCallback == null) {
                    Logger.info("localDelete callback is null,so give up this callback.");
                } else {
                    resultCallback.onResult(resultCode);
                }
            }
        }.execute();
    }

    synchronized private ResultCode tryDelete() {
        // Deleting a service that is not started reports OK, so a repeated destroy also reports
        // OK.
        if (!isStarted()) {
            Logger.debug("LocalControlService tryDelete already not create");
            return ResultCode.RET_USDK_OK;
        } else {
            // The started check comes first, so an unstarted service reports OK even on the main
            // looper.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                Logger.error("tryDelete error, this thread is UI Thread!");
                return ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
            }
            Logger.debug("LocalControlService tryDelete");
            nativeBridge.deleteNative();
            Logger.debug("LocalControlService tryDelete ret <void>.");
            // The flag is cleared only after the native delete returns, so isStarted stays true
            // while it runs.
            initialized.set(false);
            context = null;
            return ResultCode.RET_USDK_OK;
        }
    }

    public void connectDevice(final String devId, final String uplusId, final String ip, final int port,
      final DeviceProtocol deviceKeyType, final String token, final int securityVersion,
      final ResultCallback resultCallback) {
        // Login runs in the background; with a null callback the result is only logged.
        new BackgroundTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                return tryConnectDevice(devId, uplusId, ip, port, deviceKeyType, token, securityVersion);
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                if (resultCallback == null) {
                    Logger.info("createDevice callback is null,so give up this callback.");
                } else {
                    resultCallback.onResult(resultCode);
                }
            }
        }.execute();
    }

    protected ResultCode tryConnectDevice(String devId, String uplusId, String ip, int port,
      DeviceProtocol deviceKeyType, String token, int securityVersion) {
        // Checks run in order (started, not on the main looper, device registered, not a
        // sub-device) and the first that fails decides the code.
        if (!isStarted()) {
            return ResultCode.ERR_USDK_UNSTARTED;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger.error("tryConnectDevice error, this thread is UI Thread!");
            return ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }
        // Finds the device registered by LocalDevice's constructor; an unknown id gives
        // ERR_UNKNOWN.
        ControlDevice obj = getDevice(devId);
        if (obj == null) {
            Logger.error("try to connect a not find device<id=%s>!!", devId);
            return ResultCode.ERR_UNKNOWN;
        }
        if (obj.hasMainDevice()) {
            Logger.error("try to connect a sub device<id=%s, subtype=%d, subtype=%d>!!",
              devId, obj.getDeviceInfo().getSubIndex(), obj.getDeviceInfo().getSubType());
            return ResultCode.ERR_USDK_SUBDEVICE_DO_NOT_NEED_CONNECT;
        }
        // Locking the device makes the busy check, the native login and the busy update one step,
        // so two concurrent connects for one device log in once and the second sees busy and
        // returns OK.
        synchronized (obj) {
            if (obj.isBusy()) {
                Logger.debug("try connect connected device id : %s, return ok", devId);
                return ResultCode.RET_USDK_OK;
            }
            // A null token reaches native as an empty string.
            String tokenTemp = token == null ? "" : token;
            // the token is a secret and is not written to the log
            String maskedToken = tokenTemp.isEmpty() ? "" : "******";
            Logger.debug("LocalControlService tryConnectDevice(%s,%s,%s,%d,%s,%s).", devId, uplusId, ip, port, deviceKeyType, maskedToken);
            // deviceKeyType must not be null here, because its enum name is what native receives.
            int ret = nativeBridge.loginDevice(devId, uplusId, ip, port, deviceKeyType.name(), tokenTemp, securityVersion);
            Logger.debug("LocalControlService tryConnectDevice(%s,%s,%s,%d,%s,%s) ret %d.", devId, uplusId, ip, port,
              deviceKeyType, maskedToken, ret);
            // Busy is set only when native returns RET_USDK_OK's code; a failed login leaves the
            // device free for the next attempt.
            if (ret == ResultCode.RET_USDK_OK.getCode()) {
                obj.setBusy(true);
            }
            return ResultCode.fromCode(ret);
        }
    }

    @Override
    protected ResultCode disconnectDevice(String devId) {
        // Same checks as tryConnectDevice; a device that is not logged in reports OK without a
        // native logout.
        if (!isStarted()) {
            return ResultCode.ERR_USDK_UNSTARTED;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger.error("tryDisConnectDevice error, this thread is UI Thread!");
            return ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }
        ControlDevice obj = getDevice(devId);
        if (obj == null) {
            Logger.error("try to disconnect a not find device<id=%s>!!", devId);
            return ResultCode.ERR_UNKNOWN;
        }
        if (obj.hasMainDevice()) {
            Logger.error("try to disconnect a sub device<id=%s, subtype=%d, subtype=%d>!!",
              devId, obj.getDeviceInfo().getSubIndex(), obj.getDeviceInfo().getSubType());
            return ResultCode.ERR_USDK_SUBDEVICE_DO_NOT_NEED_CONNECT;
        }
        synchronized (obj) {
            if (!obj.isBusy()) {
                Logger.debug("try disconnect un connect device id : %s, return ok", devId);
                return ResultCode.RET_USDK_OK;
            }
            Logger.debug("LocalControlService tryDisConnectDevice(%s)", devId);
            // Busy is cleared only when logout returns RET_USDK_OK's code, so after a failed
            // logout the device still counts as logged in and a later disconnect tries again.
            int ret = nativeBridge.logoutDevice(devId);
            Logger.debug("LocalControlService tryDisConnectDevice(%s) ret %d.", devId, ret);
            if (ret == ResultCode.RET_USDK_OK.getCode()) {
                obj.setBusy(false);
            }
            return ResultCode.fromCode(ret);
        }
    }

    @Override
    protected ControlDevice createSubDevice(ControlDevice superDevice, int childType, int childID) {
        // Casts to LocalDevice; the parent is both the receiver and the argument of its
        // createSubDevice.
        return ((LocalDevice) superDevice).createSubDevice((LocalDevice) superDevice, childType, childID);
    }

    @Override
    protected void handleDeviceConnected(String devId) {
        super.handleDeviceConnected(devId);
    }

    @Override
    public void readAttributes(String devId, String request, ArrayList<SubDev> subDevs, int timeout,
                               InfoCallback infoCallback) {
        // The bridge is the NativeSender handed to the inherited helper, and its send calls
        // devControl.
        readDeviceAttribute(nativeBridge, devId, request, subDevs, timeout, infoCallback);
    }

    @Override
    public void writeAttributes(String devId, String methodName, String request,
                                ArrayList<SubDev> subDevs, int timeout, ResultCallback resultCallback) {
        writeDeviceAttribute(nativeBridge, devId, methodName, request,
          subDevs, timeout, resultCallback);
    }

    @Override
    public void execOperations(String devId, String methodName, ArrayList<DeviceArgument> argList, ArrayList<SubDev> subDevs,
                               int timeout, ResultCallback resultCallback) {
        execDeviceOperation(nativeBridge, devId, methodName, argList,
          subDevs, timeout, resultCallback);
    }

    public void setDeviceGatewayAndPort(final String devId, final String ip, final int port, final String gateway,
      final int gatewayPort, final int securityVersion, final ResultCallback resultCallback) {
        new BackgroundTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                return trySetDeviceGatewayAndPort(devId, ip, port, gateway, gatewayPort, securityVersion);
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                if (resultCallback != null) {
                    resultCallback.onResult(resultCode);
                } else {
                    Logger.warn("setDeviceGatewayAndPort callback is null,so give up callback");
                }
            }
        }.execute();
    }

    private ResultCode trySetDeviceGatewayAndPort(String devId, String ip, int port,
                                                  String gateway, int gatewayPort, int security) {
        if (!isStarted()) {
            return ResultCode.ERR_USDK_UNSTARTED;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger.error("checkConditions error, this thread is UI Thread!");
            return ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }
        // The gateway must be non-null and 1 to 64 characters; a 65-character gateway returns
        // ERR_USDK_INVALID_PARAM before any request is built.
        if (gateway == null || gateway.length() <= 0 || gateway.length() > 64) {
            return ResultCode.ERR_USDK_INVALID_PARAM;
        }
        // The request carries the bridge as its sender, and the response is read as soon as
        // RequestExecutor.execute returns on this background thread.
        DeviceSetGatewayReq req = new DeviceSetGatewayReq();
        try {
            req.setNativeSender(nativeBridge);
            req.setDevId(devId);
            req.setIp4hostaddress(ip);
            req.setPort(port);
            req.setGateway(gateway);
            req.setGatewayport(gatewayPort);
            req.setSecurity(security);
            RequestExecutor executor = RequestExecutor.getInstance();
            DeviceSetGatewayResp resp = (DeviceSetGatewayResp) executor.execute(req);
            // The response's errNo becomes the result code.
            return ResultCode.fromCode(resp.getErrNo());
        } catch (IllegalArgumentException e) {
            Logger.error("trySetDeviceGatewayAndPort error:" + e.getMessage());
        }
        return ResultCode.ERR_USDK_INVALID_PARAM;
    }

    @Override
    public void getDeviceBindInfo(final String devId, final String ip, final int port, final String token,
      final int securityVersion, final DeviceProtocol deviceKeyType,
      final OperationCallback operationCallback) {
        new BackgroundTask<Void, Void, DeviceHandle>() {
            @Override
            protected DeviceHandle doInBackground(Void... params) {
                return tryGetDeviceBindInfo(devId, ip, port, token, securityVersion, deviceKeyType);
            }

            @Override
            protected void onPostExecute(DeviceHandle deviceHandle) {
                if (operationCallback != null) {
                    // DeviceHandle.device carries the ResultCode, and devId carries the bind-info
                    // string, which is filled only when the code is RET_USDK_OK.
                    operationCallback.onResult(deviceHandle.device, deviceHandle.devId);
                } else {
                    Logger.warn("getDeviceBindInfo callback is null,so give up callback");
                }
            }
        }.execute();
    }

    private DeviceHandle tryGetDeviceBindInfo(String devId, String ip, int port, String token, int securityVersion,
      DeviceProtocol deviceKeyType) {
        DeviceHandle handle = new DeviceHandle();
        if (!isStarted()) {
            handle.device = ResultCode.ERR_USDK_UNSTARTED;
            return handle;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger.error("checkConditions error, this thread is UI Thread!");
            handle.device = ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
            return handle;
        }
        if (TextUtils.isEmpty(token) || token.length() > 32) {
            handle.device = ResultCode.ERR_USDK_INVALID_PARAM;
            return handle;
        }
        DeviceBindInfoReq req = new DeviceBindInfoReq();
        try {
            req.setNativeSender(nativeBridge);
            req.setDevId(devId);
            req.setIp4hostaddress(ip);
            req.setPort(port);
            req.setToken(token);
            req.setSecurity(securityVersion);
            // A null protocol falls back to the name of DEV_PROT_EPP.
            req.setDevProtocolType(deviceKeyType == null ? DeviceProtocol.DEV_PROT_EPP.name() : deviceKeyType.name());
            RequestExecutor executor = RequestExecutor.getInstance();
            DeviceBindInfoResp resp = (DeviceBindInfoResp) executor.execute(req);
            handle.device = ResultCode.fromCode(resp.getErrNo());
            if (handle.device == ResultCode.RET_USDK_OK) {
                handle.devId = resp.getInfo();
            }
            return handle;
        } catch (Exception e) {
            handle.device = ResultCode.ERR_USDK_INVALID_PARAM;
            return handle;
        }
    }

    @Override
    protected boolean isStarted() {
        // Only the native-create flag counts; a context that is set does not make the service
        // started.
        return initialized.get();
    }

}
