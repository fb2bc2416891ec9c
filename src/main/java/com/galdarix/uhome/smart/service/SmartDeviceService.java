/*
 * Runs this process's smart-device SDK service as a singleton: it starts a native service, keeps
 * the registered devices, and passes status, alarm, message, big-data and business reports to both
 * DeviceEventSender and the native layer. Each public operation runs a matching "try" method
 * inside a BackgroundTask and hands the resulting ResultCode to the caller's callback in
 * onPostExecute. Every try method first checks that state is STATE_STARTED. Incoming reads,
 * writes, operations and other requests arrive through cloudListener, which the constructor
 * registers with SmartEventDispatcher; it finds the device, calls its SmartApi and sends the
 * answer by the cloud or local path. Device ids are kept without the configured prefix, and the
 * prefix is added before they leave this class.
 */
package com.galdarix.uhome.smart.service;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galdarix.library.common.io.CloseUtils;
import com.galdarix.library.common.io.StreamUtils;
import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.account.util.AppUtils;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.json.ParamsArray;
import com.galdarix.library.json.ProfileParams;
import com.galdarix.uhome.base.api.MessageCallback;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.api.ResultCode;
import com.galdarix.uhome.base.api.SdkState;
import com.galdarix.uhome.base.common.SequenceGenerator;
import com.galdarix.uhome.smart.json.Pair;
import com.galdarix.uhome.smart.json.SmartProtocol;
import com.galdarix.uhome.smart.model.BaseSmartRsp;
import com.galdarix.uhome.smart.model.KeyValue;
import com.galdarix.uhome.smart.model.SmartDevice;
import com.galdarix.uhome.smart.model.SmartManager;
import com.galdarix.uhome.smart.model.SmartOpRsp;
import com.galdarix.uhome.smart.model.SmartReadRsp;
import com.galdarix.uhome.smart.model.api.SmartApi;
import com.galdarix.uhome.smart.model.api.SmartListener;
import com.galdarix.uhome.smart.notify.DeviceEventListener;
import com.galdarix.uhome.smart.notify.SmartEventDispatcher;
import com.galdarix.uhome.smart.session.SessionInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 智能设备服务：启动本地服务、管理设备并转发上报与应答
 **/
public class SmartDeviceService {

    /**
     * userType value that sends a response through DeviceEventSender; onUsdkRequest also compares
     * errCode against it.
     */
    private static final int TYPE_CLOUD = 1;
    /**
     * userType value that sends a response through nativeService instead.
     */
    private static final int TYPE_LOCAL = 2;
    /**
     * Only the STARTING check-and-set in tryStartService takes this lock, so two concurrent starts
     * cannot both pass it; the other setState calls do not lock.
     */
    private Object stateLock = new Object();
    /**
     * Assigned by tryStartService and read later for assets, the files directory and manifest meta
     * values, so startUgwServer and trySubCloudMsg depend on a start having run first.
     */
    private Context context;
    private NativeService nativeService;
    private SmartConfig smartConfig;
    /**
     * Lifecycle flag that every try method and response sender checks: STATE_UNSTART,
     * STATE_STARTING while a start or server restart runs, STATE_STARTED once ready.
     */
    private SdkState state;
    /**
     * Last status passed to onCloudStateChanged, starting at 0; it lets repeated equal statuses be
     * dropped.
     */
    private int cloudState;
    // Copy-on-write: devices are added and removed on the main thread while events and calls on
    // other threads search them.
    private List<SmartDevice> devices;
    /**
     * Holds a device while its native add is in progress, so findDevice can still route events
     * that arrive before addDevice finishes.
     */
    private List<SmartDevice> pendingDevices;

    /**
     * Maps a request sequence number to the local key received for it, or to the marker "NULL" on
     * failure; onLocalKeyReceived writes it and parseGetLocalKeyResult polls it from another
     * thread.
     */
    private ConcurrentHashMap<Integer, String> localKeys;

    /**
     * Private so only Holder creates the instance; cloudListener is a field initializer, which
     * Java runs before this body, so it is already set when it is registered.
     */
    private SmartDeviceService() {
        nativeService = NativeService.getInstance();
        setState(SdkState.STATE_UNSTART);
        devices = new CopyOnWriteArrayList<SmartDevice>();
        pendingDevices = new CopyOnWriteArrayList<SmartDevice>();
        localKeys = new ConcurrentHashMap<Integer, String>();
        // The protocol is registered before the listener, so the dispatcher can decode messages
        // before any handler receives them.
        SmartProtocol.register();
        SmartEventDispatcher.getInstance().addListener(this.cloudListener);
    }

    /**
     * The instance is created when Holder is first initialized, on the first call here; JVM class
     * initialization runs that once even with concurrent callers.
     */
    public static SmartDeviceService getInstance() {
        return Holder.instance;
    }

    /**
     * With isFull true the prefix is prepended; otherwise as many leading characters as the prefix
     * has are cut off, without checking they match it. With prefix "AB": "123" becomes "AB123",
     * and "AB123" becomes "123". Null or empty ids are returned unchanged, and with no config the
     * prefix is "", so ids pass through unchanged.
     */
    private String convertDevId(String devId, boolean isFull) {
        if (!TextUtils.isEmpty(devId)) {
            if (isFull) {
                devId = getDevIdPrefix() + devId;
            } else {
                if (devId.length() >= getDevIdPrefix().length()) {
                    devId = devId.substring(getDevIdPrefix().length());
                }
            }
        }
        return devId;
    }

    /**
     * Wraps one name/value pair in a list and reports it through tryReportStatus on the calling
     * thread; the ResultCode is discarded.
     */
    private void reportSingleStatus(String devId, String name, String value) {
        ArrayList<KeyValue> pairList = new ArrayList<KeyValue>(1);
        pairList.add(new KeyValue(name, value));
        tryReportStatus(devId, pairList);
    }

    /**
     * The token is the authKey from the first successful start, or null before that.
     */
    public String getToken() {
        return smartConfig == null ? null : smartConfig.authKey;
    }

    public String getDevIdPrefix() {
        // Returns "" without a config, which makes convertDevId leave ids unchanged.
        return smartConfig == null ? "" : smartConfig.devIdPrefix;
    }

    public SdkState getState() {
        return state;
    }

    public void setState(SdkState value) {
        this.state = value;
    }

    public int getCloudState() {
        return cloudState;
    }

    /**
     * Returns a copy, so callers may change the list without touching the service's device list.
     */
    public ArrayList<SmartDevice> getDevices() {
        return new ArrayList<SmartDevice>(devices);
    }

    /**
     * Looks in devices first, then in pendingDevices, comparing against ids stored without the
     * prefix; returns null when neither list has a match.
     */
    public SmartDevice findDevice(String devId) {
        for (SmartDevice item : devices) {
            if (devId.equals(item.getDevId())) {
                return item;
            }
        }
        for (SmartDevice item : pendingDevices) {
            if (devId.equals(item.getDevId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Runs on the background thread of init. An already started service returns OK without
     * touching the config, and only an Application context is accepted. The STATE_STARTED test
     * sits outside the lock; the STARTING test and mark sit inside it, so a concurrent second
     * caller gets ERR_USDK_STARTING.
     */
    private ResultCode tryStartService(Context ctx, String devId, String typeId, String authKey) {
        ResultCode result;
        if (SdkState.STATE_STARTED == getState()) {
            Logger.info("tryStartService server is already running");
            result = ResultCode.RET_USDK_OK;
        } else if (ctx == null || !(ctx instanceof Application)) {
            Logger.error("tryStartService context is invalid.");
            result = ResultCode.ERR_USDK_INVALID_PARAM;
        } else {
            synchronized (stateLock) {
                if (SdkState.STATE_STARTING == getState()) {
                    Logger.info("SDK is starting : " + Process.myPid());
                    return ResultCode.ERR_USDK_STARTING;
                } else {
                    setState(SdkState.STATE_STARTING); // 标记正在启动
                }
            }
            // Stored before the config is built because AppUtils reads the prefix and meta values
            // from it.
            context = ctx;
            // The config is built on the first successful start; later starts keep it, even if their
            // devId, typeId and authKey arguments differ.
            if (smartConfig == null) {
                smartConfig = new SmartConfig();
                smartConfig.devIdPrefix = AppUtils.getDevIdPrefix(this.context);
                smartConfig.devId = devId;
                smartConfig.typeId = typeId;
                smartConfig.authKey = authKey;
                // Falls back to "default" when the manifest has no SERVER_TYPE value or it is
                // empty.
                String serverType = AppUtils.getMetaString(this.context, "SERVER_TYPE");
                smartConfig.serverType = TextUtils.isEmpty(serverType) ? "default" : serverType;
                Logger.info("Init SmartConfig : " + smartConfig.toString());
            }
            Logger.info("SmartDeviceService tryStartService");
            // The native return code is mapped by ResultCode.fromCode, and only RET_USDK_OK leaves
            // the service started.
            int ret = nativeService.init();
            Logger.info("SmartDeviceService tryStartService ret %d ", ret);
            result = ResultCode.fromCode(ret);
            // A failed start goes back to UNSTART rather than staying STARTING, so the next init
            // is not refused with ERR_USDK_STARTING.
            setState((result == ResultCode.RET_USDK_OK) ? SdkState.STATE_STARTED : SdkState.STATE_UNSTART);
            // A refused start drops its config, so a retry with corrected arguments is used.
            if (result != ResultCode.RET_USDK_OK) smartConfig = null;
        }
        return result;
    }

    /**
     * 启动 uGW_server，参数：
-D DevID      : 设备Id
-T TypeID     : 设备类型
-S ServerType : 服务器类型
-A            : app认证信息
-P            : 路径
     */
    private void startUgwServer() {

        boolean isStartUgwOk = false;
        // Marks STARTING so the try methods refuse work while the server process is relaunched;
        // every path below ends in STARTED or UNSTART.
        setState(SdkState.STATE_STARTING);

        // The device id must be 1 to 16 upper-case letters or digits: "A1B2" passes, "a1b2" and an
        // empty id fail, and then the state ends as UNSTART with no launch attempted.
        if ((smartConfig == null) || (smartConfig.devId == null) || !smartConfig.devId.matches("[A-Z0-9]{1,16}")) {
            Logger.info("mSmartConfig  check error, mSmartConfig is %s", smartConfig);
        } else {

            File tgtFile = new File(String.format("%s/%s", context.getFilesDir().getAbsolutePath(), "com.galdarix.uhome.smart"));  // 可执行文件放到 /data/data/包名/files/com.galdarix.uhome.smart

            // API level 21 and later use the binary named with a "_L" suffix, taken from the same
            // asset folder.
            String serverName = "uGW_server";
            if (Build.VERSION.SDK_INT >= 21) {
                serverName += "_L";
            }
            File server = new File(tgtFile, serverName);
            // The asset is copied only when the target file is missing; an existing file is reused
            // as it is.
            if (!server.exists()) copyServerAsset(serverName, server);
            // Sets the execute bit only when it is missing, and logs whether setExecutable
            // reported success.
            if (!server.canExecute()) Logger.info("change ugw server executable %s", server.setExecutable(true));
            // Builds the command line described in the javadoc; the device id gets the prefix, and
            // -P is the binary's own directory with a trailing slash.
            String cmd = String.format("%s -D %s -T %s -S %s -A %s -P %s/", server.getAbsoluteFile(), convertDevId(smartConfig.devId, true), smartConfig.typeId, smartConfig.serverType, smartConfig.authKey, server.getParent());
            // True here means only that the process was launched without an exception; the
            // server's own exit status is not awaited.
            isStartUgwOk = execCommand(cmd);
        }

        Logger.info("start ugw server %s", isStartUgwOk);
        if (isStartUgwOk) setState(SdkState.STATE_STARTED);
        else setState(SdkState.STATE_UNSTART);
    }

    /**
     * Copies assets/com.galdarix.uhome.smart/<fileName> to the given file. An IOException is only
     * printed and the stream is closed quietly, so the caller carries on whether or not the copy
     * worked.
     */
    private void copyServerAsset(String fileName, File server) {
        InputStream in = null;
        final AssetManager assetManager = context.getAssets();
        Logger.info("begin to copy file:%s", server);
        try {
            in = assetManager.open(String.format("%s/%s", "com.galdarix.uhome.smart", fileName));
            StreamUtils.copyToFile(in, server);
            Logger.info("copy file:%s done.", server.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeQuietly(in);
        }
    }

    /**
     * Returns true unless Runtime.exec throws; the returned Process is neither waited on nor kept.
     */
    private boolean execCommand(String cmd) {
        boolean result = true;
        try {
            // The log line replaces " -A <authKey> " with " -A *** "; the match works because the
            // key is always followed by " -P" in the command built by startUgwServer.
            Logger.info("Runtime exec: %s", smartConfig.authKey == null ? cmd : cmd.replace(" -A " + smartConfig.authKey + " ", " -A *** "));
            Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Starts the service on a worker thread. On success it registers the caller as a SmartDevice
     * built from the same arguments and passes its id to the dispatcher's onStringValue before
     * calling back. Any non-OK code skips registration and is handed to the callback as is.
     */
    public void init(final Context ctx, final String devId, final String typeId, final String authKey, final ResultCallback callback) {
        new BackgroundTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                ResultCode ret = tryStartService(ctx, devId, typeId, authKey);
                return ret;
            }

            @Override
            protected void onPostExecute(ResultCode ret) {
                if (ret == ResultCode.RET_USDK_OK) {
                    SmartDevice device = new SmartDevice(devId, typeId, "", "", authKey);
                    devices.add(device);
                    SmartListener dispatcher = SmartManager.getInstance().getDispatcher();
                    if (dispatcher != null) dispatcher.onStringValue(device.getDevId());
                }
                if (callback == null) Logger.debug("startService callback is null,so give up this callback.");
                else callback.onResult(ret);
            }
        }.execute();
    }

    /**
     * Deletes each registered device from the native service before releasing it, ignoring each
     * delete's result. If release fails the state stays STARTED, so a later stop tries again; an
     * already stopped service returns OK.
     */
    private ResultCode stopServiceInternal() {
        ResultCode result;
        if (getState() != SdkState.STATE_STARTED) {
            Logger.info("tryStopService server is already stopped");
            result = ResultCode.RET_USDK_OK;
        } else {
            for (SmartDevice device : devices) {
                tryDelDevice(device.getDevId());
            }
            Logger.info("SmartDeviceService tryStopService");
            int ret = nativeService.release();
            Logger.info("SmartDeviceService tryStopService ret %d", ret);
            result = ResultCode.fromCode(ret);
            setState((result == ResultCode.RET_USDK_OK) ? SdkState.STATE_UNSTART : SdkState.STATE_STARTED);
        }
        return result;
    }

    /**
     * The device list is cleared only after an OK stop, so a failed stop keeps every device
     * registered for a retry.
     */
    public void stopService(final ResultCallback callback) {
        new BackgroundTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                ResultCode ret = stopServiceInternal();
                return ret;
            }

            @Override
            protected void onPostExecute(ResultCode ret) {
                if (ResultCode.RET_USDK_OK == ret) devices.clear();
                if (callback == null) Logger.debug("stopService callback is null,so give up this callback.");
                else callback.onResult(ret);
            }
        }.execute();
    }

    /**
     * Returns ERR_USDK_UNSTARTED unless the service is started; otherwise the native result is
     * mapped through ResultCode.fromCode.
     */
    private ResultCode tryBindWindowAll() {
        ResultCode result;
        if (SdkState.STATE_STARTED != getState()) {
            Logger.info("tryBindWindowAll server is not running");
            result = ResultCode.ERR_USDK_UNSTARTED;
        } else {
            Logger.info("SmartDeviceService tryBindWindowAll");
            int ret = nativeService.bindWindowAll();
            Logger.info("SmartDeviceService tryBindWindowAll ret %d", ret);
            result = ResultCode.fromCode(ret);
        }
        return result;
    }

    public void bindWindowAll(final ResultCallback callback) {
        new BackgroundTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                ResultCode ret = tryBindWindowAll();
                return ret;
            }

            @Override
            protected void onPostExecute(ResultCode ret) {
                if (callback == null) Logger.debug("bindWindowAll callback is null,so give up this callback.");
                else callback.onResult(ret);
            }

        }.execute();
    }

    /**
     * Passes the prefixed id, version strings and key to the native add; both log lines write
     * "***" in place of the key.
     */
    private ResultCode tryAddDevice(SmartDevice device) {
        ResultCode result;
        if (SdkState.STATE_STARTED != getState()) {
            Logger.info("tryAddDevice server is not running");
            result = ResultCode.ERR_USDK_UNSTARTED;
        } else if (device == null) {
            result = ResultCode.ERR_USDK_INVALID_PARAM;
        } else {
            String devId = convertDevId(device.getDevId(), true);
            String uplusId = device.getUplusId();
            String swVersion = device.getSwVersion();
            String hwVersion = device.getHwVersion();
            String key = device.getKey();
            Logger.info("SmartDeviceService tryAddDevice <%s,%s,%s,%s,%s>", devId, uplusId, swVersion, hwVersion, "***");
            int ret = nativeService.addDevice(devId, uplusId, swVersion, hwVersion, key);
            Logger.info("SmartDeviceService tryAddDevice <%s,%s,%s,%s,%s> ret %d.", devId, uplusId, swVersion, hwVersion, "***", ret);
            result = ResultCode.fromCode(ret);
        }
        return result;
    }

    /**
     * The device is put in pendingDevices before the native call so events about it are routed
     * while it is added. On success it joins devices before it leaves pendingDevices, so
     * findDevice can find it at every moment in between; it leaves pendingDevices on failure too.
     */
    public void addDevice(final SmartDevice device, final ResultCallback callback) {
        new BackgroundTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                pendingDevices.add(device);
                ResultCode ret = tryAddDevice(device);
                return ret;
            }

            @Override
            protected void onPostExecute(ResultCode ret) {
                if (ResultCode.RET_USDK_OK == ret) {
                    devices.add(device);
                    SmartListener dispatcher = SmartManager.getInstance().getDispatcher();
                    if (dispatcher != null) dispatcher.onStringValue(device.getDevId());
                }
                pendingDevices.remove(device);
                if (callback == null) Logger.debug("addDevice callback is null,so give up this callback.");
                else callback.onResult(ret);
            }

        }.execute();
    }

    /**
     * An empty or null id gives ERR_USDK_INVALID_PARAM; otherwise the prefixed id is sent to the
     * native delete.
     */
    private ResultCode tryDelDevice(final String devId) {
        ResultCode result;
        if (SdkState.STATE_STARTED != getState()) {
            Logger.info("tryDelDevice server is not running");
            result = ResultCode.ERR_USDK_UNSTARTED;
        } else if (TextUtils.isEmpty(devId)) {
            result = ResultCode.ERR_USDK_INVALID_PARAM;
        } else {
            String tgtDevId = convertDevId(devId, true);
            Logger.info("SmartDeviceService tryDelDevice devId <%s>", tgtDevId);
            int ret = nativeService.delDevice(tgtDevId);
            Logger.info("SmartDeviceService tryDelDevice devId <%s> ret %d", tgtDevId, ret);
            result = ResultCode.fromCode(ret);
        }
        return result;
    }

    /**
     * On success the device is found by its unprefixed id and dropped, and the dispatcher is told
     * through onStringEvent, where an add uses onStringValue.
     */
    public void delDevice(final String devId, final ResultCallback callback) {
        new BackgroundTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                ResultCode ret = tryDelDevice(devId);
                return ret;
            }

            @Override
            protected void onPostExecute(ResultCode ret) {
                if (ResultCode.RET_USDK_OK == ret) {
                    devices.remove(findDevice(devId));
                    SmartListener dispatcher = SmartManager.getInstance().getDispatcher();
                    if (dispatcher != null) dispatcher.onStringEvent(devId);
                }
                if (callback == null) Logger.debug("delDevice callback is null,so give up this callback.");
                else callback.onResult(ret);
            }

        }.execute();
    }

    /**
     * A null or empty list or an empty id gives ERR_USDK_INVALID_PARAM. Otherwise the pairs go to
     * DeviceEventSender first and then, as JSON, to the native service; the sender call happens
     * whatever code the native call returns.
     */
    private ResultCode tryReportStatus(final String devId, final List<KeyValue> pairList) {
        ResultCode result;
        if (SdkState.STATE_STARTED != getState()) {
            Logger.info("tryReportStatus server is not running");
            result = ResultCode.ERR_USDK_UNSTARTED;
        } else if ((pairList == null) || pairList.isEmpty() || TextUtils.isEmpty(devId)) {
            result = ResultCode.ERR_USDK_INVALID_PARAM;
        } else {
            String tgtDevId = convertDevId(devId, true);
            DeviceEventSender.getInstance().sendAttrNotify(tgtDevId, pairList);
            String json = toJson(pairList);
            Logger.info("SmartDeviceService tryReportStatus devId <%s> json <%s>", tgtDevId, json);
            int ret = nativeService.reportStatus(tgtDevId, json);
            Logger.info("SmartDeviceService tryReportStatus devId <%s> json <%s> ret <%d>: ", tgtDevId, json, ret);
            result = ResultCode.fromCode(ret);
        }
        return result;
    }

    public void reportStatus(final String devId, final List<KeyValue> pairList, final ResultCallback callback) {
        new BackgroundTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                ResultCode ret = tryReportStatus(devId, pairList);
                return ret;
            }

            @Override
            protected void onPostExecute(ResultCode ret) {
                if (callback == null) Logger.debug("reportStatus callback is null,so give up this callback.");
                else callback.onResult(ret);
            }

        }.execute();
    }

    /**
     * Same checks and order as tryReportStatus, but through sendAlarmNotify and the native
     * reportAlarm.
     */
    private ResultCode tryReportAlarm(final String devId, final List<KeyValue> pairList) {
        ResultCode result;
        if (SdkState.STATE_STARTED != getState()) {
            Logger.info("tryReportAlarm server is not running");
            result = ResultCode.ERR_USDK_UNSTARTED;
        } else if ((pairList == null) || pairList.isEmpty() || TextUtils.isEmpty(devId)) {
            result = ResultCode.ERR_USDK_INVALID_PARAM;
        } else {
            String tgtDevId = convertDevId(devId, true);
            DeviceEventSender.getInstance().sendAlarmNotify(tgtDevId, pairList);
            String json = toJson(pairList);
            Logger.info("SmartDeviceService tryReportAlarm devId <%s> json <%s>", tgtDevId, json);
            int ret = nativeService.reportAlarm(tgtDevId, json);
            Logger.info("SmartDeviceService tryReportAlarm devId <%s> json <%s> ret <%d>.", tgtDevId, json, ret);
            result = ResultCode.fromCode(ret);
        }
        return result;
    }

    public void reportAlarm(final String devId, final List<KeyValue> pairList, final ResultCallback callback) {
        new BackgroundTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                ResultCode ret = tryReportAlarm(devId, pairList);
                return ret;
            }

            @Override
            protected void onPostExecute(ResultCode ret) {
                if (callback == null) Logger.debug("reportAlarm callback is null,so give up this callback.");
                else callback.onResult(ret);
            }

        }.execute();
    }

    /**
     * Unlike the list reports, this checks only the service state; the length passed is
     * value.length(), the count of UTF-16 chars rather than of encoded bytes.
     */
    private ResultCode tryReportBigData(final String devId, final String name, final String value) {
        ResultCode result;
        if (SdkState.STATE_STARTED != getState()) {
            Logger.info("tryReportBigData server is not running");
            result = ResultCode.ERR_USDK_UNSTARTED;
        } else {
            String tgtDevId = convertDevId(devId, true);
            DeviceEventSender.getInstance().onDeviceTextEvent(tgtDevId, name, value);
            Logger.info("SmartDeviceService tryReportBigData <%s,%s,%s> ", tgtDevId, name, value);
            int ret = nativeService.reportBigData(tgtDevId, name, value, value.length());
            Logger.info("SmartDeviceService tryReportBigData <%s,%s,%s> ret %d. ", tgtDevId, name, value, ret);
            result = ResultCode.fromCode(ret);
        }
        return result;
    }

    public void reportBigData(final String devId, final String name, final String value, final ResultCallback callback) {
        new BackgroundTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                ResultCode ret = tryReportBigData(devId, name, value);
                return ret;
            }

            @Override
            protected void onPostExecute(ResultCode ret) {
                if (callback == null) Logger.debug("reportBigData callback is null,so give up this callback.");
                else callback.onResult(ret);
            }

        }.execute();
    }

    /**
     * Same checks as tryReportStatus; the pairs go to DeviceEventSender's onDeviceAlarmEvent, then
     * to the native pushMessage as JSON.
     */
    private ResultCode tryPushMessage(final String devId, final List<KeyValue> pairList) {
        ResultCode result;
        if (SdkState.STATE_STARTED != getState()) {
            Logger.info("tryPushMessage server is not running");
            result = ResultCode.ERR_USDK_UNSTARTED;
        } else if ((pairList == null) || pairList.isEmpty() || TextUtils.isEmpty(devId)) {
            result = ResultCode.ERR_USDK_INVALID_PARAM;
        } else {
            String tgtDevId = convertDevId(devId, true);
            DeviceEventSender.getInstance().onDeviceAlarmEvent(tgtDevId, pairList);
            String json = toJson(pairList);
            Logger.info("SmartDeviceService tryPushMessage devId <%s> json <%s> ", tgtDevId, json);
            int ret = nativeService.pushMessage(tgtDevId, json);
            Logger.info("SmartDeviceService tryPushMessage devId <%s> json <%s> ret <%d>.", tgtDevId, json, ret);
            result = ResultCode.fromCode(ret);
        }
        return result;
    }

    public void pushMessage(final String devId, final List<KeyValue> pairList, final ResultCallback callback) {
        new BackgroundTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                ResultCode ret = tryPushMessage(devId, pairList);
                return ret;
            }

            @Override
            protected void onPostExecute(ResultCode ret) {
                if (callback == null) Logger.debug("pushMessage callback is null,so give up this callback.");
                else callback.onResult(ret);
            }

        }.execute();
    }

    /**
     * Only the service state is checked; the prefixed id and windowId go to the native bindWindow
     * unchanged.
     */
    private ResultCode tryBindWindow(final String devId, final String windowId) {
        ResultCode result;
        if (SdkState.STATE_STARTED != getState()) {
            Logger.info("tryBindWindow server is not running");
            result = ResultCode.ERR_USDK_UNSTARTED;
        } else {
            String tgtDevId = convertDevId(devId, true);
            Logger.info("SmartDeviceService tryBindWindow <%s,%s> ", tgtDevId, windowId);
            int ret = nativeService.bindWindow(tgtDevId, windowId);
            Logger.info("SmartDeviceService tryBindWindow <%s,%s> ret %d. ", tgtDevId, windowId, ret);
            result = ResultCode.fromCode(ret);
        }
        return result;
    }

    public void bindWindow(final String devId, final String windowId, final ResultCallback callback) {
        new BackgroundTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                ResultCode ret = tryBindWindow(devId, windowId);
                return ret;
            }

            @Override
            protected void onPostExecute(ResultCode ret) {
                if (callback == null) Logger.debug("bindWindow callback is null,so give up this callback.");
                else callback.onResult(ret);
            }

        }.execute();
    }

    /**
     * Asks the native service for a key under a fresh sequence number sn, then waits for it. type
     * is used as the wait in seconds: with type 5 and a native call that took 1200 ms, remainTime
     * is 5000 - 1200 = 3800 ms of polling. A type of 0 or less, or a native call that used up the
     * whole time, gives ERR_USDK_TIMEOUT at once.
     */
    private SessionInfo tryGetLocalKey(final String devId, final int devEvent, final int reqSn, final int type) {
        SessionInfo result = new SessionInfo();
        if (SdkState.STATE_STARTED != getState()) {
            Logger.info("tryGetLocalKey server is not running");
            result.payload = ResultCode.ERR_USDK_UNSTARTED;
        } else {
            String tgtDevId = convertDevId(devId, true);
            int sn = SequenceGenerator.getInstance().nextSn();
            long start = System.currentTimeMillis();
            Logger.info("SmartDeviceService tryGetLocalKey <%s,%d,%d,%d,%d> ", tgtDevId, sn, devEvent, reqSn, type);
            // The reply must come back through onLocalKeyReceived with reqSn equal to this sn,
            // because that is the key parseGetLocalKeyResult looks up.
            int ret = nativeService.getLocalKey(tgtDevId, devEvent, reqSn, type, sn);
            Logger.info("SmartDeviceService tryGetLocalKey <%s,%d,%d,%d,%d> ret %d. ", tgtDevId, sn, devEvent, reqSn, type, ret);
            long remainTime = type * 1000 - (System.currentTimeMillis() - start);
            if (remainTime <= 0) {
                result.payload = ResultCode.ERR_USDK_TIMEOUT;
            } else {
                if (ret == 0) parseGetLocalKeyResult(remainTime, sn, result);
                else result.payload = ResultCode.fromCode(ret);
            }
        }
        return result;
    }

    /**
     * Polls localKeys for sn every 500 ms until the deadline. The deadline is tested before each
     * sleep, so the last check can come up to 500 ms late: with 3800 ms left, a test at 3600 ms
     * passes, the sleep runs to about 4100 ms, and one more lookup follows. A "NULL" entry ends
     * the wait early with ERR_USDK_TIMEOUT, and token then holds "NULL"; a plain timeout leaves
     * token null.
     */
    private void parseGetLocalKeyResult(long remainTime, int sn, SessionInfo result) {

        Logger.debug("parseGetLocalKeyResult remainTime:%d,sn:%d", remainTime, sn);

        long mil = System.currentTimeMillis() + remainTime;

        do {
            String tempKey = localKeys.get(sn);
            result.token = tempKey;
            if (!TextUtils.isEmpty(tempKey)) {
                if ("NULL".equals(result.token)) {
                    Logger.debug("get local key error:%d", sn);
                    result.payload = ResultCode.ERR_USDK_TIMEOUT;
                } else {
                    Logger.debug("get local key success:%d", sn);
                    result.payload = ResultCode.RET_USDK_OK;
                }
                return;
            } else {
                long nr = mil - System.currentTimeMillis();
                if (nr < 0) {
                    break;
                } else {
                    SystemClock.sleep(500);
                }
            }
        } while (true);

        Logger.debug("get local key error , not find key : %s ", sn);
        result.payload = ResultCode.ERR_USDK_TIMEOUT;
    }

    /**
     * Hands the payload code and the key, or null, to onResultMessage once the blocking wait on
     * the worker thread ends.
     */
    public void getLocalKey(final String devId, final int devEvent, final int reqSn, final int type, final MessageCallback callback) {
        new BackgroundTask<Void, Void, SessionInfo>() {

            @Override
            protected SessionInfo doInBackground(Void... params) {
                SessionInfo result = tryGetLocalKey(devId, devEvent, reqSn, type);
                return result;
            }

            @Override
            protected void onPostExecute(SessionInfo info) {
                if (callback == null) Logger.debug("getLocalKey callback is null,so give up this callback.");
                else callback.onResultMessage(info.payload, info.token);
            }

        }.execute();
    }

    /**
     * Reads APP_ID and APP_KEY from manifest meta data on each call; the native call takes appKey
     * before appId, and the logs show "***" in place of the key.
     */
    private ResultCode trySubCloudMsg(final String devId, final int msgType, final int msgId) {
        ResultCode result;
        if (SdkState.STATE_STARTED != getState()) {
            Logger.info("trySubCloudMsg server is not running");
            result = ResultCode.ERR_USDK_UNSTARTED;
        } else {
            String tgtDevId = convertDevId(devId, true);
            String appId = AppUtils.getMetaString(context, "APP_ID");
            String appKey = AppUtils.getMetaString(context, "APP_KEY");
            Logger.info("SmartDeviceService trySubCloudMsg <%s,%s,%s,%d,%d> ", tgtDevId, appId, "***", msgType, msgId);
            int ret = nativeService.subCloudMsg(tgtDevId, appKey, appId, msgType, msgId);
            Logger.info("SmartDeviceService trySubCloudMsg <%s,%s,%s,%d,%d> ret %d. ", tgtDevId, appId, "***", msgType, msgId, ret);
            result = ResultCode.fromCode(ret);
        }
        return result;
    }

    public void subCloudMsg(final String devId, final int msgType, final int msgId, final ResultCallback callback) {
        new BackgroundTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                ResultCode ret = trySubCloudMsg(devId, msgType, msgId);
                return ret;
            }

            @Override
            protected void onPostExecute(ResultCode ret) {
                if (callback == null) Logger.debug("subCloudMsg callback is null,so give up this callback.");
                else callback.onResult(ret);
            }

        }.execute();
    }

    /**
     * Passes data and data.length to the native businessUp with the prefixed id; only the service
     * state is checked first.
     */
    private ResultCode tryBusinessUp(final String devId, final String windowId, final byte[] data) {
        ResultCode result;
        if (SdkState.STATE_STARTED != getState()) {
            Logger.info("tryBusinessUp server is not running");
            result = ResultCode.ERR_USDK_UNSTARTED;
        } else {
            String tgtDevId = convertDevId(devId, true);
            Logger.info("SmartDeviceService tryBusinessUp <%s,%s> ", tgtDevId, windowId);
            int ret = nativeService.businessUp(tgtDevId, windowId, data, data.length);
            Logger.info("SmartDeviceService tryBusinessUp <%s,%s> ret %d. ", tgtDevId, windowId, ret);
            result = ResultCode.fromCode(ret);
        }
        return result;
    }

    public void businessUp(final String devId, final String windowId, final byte[] data, final ResultCallback callback) {
        new BackgroundTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                ResultCode ret = tryBusinessUp(devId, windowId, data);
                return ret;
            }

            @Override
            protected void onPostExecute(ResultCode ret) {
                if (callback == null) Logger.debug("businessUp callback is null,so give up this callback.");
                else callback.onResult(ret);
            }

        }.execute();
    }

    /**
     * Sends a read answer asynchronously, without a callback. id is the prefixed form received
     * from the event. A userType other than TYPE_CLOUD or TYPE_LOCAL matches no case, so nothing
     * is sent and nothing is logged.
     */
    private void sendReadRsp(final String devId, final String name, final SmartReadRsp rsp, final int userType) {
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (SdkState.STATE_STARTED != getState()) {
                    Logger.info("SmartDeviceService readRsp failed , sdk not start!");
                } else {
                    switch (userType) {
                        case TYPE_CLOUD:
                            DeviceEventSender.getInstance().sendAttrReadResp(devId, name, rsp);
                            break;
                        case TYPE_LOCAL:
                            Logger.info("SmartDeviceService readRsp <%s,%d%s%d> ", devId, rsp.getReqSn(), rsp.getValue(), rsp.getResult());
                            int ret = nativeService.readRsp(devId, rsp.getResult(), rsp.getValue(), rsp.getReqSn());
                            Logger.info("SmartDeviceService readRsp <%s,%d%s%d> ret : ", devId, rsp.getReqSn(), rsp.getValue(), rsp.getResult(), ret);
                            break;
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Same routing as sendReadRsp: the cloud answer carries the whole rsp, the local one only its
     * result and reqSn.
     */
    private void sendWriteRsp(final String devId, final BaseSmartRsp rsp, final int userType) {
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (SdkState.STATE_STARTED != getState()) {
                    Logger.info("SmartDeviceService writeRsp failed , sdk not start!");
                } else {
                    switch (userType) {
                        case TYPE_CLOUD:
                            DeviceEventSender.getInstance().sendAttrWriteResp(devId, rsp);
                            break;
                        case TYPE_LOCAL:
                            Logger.info("SmartDeviceService writeRsp <%s,%d,%s>", devId, rsp.getReqSn(), rsp.getResult());
                            int ret = nativeService.writeRsp(devId, rsp.getResult(), rsp.getReqSn());
                            Logger.info("SmartDeviceService writeRsp <%s,%d,%s> ret %d: ", devId, rsp.getReqSn(), rsp.getResult(), ret);
                            break;
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * For the local path the operation's result pairs are turned into the same JSON array format
     * used by the reports.
     */
    private void sendOpRsp(final String devId, final String name, final SmartOpRsp rsp, final int userType) {
        new BackgroundTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (SdkState.STATE_STARTED != getState()) {
                    Logger.info("SmartDeviceService opRsp failed , sdk not start!");
                } else {
                    switch (userType) {
                        case TYPE_CLOUD:
                            DeviceEventSender.getInstance().sendOperationResp(devId, name, rsp);
                            break;
                        case TYPE_LOCAL:
                            List<KeyValue> pairList = rsp.getPairList();
                            String json = toJson(pairList);
                            Logger.info("SmartDeviceService opRsp <%s,%d,%s,%s> ", devId, rsp.getReqSn(), json, rsp.getResult());
                            int ret = nativeService.opRsp(devId, rsp.getResult(), json, rsp.getReqSn());
                            Logger.info("SmartDeviceService opRsp <%s,%d,%s,%s> ret : %d", devId, rsp.getReqSn(), json, rsp.getResult(), ret);
                            break;
                    }
                }
                return null;
            }

        }.execute();
    }

    /**
     * Forwards a cloud request to DeviceEventSender.onDeviceAction on a worker, off the listener's
     * thread.
     */
    private void dispatchCloudMsg(final String devId, final int devEvent, final int reqSn) {
        new BackgroundTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                DeviceEventSender.getInstance().onDeviceAction(devId, devEvent, reqSn);
                return null;
            }

        }.execute();
    }

    /**
     * A null source gives an empty list; each Pair becomes a KeyValue with the same name and
     * value.
     */
    private List<KeyValue> toKeyValues(ArrayList<Pair> srcList) {
        ArrayList<Pair> tmpList = (srcList != null) ? srcList : new ArrayList<Pair>();
        List<KeyValue> pairList = new ArrayList<KeyValue>();
        for (Pair item : tmpList) {
            pairList.add(new KeyValue(item.getName(), item.getValue()));
        }
        return pairList;
    }

    @SuppressWarnings("unchecked")
    private String toJson(List<KeyValue> pairList) {
        ParamsArray jsonArray = new ParamsArray(pairList.size());
        for (KeyValue item : pairList) {
            ProfileParams jsonObj = new ProfileParams(2);
            String name = item.getName();
            if (TextUtils.isEmpty(name)) name = "";
            jsonObj.put("name", name);
            String value = item.getValue();
            if (TextUtils.isEmpty(value)) value = "";
            jsonObj.put("value", value);
            jsonArray.add(jsonObj);
        }
        return jsonArray.toJsonString();
    }

    /**
     * Every device handler strips the prefix, finds the device in devices or pendingDevices and
     * calls its SmartApi. If the device or its callback is missing, only a warning is logged and
     * no answer is sent back.
     */
    DeviceEventListener cloudListener = new DeviceEventListener() {

        @Override
        public void onDeviceRead(String id, int sn, String name, int userType) {
            String devId = convertDevId(id, false);
            SmartDevice device = findDevice(devId);
            if (device == null) {
                Logger.warn("SmartDevice <%s> not found ,so ignore this device read.", id);
            } else {
                SmartApi api = device.getCallback();
                if (api == null) {
                    Logger.warn("SmartDevice <%s> listener is null,so ignore this device read.", id);
                } else {
                    SmartReadRsp rsp = api.readValue(devId, sn, name);
                    sendReadRsp(id, name, rsp, userType);
                }
            }
        }

        @Override
        public void onDeviceValueWritten(String id, int sn, String name, String value, int userType) {
            String devId = convertDevId(id, false);
            SmartDevice device = findDevice(devId);
            if (device == null) {
                Logger.warn("SmartDevice <%s> not found ,so ignore this device write.", id);
            } else {
                SmartApi api = device.getCallback();
                if (api == null) {
                    Logger.warn("SmartDevice <%s> listener is null,so ignore this device write.", id);
                } else {
                    BaseSmartRsp rsp = api.writeValue(devId, sn, name, value);
                    sendWriteRsp(id, rsp, userType);
                    reportSingleStatus(id, name, value);
                }
            }
        }

        @Override
        public void onDeviceOperation(String id, int sn, String name, ArrayList<Pair> pairList, int userType) {
            String devId = convertDevId(id, false);
            SmartDevice device = findDevice(devId);
            if (device == null) {
                Logger.warn("SmartDevice <%s> not found ,so ignore this device op.", id);
            } else {
                SmartApi api = device.getCallback();
                if (api == null) {
                    Logger.warn("SmartDevice <%s> listener is null,so ignore this device op.", id);
                } else {
                    SmartOpRsp rsp = api.sendOperation(devId, sn, name, toKeyValues(pairList));
                    sendOpRsp(id, name, rsp, userType);
                }
            }
        }

        @Override
        public void onCloudStateChanged(int status, int reqSn) {
            if (cloudState == status) {
                Logger.debug("mCloudState not change!");
            } else {
                cloudState = status;
                SmartManager.getInstance().getDispatcher().onIntValue(status);
            }
        }

        @Override
        public void onBusinessData(String id, String name, byte[] data, int reqSn) {
            String devId = convertDevId(id, false);
            SmartDevice device = findDevice(devId);
            if (device == null) {
                Logger.warn("SmartDevice <%s> not found ,so ignore this business down.", id);
            } else {
                SmartApi api = device.getCallback();
                if (api == null) {
                    Logger.warn("SmartDevice <%s> listener is null,so ignore this business down.", id);
                } else {
                    api.sendBusinessData(devId, name, data);
                }
            }
        }

        @Override
        public void onBindWindow(String id, String value, int sn, int reqSn) {
            String devId = convertDevId(id, false);
            SmartDevice device = findDevice(devId);
            if (null == device) {
                Logger.warn("SmartDevice <%s> not found ,so ignore this bind window.", id);
            } else {
                SmartApi api = device.getCallback();
                if (api == null) {
                    Logger.warn("SmartDevice <%s> listener is null,so ignore this bind window.", id);
                } else {
                    api.bindWindow(devId, value, sn);
                }
            }
        }

        @Override
        public void onLocalKeyReceived(String id, String key, int sessionId, int result, int reqSn, int timeout) {

            Logger.info("SmartDevice <%s> notifyDeviceGetLocalKey key:%s,err %d.", id, "***", result);
            if (result == 0) localKeys.put(reqSn, key);
            else localKeys.put(reqSn, "NULL");
        }

        @Override
        public void onCloudMessage(String id, int resId, int resValue, int reqSn) {
            String devId = convertDevId(id, false);
            SmartDevice device = findDevice(devId);
            if (device == null) {
                Logger.warn("SmartDevice <%s> not found ,so ignore this cloud msg.", id);
            } else {
                SmartApi api = device.getCallback();
                if (api == null) {
                    Logger.warn("SmartDevice <%s> listener is null,so ignore this cloud msg.", id);
                } else {
                    api.cloudMessage(devId, resId, resValue);
                }
            }
        }

        @Override
        public void onServerConnectFailed(int errCode, int errType) {
            setState(SdkState.STATE_UNSTART);
            if ((errCode - 1) % 3 == 0) startUgwServer();
        }

        @Override
        public void onUsdkRequest(String devId, int type, int data, int errCode) {
            // Only an errCode equal to TYPE_CLOUD is forwarded, with type and data passed on as
            // devEvent and reqSn.
            if (errCode == TYPE_CLOUD) dispatchCloudMsg(devId, type, data);
        }
    };

    /**
     * Holds the arguments of the first successful start plus the prefix and server type from the
     * manifest; startUgwServer reads it to build its command line.
     */
    private final class SmartConfig {

        String devIdPrefix;

        String devId;

        String typeId;

        String authKey;

        String serverType;

        @Override
        public String toString() {
            // authKey is printed as "***" or "null", so the config can be logged without the key.
            return "SmartConfig{" +
                    "devIdPrefix=" + devIdPrefix +
                    ", devId=" + devId +
                    ", typeId=" + typeId +
                    ", authKey=" + (authKey == null ? "null" : "***") +
                    ", serverType=" + serverType + '}';
        }
    }

    /**
     * Holder is initialized only when getInstance first reads it, so the service and its listener
     * registration are created on first use.
     */
    private static class Holder {
        private static SmartDeviceService instance = new SmartDeviceService();
    }
}
