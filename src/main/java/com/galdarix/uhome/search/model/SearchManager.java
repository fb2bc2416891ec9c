package com.galdarix.uhome.search.model;

import android.content.Context;

import com.galdarix.uhome.base.api.DeviceType;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.api.SdkCore;
import com.galdarix.uhome.search.service.DeviceScanner;
import com.galdarix.uhome.search.service.SearchService;

import java.util.ArrayList;

public class SearchManager {
    private SearchService scanner;
    private DeviceScanner notifier;

    static {
        // Loading this class initialises SdkCore first.
        SdkCore.getInstance().init();
    }

    private static class SingletonHolder {
        private static SearchManager instance = new SearchManager();
    }

    public static SearchManager getInstance() {
        return SingletonHolder.instance;
    }

    private SearchManager() {
        scanner = SearchService.getInstance();
        notifier = DeviceScanner.getInstance();
    }

    public void init(Context context) {
        scanner.init(context);
    }

    public void addScanListener(ResultCallback listener) {
        scanner.startService(listener);
    }

    public void removeScanListener(ResultCallback listener) {
        scanner.stopService(listener);
    }

    public void addDeviceInfoListener(DeviceInfoListener listener) {
        scanner.setDeviceListener(listener);
    }

    public DeviceInfo getDevice(String deviceId) {
        return scanner.getDeviceById(deviceId);
    }

    /**
     * A single ALL_TYPE entry requests every device.
     */
    public ArrayList<DeviceInfo> getAllDevices() {
        ArrayList<DeviceType> types = new ArrayList<DeviceType>(1);
        types.add(DeviceType.ALL_TYPE);
        return getDevices(types);
    }

    public ArrayList<DeviceInfo> getDevices(ArrayList<DeviceType> types) {
        return scanner.getDevicesByType(types);
    }

    /**
     * Scan start and stop go to ScanDeviceService. Device queries go to DeviceInfoService.
     */
    public void startScan(Context context, ResultCallback callback) {
        notifier.startScan(context, callback);
    }

    public void stopScan(ResultCallback callback) {
        notifier.stopScan(callback);
    }

    public void addDeviceListener(ScanDeviceListener listener) {
        notifier.setListener(listener);
    }
}
