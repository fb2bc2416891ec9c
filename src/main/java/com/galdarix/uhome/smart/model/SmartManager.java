/*
 * Provides the single process-wide entry point for the device SDK: lifecycle, device registration,
 * key and token queries and state reads all go to the SmartDeviceService singleton. It also keeps
 * a listener list and exposes one dispatcher listener that fans each int value, string value or
 * string event out to every registered listener in insertion order.
 */
package com.galdarix.uhome.smart.model;

import android.content.Context;

import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.api.MessageCallback;
import com.galdarix.uhome.base.api.SdkState;
import com.galdarix.uhome.smart.model.api.SmartListener;
import com.galdarix.uhome.smart.service.SmartDeviceService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmartManager {

    public static final int STATUS_UNKNOWN = -1;

    public static final int STATUS_NONE = 0;

    /**
     * Copy-on-write, so listeners can be added or removed (also from inside a callback) while
     * dispatcher is iterating.
     */
    List<SmartListener> listeners;

    private SmartDeviceService service;

    /**
     * Handed out through getDispatcher so one producer can feed all listeners; each loop walks a
     * snapshot of listeners, so a listener added during a loop first hears the next event.
     */
    private SmartListener dispatcher = new SmartListener(){

        @Override
        public void onIntValue(int value) {
            for (SmartListener l : listeners) {
                l.onIntValue(value);
            }
        }

        @Override
        public void onStringValue(String value) {
            for (SmartListener l : listeners) {
                l.onStringValue(value);
            }
        }

        @Override
        public void onStringEvent(String value) {
            for (SmartListener l : listeners) {
                l.onStringEvent(value);
            }
        }
    };

    private SmartManager()
    {
        listeners = new CopyOnWriteArrayList<>();

        service = SmartDeviceService.getInstance();
    }

    /**
     * The holder class defers creating the instance until getInstance first runs, and JVM class
     * initialisation makes that creation happen once even with several threads.
     */
    private static class SingletonHolder {
        private static SmartManager INSTANCE = new SmartManager();
    }

    public static SmartManager getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    public void init(final Context context, final String devId, final String typeId, final String authKey, final ResultCallback callback)
    {
        service.init(context, devId, typeId, authKey, callback);
    }

    public void stopService(final ResultCallback callback)
    {
        service.stopService(callback);
    }

    public void addDevice(final SmartDevice device, final ResultCallback callback)
    {
        service.addDevice(device, callback);
    }

    public void removeDevice(final String devId,  final ResultCallback callback)
    {
        service.delDevice(devId, callback);
    }

    /**
     * All five arguments go straight to the service; the result arrives through the
     * MessageCallback rather than a return value.
     */
    public void getLocalKey(final String devId, final int devEvent, final int reqSn, final int type, final MessageCallback callback) {
        service.getLocalKey(devId, devEvent, reqSn, type, callback);
    }

    public String getToken() {
        return service.getToken();
    }

    public void bindWindowAll(final ResultCallback callback)
    {
        service.bindWindowAll(callback);
    }

    public ArrayList<SmartDevice> getDevices()
    {
        return service.getDevices();
    }

    public SmartDevice getDevice(final String id)
    {
        return service.findDevice(id);
    }

    /**
     * Returns the service SdkState.
     */
    public SdkState getSdkState()
    {
        return service.getState();
    }

    /**
     * Returns the service's cloud state as an int, separate from the SdkState that getSdkState
     * returns.
     */
    public int getState()
    {
        return service.getCloudState();
    }

    public SmartListener getDispatcher() {
        return dispatcher;
    }

    /**
     * There is no duplicate check: adding the same listener twice makes dispatcher call it twice
     * per event, and one removeListener call removes only one of those entries.
     */
    public void addListener(SmartListener l) {
        listeners.add(l);
    }

    public void removeListener(SmartListener l) {
        if (l != null) {
            listeners.remove(l);
        }
    }
}
