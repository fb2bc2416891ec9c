/*
 * Reacts to connectivity broadcasts by starting, restarting or stopping SearchService. It
 * remembers the current network identity in networkSsid, so that a repeat broadcast for the same
 * Wi-Fi network does nothing. A lost or unavailable network, or any type other than Wi-Fi or
 * Ethernet, clears that identity and stops the service. The Wi-Fi identity is the SSID from
 * WifiManager, or a device id ending in WIFI when there is no connection info.
 */
package com.galdarix.uhome.search.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.util.DeviceIdUtils;

/**
 * 网络状态变化监听器
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private String networkSsid;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo(); // 监听网络连接，包括wifi和移动数据的打开和关闭,以及连接上可用的连接都会接到监听

        // No active network, or one that is unavailable or not connected, counts as a disconnect.
        // The stored SSID is cleared so that the next Wi-Fi connection starts the service.
        if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected()) {
            Logger.debug("NetworkStatusListener 网络断开");
            networkSsid = null;
            SearchService.getInstance().stopServiceAsync(null);
            return;
        }
        Logger.debug("NetworkStatusListener 网络连接　& networkInfo:" + networkInfo);
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                String ssid = getWifiSsid(context);
                // With no SSID remembered, the service is started. A different SSID causes a
                // restart, and the same SSID causes nothing. For example, connecting to A starts,
                // A again does nothing, and B restarts.
                if (TextUtils.isEmpty(networkSsid)) {
                    networkSsid = ssid;
                    SearchService.getInstance().startServiceAsync(null);
                } else if (!networkSsid.equals(ssid)) {
                    networkSsid = ssid;
                    SearchService.getInstance().restartService();
                }
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                // Ethernet has no SSID, so a fixed device-based identity is stored; every Ethernet
                // broadcast restarts the service.
                networkSsid = DeviceIdUtils.getUniqueId(context) + "ETHERNET";
                SearchService.getInstance().restartService();
                break;
            default:
                networkSsid = null;
                SearchService.getInstance().stopServiceAsync(null);
                break;
        }
    }


    private String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
            return info.getSSID();
        }

        // Used only when the WifiManager returns no connection info.
        return DeviceIdUtils.getUniqueId(context) + "WIFI";

    }
}
