/*
 * Finds device hotspots by matching Wi-Fi scan results against an SSID pattern, and reports each
 * hotspot to a single ScanDeviceListener as found or expired. startScan checks its inputs on a
 * background task, switches Wi-Fi on, and starts one scan thread. After a location permission
 * check, that thread loops: it refreshes foundDevices from the latest results, asks WifiManager
 * for a new scan, then sleeps. The scanning flag and the current scanThread gate the loop, and
 * doStopScan ends it by clearing the flag and expiring every known device. All listener calls are
 * posted to the main looper through ScanHandler.
 */
package com.galdarix.uhome.search.service;

import android.Manifest;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.util.CollectionUtils;
import com.galdarix.library.common.util.Converter;
import com.galdarix.library.common.util.permissions.PermissionChecker;
import com.galdarix.library.common.util.permissions.PermissionResult;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.api.ResultCode;
import com.galdarix.uhome.search.model.ScanDevice;
import com.galdarix.uhome.search.model.ScanDeviceListener;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 设备扫描器，负责除设备发现引擎透传的设备外，额外的设备扫描实现。如扫描设备热点等。
 */
public class DeviceScanner {
    private static final int SCAN_INTERVAL_MS = 5 * 1000; // 5秒扫描一次
    /**
     * Both location permissions are checked together, and the scan runs only if result.granted is
     * true.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private WifiManager wifiManager;
    private ScanDeviceListener listener;

    /**
     * Set only inside the synchronized check in prepareScan, and cleared only in the synchronized
     * doStopScan, so at most one start succeeds until a stop happens.
     */
    private AtomicBoolean scanning = new AtomicBoolean(false);
    // 目前设备热点的SSID命名规则 uplus-试用型号-试用品类-WIFI6位Mac后4位r-hardwareVersion(-厂家定义的区分不同产品的字段)?
    private String ssidPattern = "^uplus-([0-9a-z]{1,6}-){2}\\w{4}-v[0-9]+(-[0-9a-z]{1,6})?$";
    /**
     * Null results and results whose SSID does not match ssidPattern are dropped here, before
     * resultMapper sees them.
     */
    private CollectionUtils.Filter<ScanResult> ssidFilter = new CollectionUtils.Filter<ScanResult>() {
        @Override
        public boolean accept(ScanResult scanResult) {
            return scanResult != null && scanResult.SSID.matches(ssidPattern);
        }
    };

    /**
     * Throws for any result the filter would reject, so it must only run on filtered results, as
     * CollectionUtils.filterMap is given both in refreshScanResults.
     */
    private Converter<ScanResult, ScanDevice> resultMapper = new Converter<ScanResult, ScanDevice>() {

        @Override
        public ScanDevice convert(ScanResult scanResult) {
            if (scanResult == null || TextUtils.isEmpty(scanResult.SSID) || !scanResult.SSID.matches(ssidPattern)) {
                throw new IllegalArgumentException("ScanResult should not be null,or invalid scan result");
            }
            // Take the SSID uplus-abc-12-a1b2-v3-x9: it splits into six parts, so modelId is x9,
            // deviceId is uplus-abc-12-a1b2-v3, and the constructor gets abc, 12, a1b2 and 3 (the
            // leading v dropped). Without the optional suffix there are five parts, modelId is
            // empty and deviceId is the whole SSID.
            String[] array = scanResult.SSID.split("-");
            String modelId = array.length == 6 ? array[5] : "";
            String deviceId = array.length == 6 ? scanResult.SSID.substring(0, scanResult.SSID.lastIndexOf("-"))
                    : scanResult.SSID;
            return new ScanDevice(array[1], array[2], array[3], array[4].substring(1), modelId, scanResult.SSID,
                    deviceId);
        }
    };

    /**
     * Bound to the main looper, so every listener callback posted through it runs on the main
     * thread, whatever thread posted it.
     */
    private ScanHandler handler = new ScanHandler();

    /**
     * Keyed by ScanDevice id. It is read and written only in the synchronized refreshScanResults
     * and doStopScan, so updates from the scan thread and from a stop never interleave.
     */
    private HashMap<String, ScanDevice> foundDevices = new HashMap<String, ScanDevice>();

    /**
     * The thread of the current scan; a thread left over from a stopped scan ends without
     * touching the next one.
     */
    private volatile Thread scanThread;

    /**
     * The holder class is loaded, and the single instance created, on the first call to
     * getInstance.
     */
    private static class InstanceHolder {
        private static DeviceScanner instance = new DeviceScanner();
    }


    public static DeviceScanner getInstance() {
        return InstanceHolder.instance;
    }

    private DeviceScanner() {

    }

    public void setListener(ScanDeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the WifiManager in a field that scanLoop and refreshScanResults use later, so it must
     * run before any scan thread starts. If Wi-Fi is off, the result is whatever
     * setWifiEnabled(true) returns.
     */
    private boolean enableWifi(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled() ? true : wifiManager.setWifiEnabled(true);
    }

    /**
     * prepareScan runs in the task's background step, and the ResultCode is passed to callback in
     * onPostExecute; a null callback only logs a warning.
     */
    public void startScan(final Context context, final ResultCallback callback) {
        new BackgroundTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                return prepareScan(context);
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                if (callback != null) {
                    callback.onResult(result);
                } else {
                    Logger.warn("startScan callback is null,so give up callback");
                }
            }

        }.execute();
    }

    /*******************************************************************************
     * 准备扫描结果
     *******************************************************************************/
    private ResultCode prepareScan(final Context context) {
        // Each failure before the flag check returns early with scanning still false, so a later
        // start is not blocked.
        if (context == null) {
            Logger.error("context should not be null when start scan device");
            return ResultCode.ERR_USDK_INVALID_PARAM;
        }
        if (listener == null) {
            Logger.error("Did not register device scan listener");
            return ResultCode.ERR_USDK_DEVICE_SCANNER_LISTENER_NOT_REGIST;
        }
        if (!enableWifi(context)) {
            Logger.error("Wifi could not enable,so stop scan device");
            return ResultCode.ERR_USDK_WIFI_NOT_ENABLE;
        }
        // 获取锁，确保每次只能一个线程进行扫描
        synchronized (this) {
            // A second start while a scan is active returns ERR_USDK_DEVICE_SCANNING and creates
            // no thread.
            if (scanning.get()) {
                return ResultCode.ERR_USDK_DEVICE_SCANNING;
            }
            scanning.set(true);
        }

        // 启动线程扫描
        scanThread = new Thread() {
            @Override
            public void run() {
                Logger.debug("start scan ScanDevice");
                // The permission check runs on the scan thread, so its outcome is not part of the
                // ResultCode returned to startScan.
                try {
                    // 检查是否有定位权限
                    PermissionResult result = PermissionChecker.getInstance().check(context, LOCATION_PERMISSIONS);
                    if (!result.granted) {
                        Logger.error("No permissions to scan ScanDevice,so stop scan");
                        notifyPermissionDenied(result.permissions, result.reasons);
                    } else {
                        scanLoop();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs however the thread ends, clearing the flag and expiring every found
                    // device, including after a denied permission or an exception, unless a newer
                    // scan has started since.
                    if (scanThread == this) {
                        doStopScan();
                    }
                }
            }
        };
        scanThread.start();

        // OK is returned once the thread is started, before the permission check. A denial reaches
        // the caller only through onPermissionDenied.
        return ResultCode.RET_USDK_OK;
    }

    private void notifyPermissionDenied(final String[] permissions, final String[] reasons) {
        handler.postToMain(new Runnable() {

            @Override
            public void run() {
                listener.onPermissionDenied(permissions, reasons);
            }
        });
    }

    /**
     * 扫描
     */
    public void scanLoop() {
        // The flag is checked only after each sleep, so a stop can take up to one interval to end
        // the thread; a scan started again meanwhile has its own thread.
        while (scanning.get() && scanThread == Thread.currentThread()) {
            // The results are read before the next scan is requested, so each pass handles the
            // scan requested one interval earlier; the first pass reads whatever results
            // WifiManager already holds.
            refreshScanResults();
            wifiManager.startScan();
            SystemClock.sleep(SCAN_INTERVAL_MS);
        }
    }

    /**
     * Posts to the main thread: added true calls onDeviceFound, and false calls onDeviceExpired.
     */
    public void notifyDevice(final ScanDevice device, final boolean added) {
        handler.postToMain(new Runnable() {

            @Override
            public void run() {
                if (added) {
                    listener.onDeviceFound(device);
                } else {
                    listener.onDeviceExpired(device);
                }
            }
        });
    }

    /**
     * doStopScan runs on a background task, and its code, which is always OK, is passed to
     * callback in onPostExecute.
     */
    public void stopScan(final ResultCallback callback) {
        new BackgroundTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                return doStopScan();
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                if (callback != null) {
                    callback.onResult(result);
                } else {
                    Logger.warn("stopScan callback is null,so give up callback");
                }
            }
        }.execute();
    }

    /**
     * It does not wait for the scan thread, which exits after its current sleep. Expiry notices
     * are posted for every device before the map is cleared, so the listener hears of each one
     * exactly once.
     */
    private synchronized ResultCode doStopScan() {
        Logger.debug("stop scan ScanDevice");
        scanning.set(false);

        // 通知外层所有设备消失
        for (ScanDevice device : foundDevices.values()) {
            notifyDevice(device, false);
        }
        foundDevices.clear();
        return ResultCode.RET_USDK_OK;
    }

    /*******************************************************************************
     * 根据Wifi扫描结果刷新设备热点列表
     *******************************************************************************/
    private synchronized void refreshScanResults() {
        // If getScanResults returns null, the pass changes nothing: no device is added, reset or
        // counted down.
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            // 更新最新的扫描结果
            HashMap<String, ScanDevice> tobeCountDowning = new HashMap<String, ScanDevice>(foundDevices);
            List<ScanDevice> devices = CollectionUtils.filterMap(results, ssidFilter, resultMapper);
            for (ScanDevice device : devices) {
                // An id seen twice in one pass takes this branch only the first time; the second
                // time it is treated as already known.
                if (!foundDevices.containsKey(device.getId())) {
                    foundDevices.put(device.getId(), device);
                    notifyDevice(device, true);
                } else {
                    ScanDevice oldDevice = foundDevices.get(device.getId());
                    tobeCountDowning.remove(device.getId());
                    // 对于多种配置类型的在线设备，根据返回的结果展示Wifi
                    if (!oldDevice.getConfigType().equals(device.getConfigType())) {
                        foundDevices.remove(oldDevice.getId());
                        notifyDevice(oldDevice, false);
                        foundDevices.put(device.getId(), device);
                        notifyDevice(device, true);
                    } else {
                        // A matching sighting resets the old entry's countdown and keeps the old
                        // object; no notice is sent.
                        oldDevice.resetCounting();
                    }
                }
            }
            // 对于返回不再存在的设备进行超时剔除
            for (ScanDevice downCounted : tobeCountDowning.values()) {
                // A device is expired only when ScanDevice says so after counting down, so a
                // hotspot missing from a single pass is kept if it shows up again before then.
                downCounted.decreaseCounting();
                if (downCounted.isNeedToBeRemoved()) {
                    foundDevices.remove(downCounted.getId());
                    notifyDevice(downCounted, false);
                }
            }
            tobeCountDowning.clear();
            devices.clear();
        }
    }

    /**
     * postToMain wraps the runnable in a Message obtained from the pool and sends it to this
     * handler, so it runs on the main looper in the order it was posted.
     */
    private static class ScanHandler extends Handler {
        ScanHandler() {
            super(Looper.getMainLooper());
        }

        void postToMain(Runnable runnable) {
            Message.obtain(this, runnable).sendToTarget();
        }
    }
}
