/*
 * Public entry point for device search that wires two singletons together. SearchService handles
 * the service lifecycle, the DeviceInfo listener and device lookups, while DeviceScanner runs
 * scans and reports ScanDevice events. Loading the class runs SdkCore's init once, before the
 * holder class creates the instance on the first getInstance call. init(context) goes to
 * SearchService, whereas startScan takes its own context.
 */
package com.galdarix.uhome.search.model;

import android.content.Context;

import com.galdarix.uhome.base.api.DeviceType;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.api.SdkCore;
import com.galdarix.uhome.search.service.DeviceScanner;
import com.galdarix.uhome.search.service.SearchService;

import java.util.ArrayList;

public class SearchManager {
    private SearchService searchService;
    private DeviceScanner deviceScanner;

    static {
        SdkCore.getInstance().init();
    }

    private static class SingletonHolder {
        private static SearchManager instance = new SearchManager();
    }

    public static SearchManager getInstance() {
        return SingletonHolder.instance;
    }

    private SearchManager() {
        searchService = SearchService.getInstance();
        deviceScanner = DeviceScanner.getInstance();
    }

    public void init(Context context) {
        searchService.init(context);
    }

    public void startService(ResultCallback listener) {
        searchService.startService(listener);
    }

    public void stopService(ResultCallback listener) {
        searchService.stopService(listener);
    }

    public void setDeviceInfoListener(DeviceInfoListener listener) {
        searchService.setDeviceListener(listener);
    }

    /**
     * Lookup by id is left entirely to SearchService; this class keeps no device list of its own.
     */
    public DeviceInfo getDevice(String deviceId) {
        return searchService.getDeviceById(deviceId);
    }

    public ArrayList<DeviceInfo> getAllDevices() {
        // Builds a one-element type list holding DeviceType.ALL_TYPE and sends it down the same
        // path that getDevices uses with a caller-supplied list.
        ArrayList<DeviceType> types = new ArrayList<DeviceType>(1);
        types.add(DeviceType.ALL_TYPE);
        return getDevices(types);
    }

    public ArrayList<DeviceInfo> getDevices(ArrayList<DeviceType> types) {
        return searchService.getDevicesByType(types);
    }

    /**
     * Scan start and stop go to DeviceScanner. Device queries go to SearchService.
     */
    public void startScan(Context context, ResultCallback callback) {
        deviceScanner.startScan(context, callback);
    }

    public void stopScan(ResultCallback callback) {
        deviceScanner.stopScan(callback);
    }

    public void setScanDeviceListener(ScanDeviceListener listener) {
        deviceScanner.setListener(listener);
    }
}
