/*
 * Keeps a registry of control devices keyed by id and applies incoming alarm, attribute and state
 * notifications either to a main device or to its sub devices, building missing sub devices
 * through the subclass hook createSubDevice. The constructor registers the listener, so a device
 * must be added with putDevice before its notifications have any effect. When a main device turns
 * CONNECTED with an empty attribute cache, all alarms are requested once and a background fetcher
 * keeps asking for all properties. Sub devices named in notifications go to a background checker
 * that marks them OFFLINE after a long silence. Reads, writes and operations run as blocking
 * requests inside background tasks, and their results go to callbacks.
 */
package com.galdarix.uhome.control.base.device;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galdarix.library.json.ProfileParams;
import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.util.CollectionUtils;
import com.galdarix.uhome.base.api.DeviceProtocol;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.api.ResultCode;
import com.galdarix.uhome.base.service.NativeSender;
import com.galdarix.uhome.base.service.RequestExecutor;
import com.galdarix.uhome.base.util.StoragePaths;
import com.galdarix.uhome.control.base.device2.ControlDevice;
import com.galdarix.uhome.control.base.device2.DeviceAlarm;
import com.galdarix.uhome.control.base.device2.DeviceArgument;
import com.galdarix.uhome.control.base.device2.DeviceAttribute;
import com.galdarix.uhome.control.base.device2.DeviceCallback;
import com.galdarix.uhome.control.base.device2.DeviceStatus;
import com.galdarix.uhome.control.base.device2.InfoCallback;
import com.galdarix.uhome.control.base.device2.OperationCallback;
import com.galdarix.uhome.control.base.info.DeviceTarget;
import com.galdarix.uhome.control.base.json.ControlBaseProtocol;
import com.galdarix.uhome.control.base.json.OperArgs;
import com.galdarix.uhome.control.base.json.SubDev;
import com.galdarix.uhome.control.base.json.notify.SubDeviceStateNotify;
import com.galdarix.uhome.control.base.json.req.DeviceAttrReadReq;
import com.galdarix.uhome.control.base.json.req.DeviceAttrWriteReq;
import com.galdarix.uhome.control.base.json.req.DeviceOperReq;
import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;
import com.galdarix.uhome.control.base.json.resp.DeviceAttrReadResp;
import com.galdarix.uhome.control.base.json.resp.DeviceAttrWriteResp;
import com.galdarix.uhome.control.base.json.resp.DeviceOperResp;
import com.galdarix.uhome.control.base.notify.NotifyDispatcher;
import com.galdarix.uhome.control.base.notify.NotifyListener;
import com.galdarix.uhome.profile.client.ProfileManager;
import com.galdarix.uhome.profile.client.ServerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseControlService {
    /**
     * Map from the device id carried by notifications to its main device. It is read by the notify
     * handlers and the background loops, and written by putDevice and removeDevice.
     */
    private HashMap<String, ControlDevice> devices = new HashMap<String, ControlDevice>();
    private PropertyFetcher propertyFetcher;
    private OnlineChecker onlineChecker;

    public BaseControlService() {
        ControlBaseProtocol.register();
        // deviceListener is an instance field initialised before the constructor body runs, so it
        // is already non-null when it is registered here.
        NotifyDispatcher.getInstance().addListener(deviceListener);
        propertyFetcher = new PropertyFetcher();
        onlineChecker = new OnlineChecker();
    }

    /**
     * Replaces any device already stored under the same id. Notifications for ids with no entry
     * here are logged and dropped.
     */
    public void putDevice(String deviceIdentifier, ControlDevice device) {
        devices.put(deviceIdentifier, device);
    }

    public void removeDevice(String deviceIdentifier) {
        devices.remove(deviceIdentifier);
    }

    /**
     * The first three handlers share one shape: drop the notify if isAccessible rejects the access
     * code, look up the main device, and drop it unless the device is busy. They then apply the
     * notify to the main device when subDev is empty, or else to every sub device named by a type
     * and id pair.
     */
    NotifyListener deviceListener = new NotifyListener() {

        @Override
        public void onAlarm(int access, String devId, List<DeviceAlarm> alarmlist, ArrayList<SubDev> subDev) {
            Logger.info("BaseControlService <%s> notifyDevAlarmChange:%s,<%s>", devId, alarmlist, subDev);
            if (!isAccessible(access)) {
                return;
            }
            ControlDevice device = devices.get(devId);
            if (device == null) {
                Logger.info("No this device!!!");
                return;
            }

            //判断设备状态是否为busy
            synchronized (device) {
                // The busy test locks on the device object itself; a device that is not busy
                // ignores alarm notifies entirely.
                if (!device.isBusy()) {
                    Logger.info("BaseControlService <%s> notifyDevAlarmChange:%s device is no onConnected so give up", devId, alarmlist);
                    return;
                }
            }

            // With no sub device list the alarms belong to the main device. The list returned by
            // getAlarms is cleared and refilled, and that same list is passed to the callback.
            if (CollectionUtils.isEmpty(subDev)) {
                DeviceCallback callback = device.getListener();
                ArrayList<DeviceAlarm> devicealarmlist = device.getAlarms();
                devicealarmlist.clear();
                devicealarmlist.addAll(alarmlist);
                if (callback != null) {
                    callback.onAlarmsChanged(devicealarmlist);
                }
            } else {
                // Each SubDev entry carries one type and several ids, and each type and id pair
                // names one sub device. For example, type 3 with ids [1, 2] applies the same alarm
                // list to two sub devices.
                for (SubDev ctlsub : subDev) {
                    int type = ctlsub.getType();
                    for (int id : ctlsub.getIds()) {
                        // This returns null when the main device does not support sub devices.
                        // That pair is skipped and the remaining pairs are still processed.
                        ControlDevice dev = getOrCreateSubDevice(device, type, id);
                        if (dev == null) {
                            Logger.debug("notifyDevAlarmChange <%s-%d-%d> getOrCreateSubDevice return null", devId, type, id);
                            continue;
                        }
                        // Any notify naming a sub device counts as a sign of life. It refreshes
                        // the last online time and registers the sub device with the offline
                        // checker before the alarms are applied.
                        onlineChecker.trackOnline(dev);

                        ArrayList<DeviceAlarm> devicealarmlist = dev.getAlarms();
                        devicealarmlist.clear();
                        devicealarmlist.addAll(alarmlist);
                        DeviceCallback callback = dev.getListener();
                        if (callback != null) {
                            callback.onAlarmsChanged(devicealarmlist);
                        }
                    }
                }

            }
        }

        @Override
        public void onAttr(int access, String devId, List<DeviceAttribute> attrList, ArrayList<SubDev> subDev) {
            Logger.info("BaseControlService <%s> notifyDevAttrChange:%s,<%s>", devId, attrList, subDev);
            if (!isAccessible(access)) {
                return;
            }
            ControlDevice device = devices.get(devId);

            if (device == null) {
                Logger.debug("No this device!!!");
                return;
            }

            //判断设备状态是否为busy
            synchronized (device) {
                if (!device.isBusy()) {
                    Logger.info("BaseControlService <%s> notifyDevAttrChange:%s device is no onConnected so give up", devId, attrList);
                    return;
                }
            }

            // For the main device only new or changed attributes are reported. temp collects them,
            // and the callback is skipped when nothing differs.
            if (CollectionUtils.isEmpty(subDev)) {
                DeviceCallback callback = device.getListener();
                HashMap<String, DeviceAttribute> temp = new HashMap<String, DeviceAttribute>();
                HashMap<String, DeviceAttribute> attrcache = device.getAttributes();
                boolean change = mergeAttributes(attrcache, attrList, temp);
                if (change && callback != null) {
                    callback.onAttributesChanged(temp);
                }

            } else {
                for (SubDev ctlsub : subDev) {
                    int type = ctlsub.getType();
                    for (int id : ctlsub.getIds()) {
                        ControlDevice dev = getOrCreateSubDevice(device, type, id);
                        if (dev == null) {
                            Logger.debug("notifyDevAttrChange <%s-%d-%d> getOrCreateSubDevice return null", devId, type, id);
                            continue;
                        }
                        onlineChecker.trackOnline(dev);

                        // Each sub device gets a fresh change map, because it has its own cache
                        // and so its own differences from the same attrList.
                        HashMap<String, DeviceAttribute> temp = new HashMap<String, DeviceAttribute>();
                        HashMap<String, DeviceAttribute> attrcache = dev.getAttributes();
                        boolean change = mergeAttributes(attrcache, attrList, temp);
                        DeviceCallback callback = dev.getListener();
                        if (change && callback != null) {
                            callback.onAttributesChanged(temp);
                        }
                    }
                }
            }
        }

        @Override
        public void onState(int access, String devId, DeviceStatus status, int result, ArrayList<SubDev> subDev) {
            Logger.info("BaseControlService <%s> notifyDevStateChange:%s,%d,<%s>", devId, status, result, subDev);

            if (!isAccessible(access)) {
                return;
            }
            ControlDevice device = devices.get(devId);
            if (device == null) {
                Logger.warn("No this device!!! lost device id = " + devId);
                return;
            }
            // A device that is not busy only accepts the unconnected notify
            synchronized (device) {
                if (!device.isBusy() && status != DeviceStatus.STATUS_UNCONNECT) {
                    Logger.info("BaseControlService <%s> notifyDevStateChange:%s device is no onConnected so give up", devId, status);
                    return;
                }
            }

            if (CollectionUtils.isEmpty(subDev)) {
                //if status is not change not notify
                if (device.getStatus() == status) {
                    Logger.debug("device:%s does not change online status <%s>", devId, status);
                    return;
                }
                // CONNECTED becomes READY at once when the attribute cache already has entries, as
                // on a reconnect after earlier attribute reports. With an empty cache the device
                // stays CONNECTED and handleDeviceConnected starts the alarm request and property
                // fetch.
                if (status == DeviceStatus.STATUS_CONNECTED) {
                    if (!device.getAttributes().isEmpty()) {
                        device.updateStatus(DeviceStatus.STATUS_READY, result);
                    } else {
                        device.updateStatus(status, result);
                        handleDeviceConnected(devId);
                    }
                } else {
                    device.updateStatus(status, result);
                }
            } else {
                for (SubDev ctlsub : subDev) {
                    int type = ctlsub.getType();
                    for (int id : ctlsub.getIds()) {
                        ControlDevice dev = getOrCreateSubDevice(device, type, id);
                        if (dev == null) {
                            Logger.debug("notifyDevStateChange <%s-%d-%d> getOrCreateSubDevice return null", devId, type, id);
                            continue;
                        }
                        // trackOnline already moves a non-READY sub device to CONNECTED, so a
                        // CONNECTED notify then finds the status unchanged and skips. An OFFLINE
                        // notify differs from CONNECTED or READY and is applied.
                        onlineChecker.trackOnline(dev);
                        //if status is not change not notify
                        if (dev.getStatus() == status) {
                            Logger.debug("device: %s does not change online status", dev.getDeviceKey());
                            continue;
                        }
                        // Sub device updates always pass result 0 rather than the result from the
                        // notify.
                        dev.updateStatus(status, 0);
                    }
                }


            }
        }

        //广播只处理子设备的广播，主设备不能通过他广播来判断设备状态
        @Override
        public void onSubState(int access, String devId, ArrayList<SubDeviceStateNotify.SubStates> substates) {
            // Unlike the other handlers there is no busy check here. Every listed sub device is
            // updated whatever state the main device is in.
            Logger.info("BaseControlService <%s> notifySubDevStateChange:%s", devId, substates);

            if (!isAccessible(access)) {
                return;
            }
            ControlDevice device = devices.get(devId);
            if (device == null) {
                Logger.warn("No this device!!! lost device id = " + devId);
                return;
            }

            for (SubDeviceStateNotify.SubStates substate : substates) {
                int type = substate.getType();
                for (SubDeviceStateNotify.Ids ids : substate.getIds()) {
                    // Each Ids entry supplies one sub id under the entry's type.
                    ControlDevice dev = getOrCreateSubDevice(device, type, ids.getSubid());
                    if (dev == null) {
                        Logger.debug("notifySubDevStateChange <%s-%d-%d> getOrCreateSubDevice return null", devId, type, ids);
                        continue;
                    }
                    onlineChecker.trackOnline(dev);

                    DeviceStatus oldStatus = dev.getStatus();
                    // parseStatus maps only 1 to CONNECTED. Because trackOnline ran first, a state
                    // of 1 usually finds the device already CONNECTED or READY and changes
                    // nothing, while a state of 0 turns a CONNECTED or READY sub device OFFLINE.
                    DeviceStatus newStatus = parseStatus(ids.getState());
                    //if status is not change not notify
                    if (oldStatus != newStatus && !(newStatus == DeviceStatus.STATUS_CONNECTED && oldStatus == DeviceStatus.STATUS_READY)) {
                        dev.updateStatus(newStatus, 0);
                    } else {
                        Logger.debug("device: %s does not change online status", dev.getDeviceKey());
                    }
                }
            }

            //有子设备
            device.setConfigFlag(true);
        }
    };

    /**
     * Maps 1 to CONNECTED, and 0 and every other value to OFFLINE; for example, 2 gives OFFLINE.
     */
    private DeviceStatus parseStatus(int newstatus) {
        switch (newstatus) {
            case 0:
                return DeviceStatus.STATUS_OFFLINE;
            case 1:
                return DeviceStatus.STATUS_CONNECTED;
        }
        return DeviceStatus.STATUS_OFFLINE;
    }

    /**
     * Stores the context for getContext, then initializes the profile manager with JSON holding
     * the storage directory (with a trailing slash added) and the server address. The init return
     * code is only logged.
     */
    public void initProfile(Context context) {
        this.context = context;

        String profilePath = StoragePaths.getDir(context).getPath();
        ProfileParams params = new ProfileParams();
        params.put("profile_path", profilePath + "/");
        params.put("profile_url", ServerConfig.address);

        String initJson = params.toJsonString();
        Logger.info("ProFileNative init with <%s>", initJson);

        int ret = ProfileManager.getInstance().init(context, initJson);
        Logger.info("ProFileNative init with <%s> ret %d", initJson, ret);

    }

    /**
     * Stays null until initProfile runs.
     */
    protected Context context;

    public Context getContext() {
        return context;
    }

    /**
     * Finds the sub device by type and id under the main device. A new one starts with the main
     * device's current status and result 0 and is added to the main device, so later notifies find
     * it. Returns null for a null main device or one without sub device support.
     */
    private ControlDevice getOrCreateSubDevice(ControlDevice device, int ctlsubType, int subId) {
        if (device == null) {
            return null;
        }
        if (!device.hasSubDevices()) {
            Logger.warn("getOrCreateSubDevice from a no support device!! so fail! dev id = " + device.getDevId());
            return null;
        }
        ControlDevice subDevice = device.findSubDevice(ctlsubType, subId);
        if (subDevice == null) {
            Logger.info("build new subDevice mac = %s, type = %d, id = %d", device.getDevId(), ctlsubType, subId);
            subDevice = createSubDevice(device, ctlsubType, subId);
            subDevice.updateStatus(device.getStatus(), 0);
            device.addSubDevice(subDevice);
        }
        return subDevice;
    }

    protected abstract ControlDevice createSubDevice(ControlDevice device, int ctlsubType, int subId);

    /**
     * A null id returns null without touching the map.
     */
    public ControlDevice getDevice(String devId) {
        return devId == null ? null : devices.get(devId);
    }

    /**
     * Called when a main device turns CONNECTED with an empty attribute cache. Devices with sub
     * devices always get the update flag; others continue only if the flag was already set. The
     * background task requests all alarms once and then queues the id with the property fetcher.
     */
    protected void handleDeviceConnected(final String id) {
        final ControlDevice device = getDevice(id);
        if (device != null) {
            if (device.hasSubDevices()) {
                device.setUpdateFlag(true);
            }
            if (device.isUpdateFlag()) {
                new BackgroundTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        Logger.info("handleDeviceConnected begin!!");
                        requestAllAlarm(id);
                        //上报全量属性
                        propertyFetcher.addDevice(id);
                        Logger.info("handleDeviceConnected end!!");
                        return null;
                    }
                }.execute();
            }
        }
    }

    protected void requestAllAlarm(String deviceidentifier) {
        ArrayList<DeviceArgument> args = new ArrayList<DeviceArgument>();
        // Sends the "getAllAlarm" operation with no arguments and no callback, so its result is
        // not observed here.
        getDevice(deviceidentifier).execOperation("getAllAlarm", args, null);
    }

    /**
     * Writes into attrList (the cache) and records each change in change. New names are stored as
     * a copy, since one notify can fill the caches of several sub devices, while existing entries
     * keep their own object and take the new value. Entries that are null or have no name are
     * logged and skipped.
     */
    private boolean mergeAttributes(HashMap<String, DeviceAttribute> attrList, List<DeviceAttribute> newAttrList, HashMap<String, DeviceAttribute> change) {
        boolean changed = false;
        if (newAttrList != null) {
            for (DeviceAttribute nAttr : newAttrList) {
                if (nAttr != null) {
                    String name = nAttr.getName();
                    if (name != null) {
                        DeviceAttribute ddAttr = attrList.get(name);
                        if (ddAttr == null) {
                            attrList.put(name, new DeviceAttribute(name, nAttr.getValue()));
                            // The change map keeps the incoming object, while the cache holds the
                            // new copy.
                            change.put(name, nAttr);
                            changed = true;
                        } else {
                            // Values are compared with equals. For example, a cached "temp" of
                            // "20" and an incoming "20" record nothing. An incoming "22" sets the
                            // cached object's value to "22" and records the name.
                            boolean same = ddAttr.getValue().equals(nAttr.getValue());
                            if (!same) {
                                change.put(name, nAttr);
                                ddAttr.setValue(nAttr.getValue());
                                changed = true;
                            }
                        }

                    } else {
                        Logger.error("compareAttrMap error nAttr = %s", nAttr);

                    }
                } else {
                    Logger.error("compareAttrMap error nAttr = %s", nAttr);
                }
            }
        }
        // True when at least one name was added or changed. A null newAttrList writes nothing and
        // gives false.
        return changed;
    }

    /**
     * Tracks sub devices seen in notifications by device key. One background loop marks each as
     * OFFLINE once no notify has refreshed its last online time for OFFLINE_TIMEOUT_MS.
     */
    public class OnlineChecker {
        /**
         * 10 * 60 * 1000 = 600000 ms of silence before a device is taken offline.
         */
        private static final long OFFLINE_TIMEOUT_MS = 10 * 60 * 1000;
        /**
         * Pause of 30000 ms between full passes over the tracked devices.
         */
        private static final long CHECK_INTERVAL_MS = 30 * 1000;
        /**
         * Short pause after each device that is still alive, spreading the checks within a pass.
         */
        private static final long CHECK_DELAY_MS = 50;

        /**
         * Keyed by device key. A device with an empty key has its time and status refreshed but is
         * never stored, so it is never checked.
         */
        private ConcurrentHashMap<String, ControlDevice> onlineDevices = new ConcurrentHashMap<String, ControlDevice>();
        private AtomicBoolean checking = new AtomicBoolean(false);

        OnlineChecker() {
        }

        /**
         * Any status but READY becomes CONNECTED here, so a sub device that was OFFLINE is
         * CONNECTED again as soon as it is mentioned.
         */
        public void trackOnline(ControlDevice device) {
            if (device == null) {
                return;
            }
            device.updateLastOnlineTime();
            if (DeviceStatus.STATUS_READY != device.getStatus()) {
                device.updateStatus(DeviceStatus.STATUS_CONNECTED, 0);
            }

            String key = device.getDeviceKey();
            if (!TextUtils.isEmpty(key)) {
                onlineDevices.put(key, device);
                scheduleCheck();
            }
        }

        private void untrackOnline(ControlDevice device) {
            String key = device.getDeviceKey();
            if (!TextUtils.isEmpty(key)) {
                onlineDevices.remove(key);
            }
        }

        /**
         * The synchronized method and the flag together allow only one loop task to start at a
         * time. Calls made while a loop runs only add to the map, and the running loop picks them
         * up on its next pass.
         */
        private synchronized void scheduleCheck() {
            if (!checking.get()) {
                checking.set(true);
                new BackgroundTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        Logger.info("checkOnLine start");
                        runCheckLoop();
                        Logger.info("checkOnLine end");
                        // The flag is cleared before onPostExecute runs. onPostExecute then
                        // restarts the loop if a device was added after the loop last saw an empty
                        // map, because that device's scheduleCheck call found the flag still set.
                        checking.set(false);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        if (onlineDevices.size() > 0) {
                            scheduleCheck();
                        }
                    }
                }.execute();
            }
        }

        /**
         * Each pass copies the current values, checks every device not marked alive, then sleeps
         * CHECK_INTERVAL_MS. The loop ends only when a pass starts with an empty map, that is,
         * once every tracked device has left through untrackOnline.
         */
        private void runCheckLoop() {
            do {
                Logger.info("checkOnLine loop...");
                ArrayList<ControlDevice> devices = new ArrayList<ControlDevice>(onlineDevices.values());
                if (devices.size() == 0) {
                    break;
                }

                //设置checking状态防止被打断
                for (ControlDevice device : devices) {
                    if (device == null) {
                        untrackOnline(device);
                        continue;
                    }
                    // The alive flag is set only while checkOnline runs and is cleared afterwards.
                    // A device whose flag is already set is skipped this pass.
                    if (!device.isAlive()) {
                        device.setAlive(true);
                        boolean alive = checkOnline(device);
                        // A device judged not alive leaves the map and comes back only when a
                        // later notify calls trackOnline.
                        if (!alive) {
                            device.setAlive(false);
                            untrackOnline(device);
                            continue;
                        } else {
                            device.setAlive(false);
                            try {
                                Thread.sleep(CHECK_DELAY_MS);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                SystemClock.sleep(CHECK_INTERVAL_MS);//检查时间间隔
            } while (true);
        }

        /**
         * First promotes a CONNECTED device that has alarms or attributes to READY. A device that
         * is not OFFLINE stays alive unless it has been silent for OFFLINE_TIMEOUT_MS: 600000 ms
         * since the last online time marks it OFFLINE, while 599999 ms keeps it. A device already
         * OFFLINE returns false and is untracked.
         */
        private boolean checkOnline(ControlDevice device) {
            // A connected device that already has alarms or attributes counts as ready
            if (!CollectionUtils.isEmpty(device.getAlarms()) || device.getAttributes() != null && !device.getAttributes().isEmpty()) {
                if (device.getStatus() == DeviceStatus.STATUS_CONNECTED) {
                    device.updateStatus(DeviceStatus.STATUS_READY, 0);
                }
            }
            if (device.getStatus() != DeviceStatus.STATUS_OFFLINE) {
                long lastOnLineTime = device.getLastOnlineTime();
                long nowTime = System.currentTimeMillis();
                String format = "checkOnline <%s> <%s>,now is %d, lastOnLineTime: %d.";
                Logger.warn(format, this.getClass().getName(), device.getDeviceKey(), nowTime, lastOnLineTime);
                if (nowTime - lastOnLineTime >= OFFLINE_TIMEOUT_MS) {
                    Logger.warn("checkOnline OFFLINE <%s>", device.getDeviceKey());
                    device.updateStatus(DeviceStatus.STATUS_OFFLINE, 0);
                    return false;
                }
                return true;
            }

            return false;
        }
    }

    /**
     * Queues main device ids that need their full property set. One background loop visits the
     * queue every LOOP_INTERVAL_MS and sends "getAllProperty" to each eligible device up to
     * MAX_RETRY times, until the device has attributes or a sub device that is not OFFLINE.
     */
    public class PropertyFetcher {
        private static final int MAX_RETRY = 5;
        private static final long LOOP_INTERVAL_MS = 5000;
        private static final long RETRY_DELAY_MS = 100;

        /**
         * Add and remove lock on the list itself. ArrayList.remove(Object) drops only the first
         * match, so an id queued twice stays until it is removed twice.
         */
        private ArrayList<String> pendingDevIds = new ArrayList<String>();
        private AtomicBoolean fetching = new AtomicBoolean(false);

        PropertyFetcher() {
        }

        public void addDevice(String devId) {
            synchronized (pendingDevIds) {
                pendingDevIds.add(devId);
            }
            scheduleFetch();
        }

        private void removeDevice(String devId) {
            synchronized (pendingDevIds) {
                pendingDevIds.remove(devId);
            }
        }

        /**
         * Follows the same pattern as scheduleCheck: one loop task at a time, restarted after it
         * ends if ids are still pending.
         */
        private synchronized void scheduleFetch() {
            if (!fetching.get()) {
                fetching.set(true);
                new BackgroundTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        Logger.info("get all property start");
                        runFetchLoop();
                        Logger.info("get all property end");
                        fetching.set(false);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        if (pendingDevIds.size() > 0) {
                            scheduleFetch();
                        }
                    }
                }.execute();
            }
        }

        /**
         * Returns true, meaning no more fetching is needed, when attributes are already cached
         * (the device is set READY) or when any sub device is not OFFLINE (the device is marked
         * configured, so the loop drops it). Otherwise it sends "getAllProperty" with a callback
         * and returns false without waiting for the reply.
         */
        private boolean fetchAllProperty(final ControlDevice device) {
            //判断属性是否为空
            if (!device.getAttributes().isEmpty()) {
                Logger.warn("DeviceOperResp getAllProperty exit, AttributeMap is not empty ");
                device.updateStatus(DeviceStatus.STATUS_READY, 0);
                device.setOnlineFlag(false);
                return true;
            }
            //有子设备的话判断所有子设备的状态是不是OFFLINE
            if (device.hasSubDevices()) {
                ArrayList<ControlDevice> subDevices = device.getSubDevices();
                if (subDevices != null && subDevices.size() > 0) {
                    for (ControlDevice subDev : subDevices) {
                        Logger.warn("DeviceOperResp getAllProperty exit, subDeviceList is not empty & at least one is not offline");
                        if (subDev.getStatus() != DeviceStatus.STATUS_OFFLINE) {
                            device.setOnlineFlag(false);
                            device.setConfigFlag(true);
                            return true;
                        }
                    }
                }
            }
            //需要查询属性
            device.execOperation("getAllProperty", new ArrayList<DeviceArgument>(), new ResultCallback() {
                @Override
                public void onResult(ResultCode code) {
                    int result = code.getCode();
                    Logger.info("DeviceOperResp getAllProperty:%s ", code);

                    if (result == -1001 || result == -1002) {
                        // The device does not support fetching all properties, stop polling it
                        Logger.warn("device not support getAllProperty:%s", result);
                        device.updateStatus(device.getStatus(), result);
                        device.setConfigFlag(true);
                        device.setOnlineFlag(false);
                        removeDevice(device.getDevId());
                    } else if (ResultCode.RET_USDK_OK != code) {
                        device.updateStatus(device.getStatus(), result);
                    }
                }
            });
            return false;
        }

        /**
         * Each pass copies the queue and drops ids that have no device or are no longer eligible:
         * already configured, already READY, or not busy. The online flag marks a fetch in
         * progress, and a device with the flag set is skipped this pass.
         */
        private void runFetchLoop() {
            do {
                Logger.info("getAllProperty loop...");
                ArrayList<String> devIds = new ArrayList<String>(pendingDevIds);
                if (devIds.size() == 0) {
                    break;
                }

                for (String devId : devIds) {
                    ControlDevice device = getDevice(devId);
                    if (device == null) {
                        Logger.warn("getAllProperty null device<%s>", devId != null ? devId : "");
                        removeDevice(devId);
                        continue;
                    }

                    boolean availableDev = !device.isConfigFlag() && DeviceStatus.STATUS_READY != device.getStatus() && device.isBusy();

                    if (!availableDev) {
                        removeDevice(devId);
                        continue;
                    }

                    //最多尝试MAX_RETRY遍
                    boolean fetchOk;
                    if (!device.isOnlineFlag()) {
                        device.setOnlineFlag(true);
                        // Up to 5 attempts, 100 ms apart. Because the reply arrives through the
                        // callback, an attempt returns true only once attributes or a live sub
                        // device are already present, for example after attributes arrive by
                        // notify. After 5 false results the id stays queued for the next pass.
                        for (int i = 0; i < MAX_RETRY; i++) {
                            Logger.warn("getAllProperty time:%d devId<%s>", i, devId);
                            fetchOk = fetchAllProperty(device);
                            if (fetchOk) {
                                removeDevice(devId);
                                break;
                            }
                            SystemClock.sleep(RETRY_DELAY_MS);
                        }
                        device.setOnlineFlag(false);
                    } else {
                        Logger.debug("getAllProperty is doing,so cancel this time");
                    }

                }

                // Waits LOOP_INTERVAL_MS (5000 ms) between passes. The loop ends only when a pass
                // starts with an empty queue.
                SystemClock.sleep(LOOP_INTERVAL_MS);
            } while (true);
        }
    }

    public abstract void getDeviceBindInfo(final String devId, String ip, int port, String token, int securityVersion, DeviceProtocol protocol, OperationCallback callback);

    /**
     * Each notify handler returns early when this rejects the access code of the notify.
     */
    protected abstract boolean isAccessible(int code);

    public abstract void writeAttributes(String devId, String name, String value, ArrayList<SubDev> subDev, int timeout, ResultCallback callback);

    /**
     * When this is false, reads, writes and operations return ERR_USDK_UNSTARTED without sending
     * anything.
     */
    protected abstract boolean isStarted();

    /**
     * Called from a background task by disconnect. A RET_USDK_OK result is what triggers
     * onDisconnect on the local device.
     */
    protected abstract ResultCode disconnectDevice(String devIf);

    public abstract void readAttributes(String devId, String name, ArrayList<SubDev> subDev, int timeout, InfoCallback callback);

    public abstract void execOperations(String devId, String name, ArrayList<DeviceArgument> args, ArrayList<SubDev> subDev, int timeout, ResultCallback callback);

    /**
     * 设备断开连接，断开连接成功后通知本地设备已断开。
     *
     * @param devId    设备断开连接ID
     * @param callback 异步结果回调
     */
    public void disconnect(final String devId, final ResultCallback callback) {
        // Only on RET_USDK_OK is the still-registered local device told it disconnected. The
        // callback gets the result either way, unless it is null.
        new BackgroundTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                return disconnectDevice(devId);
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                if (ResultCode.RET_USDK_OK == result) {
                    ControlDevice dev = devices.get(devId);
                    if (dev != null) {
                        dev.onDisconnect();
                    }
                }
                if (callback == null) {
                    Logger.warn("disConnect callback is null,so give up this callback.");
                    return;
                }
                callback.onResult(result);
            }
        }.execute();
    }

    /**
     * 读单一属性
     *
     * @param sender    请求的sender
     * @param devId     需要读取属性的设备Id
     * @param name      需要读取的属性名
     * @param subDev    子设备列表
     * @param timeout   超时时间
     * @param infoValue 异步读取的结果回调
     */
    public void readDeviceAttribute(final NativeSender sender, final String devId,
                                    final String name, final ArrayList<SubDev> subDev,
                                    final int timeout, final InfoCallback infoValue) {
        // DeviceTarget carries the ResultCode in its device field and the read value in its devId
        // field, and both are passed to the callback in that order.
        new BackgroundTask<Void, Void, DeviceTarget>() {
            @Override
            protected DeviceTarget doInBackground(Void... params) {
                //调用实际读数据方法
                return tryReadDeviceAttribute(sender, devId, name, subDev, timeout);
            }

            @Override
            protected void onPostExecute(DeviceTarget dev) {
                if (infoValue != null) {
                    infoValue.onInfo(dev.device, dev.devId);
                } else {
                    Logger.error("readDeviceAttribute callback is null,so give up callback");
                }
            }
        }.execute();
    }

    /**
     * 读单一属性
     *
     * @param sender  请求的sender
     * @param devId   需要读取属性的设备Id
     * @param name    需要读取的属性名
     * @param subDev  子设备列表
     * @param timeout 超时时间
     */
    protected DeviceTarget tryReadDeviceAttribute(final NativeSender sender, final String devId,
                                                  final String name, final ArrayList<SubDev> subDev,
                                                  final int timeout) {
        // Checks run in order (started, not on the main thread, not several sub devices on a
        // commercial air conditioner), and each failure returns at once with only the code set.
        DeviceTarget deviceTarget = new DeviceTarget();
        ResultCode code;
        if (!isStarted()) {
            code = ResultCode.ERR_USDK_UNSTARTED;
            deviceTarget.device = code;
            return deviceTarget;
        }

        // Looper.myLooper equals the main looper only on the main thread. This refuses direct
        // callers that would block the UI on the request below.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger.debug("tryReadDeviceAttribute error, this thread is UI Thread!");
            code = ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
            deviceTarget.device = code;
            return deviceTarget;
        }

        ControlDevice getterDevice = devices.get(devId);
        // Commercial air conditioners accept at most one sub device, counted as type-id pairs.
        if (hasMultipleSubDevices(subDev) && getterDevice != null && getterDevice.isCommercialAirconditioner()) {
            Logger.debug("tryReadDeviceAttribute Commercial air conditioning does not support control multiple subDevice ");
            code = ResultCode.ERR_USDK_NOT_SUPPORT;
            deviceTarget.device = code;
            return deviceTarget;
        }

        // Any IllegalArgumentException from building or executing the request is reported as
        // ERR_USDK_INVALID_PARAM.
        DeviceAttrReadReq req = new DeviceAttrReadReq();
        try {
            req.setNativeSender(sender);
            req.setDevId(devId);
            req.setName(name);
            req.setSubDev(subDev);
            req.setTimeout(timeout);
            //同步请求
            DeviceAttrReadResp response = (DeviceAttrReadResp) RequestExecutor.getInstance().execute(req, timeout);
            code = ResultCode.fromCode(response.getErrNo());
            deviceTarget.device = code;
            if (code == ResultCode.RET_USDK_OK) {
                deviceTarget.devId = response.getValue();
            } else if (code == ResultCode.RET_USDK_INVALID_COMMAND) {
                deviceTarget.device.setErrorCode(response.getReason());
            }
        } catch (IllegalArgumentException ex) {
            Logger.debug("tryReadDeviceAttr Error = %s", ex.getMessage());

            code = ResultCode.ERR_USDK_INVALID_PARAM;
            deviceTarget.device = code;
        }
        return deviceTarget;
    }

    /**
     * 写单一属性
     *
     * @param sender       请求的sender
     * @param devId        需要写属性的设备Id
     * @param name         需要写的属性值的名称
     * @param value        需要写的属性值
     * @param subDev       受控子设备对象列表
     * @param timeout      超时时间
     * @param infoCallback 异步结果回调
     */
    public void writeDeviceAttribute(final NativeSender sender, final String devId,
                                     final String name, final String value,
                                     final ArrayList<SubDev> subDev, final int timeout,
                                     final ResultCallback infoCallback) {
        // Same pattern as readDeviceAttribute: the blocking write runs in the background and only
        // its ResultCode reaches the callback.
        new BackgroundTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                //调用真正写属性方法
                return tryWriteDeviceAttribute(sender, devId, name, value, subDev, timeout);
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                if (infoCallback != null) {
                    infoCallback.onResult(result);
                } else {
                    Logger.error("writeDeviceAttribute callback is null,so give up callback");
                }
            }
        }.execute();
    }

    /**
     * * 写单一属性
     *
     * @param sender  请求的sender
     * @param devId   需要写属性的设备Id
     * @param name    需要写的属性值的名称
     * @param value   需要写的属性值
     * @param subDev  受控子设备对象列表
     * @param timeout 超时时间
     */
    protected ResultCode tryWriteDeviceAttribute(final NativeSender sender, final String devId,
                                                 final String name, final String value,
                                                 final ArrayList<SubDev> subDev, final int timeout) {
        // Applies the same three early checks, in the same order, as tryReadDeviceAttribute.
        ResultCode code;
        if (!isStarted()) {
            code = ResultCode.ERR_USDK_UNSTARTED;
            return code;
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger.debug("tryWriteDeviceAttribute error, this thread is UI Thread!");
            code = ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
            return code;
        }

        ControlDevice writerDevice = devices.get(devId);
        if (hasMultipleSubDevices(subDev) && writerDevice != null && writerDevice.isCommercialAirconditioner()) {
            Logger.debug("tryWriteDeviceAttribute Commercial air conditioning does not support control multiple subDevice ");
            code = ResultCode.ERR_USDK_NOT_SUPPORT;
            return code;
        }

        DeviceAttrWriteReq req = new DeviceAttrWriteReq();
        try {
            req.setNativeSender(sender);
            req.setDevId(devId);
            req.setName(name);
            req.setValue(value);
            req.setTimeout(timeout);
            req.setSubDev(subDev);
            //同步请求
            DeviceAttrWriteResp response = (DeviceAttrWriteResp) RequestExecutor.getInstance().execute(req, timeout);
            code = ResultCode.fromCode(response.getErrNo());
            // Only the invalid command case carries the response's reason along with the code.
            if (code == ResultCode.RET_USDK_INVALID_COMMAND) {
                code.setErrorCode(response.getReason());
            }
        } catch (IllegalArgumentException ex) {
            Logger.debug("tryWriteDeviceAttribute Error = %s", ex.getMessage());
            code = ResultCode.ERR_USDK_INVALID_PARAM;
        }
        return code;
    }

    /**
     * 通知运行设备的代码段
     *
     * @param sender    请求的sender
     * @param devId     需要运行代码段的设备Id
     * @param name      代码段的名字
     * @param args      当前代码段所需要的参数(入参)
     * @param subDev    可以在子设备上运行代码段
     * @param timeout   超时时间
     * @param infoValue 异步返回结果
     */
    public void execDeviceOperation(final NativeSender sender, final String devId,
                                    final String name, final List<DeviceArgument> args,
                                    final ArrayList<SubDev> subDev, final int timeout,
                                    final ResultCallback infoValue) {
        // Same pattern as writeDeviceAttribute, with the operation run by tryExecDeviceOperation.
        new BackgroundTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                return tryExecDeviceOperation(sender, devId, name, args, subDev, timeout);
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                if (infoValue != null) {
                    infoValue.onResult(result);
                } else {
                    Logger.error("execDeviceOperation callback is null,so give up callback");
                }
            }
        }.execute();
    }

    /**
     * 判断受控子设备列表中是否包含多个子设备(按 类型-ID 计数)
     *
     * @param subDev 受控子设备对象列表
     */
    private boolean hasMultipleSubDevices(final ArrayList<SubDev> subDev) {
        if (CollectionUtils.isEmpty(subDev)) {
            return false;
        }

        List<String> ctlSubDevList = new ArrayList<String>();
        for (SubDev sub : subDev) {
            if (sub.getIds() != null) {
                for (int id : sub.getIds()) {
                    String devIdentifier = sub.getType() + "-" + id;
                    ctlSubDevList.add(devIdentifier);
                }
            }
        }

        return ctlSubDevList.size() > 1;
    }

    /**
     * 通知运行设备的代码段
     *
     * @param sender  请求的sender
     * @param devId   需要运行代码段的设备Id
     * @param name    代码段的名字
     * @param args    当前代码段所需要的参数(入参)
     * @param subDev  可以在子设备上运行代码段
     * @param timeout 超时时间
     */
    protected ResultCode tryExecDeviceOperation(final NativeSender sender, final String devId,
                                                final String name, final List<DeviceArgument> args,
                                                final ArrayList<SubDev> subDev, final int timeout) {
        // Applies the same three early checks as the read and write paths.
        ResultCode code;
        if (!isStarted()) {
            code = ResultCode.ERR_USDK_UNSTARTED;
            return code;
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger.debug("tryExecDeviceOperation error, this thread is UI Thread!");
            code = ResultCode.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
            return code;
        }

        ControlDevice execDevice = devices.get(devId);
        if (hasMultipleSubDevices(subDev) && execDevice != null && execDevice.isCommercialAirconditioner()) {
            Logger.debug("tryExecDeviceOperation Commercial air conditioning does not support control multiple subDevice ");
            code = ResultCode.ERR_USDK_NOT_SUPPORT;
            return code;
        }

        DeviceOperReq req = new DeviceOperReq();
        try {
            req.setNativeSender(sender);
            req.setDevId(devId);
            req.setOp(name);
            //List<DeviceArgument> 转换为ArrayList<OperArgs>
            ArrayList<OperArgs> argss = new ArrayList<OperArgs>(args.size());
            //参数
            for (DeviceArgument argument : args) {
                OperArgs arg = new OperArgs();
                arg.setValue(argument.getValue());
                arg.setName(argument.getName());
                argss.add(arg);
            }
            req.setArgs(argss);
            req.setSubDev(subDev);
            req.setTimeout(timeout);
            //同步请求
            BasicDeviceResp response = (DeviceOperResp) RequestExecutor.getInstance().execute(req);
            code = ResultCode.fromCode(response.getErrNo());
            if (code == ResultCode.RET_USDK_INVALID_COMMAND) {
                code.setErrorCode(response.getReason());
            }

        } catch (IllegalArgumentException ex) {
            Logger.debug("tryExecDeviceOperation Error = %s", ex.getMessage());
            code = ResultCode.ERR_USDK_INVALID_PARAM;
        }
        return code;
    }
}
