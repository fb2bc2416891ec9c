/*
 * Singleton fan-out for device events. Handlers call a dispatch method, which wraps a loop over
 * the registered DeviceListeners in a Runnable and hands it to the inherited post. The list is
 * private and has no remove path, so registrations last as long as the dispatcher.
 */
package com.galdarix.uhome.search.notify;

import com.galdarix.uhome.base.notify.BaseNotifyDispatcher;
import com.galdarix.uhome.search.model.DeviceInfo;

import java.util.ArrayList;

public class DeviceListenerDispatcher extends BaseNotifyDispatcher {
    private ArrayList<DeviceListener> listeners = new ArrayList<DeviceListener>();

    private DeviceListenerDispatcher() {
    }

    private static class SingletonHolder {
        private static DeviceListenerDispatcher instance = new DeviceListenerDispatcher();
    }

    public static DeviceListenerDispatcher getInstance() {
        return SingletonHolder.instance;
    }

    public void addListener(DeviceListener listener) {
        // Nulls are dropped but duplicates are not, so registering the same listener twice makes
        // it receive each event twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void dispatchDeviceUpdated(final DeviceInfo deviceInfo) {
        this.post(new Runnable() {
            @Override
            public void run() {
                // The list is read when the Runnable runs, not when the dispatch method is called.
                for (DeviceListener listener : listeners) {
                    listener.onDeviceUpdated(deviceInfo);
                }
            }
        });
    }

    public void dispatchDeviceDeleted(final String devId, final int reason) {
        this.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceListener listener : listeners) {
                    listener.onDeviceDeleted(devId, reason);
                }
            }
        });
    }
}
