/*
 * Wraps one SearchNative object as a lazily created singleton. The constructor gives it
 * NativeReceiver's instance as its receiver, and each method forwards to a native call and returns
 * that call's int code unchanged. send passes a network name on as searchNetworkChange.
 */
package com.galdarix.uhome.search.service;

import com.galdarix.uhome.base.service.NativeReceiver;
import com.galdarix.uhome.base.service.NativeSender;

/**
 * 设备发现NativeService对象
 */
public class SearchEngine implements NativeSender {
    private SearchNative searchNative = new SearchNative();

    public static SearchEngine getInstance() {
        return InstanceHolder.instance;
    }

    private SearchEngine() {
        // 注册到二级调度
        searchNative.setReceiver(NativeReceiver.getInstance());
    }

    public int startScan() {
        return searchNative.searchStart();
    }

    public int stopScan() {
        return searchNative.searchStop();
    }

    @Override
    public int send(String strSSID) {
        return searchNative.searchNetworkChange(strSSID);
    }

    private static class InstanceHolder {
        private static SearchEngine instance = new SearchEngine();
    }
}
