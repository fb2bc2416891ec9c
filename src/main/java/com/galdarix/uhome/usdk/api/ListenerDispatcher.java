/*
 * Fans each SDK event out to every registered event listener, using one instance held in a nested
 * holder class. Listeners are added through addListener and kept in a single list. Every notify
 * method and destroy are synchronized on the instance, so a listener call never overlaps another
 * notify or an add. Device add and remove events are first filtered by the device manager's
 * interested types. Empty lists for add, remove, base-info and sub-device events are dropped, with
 * a log line for add, remove and base-info. destroy sends onDestroy to each listener and then
 * empties the list.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * for dispatch all callback event to all listener
 */
public class ListenerDispatcher {

    /**
     * Private, so the only instance is the one built by the holder.
     */
    private ListenerDispatcher(){}

    /**
     * Guarded by the instance lock. Duplicates are not checked, so a listener added twice is
     * called twice for each event.
     */
    private ArrayList<IuSDKEventListener> listeners = new ArrayList<>();

    /**
     * Null is ignored. Nothing in this class removes a single listener, so a listener stays until
     * destroy clears the list.
     */
    protected synchronized void addListener(IuSDKEventListener listener){
        if(listener != null){
            listeners.add(listener);
        }
    }

    public static ListenerDispatcher getInstance(){
        return DispatcherHolder.instance;
    }

    /**
     * The JVM initializes this class once, on first use, which gives a single instance without
     * explicit locking.
     */
    public static class DispatcherHolder{
        public static ListenerDispatcher instance = new ListenerDispatcher();
    }

    public synchronized void notifyDeviceAlarm(final uSDKDevice device, final List<uSDKDeviceAlarm> alarms){
        for(IuSDKEventListener listener:listeners){
            listener.onDeviceAlarm(device,alarms);
        }
    }

    public synchronized void notifyDeviceAttributeChange(final uSDKDevice device, final List<uSDKDeviceAttribute> attributes){
        for(IuSDKEventListener listener:listeners){
            listener.onDeviceAttributeChange(device,attributes);
        }
    }

    public synchronized void notifyDeviceOnlineStatusChange(final uSDKDevice device, final uSDKDeviceStatusConst newStatus, final int code){
        for(IuSDKEventListener listener:listeners){
            listener.onDeviceOnlineStatusChange(device, newStatus, code);
        }
    }

    protected synchronized void notifySubDeviceListChange(final uSDKDevice master, final ArrayList<uSDKDevice> deviceArrayList) {
        // A null or empty list returns before any listener is called, so listeners never see an
        // empty sub-device list.
        if(deviceArrayList == null || deviceArrayList.size() == 0) return;

        Logger.debug("notifySubDevListChange---" + deviceArrayList.size());

        for (IuSDKEventListener listener : listeners) {
            listener.onSubDeviceListChange(master, deviceArrayList);
        }
    }

    public synchronized void notifyDevicesAdd(final List<uSDKDevice> devices, uSDKDeviceTypeConst... type) {

        // The interested types are read from the device manager on every call, so a change there
        // applies to the next event.
        ArrayList<uSDKDeviceTypeConst> typeList = uSDKDeviceManager.getSingleInstance().getInterestedDeviceTypes();
        List<uSDKDevice> filterDevices = ApiUtil.filterByTypes(devices,typeList);

        // If no device matches the interested types, the event is logged as an error and no
        // listener is called.
        if(filterDevices == null || filterDevices.isEmpty()){
            Logger.error("try to notify device add,but no suitable devices for %s", typeList);
            return;
        }
        for(IuSDKEventListener listener:listeners){
            listener.onDevicesAdd(filterDevices);
        }
    }

    public synchronized void notifyDevicesRemove(final List<uSDKDevice> devices, uSDKDeviceTypeConst... type) {

        ArrayList<uSDKDeviceTypeConst> typeList = uSDKDeviceManager.getSingleInstance().getInterestedDeviceTypes();
        List<uSDKDevice> filterDevices = ApiUtil.filterByTypes(devices,typeList);

        // Same rule as for add: an empty filtered list stops the event.
        if(filterDevices == null || filterDevices.isEmpty()){
            Logger.error("try to notify device remove,but no suitable devices for %s", typeList);
            return;
        }
        for(IuSDKEventListener listener:listeners){
            listener.onDevicesRemove(filterDevices);
        }
    }

    public synchronized void notifyDeviceBaseInfoChange(final List<uSDKDevice> devices){

        // Unlike add and remove, base-info changes are not filtered by type; only a null or empty
        // list is dropped.
        if(devices == null || devices.isEmpty()){
            Logger.error("try to notify device base info change,but device list is:%s ",devices);
            return;
        }
        for(IuSDKEventListener listener:listeners){
            listener.onDeviceBaseInfoChange(devices);
        }
    }

    /**
     * Bind, unbind, session, business and cloud-state events are passed through with no checks, so
     * null arguments reach the listeners.
     */
    public synchronized void notifyDeviceBind(final String message, final String extra) {

        for(IuSDKEventListener listener:listeners){
            listener.onDeviceBind(message,extra);
        }

    }

    public synchronized void notifyDeviceUnbind(final String message, final String extra) {

        for(IuSDKEventListener listener:listeners){
            listener.onDeviceUnBind(message,extra);
        }

    }

    public synchronized void notifySessionException(final String message) {

        for(IuSDKEventListener listener:listeners){
            listener.onSessionException(message);
        }

    }

    public synchronized void notifyBusinessMessage(final String businessMessage) {

        for(IuSDKEventListener listener:listeners){
            listener.onBusinessMessage(businessMessage);
        }

    }

    public synchronized void notifyCloudConnectionStateChange(final uSDKCloudConnectionState state) {

        for(IuSDKEventListener listener:listeners){
            listener.onCloudConnectionStateChange(state);
        }

    }

    public synchronized void destroy() {

        // Each listener is told first and the list is cleared after, so after destroy no notify
        // reaches anyone until listeners are added again.
        for(IuSDKEventListener listener:listeners){
            listener.onDestroy();
        }
        listeners.clear();
    }
}
