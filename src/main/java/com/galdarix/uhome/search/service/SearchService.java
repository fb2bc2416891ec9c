/*
 * Keeps a map of discovered LAN devices and reports changes to one DeviceInfoListener. Device
 * reports come from DeviceListenerDispatcher through deviceCallback: updates add a new entry or
 * are copied into the existing one, and deletes remove the entry. The native search is started and
 * stopped on background tasks by tryStartService and tryStopService, whose shared running flag is
 * guarded by this object's monitor. init must supply a Context before startService can register a
 * NetworkChangeReceiver, and that receiver then starts, restarts or stops the search as
 * connectivity changes.
 */
package com.galdarix.uhome.search.service;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextUtils;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.uhome.base.api.DeviceType;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.api.ResultCode;
import com.galdarix.uhome.search.json.SearchProtocol;
import com.galdarix.uhome.search.model.DeviceInfo;
import com.galdarix.uhome.search.model.DeviceInfoListener;
import com.galdarix.uhome.search.notify.DeviceListener;
import com.galdarix.uhome.search.notify.DeviceListenerDispatcher;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 局域网设备发现服务类
 */
public class SearchService {

    /**
     * Set by init and never cleared. startService, the register and unregister calls, and
     * stopService's native path all need it to be non-null.
     */
    private Context context;
    private NetworkChangeReceiver receiver;

    private SearchEngine nativeService = SearchEngine.getInstance();

    /**
     * True only after the native start returns 0, and set false only when the native stop returns
     * 0. It is read and written inside synchronized methods, except for the check in stopService.
     */
    private boolean running;

    // key --> deviceId, value --> DeviceInfo
    private ConcurrentHashMap<String, DeviceInfo> deviceMap = new ConcurrentHashMap<String, DeviceInfo>();

    private DeviceInfoListener listener;

    public static SearchService getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Field initializers run before this body, so deviceCallback is already set when it is added
     * to the dispatcher.
     */
    private SearchService() {
        SearchProtocol.register();
        // 注册设备状态变更回调
        DeviceListenerDispatcher.getInstance().addListener(deviceCallback);
    }

    public void setDeviceListener(DeviceInfoListener listener) {
        this.listener = listener;
    }

    public void init(Context context) {
        this.context = context;
    }

    // 设备更新通知，放入列表
    DeviceListener deviceCallback = new DeviceListener() {

        @Override
        public void onDeviceUpdated(DeviceInfo deviceInfo) {
            handleDeviceUpdate(deviceInfo);
        }

        // remove returns null for an unknown id, so only the first delete of a device reaches the
        // listener; repeats are only logged.
        @Override
        public void onDeviceDeleted(String deviceId, int reason) {
            Logger.debug("notifyDeviceDelete mDeviceMap remove deviceId: " + deviceId);

            DeviceInfo deviceInfo = deviceMap.remove(deviceId);
            if (deviceInfo == null) {
                Logger.debug("device %s not found ,so ignore notifyDeviceDelete", deviceId);
                return;
            }

            if (listener != null) {
                listener.onDeviceDeleted(deviceInfo, reason);
            }
        }
    };

    /**
     * When the id is already known, the new values are copied into the stored object, which keeps
     * its identity. References returned earlier by getDeviceById or getDevicesByType therefore see
     * the update, and the listener gets onDeviceUpdated with that stored object.
     */
    private void handleDeviceUpdate(DeviceInfo deviceInfo) {
        DeviceInfo mapDeviceInfo = deviceMap.get(deviceInfo.getDevId());
        boolean add;

        if (mapDeviceInfo == null) {
            // 新设备上线
            add = true;
        } else {
            copyDeviceInfo(mapDeviceInfo, deviceInfo);
            deviceInfo = mapDeviceInfo;
            add = false;
        }

        if (add) {
            Logger.debug("handleDeviceUpdate mDeviceMap add deviceinfo: " + deviceInfo);
            deviceMap.put(deviceInfo.getDevId(), deviceInfo);

            if (listener != null) {
                listener.onDeviceAdded(deviceInfo);
            }
        } else {
            if (listener != null) {
                listener.onDeviceUpdated(deviceInfo);
            }
        }
    }

    /**
     * Only these fields are copied. Anything else on the stored object, such as the device id,
     * keeps the value from the first report.
     */
    private void copyDeviceInfo(DeviceInfo dstDeviceInfo, DeviceInfo srcDeviceInfo) {
        dstDeviceInfo.setUplusId(srcDeviceInfo.getUplusId());
        dstDeviceInfo.setIpv6(srcDeviceInfo.getIpv6());
        dstDeviceInfo.setIp(srcDeviceInfo.getIp());
        dstDeviceInfo.setPlatform(srcDeviceInfo.getPlatform());
        dstDeviceInfo.setAppProtocolType(srcDeviceInfo.getAppProtocolType());
        dstDeviceInfo.setSecurity(srcDeviceInfo.getSecurity());
        dstDeviceInfo.setProtocolVers(srcDeviceInfo.getProtocolVers());
        dstDeviceInfo.setBusy(srcDeviceInfo.isBusy());
        dstDeviceInfo.setDevFileVersion(srcDeviceInfo.getDevFileVersion());
        dstDeviceInfo.setHardwareVersion(srcDeviceInfo.getHardwareVersion());
        dstDeviceInfo.setSoftwareVersion(srcDeviceInfo.getSoftwareVersion());
        dstDeviceInfo.setProtocolVersion(srcDeviceInfo.getProtocolVersion());
        dstDeviceInfo.setPort(srcDeviceInfo.getPort());
        dstDeviceInfo.setSecurityVersion(srcDeviceInfo.getSecurityVersion());
    }


    /**
     * 开启对网络变化的事件监听
     */
    public void startService(ResultCallback callback) {
        // It only registers the network receiver and does not start the native search; that
        // happens when the receiver calls startServiceAsync. A null callback returns without
        // registering anything.
        if (callback == null) {
            Logger.debug("SearchService startService  callback is null!");
            return;
        }
        if (context != null) {
            registerNetworkReceiver();
            callback.onResult(ResultCode.RET_USDK_OK);
        } else {
            Logger.debug("SearchService please call init before startService ");
            callback.onResult(ResultCode.ERR_INTERNAL);
        }
    }

    /**
     * 开启设备搜索
     */
    public void startServiceAsync(final ResultCallback callback) {
        // tryStartService runs in the task's background step, because it refuses to run on the
        // main thread, and the result is passed to callback in onPostExecute.
        new BackgroundTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                return tryStartService();
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                if (callback == null) {
                    Logger.info("startService callback is null,so give up this callback.");
                } else {
                    callback.onResult(result);
                }
            }

        }.execute();
    }

    /**
     * 开启服务发现内部方法
     */
    private synchronized ResultCode tryStartService() {
        // The running check comes before the main-thread check, so a call from the main thread
        // while already running still returns OK.
        if (running) {
            Logger.debug("SearchService tryStartService already running");
            return ResultCode.RET_USDK_OK;
        }
        // 检查当前运行环境，不允许在主线程运行
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger.error("tryStartService error, this thread is UI Thread!");
            return ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }

        Logger.debug("SearchService tryStartService");
        // Native层启动
        int ret = nativeService.startScan();
        // A nonzero native code leaves running false, so the next call tries again; fromCode turns
        // the int into the ResultCode returned.
        running = ret == 0;
        Logger.debug("SearchService tryStartService ret %d.", ret);
        return ResultCode.fromCode(ret);
    }

    public void stopService(ResultCallback callback) {
        // With no context or nothing running, it reports OK without touching the native layer; a
        // receiver that startService registered is still unregistered.
        if (context == null || !running) {
            unregisterNetworkReceiver();
            if (callback != null) {
                callback.onResult(ResultCode.RET_USDK_OK);
            }
            Logger.debug("stopService service not running");
            return;
        }

        // The receiver is unregistered as soon as the stop task has been queued, without waiting
        // for the native stop to finish.
        stopServiceAsync(callback);

        unregisterNetworkReceiver();
    }

    public void stopServiceAsync(final ResultCallback callback) {
        new BackgroundTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                return tryStopService();
            }

            @Override
            protected void onPostExecute(ResultCode result) {

                // Devices are cleared and reported with reason 0 only when the result is OK and a
                // listener is set; that includes the case where nothing was running. After an
                // error, the map is kept.
                if (listener != null && ResultCode.RET_USDK_OK == result) {

                    for (String deviceId : deviceMap.keySet()) {
                        Logger.debug("stopNativeService mDeviceMap remove deviceId: " + deviceId);

                        DeviceInfo deviceInfo = deviceMap.remove(deviceId);
                        listener.onDeviceDeleted(deviceInfo, 0);
                    }
                }

                if (callback == null) {
                    Logger.info("stopService callback is null,so give up this callback.");
                } else {
                    callback.onResult(result);
                }
            }
        }.execute();
    }

    /**
     * The start is queued from the stop's callback, so it begins only after the stop task has
     * finished, whatever code the stop returned.
     */
    public void restartService() {
        stopServiceAsync(new ResultCallback() {
            @Override
            public void onResult(ResultCode code) {
                // 不做区分的重启
                startServiceAsync(null);
            }
        });
    }

    /**
     * Looks through the values for a matching getDevId instead of using the map key. A null or
     * empty id returns null.
     */
    public DeviceInfo getDeviceById(String deviceId) {

        if (!TextUtils.isEmpty(deviceId)) {
            for (DeviceInfo info : deviceMap.values()) {
                if (deviceId.equals(info.getDevId())) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 停止服务发现内部方法
     */
    private synchronized ResultCode tryStopService() {
        if (!running) {
            Logger.debug("SearchService tryStopService already not running");
            return ResultCode.RET_USDK_OK;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger.error("tryStopService error, this thread is UI Thread!");
            return ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }

        Logger.debug("SearchService tryStopService");
        int ret = nativeService.stopScan();
        Logger.debug("SearchService tryStopService ret %d.", ret);
        // If the native stop fails, running stays true, so a later stop calls the native layer
        // again.
        running = ret != 0;
        return ResultCode.fromCode(ret);
    }

    private static class InstanceHolder {
        private static SearchService instance = new SearchService();
    }

    /**
     * Returns a new list. With null types, or a list that contains ALL_TYPE, it holds every
     * device; otherwise it skips entries without a device type and keeps those whose type is in
     * the list.
     */
    public ArrayList<DeviceInfo> getDevicesByType(ArrayList<DeviceType> types) {
        ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();

        if (types == null || types.contains(DeviceType.ALL_TYPE)) {
            list.addAll(deviceMap.values());
        } else {
            for (DeviceInfo tmp : deviceMap.values()) {
                if (tmp == null || tmp.getDeviceType() == null) {
                    continue;
                }

                if (types.contains(tmp.getDeviceType())) {
                    list.add(tmp);
                }
            }
        }

        return list;
    }

    /**
     * Listens for CONNECTIVITY_ACTION only; the receiver field is what stopService unregisters, so
     * one already registered is kept.
     */
    private void registerNetworkReceiver() {
        if (receiver != null) {
            return;
        }
        receiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
    }

    /**
     * 关闭网络变化监听
     */
    private void unregisterNetworkReceiver() {
        // Clearing the field lets registerNetworkReceiver create a fresh receiver next time, and
        // that receiver starts with no remembered SSID.
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
