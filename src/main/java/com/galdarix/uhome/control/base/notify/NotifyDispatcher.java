/*
 * Singleton fan-out point for device notifications. The four notify handlers each call one of its
 * notify methods. Each method wraps a loop over the registered NotifyListeners in a Runnable and
 * passes it to execute from BaseNotifyDispatcher. Listeners are added through addListener and kept
 * in a copy-on-write list shared by all four methods.
 */
package com.galdarix.uhome.control.base.notify;

import com.galdarix.uhome.base.notify.BaseNotifyDispatcher;
import com.galdarix.uhome.control.base.device2.DeviceAlarm;
import com.galdarix.uhome.control.base.device2.DeviceAttribute;
import com.galdarix.uhome.control.base.device2.DeviceStatus;
import com.galdarix.uhome.control.base.json.SubDev;
import com.galdarix.uhome.control.base.json.notify.SubDeviceStateNotify;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotifyDispatcher extends BaseNotifyDispatcher {

    /**
     * Holder idiom: the dispatcher is created once, on the first getInstance call.
     */
    private static class InstanceHolder {

        private static NotifyDispatcher instance = new NotifyDispatcher();
    }

    public static NotifyDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    private NotifyDispatcher() {
    }

    /**
     * Copy-on-write, so a listener can be added while a dispatch loop runs on the executor.
     */
    private List<NotifyListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(NotifyListener listener) {
        // Null is dropped silently. Duplicates are kept, so a listener added twice gets each event
        // twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * The parameters are final so the anonymous Runnable can capture them. Every listener receives
     * the same list instances, not copies.
     */
    public void notifyAlarm(final int from, final String devId, final List<DeviceAlarm> alarms, final ArrayList<SubDev> subDevs) {
        execute(new Runnable() {
            @Override
            public void run() {
                // The loop walks a snapshot of the list, so a listener added mid-loop waits for
                // the next event. An exception thrown by one listener ends the loop for the
                // listeners after it.
                for (NotifyListener listener : listeners) {
                    listener.onAlarm(from, devId, alarms, subDevs);
                }
            }
        });
    }

    public void notifyAttr(final int from, final String devId, final List<DeviceAttribute> attrs, final ArrayList<SubDev> subDevs) {
        execute(new Runnable() {
            @Override
            public void run() {
                for (NotifyListener listener : listeners) {
                    listener.onAttr(from, devId, attrs, subDevs);
                }
            }
        });
    }

    /**
     * errNo is passed through untouched beside the already-parsed status.
     */
    public void notifyState(final int from, final String devId, final DeviceStatus status, final int errNo, final ArrayList<SubDev> subDevs) {
        execute(new Runnable() {
            @Override
            public void run() {
                for (NotifyListener listener : listeners) {
                    listener.onState(from, devId, status, errNo, subDevs);
                }
            }
        });
    }

    /**
     * Sub states reach listeners without the sub device list that the other three methods carry.
     */
    public void notifySubState(final int from, final String devId, final ArrayList<SubDeviceStateNotify.SubStates> subStates) {
        execute(new Runnable() {
            @Override
            public void run() {
                for (NotifyListener listener : listeners) {
                    listener.onSubState(from, devId, subStates);
                }
            }
        });
    }


}
