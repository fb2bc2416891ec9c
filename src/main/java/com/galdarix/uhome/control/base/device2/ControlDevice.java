/*
 * Defines the abstract base for a controllable device. It keeps the connection status, alarm list,
 * attribute map and listener, and leaves connecting, reading, writing, operations and release to
 * subclasses. A SubDeviceInfo gives the device its role: when the info has an attribute list the
 * device acts as a main device holding sub-devices, and when it has a main device the device is a
 * sub-device keyed as mainDevId-subType-subIndex. Status changes go through updateStatus, which
 * notifies the listener. When a main device goes offline, updateStatus pushes the same status to
 * each sub-device and clears the attributes.
 */
package com.galdarix.uhome.control.base.device2;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.api.BaseDeviceInfo;
import com.galdarix.uhome.base.api.ProtocolType;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.api.SdkCore;
import com.galdarix.uhome.control.base.info.SubDeviceInfo;
import com.galdarix.uhome.control.base.json.SubDev;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 控制模块的抽象设备类
 */
public abstract class ControlDevice extends BaseDeviceInfo {

    static {
        // Runs once when the class is initialized, before the first device of any subclass is
        // constructed.
        SdkCore.getInstance().init();
    }

    /**
     * Null for a plain device. initDeviceInfo fills it as a main-device info, and setDeviceInfo
     * fills it as a sub-device info. hasSubDevices and hasMainDevice derive the device's role from
     * it.
     */
    private SubDeviceInfo deviceInfo;

    /**
     * Assigned only through updateStatus, which ignores a value equal to the current one.
     */
    private DeviceStatus status;
    private DeviceCallback listener;

    private ArrayList<DeviceAlarm> alarms;
    private HashMap<String, DeviceAttribute> attributes;

    /**
     * These start false and are read and written only through the accessors below.
     */
    private AtomicBoolean onlineFlag;
    private AtomicBoolean updateFlag;
    private AtomicBoolean configFlag;
    private AtomicBoolean busyFlag;

    /**
     * 设备最后一次确定在线
     */
    private long lastOnlineTime;

    private AtomicBoolean alive;

    public ControlDevice(String uplusId, String devId, String devPasscode, int type) {
        super(uplusId, devId, devPasscode, type);
        // Runs while listener is still null, so the initial STATUS_UNCONNECT fires no callback.
        // deviceInfo is still null here, so hasSubDevices is false and the not-yet-created
        // attributes map is never touched.
        updateStatus(DeviceStatus.STATUS_UNCONNECT, 0);
        alarms = new ArrayList<>();
        attributes = new HashMap<>();

        onlineFlag = new AtomicBoolean(false);
        updateFlag = new AtomicBoolean(false);
        configFlag = new AtomicBoolean(false);
        busyFlag = new AtomicBoolean(false);

        // Starts at construction time rather than zero; updateLastOnlineTime moves it forward.
        lastOnlineTime = System.currentTimeMillis();
        alive = new AtomicBoolean(false);

        // initDeviceInfo is overridable and is called from the constructor, so a subclass override
        // runs before that subclass's own field initializers.
        initDeviceInfo();
    }

    /**
     * 初始化设备信息。如果本身就是主设备，那一开始就初始化主设备的deviceInfo。
     */
    protected void initDeviceInfo() {
        // Only commercial air-conditioner devices whose type value is 2 or 129 start as main
        // devices. Every other device keeps deviceInfo null until setDeviceInfo is called.
        if (ProtocolType.COMMERCIAL_AIRCONDITION == getProtocol()
                && (2 == getTypeValue() || 129 == getTypeValue())) {
            deviceInfo = new SubDeviceInfo();
            deviceInfo.setMain();
        }
    }

    /**
     * 设备设置次设备信息。
     */
    public void setDeviceInfo(BaseDeviceInfo mainInfo, int subType, int subIndex) {
        // Replaces any existing info, including a main-device one, so the device becomes a
        // sub-device of mainInfo.
        deviceInfo = new SubDeviceInfo();
        deviceInfo.setSub(mainInfo, subType, subIndex);
    }

    public SubDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Returns null unless the device has a main device. For a main device with devId A1, subType 3
     * and subIndex 2, the key is A1-3-2. The format uses the default locale, so %d follows that
     * locale's digits.
     */
    public String getDeviceKey() {

        if (!hasMainDevice()) {
            return null;
        }

        return formatDeviceKey(deviceInfo);
    }

    private String formatDeviceKey(SubDeviceInfo deviceInfo) {
        return String.format(Locale.getDefault(),
                "%s-%d-%d",
                deviceInfo.getMainDevice().getDevId(),
                deviceInfo.getSubType(),
                deviceInfo.getSubIndex());
    }

    public BaseDeviceInfo getMainDevice() {
        return hasMainDevice() ? deviceInfo.getMainDevice() : null;
    }

    public ArrayList<ControlDevice> getSubDevices() {
        return hasSubDevices() ? deviceInfo.getAttrs() : null;
    }

    /**
     * 添加子设备，仅主设备支持
     */
    public void addSubDevice(ControlDevice device) {
        // When a listener is set, it receives the full sub-device list after each addition.
        if (!hasSubDevices()) {
            Logger.error("this is not a main device, not support addSubDevice ");
        } else {
            deviceInfo.addAttr(device);
            if (listener != null) {
                listener.onSubDevicesChanged(deviceInfo.getAttrs());
            }
        }
    }

    /**
     * Scans the sub-devices in order and returns the first one matching both subType and subIndex.
     * Returns null when nothing matches or when this is not a main device.
     */
    public ControlDevice findSubDevice(int subType, int subIndex) {
        if (hasSubDevices()) {
            for (ControlDevice device : deviceInfo.getAttrs()) {
                if (subType == device.deviceInfo.getSubType() && subIndex == device.deviceInfo.getSubIndex()) {
                    return device;
                }
            }
        } else {
            Logger.error("this is not a main device, not support getSubDevice ");
        }
        return null;
    }

    public boolean isDeviceInfoNull() {
        return deviceInfo == null;
    }

    public boolean hasSubDevices() {
        return !isDeviceInfoNull() && deviceInfo.getAttrs() != null;
    }

    public boolean hasMainDevice() {
        return !isDeviceInfoNull() && deviceInfo.getMainDevice() != null;
    }

    public DeviceStatus getStatus() {
        return status;
    }

    /**
     * A repeated status does nothing, and no callback fires even when errCode differs. When a main
     * device changes to STATUS_OFFLINE, each sub-device is updated recursively, so their listeners
     * fire too, and this device's attributes are cleared. Other statuses do not propagate to
     * sub-devices.
     */
    public void updateStatus(DeviceStatus status, int errCode) {

        if (status != this.status) {
            this.status = status;
            if (listener != null) {
                listener.onStatusChanged(status, errCode);
            }

            // 如果设备离线了，子设备也要更新状态
            if (hasSubDevices() && status == DeviceStatus.STATUS_OFFLINE) {
                for (ControlDevice device : deviceInfo.getAttrs()) {
                    device.updateStatus(status, errCode);
                }
                // 所有子设备掉线，清空属性列表
                attributes.clear();
            }
        }
    }

    public void setListener(DeviceCallback listener) {
        this.listener = listener;
    }

    public DeviceCallback getListener() {
        return listener;
    }

    public HashMap<String, DeviceAttribute> getAttributes() {
        return attributes;
    }

    public ArrayList<DeviceAlarm> getAlarms() {
        return alarms;
    }

    /**
     * 获取设备的子设备列表，参考 {@link SubDev}。
     * 主设备返回一个类型为0、ID列表为空的SubDev；
     * 子设备返回只包含自己的SubDev；
     * 其他设备返回空列表。
     */
    public ArrayList<SubDev> buildSubDevList() {

        ArrayList<SubDev> subDevs;

        // A sub-device with subType 3 and subIndex 2 yields one SubDev of type 3 with ids [2]. The
        // main-device check comes first, so a device whose info has both an attribute list and a
        // main device takes the main-device branch.
        if (hasSubDevices()) {
            subDevs = new ArrayList<>();

            SubDev subDev = new SubDev();
            subDev.setType(0);
            subDev.setIds(new ArrayList<Integer>());
            subDevs.add(subDev);

        } else if (hasMainDevice()) {
            subDevs = new ArrayList<>();

            SubDev subDev = new SubDev();
            subDev.setType(getDeviceInfo().getSubType());

            ArrayList<Integer> indexList = new ArrayList<>();
            indexList.add(getDeviceInfo().getSubIndex());

            subDev.setIds(indexList);
            subDevs.add(subDev);
        } else {
            subDevs = new ArrayList<>(0);
        }

        return subDevs;

    }

    /**
     * 设备离线，清空设备的缓存
     */
    public void onDisconnect() {

        // Status returns to STATUS_UNCONNECT, and the listener is notified only if the status
        // actually changed. Sub-device status propagates only for STATUS_OFFLINE, so sub-devices
        // keep their state here.
        Logger.info("device <%s> disconnect...,so clear all", getDevId());

        //clear device info
        updateStatus(DeviceStatus.STATUS_UNCONNECT, 0);
        alarms.clear();
        attributes.clear();
    }

    public abstract void connect(ResultCallback callback);

    public abstract void setGatewayAndPort(String gateway, int port, ResultCallback callback);

    public abstract void readAttribute(String name, int timeout, InfoCallback callback);

    public abstract void getDeviceBindInfo(String token, final OperationCallback callback);

    public abstract void readAttribute(final String name, final InfoCallback callback);

    public abstract void writeAttribute(String name, String value, int timeout, final ResultCallback callback);

    public abstract void writeAttribute(String name, String value, final ResultCallback callback);

    public abstract void writeAttribute(String name, String value, ArrayList<SubDev> subDevs, int timeout, ResultCallback callback);

    public abstract void execOperation(String name, ArrayList<DeviceArgument> args, int timeout, final ResultCallback callback);

    public abstract void execOperation(String name, ArrayList<DeviceArgument> args, final ResultCallback callback);

    public abstract void execOperation(String name, ArrayList<DeviceArgument> args, ArrayList<SubDev> subDevs, int timeout, final ResultCallback callback);

    public abstract void refreshDevice(ResultCallback callback);

    public abstract void disconnect(ResultCallback result);


    public abstract void release();

    public boolean isUpdateFlag() {
        return updateFlag.get();
    }

    public void setUpdateFlag(boolean flag) {
        updateFlag.set(flag);
    }

    public boolean isOnlineFlag() {
        return onlineFlag.get();
    }

    public void setOnlineFlag(boolean onlineFlag) {
        this.onlineFlag.set(onlineFlag);
    }

    public boolean isConfigFlag() {
        return configFlag.get();
    }

    public void setConfigFlag(boolean configFlag) {
        this.configFlag.set(configFlag);
    }

    public long getLastOnlineTime() {
        return lastOnlineTime;
    }

    public void updateLastOnlineTime() {
        // The log uses getDeviceKey, which is null for any device without a main device.
        Logger.debug("checkOnline updateLastOnLineTime <%s>", getDeviceKey());

        this.lastOnlineTime = System.currentTimeMillis();
    }

    public boolean isAlive() {
        return alive.get();
    }

    public void setAlive(boolean alive) {
        this.alive.set(alive);
    }

    /**
     * A narrower test than initDeviceInfo: only type value 2 counts here, not 129.
     */
    public boolean isCommercialAirconditioner() {
        return getProtocol() == ProtocolType.COMMERCIAL_AIRCONDITION
                && getTypeValue() == 2;
    }

    public boolean isBusy() {
        return busyFlag.get();
    }

    public void setBusy(boolean busy) {
        this.busyFlag.set(busy);
    }
}
