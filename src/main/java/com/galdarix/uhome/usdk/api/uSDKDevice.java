/*
 * Keeps up to two transport objects for one appliance, a LocalDevice and a CloudDevice, and
 * repeatedly elects one of them as mControlDevice, through which reads, writes, operations and
 * status all pass. The election scores each candidate by transport (local 2, cloud 1), plus a
 * status weight once the app has asked to connect (mIsCare), and it is re-run by
 * updateControlDevice, by status callbacks, by cloud-state changes and by disconnect. The elected
 * object carries mControlDeviceListener, which turns status, attribute, alarm and sub-device
 * events into ListenerDispatcher notifications. The other object carries mGrabControlListener,
 * which only re-runs the election. Sub-devices are further uSDKDevice instances that point to
 * their main device and are cached in one map per transport. The synchronous execDeviceOperation
 * waits up to 7000 ms for the asynchronous result.
 */
package com.galdarix.uhome.usdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.util.CollectionUtils;
import com.galdarix.library.common.util.Converter;
import com.galdarix.uhome.base.api.DeviceProtocol;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.api.ResultCode;
import com.galdarix.uhome.control.base.ControlConstants;
import com.galdarix.uhome.control.base.device2.ControlDevice;
import com.galdarix.uhome.control.base.device2.DeviceAlarm;
import com.galdarix.uhome.control.base.device2.DeviceArgument;
import com.galdarix.uhome.control.base.device2.DeviceAttribute;
import com.galdarix.uhome.control.base.device2.DeviceCallback;
import com.galdarix.uhome.control.base.device2.DeviceStatus;
import com.galdarix.uhome.control.base.device2.InfoCallback;
import com.galdarix.uhome.control.base.device2.OperationCallback;
import com.galdarix.uhome.control.base.json.SubDev;
import com.galdarix.uhome.control.cloud.device.CloudDevice;
import com.galdarix.uhome.control.cloud.device.CloudDeviceManager;
import com.galdarix.uhome.control.local.device.LocalDevice;
import com.galdarix.uhome.control.local.service.LocalControlService;
import com.galdarix.uhome.search.model.DeviceInfo;
import com.galdarix.uhome.search.model.SearchManager;
import com.galdarix.uhome.usdk.api.interfaces.DeviceDeleteListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceBindInfoCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKReadAttributeCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class uSDKDevice extends uSDKDeviceInfo
{
    
    /**
     * Sizes the array built by getAllControlDevice, which has exactly two slots: cloud at index 0
     * and local at index 1.
     */
    private static final int NET_TYPE_COUNT = 2;
    
    private static final long serialVersionUID = -7919399627544268516L;
    
    /**
     * When true, connecting uses refreshDevice instead of connect. connectNeedProperties sets it
     * to true and connect sets it to false; connectControlDevice, refreshConnection and
     * restoreConnection read it.
     */
    private AtomicBoolean mNeedProperty;
    
    /**
     * Set true by connect and connectNeedProperties and false by disconnect, and only for
     * non-sub-devices. It adds the status weight in getPriority, decides whether electing nothing
     * destroys the device or keeps the current one, and decides whether refreshConnection connects
     * idle slots or disconnects busy ones.
     */
    private AtomicBoolean mIsCare;
    
    /**
     * Sub-devices discovered on the local object, keyed by their device key. getSubDevMap returns
     * this map while the net type is NET_LOCAL.
     */
    private ConcurrentHashMap<String, uSDKDevice> mSubDevMapLocal;
    
    /**
     * Sub-devices discovered on the cloud object. getSubDevMap returns it while the net type is
     * NET_REMOTE.
     */
    private ConcurrentHashMap<String, uSDKDevice> mSubDevMapCloud;
    
    /**
     * The last status sent to listeners. notifyStatusChange writes it only when the status really
     * changes, so a repeated status produces no second notification.
     */
    private DeviceStatus mDeviceStatus;
    
    /**
     * A nonzero value, together with care and an elected device, makes electControlDevice keep
     * every connection instead of switching devices. It is reset to 0 by init, by building a new
     * local device and by setControlDevice.
     */
    private int mOffLineReason;
    
    /**
     * The elected transport object. getIp, readAttribute, writeAttribute, execOperation, getType
     * and toString call it directly, so they need election to have produced a device first.
     */
    private ControlDevice mControlDevice;
    
    private LocalDevice localDevice;
    
    private CloudDevice cloudDevice;
    
    /**
     * Set only for sub-devices built by refreshSubDeviceMap. refreshNetType copies the main
     * device's net type when this is set.
     */
    private uSDKDevice mMainDevice;
    
    private DeviceProtocol mProtocolType;
    
    private boolean mIsCloudFirst;
    
    /**
     * Holds the status weights that getPriority adds while the device is cared for. They run from
     * 10 for UNCONNECT up to 50 for READY, so a usable cloud object can outrank an offline local
     * one.
     */
    private HashMap<DeviceStatus, Integer> mDeviceStatusPriorityMap;
    
    private IuSDKDeviceListener deviceListener;
    
    private DeviceCallback mControlDeviceListener;
    
    private DeviceCallback mGrabControlListener;

    /**
     * Stores version strings for the device. refreshBaseInfo only puts entries whose key and value
     * are both non-empty, and the getters turn a missing key into "".
     */
    private ConcurrentHashMap<String, String> mBaseInfoMap;
    
    /**
     * Holds NET_LOCAL or NET_REMOTE according to the class of the elected object, or the main
     * device's value for a sub-device. It stays null until first set, and while it is null
     * getSubDevMap and getSubDeviceList return null.
     */
    uSDKDeviceNetTypeConst netTypeConst;
    
    private DeviceDeleteListener mDeviceDelListener;
    
    /**
     * Connection parameters passed to updateControlDevice. ip, port, token, protocolType and
     * securityVersion are read only for the local object; for the cloud object the config matters
     * only through its null check and its uplusId.
     */
    public static class DeviceConfig {
        public String uplusId;
        public String ip;
        public int port;
        public String token;
        public DeviceProtocol protocolType;
        public int securityVersion;
    }
    
    /**
     * Builds a top-level device: no main device, so the transport is chosen by election.
     */
    protected uSDKDevice(ControlDevice controlDevice)
    {
        this(null, controlDevice);
    }
    
    /**
     * The listeners must exist before pushControlDevice, because it attaches them.
     * pushControlDevice must also leave mControlDevice set, because the ids and init read it right
     * afterwards.
     */
    protected uSDKDevice(uSDKDevice mainDevice, ControlDevice controlDevice)
    {
        super();
        mNeedProperty = new AtomicBoolean(false);
        mIsCare = new AtomicBoolean(false);
        mIsCloudFirst = false;
        // Status weights used by getPriority. With care, for example, local CONNECTING scores
        // 2+30=32 and cloud READY scores 1+50=51.
        mDeviceStatusPriorityMap = new HashMap<DeviceStatus, Integer>();
        mDeviceStatusPriorityMap.put(DeviceStatus.STATUS_UNCONNECT, 10);
        mDeviceStatusPriorityMap.put(DeviceStatus.STATUS_OFFLINE, 20);
        mDeviceStatusPriorityMap.put(DeviceStatus.STATUS_CONNECTING, 30);
        mDeviceStatusPriorityMap.put(DeviceStatus.STATUS_CONNECTED, 40);
        mDeviceStatusPriorityMap.put(DeviceStatus.STATUS_READY, 50);

        mSubDevMapLocal = new ConcurrentHashMap<>();
        mSubDevMapCloud = new ConcurrentHashMap<>();
        // Starting status. pushControlDevice overwrites it with the control object's own status
        // when it adopts a sub-device object directly.
        mDeviceStatus = DeviceStatus.STATUS_UNCONNECT;
        initControlDeviceListener();
        mProtocolType = DeviceProtocol.DEV_PROT_STD;
        // For a top-level object this routes through electControlDevice. Care is still false at
        // this point, so the only non-null slot wins on its base priority alone.
        pushControlDevice(controlDevice);
        setUplusId(mControlDevice.getUplusId());
        setDeviceId(mControlDevice.getDevId());
        // pushControlDevice has already run refreshNetType while mMainDevice was still null, which
        // classified the sub-device by its own class. Copying the main device's net type here
        // overrides that result.
        if (mainDevice != null)
        {
            mMainDevice = mainDevice;
            setNetTypeConst(mainDevice.netTypeConst);
        }

        // Must run after mControlDevice is set, because refreshBaseInfoMap looks up its device id.
        init();
    }
    
    /**
     * Used only by newRemoteDeviceInstance. It fills in just the superclass ids and the online
     * flag, and leaves the care flags, the sub-device maps, the listeners and mControlDevice null.
     */
    private uSDKDevice(String uplusId, String deviceId, boolean online)
    {
        super(deviceId, uplusId, online);
    }
    
    /**
     * Resets the offline reason and fills the base-info map. The null check keeps an existing map,
     * so entries already stored are not dropped.
     */
    private void init()
    {
        mOffLineReason = 0;
        
        if (mBaseInfoMap == null)
        {
            mBaseInfoMap = new ConcurrentHashMap<>();
        }
        refreshBaseInfoMap();
    }

    /**
     * Creates both callbacks once. setControlDeviceListener and pushControlDevice then hand one or
     * the other to each transport object as the election changes.
     */
    private void initControlDeviceListener() {
        // Attached to the object that is not elected. It ignores everything except status, and
        // when a main device's standby object becomes CONNECTED or READY it re-runs the election
        // so that object can take over.
        mGrabControlListener = new DeviceCallback()
        {
            
            @Override
            public void onStatusChanged(DeviceStatus status, int type)
            {
                if (!isSubDevice())
                {
                    if (status == DeviceStatus.STATUS_CONNECTED || status == DeviceStatus.STATUS_READY)
                    {
                        electControlDevice();
                    }
                }
            }
            
            @Override
            public void onSubDevicesChanged(List<ControlDevice> subDevices)
            {
                
            }
            
            @Override
            public void onAttributesChanged(HashMap<String, DeviceAttribute> attributes)
            {
                
            }
            
            @Override
            public void onAlarmsChanged(List<DeviceAlarm> alarms)
            {
                
            }
        };
        
        // Attached to the elected object, and the only path by which device events reach
        // ListenerDispatcher.
        mControlDeviceListener = new DeviceCallback()
        {
            
            @Override
            public void onStatusChanged(DeviceStatus status, int type)
            {
                // A sub-device has no election of its own, so its status is passed straight
                // through; notifyStatusChange drops repeats.
                if (isSubDevice())
                {
                    notifyStatusChange(status, type);
                }
                else
                {
                    // A degraded status triggers a re-election. The status reported afterwards is
                    // read from mControlDevice, because the election may have switched objects.
                    // Example with care: local goes OFFLINE (2+20=22) while cloud is READY
                    // (1+50=51), so cloud is elected and READY is reported.
                    if (status == DeviceStatus.STATUS_UNCONNECT || status == DeviceStatus.STATUS_OFFLINE
                        || status == DeviceStatus.STATUS_CONNECTING)
                    {
                        electControlDevice();
                    }
                    DeviceStatus nStatus = mControlDevice.getStatus();
                    
                    if (mDeviceStatus != nStatus)
                    {
                        notifyStatusChange(nStatus, type);
                    }
                }
            }
            
            @Override
            public void onSubDevicesChanged(List<ControlDevice> subDevices)
            {
                // Refreshes both sub-device maps from their objects, then dispatches the list for
                // the active net type.
                refreshSubDeviceMap();
                ListenerDispatcher.getInstance().notifySubDeviceListChange(uSDKDevice.this, getSubDeviceList());
            }
            
            @Override
            public void onAttributesChanged(HashMap<String, DeviceAttribute> attributes)
            {
                // Wraps each attribute and sends only the map's values as a list, so listeners get
                // no keys.
                HashMap<String, uSDKDeviceAttribute> maps =
                    CollectionUtils.transformMap(attributes, new Converter<DeviceAttribute, uSDKDeviceAttribute>()
                    {
                        @Override
                        public uSDKDeviceAttribute convert(DeviceAttribute source)
                        {
                            return new uSDKDeviceAttribute(source);
                        }
                    });
                
                ArrayList<uSDKDeviceAttribute> nattrs = new ArrayList<uSDKDeviceAttribute>(maps.values());
                ListenerDispatcher.getInstance().notifyDeviceAttributeChange(uSDKDevice.this, nattrs);
            }
            
            @Override
            public void onAlarmsChanged(List<DeviceAlarm> alarms)
            {
                // Wraps each alarm in a uSDKDeviceAlarm in list order before dispatching.
                ArrayList<uSDKDeviceAlarm> nAlarms =
                    CollectionUtils.transformList(alarms, new Converter<DeviceAlarm, uSDKDeviceAlarm>()
                    {
                        @Override
                        public uSDKDeviceAlarm convert(DeviceAlarm source)
                        {
                            return new uSDKDeviceAlarm(source);
                        }
                    });
                
                ListenerDispatcher.getInstance().notifyDeviceAlarm(uSDKDevice.this, nAlarms);
            }
            
        };
    }
    
    /**
     * Passes the new id on to both transport objects, so whichever one is elected later reports
     * the same id. doMergeCase calls this when a config brings a different id.
     */
    @Override
    protected void setUplusId(String uplusId)
    {
        super.setUplusId(uplusId);
        
        if (localDevice != null)
        {
            localDevice.setUplusId(uplusId);
        }
        
        if (cloudDevice != null)
        {
            cloudDevice.setUplusId(uplusId);
        }
    }
    
    /**
     * setIp, setPort and setSecurityVer act only on the local object and do nothing when there is
     * none.
     */
    private void setIp(String ip)
    {
        if (localDevice != null)
        {
            localDevice.setIp(ip);
        }
    }
    
    private void setPort(int port)
    {
        if (localDevice != null)
        {
            localDevice.setPort(port);
        }
    }
    
    private void setSecurityVer(int version)
    {
        if (localDevice != null)
        {
            localDevice.setSecurityVersion(version);
        }
    }
    
    /**
     * Places an object into the cloud or local slot by instanceof. An object of neither type is
     * ignored. instanceof also accepts subclasses, while getOriginalPriority compares exact
     * classes.
     */
    private void distributeControlDevice(ControlDevice controlDevice)
    {
        if (null == controlDevice)
        {
            Logger.error("distribute a null control device");
            return;
        }
        else if (controlDevice instanceof LocalDevice)
        {
            localDevice = (LocalDevice)controlDevice;
        }
        else if (controlDevice instanceof CloudDevice)
        {
            cloudDevice = (CloudDevice)controlDevice;
        }
    }
    
    /**
     * A sub-device object is adopted directly, unless it equals the current one. Anything else
     * goes through the election.
     */
    private void pushControlDevice(ControlDevice controlDevice)
    {
        distributeControlDevice(controlDevice);
        
        if (controlDevice.hasMainDevice())
        {
            if (mControlDevice == null)
            {
                // 新设备
            }
            else
            {
                if (controlDevice != null && mControlDevice.equals(controlDevice))
                {
                    // 设备没变
                    return;
                }
            }
            
            // The status is taken from the new object without notifying anyone, and the control
            // listener is attached so its later changes do notify.
            mControlDevice = controlDevice;
            mDeviceStatus = mControlDevice.getStatus();
            mControlDevice.setListener(mControlDeviceListener);
            refreshNetType();
        }
        else
        {
            electControlDevice();
        }
    }
    
    /**
     * make the localdevice. <br>
     * ---if offline, delete the offline device ---else do create operation
     * @param config - localdevice info
     */
    private void makeLocalDevice(DeviceConfig config)
    {
        // case 1
        if (config == null)
        {
            // A null config means this transport is gone. The object is released only if it is not
            // the active transport, but the slot is cleared in both cases. An active object that
            // is dropped this way is released later by setControlDevice, once isDeadControlDevice
            // finds no slot of its class.
            Logger.debug("makeLocalDevice <%s> to null", getDeviceId());
            
            if (localDevice != null)
            {
                if (getNetType() != uSDKDeviceNetTypeConst.NET_LOCAL)
                {
                    localDevice.release();
                }
                localDevice = null;
            }
            return;
        }
        
        // case 2
        if (doMergeCase(localDevice, config))
        {
            // An existing local object is updated in place by doMergeCase and never replaced by a
            // new one.
            Logger.debug("makeLocalDevice<%s> device del merge situation", getDeviceId());
            return;
        }

        // case 3
        Context context = uSDKManager.getSingleInstance().getApplicationContext();
        // Reached only when the slot was empty, because doMergeCase returns true whenever an
        // object already exists.
        localDevice = new LocalDevice(context,
            getDeviceId(), getUplusId(), config.ip, config.port, config.token,
            config.protocolType,
            config.securityVersion);
        // The new object gets the grab or control listener, and is connected right away if the
        // device is cared for. The election in updateControlDevice may then promote it.
        setControlDeviceListener();
        refreshConnection();
        // A freshly built local connection clears any earlier offline reason, which unfreezes the
        // election in doSpecialLocalOfflineCase.
        setOffLineReason(0);
    }
    
    /**
     * make the cloud device. <br>
     * ---if offline, delete the offline device ---else do create operation
     * @param config - cloud info
     */
    private void makeCloudDevice(DeviceConfig config)
    {
        // case 1
        if (config == null)
        {
            // Mirrors the local case: the cloud object is released only when it is not the active
            // transport.
            Logger.debug("makeCloudDevice<%s> to null", getDeviceId());
            
            if (cloudDevice != null)
            {
                if (getNetType() != uSDKDeviceNetTypeConst.NET_REMOTE)
                {
                    cloudDevice.release();
                }
                cloudDevice = null;
            }
            
            return;
        }

        // case 2
        if (doMergeCase(cloudDevice, config))
        {
            // An existing cloud object only gets its uplusId reconciled here.
            Logger.debug("makeCloudDevice<%s> device del merge situation", getDeviceId());
            return;
        }

        // case 3
        CloudDeviceManager cloudUser = uSDKDeviceManager.getSingleInstance().getCloudUser();
        // Without a cloud user no cloud object is created, and the cloud slot stays empty.
        if (cloudUser == null)
        {
            Logger.error("updateControlDevice create cloud device with null user");
            return;
        }

        // The cloud object is created from this device's ids only; the config's ip, port and token
        // do not apply to it.
        cloudDevice = cloudUser.createDevice(getDeviceId(), getUplusId());

        // Same listener and connection reconciliation as for a new local object.
        setControlDeviceListener();
        refreshConnection();
    }
    
    /**
     * Entry point for a transport appearing, changing or disappearing. Every net type, even one
     * with no case here, ends in an election, so the elected object always reflects the current
     * slots.
     */
    protected void updateControlDevice(DeviceConfig config, uSDKDeviceNetTypeConst net)
    {
        Logger.debug("updateControlDevice<%s> net type<%s>", getDeviceId(), net.getValue());

        switch (net)
        {
            case NET_LOCAL:
                makeLocalDevice(config);
                break;
            case NET_REMOTE:
                makeCloudDevice(config);
                break;
            default:
                break;
        }

        electControlDevice();
    }
    
    /**
     * Sub-devices follow their main device and do not re-elect on their own.
     */
    protected void onCloudStateChange()
    {
        if (!isSubDevice())
        {
            electControlDevice();
        }
    }
    
    /**
     * Returns true only when an object is elected, an offline reason is set and the device is
     * cared for. In that state the election holds its current choice and keeps every busy
     * connection.
     */
    private boolean doSpecialLocalOfflineCase()
    {
        if (mControlDevice != null && getOffLineReason() != 0
            && mIsCare.get())
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns 0 for an empty slot, so it can never win. Without care only the transport counts:
     * local 2 beats cloud 1 whatever their status. With care the status weight is added; a status
     * missing from the map leaves only the base value.
     */
    private int getPriority(ControlDevice device)
    {
        if (device == null)
        {
            return 0;
        }
        
        int orgirinPriority = getOriginalPriority(device);
        
        if (mIsCare.get())
        {
            Integer priorityIndex = mDeviceStatusPriorityMap.get(device.getStatus());
            if (priorityIndex == null)
            {
                return orgirinPriority;
            }

            orgirinPriority += priorityIndex;
        }
        
        return orgirinPriority;
    }
    
    /**
     * Uses exact class equality, so any other class, subclasses included, scores 0 and is never
     * elected.
     */
    private int getOriginalPriority(ControlDevice device)
    {
        int priorityIndex = 0;
        if (device != null)
        {
            if (device.getClass().equals(LocalDevice.class))
            {
                priorityIndex = 2;
            }
            else if (device.getClass().equals(CloudDevice.class))
            {
                priorityIndex = 1;
            }
        }
        return priorityIndex;
    }
    
    /**
     * Picks the highest-priority slot and either switches to it, keeps the current object, or
     * destroys the device.
     */
    private void electControlDevice()
    {
        if (doSpecialLocalOfflineCase())
        {
            keepConnectionAll();
            Logger.debug("electControlDevice<%s> local offline reason = %d", getDeviceId(), getOffLineReason());
            return;
        }

        // Index 0 is cloud and index 1 is local, as built by getAllControlDevice.
        ControlDevice[] controlDeivces = getAllControlDevice();

        int []priority = new int[controlDeivces.length];
        for (int i = 0; i < controlDeivces.length; i++)
        {
            priority[i] = getPriority(controlDeivces[i]);
        }
        
        // highIndex starts one past the end to mean "none". Because the comparison is strictly
        // greater than 0, slots scoring 0 stay unelected, and on a tie the earlier slot, cloud,
        // wins.
        int highIndex = priority.length;
        int highValue = 0;
        for (int i = 0; i < priority.length; i++)
        {
            if (priority[i] > highValue)
            {
                highValue = priority[i];
                highIndex = i;
            }
        }

        String did = getDeviceId() == null ? "null" : getDeviceId();

        Logger.debug("XXXXdevice id " + did + "the big one" + "%d", highIndex);
        Logger.debug("XXXXdevice id %s local status %s", did, localDevice == null ? "lost" : localDevice.getStatus());
        Logger.debug("XXXXdevice id %s cloud status %s", did, cloudDevice == null ? "lost" : cloudDevice.getStatus());

        // A highIndex still equal to the array length means every slot scored 0, for example both
        // slots empty.
        ControlDevice device =
            highIndex >= controlDeivces.length ? null : controlDeivces[highIndex];

        // With nothing electable and no care, the device is released and reported as removed. With
        // care, the current object is kept and only disconnected if it is busy.
        if (device == null)
        {
            if (!mIsCare.get())
            {
                // 状态全是unconnect/offline 且不关心 ==> 删设备
                destroy();
                notifyDel();
            }
            else
            {
                // 关心，但是没有好的设备，keep原有的服务对象
                keepConnection(mControlDevice);
            }
        }
        else
        {
            // 换设备
            setControlDevice(device);
        }

        Logger.debug("XXXXdevice id %s class %s", did, mControlDevice == null ? "lost" : mControlDevice.getClass());
    }

    /**
     * Returns false only when there is no existing object, which tells the caller to build one.
     * Otherwise it copies changed config fields into the existing objects and returns true, so the
     * caller stops.
     */
    private boolean doMergeCase(ControlDevice device, DeviceConfig config)
    {
        // case 2
        if (device == null)
        {
            return false;
        }

        boolean isChanged = false;
        String uplusId1 = device.getUplusId();
        // Null-safe inequality test: a null stored id and a null config id count as equal.
        if (uplusId1 == null ? config.uplusId != null : !uplusId1.equals(config.uplusId)) {
            setUplusId(config.uplusId);
            isChanged = true;
        }
        // ip, port, security version, token and protocol apply only to a local object.
        if (device instanceof LocalDevice)
        {
            String ip1 = device.getIp();
            if (ip1 == null ? config.ip != null : !ip1.equals(config.ip)) {
                setIp(config.ip);
                isChanged = true;
            }

            int port1 = device.getPort();
            if (port1 != config.port) {
                setPort(config.port);
                isChanged = true;
            }

            int secVer1 = device.getSecurityVersion();
            if (secVer1 != config.securityVersion) {
                setSecurityVer(config.securityVersion);
                isChanged = true;
            }

            LocalDevice ldev = (LocalDevice) device;

            // Token and protocol changes are applied but do not set isChanged, so on their own
            // they cause neither a base-info notification nor a reconnect.
            String token1 = ldev.getToken();
            if (token1 == null ? config.token != null : !token1.equals(config.token)) {
                setToken(config.token);
            }

            DeviceProtocol devProt = ldev.getDevProtocolType();
            if (devProt == null ? config.protocolType != null : devProt != config.protocolType) {
                setDevProtocolType(config.protocolType);
            }
        }

        // Changed addressing is announced to listeners. If the device is cared for, the elected
        // object, which is not necessarily the one merged, is disconnected and then reconnected,
        // unless care was withdrawn before the disconnect finished.
        if (isChanged)
        {
            notifyBaseInfoChange();

            if (mIsCare.get())
            {
                // 已经连着，需要check下是否可以正常通讯
                mControlDevice.disconnect(new ResultCallback()
                {
                    @Override
                    public void onResult(ResultCode result)
                    {
                        // 已经被取消di
                        if (!mIsCare.get())
                        {
                            return;
                        }

                        // 负责修复连接
                        connectControlDevice(new ResultCallback()
                        {
                            @Override
                            public void onResult(ResultCode result)
                            {
                                // do nothing
                            }
                        });
                    }
                });
            }
        }

        return true;
    }
    
    /**
     * Keeps the displayed idle state in line with care: a cared-for device shows OFFLINE instead
     * of UNCONNECT, and an uncared one shows UNCONNECT instead of OFFLINE. The change goes through
     * updateStatus, so the object's listener reports it.
     */
    private void refreshStatus() {
        if (mControlDevice != null)
        {
            // 关心
            if (mIsCare.get())
            {
                if (mControlDevice.getStatus() == DeviceStatus.STATUS_UNCONNECT)
                {
                    mControlDevice.updateStatus(DeviceStatus.STATUS_OFFLINE, 0);
                }
            }
            else
            // 不关心
            {
                if (mControlDevice.getStatus() == DeviceStatus.STATUS_OFFLINE)
                {
                    mControlDevice.updateStatus(DeviceStatus.STATUS_UNCONNECT, 0);
                }
            }
        }
    }
    
    /**
     * Only busy objects are disconnected. Idle ones are left alone, and on a successful disconnect
     * the status is remapped by refreshStatus.
     */
    private void keepConnection(ControlDevice device) {
        if (device != null)
        {
            if (device.isBusy())
            {
                device.disconnect(new ResultCallback()
                {

                    @Override
                    public void onResult(ResultCode result)
                    {
                        String logMsg =
                            String.format("disConnect care lost device<%s> return %d", getDeviceId(), result.getCode());

                        if (result != ResultCode.RET_USDK_OK)
                        {
                            Logger.error(logMsg);
                            return;
                        }

                        refreshStatus();

                        Logger.debug(logMsg);
                    }
                });
            }
        }
    }

    /**
     * Covers both slots and also mControlDevice, which matters when the elected object is not held
     * in either slot.
     */
    private void keepConnectionAll()
    {
        ControlDevice[] controlDeivces = getAllControlDevice();
        for (ControlDevice controlDevice : controlDeivces)
        {
            keepConnection(controlDevice);
        }

        keepConnection(mControlDevice);
    }

    /**
     * Does nothing, and never calls the listener, when no object is elected or both slots are
     * empty. Otherwise it connects or refreshes only the elected object.
     */
    private void connectControlDevice(ResultCallback listener)
    {
        if (mControlDevice != null)
        {
            ControlDevice[] controlDevices = getAllControlDevice();
            boolean allNull = true;
            for (ControlDevice controlDevice: controlDevices)
            {
                if (controlDevice != null)
                {
                    allNull = false;
                    break;
                }
            }

            if (allNull) {
                Logger.info("try connect a dead device<%s> so return", getDeviceId());
                return;
            }

            if (mNeedProperty.get())
            {
                mControlDevice.refreshDevice(listener);
            }
            else
            {
                mControlDevice.connect(listener);
            }
        }
    }
    
    /**
     * Repeats the public connect path that matches the current property flag, so the mode the app
     * last asked for is kept; the result is only logged.
     */
    private void restoreConnection()
    {
        IuSDKCallback callback = new IuSDKCallback()
        {
            
            @Override
            public void onCallback(uSDKErrorConst error)
            {
                if (error != uSDKErrorConst.RET_USDK_OK)
                {
                    Logger.error("setControlDevice<%s> restore connection fail!! error id " + error.getErrorId(),
                        getDeviceId());
                }
                else {
                    Logger.debug("setControlDevice<%s> restore connection success", getDeviceId());
                }
            }
        };
        
        if (mNeedProperty.get())
        {
            connectNeedProperties(callback);
        }
        else
        {
            connect(callback);
        }
    }
    
    /**
     * Installs a new elected object and brings connections, listeners, net type and sub-devices in
     * line with it.
     */
    private void setControlDevice(ControlDevice device)
    {
        if (null == device)
        {
            Logger.error("setControlDevice<%s> with a null object!! ", getDeviceId());
            return;
        }
        else if (mControlDevice != null && mControlDevice.equals(device))
        {
            Logger.debug("setControlDevice<%s> device no change so return", getDeviceId());
            return;
        }
        
        // The old sub-device list is taken before the switch, so notifyDeviceChange can tell when
        // the list goes from non-empty to empty.
        ArrayList<uSDKDevice> oldSubDevices = getSubDeviceList();
        ControlDevice oldControlDeivce = mControlDevice;
        mControlDevice = device;
        // The old object is released only when the class changes and no slot still holds an object
        // of that class. Switching between two objects of the same class never releases the old
        // one here.
        if (oldControlDeivce != null && !oldControlDeivce.getClass().equals(mControlDevice.getClass())) {
            if (isDeadControlDevice(oldControlDeivce)) {
                oldControlDeivce.release();
            }
        }

        Logger.debug("setControlDevice<%s> success", getDeviceId());
        setOffLineReason(0);

        // Runs before the listeners are reattached, so with care the objects start connecting
        // first. The order of listener, net type, base info, sub-devices and then the change
        // notification makes getSubDeviceList read the map for the new transport.
        refreshConnection();

        setControlDeviceListener();
        
        refreshNetType();

        notifyBaseInfoChange();
        
        refreshSubDeviceMap();

        notifyDeviceChange(mControlDevice, oldSubDevices);
    }

    /**
     * Returns whether anything was dispatched. A status event is sent only if the status differs
     * from the last one reported. A sub-device list event is sent whenever the new list or the old
     * one is non-empty, so a list that became empty is still announced.
     */
    private boolean notifyDeviceChange(ControlDevice controlDevice, ArrayList<uSDKDevice> oldSubDevices) {
        if (controlDevice == null)
        {
            return false;
        }

        boolean ret = false;
        DeviceStatus deviceStatus = controlDevice.getStatus();
        if (mDeviceStatus != deviceStatus)
        {
            notifyStatusChange(deviceStatus, 0);
            Logger.debug("notifyDeviceChange<%s> status change", getDeviceId());
            ret = true;
        }

        ArrayList<uSDKDevice> subDevices = getSubDeviceList();
        if (!CollectionUtils.isEmpty(subDevices)
        || (CollectionUtils.isEmpty(subDevices) && !CollectionUtils.isEmpty(oldSubDevices)) )
        {
            ListenerDispatcher.getInstance().notifySubDeviceListChange(this, getSubDeviceList());
            Logger.debug("notifyDeviceChange<%s> subDevList change", getDeviceId());
            ret = true;
        }

        return ret;
    }

    /**
     * Returns true when neither slot holds an object of the same exact class as check; for null it
     * returns false.
     */
    private boolean isDeadControlDevice(ControlDevice check)
    {
        if (check == null)
        {
            Logger.info("try to check is dead to a null abs device");
            return false;
        }

        boolean isDead = true;
        ControlDevice []devices = getAllControlDevice();
        for (ControlDevice device: devices)
        {
            if (device != null && device.getClass().equals(check.getClass()))
            {
                isDead = false;
            }
        }

        if (isDead)
        {
            Logger.info("device<%s> is dead device type %s", getDeviceId(), check.getClass());
        }

        return isDead;
    }
    
    protected int getOffLineReason()
    {
        return mOffLineReason;
    }
    
    protected void setOffLineReason(int offLineReason)
    {
        this.mOffLineReason = offLineReason;
    }

    /**
     * Brings each slot in line with care. An idle slot of a cared-for device is connected, or
     * refreshed when properties are wanted. A busy slot of an uncared device is disconnected. Any
     * other combination is left as is.
     */
    private void refreshConnection()
    {
        ControlDevice[] controlDeivces = getAllControlDevice();
        for (ControlDevice controlDevice : controlDeivces)
        {
            if (controlDevice == null)
            {
                continue;
            }

            if (!controlDevice.isBusy() && mIsCare.get())
            {
                ResultCallback listener = new ResultCallback()
                {
                    @Override
                    public void onResult(ResultCode result)
                    {
                        if (result != ResultCode.RET_USDK_OK)
                        {
                            Logger.error("refreshConnection<%s> self connect control device fail !! error id "
                                + result.getCode(), getDeviceId());
                            return;
                        }

                        Logger.debug("refreshConnection<%s> self connect control device success", getDeviceId());
                    }
                };

                if (mNeedProperty.get())
                {
                    controlDevice.refreshDevice(listener);
                }
                else
                {
                    controlDevice.connect(listener);
                }
            }
            else if (controlDevice.isBusy() && !mIsCare.get())
            {
                controlDevice.disconnect(new ResultCallback()
                {
                    @Override
                    public void onResult(ResultCode result)
                    {
                        if (result != ResultCode.RET_USDK_OK)
                        {
                            Logger.error("refreshConnection<%s> self disconnect control device fail !! error id "
                                + result.getCode(), getDeviceId());
                            return;
                        }

                        Logger.debug("refreshConnection<%s> self disconnect control device success", getDeviceId());
                    }
                });
            }
        }
    }

    /**
     * Does nothing until an object is elected. A sub-device takes its main device's value.
     * Otherwise the class of the elected object decides, and an unknown class falls back to
     * NET_LOCAL.
     */
    private void refreshNetType()
    {
        if (mControlDevice != null)
        {
            if (mMainDevice != null)
            {
                netTypeConst = mMainDevice.getNetType();
            }
            else
            {
                uSDKDeviceNetTypeConst newNet;
                // 自己是控制设备，所以自己就是本地/云端/纯host
                if (mControlDevice instanceof LocalDevice)
                {
                    newNet = uSDKDeviceNetTypeConst.NET_LOCAL;
                }
                else if (mControlDevice instanceof CloudDevice)
                {
                    newNet = uSDKDeviceNetTypeConst.NET_REMOTE;
                }
                else
                {
                    // 发生这个说明有bug
                    newNet = uSDKDeviceNetTypeConst.NET_LOCAL;
                }
                
                if (netTypeConst != newNet)
                {
                    netTypeConst = newNet;
                    Logger.debug("device<%s> net type : %s", getDeviceId(), netTypeConst.getValue());
                }
            }
        }
    }

    /**
     * Builds a new array on every call, with cloud at index 0 and local at index 1; missing
     * objects are null entries.
     */
    private ControlDevice[] getAllControlDevice() {
        int idx = 0;
        ControlDevice []controlDevice = new ControlDevice[NET_TYPE_COUNT];
        controlDevice[idx++] = cloudDevice;
        controlDevice[idx++] = localDevice;

        return controlDevice;
    }

    /**
     * Takes version data from the search results for this device id. If the device is not found,
     * the map is left unchanged; a missing single value leaves the old entry in place.
     */
    private void refreshBaseInfoMap()
    {
        DeviceInfo info = SearchManager.getInstance().getDevice(mControlDevice.getDevId());
        if (info != null)
        {
            refreshBaseInfo("smartLinkSoftwareVersion", info.getSoftwareVersion());
            refreshBaseInfo("smartLinkHardwareVersion", info.getHardwareVersion());
            refreshBaseInfo("smartLinkDevfileVersion", info.getDevFileVersion());
            refreshBaseInfo("platform",info.getPlatform());
        }
    }

    protected void refreshBaseInfo(final String key, String value)
    {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
        {
            return;
        }

        mBaseInfoMap.put(key, value);
    }
    
    /**
     * get the attribute
     * @return the attribute
     */
    public HashMap<String, uSDKDeviceAttribute> getAttributeMap()
    {
        // Builds new wrapper objects from the elected object's current attributes on each call, so
        // later changes do not show up in the returned map.
        return CollectionUtils.transformMap(mControlDevice.getAttributes(),
            new Converter<DeviceAttribute, uSDKDeviceAttribute>()
            {
                @Override
                public uSDKDeviceAttribute convert(DeviceAttribute source)
                {
                    return new uSDKDeviceAttribute(source);
                }
            });
    }
    
    /**
     * get the device alarm
     * @return the device alarms
     */
    public ArrayList<uSDKDeviceAlarm> getAlarmList()
    {
        // Builds new alarm wrappers on each call, in the order the elected object returns them.
        return CollectionUtils.transformList(mControlDevice.getAlarms(), new Converter<DeviceAlarm, uSDKDeviceAlarm>()
        {
            
            @Override
            public uSDKDeviceAlarm convert(DeviceAlarm source)
            {
                return new uSDKDeviceAlarm(source);
            }
            
        });
    }
    
    /**
     * Null before the first election or main-device copy.
     */
    public uSDKDeviceNetTypeConst getNetType()
    {
        return netTypeConst;
    }

    protected void setNetTypeConst(uSDKDeviceNetTypeConst netTypeConst)
    {
        this.netTypeConst = netTypeConst;
    }

    public String getIp()
    {
        return mControlDevice.getIp();
    }
    
    public String getSmartlinkPlatform()
    {
        String platform = mBaseInfoMap.get("platform");
        return platform == null ? "" : platform;
    }

    /**
     * Selects the sub-device cache for the active transport, or null while no net type is set.
     */
    private ConcurrentHashMap<String, uSDKDevice> getSubDevMap() {
        uSDKDeviceNetTypeConst netTypeConst = getNetType();
        if (netTypeConst == uSDKDeviceNetTypeConst.NET_REMOTE)
        {
            return mSubDevMapCloud;
        }
        else if (netTypeConst == uSDKDeviceNetTypeConst.NET_LOCAL)
        {
            return mSubDevMapLocal;
        }

        return null;
    }

    public IuSDKDeviceListener getDeviceListener()
    {
        return deviceListener;
    }
    
    public void setDeviceListener(IuSDKDeviceListener deviceListener)
    {
        this.deviceListener = deviceListener;
    }
    
    /**
     * Objects of a different class from the elected one get the grab listener, so they only
     * trigger re-elections. The elected object is set last, so it ends up with the control
     * listener even if it sits in a slot.
     */
    private void setControlDeviceListener()
    {
        if (mControlDevice == null)
        {
            Logger.error("<%s>no mControlDevice to set listener", getDeviceId());
            return;
        }
        
        ControlDevice[] controlDevices = getAllControlDevice();
        for (int i = 0; i < controlDevices.length; i++)
        {
            if (controlDevices[i] != null && !controlDevices[i].getClass().equals(mControlDevice.getClass()))
            {
                controlDevices[i].setListener(mGrabControlListener);
            }
        }

        mControlDevice.setListener(mControlDeviceListener);
    }
    
    /**
     * Changes status through the elected object, whose listener then performs the notification.
     */
    protected void setDeviceStatus(DeviceStatus status, int type)
    {
        mControlDevice.updateStatus(status, type);
    }
    
    /**
     * Main devices and sub-devices are refused. An interval of -1 becomes an empty string, which
     * sends the call down the single-attribute write path of the overload below. Any other
     * interval, for example 5, becomes its operation name "5".
     */
    public uSDKErrorInfo execDeviceOperation(List<uSDKDeviceAttribute> attrs,
        int timeout, int interval)
    {
        uSDKErrorInfo info = new uSDKErrorInfo();
        
        if (isMainDevice() || isSubDevice())
        {
            Logger.error("maindevice and subdevice not support exec!");
            uSDKErrorConst error = uSDKErrorConst.ERR_USDK_NOT_SUPPORT;
            info.errorConst = error;
            return info;
        }
        
        String intervalStr = "";
        
        if (interval != -1)
        {
            intervalStr = String.valueOf(interval);
        }
        
        uSDKErrorConst error = execDeviceOperation(attrs, timeout, intervalStr);
        // The secondary id is copied next to the error constant for callers that read
        // error_info_id.
        info.error_info_id = error.getSecondErrorId();
        info.errorConst = error;
        
        return info;
    }

    /**
     * Blocks the calling thread for up to 7000 ms. The result stays ERR_USDK_TIMEOUT unless the
     * callback replaces it first.
     */
    public uSDKErrorConst execDeviceOperation(List<uSDKDeviceAttribute> attrs,
            int timeout, String operationName)
    {
        if (isMainDevice() || isSubDevice())
        {
            Logger.error("maindevice and subdevice not support exec!");
            return uSDKErrorConst.ERR_USDK_NOT_SUPPORT;
        }
        
        // With no operation name, exactly one non-null attribute is written. An empty list, a list
        // of two or more, or a null entry is an invalid parameter.
        if (TextUtils.isEmpty(operationName))
        {
            if (attrs == null || attrs.size() != 1)
            {
                Logger.warn("execDeviceOperation Operation but attr list is %s", attrs);
                return uSDKErrorConst.ERR_USDK_INVALID_PARAM;
            }

            uSDKDeviceAttribute attr = attrs.get(0);
            if (attr == null)
            {
                Logger.warn("execDeviceOperation Operation but attr list is %s", attrs);
                return uSDKErrorConst.ERR_USDK_INVALID_PARAM;
            }

            // The result sits in a one-element array so the callback can write it. If the callback
            // fires before wait starts, the notify is missed and the call waits the full 7000 ms,
            // but it still returns the stored result.
            final Object lock = new Object();
            final uSDKErrorConst[] errors = {uSDKErrorConst.ERR_USDK_TIMEOUT};

            String key = attr.getName();
            String value = attr.getValue();
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onResult(ResultCode result)
                {
                    errors[0] = uSDKErrorConst.getErrorConstById(result.getCode());
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            };

            mControlDevice.writeAttribute(key, value, callback);

            try
            {
                synchronized (lock)
                {
                    lock.wait(7000);
                }
            }
            catch (InterruptedException e)
            {
                // After an interrupt the method returns whatever errors[0] holds at that moment,
                // which may still be the timeout default.
                e.printStackTrace();
            }

            return errors[0];
        }

        // A named operation needs at least one attribute. Each attribute becomes a name and value
        // argument and is sent with the default timeout.
        if (attrs == null || attrs.size() == 0)
        {
            Logger.warn("tryExecOperation the args is %s", attrs);
            return uSDKErrorConst.ERR_USDK_INVALID_PARAM;
        }

        Converter<uSDKDeviceAttribute, uSDKArgument> convert =
                new Converter<uSDKDeviceAttribute, uSDKArgument>()
                {
                    @Override
                    public uSDKArgument convert(uSDKDeviceAttribute source)
                    {
                        String key = source.getName();
                        String value = source.getValue();
                        return new uSDKArgument(key, value);
                    }
                };

        final Object lock = new Object();
        final uSDKErrorConst[] errors = {uSDKErrorConst.ERR_USDK_TIMEOUT};

        IuSDKCallback execCallback = new IuSDKCallback() {
            @Override
            public void onCallback(uSDKErrorConst uSDKErrorConst)
            {
                errors[0] = uSDKErrorConst.getErrorConstById(uSDKErrorConst.getErrorId());
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        };

        execOperation(operationName, CollectionUtils.transformList(attrs, convert), execCallback);

        try
        {
            synchronized (lock)
            {
                lock.wait(7000);
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        return errors[0];
    }
    
    /**
     * Returns a copy of the current transport's sub-devices, so changing it does not touch the
     * cache; it returns null while no net type is set.
     */
    public ArrayList<uSDKDevice> getSubDeviceList()
    {
        ConcurrentHashMap<String, uSDKDevice> subDevMap = getSubDevMap();
        
        if (subDevMap == null)
        {
            return null;
        }
        
        return new ArrayList<uSDKDevice>(subDevMap.values());
    }
    
    /**
     * Creates a uSDKDevice for each new sub-device key and re-pushes the object for keys already
     * known. Keys without a device key are skipped, and entries missing from the new list are not
     * removed.
     */
    private void refreshSubDeviceMap(ControlDevice controlDevice, ConcurrentHashMap<String, uSDKDevice> subDevMap)
    {
        if (controlDevice != null)
        {
            ArrayList<ControlDevice> subDevices = controlDevice.getSubDevices();
            if (subDevices != null)
            {
                // 遍历发现，无则创建，有则更新
                for (ControlDevice subDevice: subDevices)
                {
                    String subdeviceId = subDevice.getDeviceKey();
                    if (subdeviceId == null)
                    {
                        continue;
                    }

                    uSDKDevice sub = subDevMap.get(subdeviceId);
                    if (sub != null)
                    {
                        sub.pushControlDevice(subDevice);
                    }
                    else
                    {
                        // The new sub-device copies this device's net type in its constructor.
                        subDevMap.put(subdeviceId, new uSDKDevice(this, subDevice));
                    }
                }
            }
        }
    }
    
    /**
     * Both maps are refreshed whichever transport is active, so switching transports finds an
     * up-to-date cache.
     */
    private void refreshSubDeviceMap()
    {
        refreshSubDeviceMap(cloudDevice, mSubDevMapCloud);
        refreshSubDeviceMap(localDevice, mSubDevMapLocal);
    }
    
    public String getSubDeviceKey()
    {
        return mControlDevice.getDeviceKey();
    }
    
    /**
     * Only a main device answers. Any other device, an empty cache or an unknown key gives null.
     */
    public uSDKDevice getSubDeviceByKey(String key)
    {
        if (isMainDevice())
        {
            ConcurrentHashMap<String, uSDKDevice> subDevices = getSubDevMap();
            if (subDevices != null && subDevices.size() != 0)
            {
                return subDevices.get(key);
            }
        }
        return null;
    }
    
    /**
     * getSubType and getSubId return -1 for a device with no main device, and otherwise read the
     * elected object's device info.
     */
    public int getSubType()
    {
        if (!mControlDevice.hasMainDevice())
        {
            return -1;
        }
        
        return mControlDevice.getDeviceInfo().getSubType();
    }
    
    public int getSubId()
    {
        if (!mControlDevice.hasMainDevice())
        {
            return -1;
        }
        
        return mControlDevice.getDeviceInfo().getSubIndex();
    }
    
    /**
     * Both checks return false until an object is elected.
     */
    public boolean isMainDevice()
    {
        if (mControlDevice == null)
        {
            return false;
        }
        
        return mControlDevice.hasSubDevices();
    }
    
    public boolean isSubDevice()
    {
        if (mControlDevice == null)
        {
            return false;
        }
        
        return mControlDevice.hasMainDevice();
    }
    
    /**
     * These overloads fill in -1 for the timeout, meaning the default, and an empty sub-device
     * list.
     */
    public void execOperation(String operation, List<uSDKArgument> args,
        ArrayList<uSDKSubDevInfo> subDevs, IuSDKCallback listener)
    {
        execOperation(operation, args, subDevs, -1, listener);
    }
    
    public void execOperation(String operation, List<uSDKArgument> args, IuSDKCallback listener)
    {
        execOperation(operation, args, -1, listener);
    }
    
    public void execOperation(String operation, List<uSDKArgument> args, int timeout, IuSDKCallback listener)
    {
        execOperation(operation, args, new ArrayList<uSDKSubDevInfo>(), timeout, listener);
    }
    
    /**
     * A negative timeout becomes ControlConstants.TIMEOUT_SECONDS. getSubDevs may return null on conversion failure, which is
     * passed through.
     */
    public void execOperation(String operation, List<uSDKArgument> args,
        ArrayList<uSDKSubDevInfo> subDevs, int timeout, IuSDKCallback listener)
    {
        // uSDKArgument is already a DeviceArgument, so the converter passes each element through
        // unchanged and only changes the list's element type.
        Converter<uSDKArgument, DeviceArgument> transfer =
            new Converter<uSDKArgument, DeviceArgument>()
            {

                @Override
                public DeviceArgument convert(uSDKArgument source)
                {
                    return source;
                }
            };
        
        final IuSDKCallback fListener = listener;
        
        ResultCallback callback =
            new ResultCallback()
            {
                
                @Override
                public void onResult(ResultCode result)
                {
                    // Result codes are mapped by numeric id here, whereas readAttribute and
                    // writeAttribute map them by constant name.
                    if (fListener != null)
                    {
                        fListener.onCallback(uSDKErrorConst.getErrorConstById(result.getCode()));
                    }
                }
            };
        
        // A negative timeout is replaced by ControlConstants.TIMEOUT_SECONDS, and getSubDevs may
        // pass null through when conversion fails.
        mControlDevice.execOperation(operation,
            CollectionUtils.transformList(args, transfer), getSubDevs(subDevs), timeout < 0 ? ControlConstants.TIMEOUT_SECONDS : timeout, callback);
    }
    
    /**
     * The result is mapped to uSDKErrorConst through the ResultCode constant's name, and a null
     * callback is allowed.
     */
    public void readAttribute(String attributeName, IuSDKReadAttributeCallback callback)
    {
        mControlDevice.readAttribute(attributeName, new InfoCallback()
        {
            @Override
            public void onInfo(ResultCode result, String message)
            {
                if (callback != null)
                {
                    callback.onAttributeRead(uSDKErrorConst.valueOf(result.name()), message);
                }
            }
        });
    }
    
    public void readAttribute(String attributeName, int timeout, IuSDKReadAttributeCallback callback)
    {
        mControlDevice.readAttribute(attributeName, timeout, new InfoCallback()
        {
            @Override
            public void onInfo(ResultCode result, String message)
            {
                if (callback != null)
                {
                    callback.onAttributeRead(uSDKErrorConst.valueOf(result.name()), message);
                }
            }
        });
    }
    
    public void writeAttribute(String attributeName, String attributeValue, IuSDKCallback callback)
    {
        mControlDevice.writeAttribute(attributeName, attributeValue, new ResultCallback()
        {
            
            @Override
            public void onResult(ResultCode result)
            {
                if (callback != null)
                {
                    callback.onCallback(uSDKErrorConst.valueOf(result.name()));
                }
            }
        });
    }
    
    public void writeAttribute(String attributeName, String attributeValue, ArrayList<uSDKSubDevInfo> subDevs,
        IuSDKCallback callback)
    {
        // With sub-devices and no explicit timeout, the write uses
        // ControlConstants.TIMEOUT_SECONDS.
        mControlDevice.writeAttribute(attributeName, attributeValue, getSubDevs(subDevs), ControlConstants.TIMEOUT_SECONDS, new ResultCallback()
        {
            @Override
            public void onResult(ResultCode result)
            {
                if (callback != null)
                {
                    callback.onCallback(uSDKErrorConst.valueOf(result.name()));
                }
            }
        });
    }
    
    public void writeAttribute(String attributeName, String attributeValue, int timeout, IuSDKCallback callback)
    {
        mControlDevice.writeAttribute(attributeName, attributeValue, timeout, new ResultCallback()
        {
            @Override
            public void onResult(ResultCode result)
            {
                if (callback != null)
                {
                    callback.onCallback(uSDKErrorConst.valueOf(result.name()));
                }
            }
        });
    }
    
    public void writeAttribute(String attributeName, String attributeValue, ArrayList<uSDKSubDevInfo> subDevs,
        int timeout, IuSDKCallback callback)
    {
        mControlDevice.writeAttribute(attributeName, attributeValue, getSubDevs(subDevs), timeout,
            new ResultCallback()
            {
                @Override
                public void onResult(ResultCode result)
                {
                    if (callback != null)
                    {
                        callback.onCallback(uSDKErrorConst.valueOf(result.name()));
                    }
                }
            });
    }
    
    // 转换失败时返回null
    private ArrayList<SubDev> getSubDevs(ArrayList<uSDKSubDevInfo> subDevs)
    {
        try
        {
            // The IllegalArgumentException caught below comes from transformList. A null input is
            // logged at info level, any other failure prints its stack trace, and both return
            // null.
            return CollectionUtils.transformList(subDevs, new Converter<uSDKSubDevInfo, SubDev>()
            {
                @Override
                public SubDev convert(uSDKSubDevInfo source)
                {
                    SubDev subDev = new SubDev();
                    subDev.setType(source.getType());
                    subDev.setIds(source.getIds());
                    return subDev;
                }
            });
        }
        catch (IllegalArgumentException e)
        {
            if (subDevs == null)
            {
                Logger.info("transform uSDKSubDevInfo to SubDev with null subDevInfos");
            }
            else
            {
                e.printStackTrace();
            }
        }
        
        return null;
    }
    
    /**
     * Sub-devices cannot change care; they follow their main device's connection.
     */
    private void setCare(boolean care)
    {
        if (isSubDevice())
        {
            // 无法设置
            return;
        }
        mIsCare.set(care);
    }
    
    /**
     * The property flag and care are set before connecting, so the refreshConnection call that
     * follows sees care and also connects the standby slot if it is idle.
     */
    public void connect(final IuSDKCallback listener)
    {
        mNeedProperty.set(false);
        
        setCare(true);
        
        ResultCallback callback = new ResultCallback()
        {
            
            @Override
            public void onResult(ResultCode result)
            {
                if (null != listener)
                {
                    listener.onCallback(uSDKErrorConst.valueOf(result.name()));
                }
            }
        };
        
        connectControlDevice(callback);
        
        refreshConnection();
    }

    /**
     * Same as connect, except that refreshDevice is used so attribute data is fetched along with
     * the connection.
     */
    public void connectNeedProperties(final IuSDKCallback listener)
    {
        mNeedProperty.set(true);
        
        setCare(true);
        
        ResultCallback callback = new ResultCallback()
        {
            
            @Override
            public void onResult(ResultCode result)
            {
                if (null != listener)
                {
                    listener.onCallback(uSDKErrorConst.valueOf(result.name()));
                }
            }
        };
        
        connectControlDevice(callback);
        
        refreshConnection();
    }

    /**
     * Care is cleared first, so the refreshConnection call that follows disconnects every busy
     * slot. After a successful disconnect the status is remapped to UNCONNECT and the election
     * re-runs; it picks by transport only and destroys the device if no slot is left.
     */
    public void disconnect(final IuSDKCallback listener)
    {
        setCare(false);
        
        mControlDevice.disconnect(new ResultCallback()
        {
            
            @Override
            public void onResult(ResultCode result)
            {
                if (result == ResultCode.RET_USDK_OK)
                {
                    refreshStatus();
                    electControlDevice();
                }
                
                if (null != listener)
                {
                    listener.onCallback(uSDKErrorConst.valueOf(result.name()));
                }
            }
        });
        
        refreshConnection();
    }
    
    public uSDKDeviceTypeConst getType()
    {
        // Maps the control object's device type to the public constant by enum name.
        return uSDKDeviceTypeConst.getInstance(mControlDevice.getDeviceType()
            .name());
    }
    
    /**
     * Reports the last status sent to listeners, not a fresh read from the object.
     */
    public uSDKDeviceStatusConst getStatus()
    {
        return uSDKDeviceStatusConst.getInstance(mDeviceStatus.name());
    }
    
    /**
     * Only the ids and the online flag are used to build the instance.
     */
    public static uSDKDevice newRemoteDeviceInstance(String uplusId, String deviceId, uSDKDeviceStatusConst deviceStatus,
        String ip, String protocolType)
    {
        return new uSDKDevice(uplusId, deviceId, deviceStatus.isOnline());
    }
    
    public String getTypeIdentifier()
    {
        return getUplusId();
    }
    
    public int getMiddleType()
    {
        return mControlDevice.getMiddleType();
    }
    
    public String getSpecialId()
    {
        return mControlDevice.getSpecialId();
        
    }
    
    public String getSmartLinkSoftwareVersion()
    {
        String softwareVersion = mBaseInfoMap.get("smartLinkSoftwareVersion");
        return softwareVersion == null ? "" : softwareVersion;
    }
    
    public String getSmartLinkHardwareVersion()
    {
        String hardwareVersion = mBaseInfoMap.get("smartLinkHardwareVersion");
        return hardwareVersion == null ? "" : hardwareVersion;
    }
    
    public String getSmartLinkDevfileVersion()
    {
        String devFileVersion = mBaseInfoMap.get("smartLinkDevfileVersion");
        return devFileVersion == null ? "" : devFileVersion;
    }
    
    public String getEProtocolVer()
    {
        String eProtocolVersion = mBaseInfoMap.get("eProtocolVersion");
        return eProtocolVersion == null ? "" : eProtocolVersion;
    }
    
    /**
     * Works only with a local object; without one the callback is answered at once with
     * ERR_USDK_DEVICE_NOT_LOCAL.
     */
    public void setDeviceGatewayAndPort(String gatewayIp, int port, final IuSDKCallback callback)
    {
        if (localDevice == null)
        {
            if (callback != null)
            {
                callback.onCallback(uSDKErrorConst.ERR_USDK_DEVICE_NOT_LOCAL);
            }
            
            return;
        }
        
        ResultCallback listener = new ResultCallback()
        {
            
            @Override
            public void onResult(ResultCode result)
            {
                if (callback != null)
                {
                    callback.onCallback(uSDKErrorConst.valueOf(result.name()));
                }
            }
        };
        
        localDevice.setGatewayAndPort(gatewayIp, port, listener);
    }
    
    /**
     * Uses the local object when one exists. With no elected object, as for the bind-info
     * constructor, it asks LocalControlService directly using the stored id, ip and port,
     * initialising the service first. Otherwise it uses the elected object.
     */
    public void getDeviceBindInfo(String token, final IuSDKGetDeviceBindInfoCallback callback)
    {
        OperationCallback listener = new OperationCallback()
        {
            
            @Override
            public void onResult(ResultCode result, String value)
            {
                if (callback != null)
                {
                    callback.onDeviceBindInfoGet(uSDKErrorConst.valueOf(result.name()), value);
                }
            }
        };
        
        if (localDevice != null)
        {
            localDevice.getDeviceBindInfo(token, listener);
        }
        else if (mControlDevice == null)
        {
            LocalControlService.getInstance().initialize(uSDKManager.getSingleInstance().getApplicationContext());
            LocalControlService.getInstance().getDeviceBindInfo(mBindInfoDeviceId, mBindInfoIp, mBindInfoPort, token, 0,
                null, listener);
        }
        else
        {
            mControlDevice.getDeviceBindInfo(token, listener);
        }
    }
    
    /**
     * mBindInfoDeviceId, mBindInfoIp and mBindInfoPort are set only by the three-argument
     * constructor and read only by getDeviceBindInfo.
     */
    private String mBindInfoDeviceId;
    
    private String mBindInfoIp;
    
    private int mBindInfoPort;
    
    /** 此构造方法仅用于获取设备绑定信息 */
    public uSDKDevice(String deviceId, String ip, int port)
    {
        // No control objects, maps or care flags are created, so only getDeviceBindInfo's
        // no-control-device route is meant to be used on this instance.
        super();
        mBindInfoDeviceId = deviceId;
        mBindInfoIp = ip;
        mBindInfoPort = port;
    }
    
    /**
     * setToken and setDevProtocolType act only on the local object; with none they do nothing.
     */
    protected void setToken(String token) {
        if (localDevice != null) {
            localDevice.setToken(token);
        }
    }
    
    protected void setDevProtocolType(DeviceProtocol protocol) {
        if (localDevice != null) {
            localDevice.setDevProtocolType(protocol);
        }
    }
    
    @Override
    public String toString()
    {
        // Reads id, uplusId and status from the elected object, so it needs one.
        return "uSDKDevice{" + ",DevId = " + mControlDevice.getDevId() + ",NetType = "
            + getNetType() + ",UplusId = " + mControlDevice.getUplusId() + ",DeviceStatus = "
            + mControlDevice.getStatus() + "}";
    }
    
    /**
     * Releases the elected object, then tells the delete listener the device id; the removal
     * broadcast to app listeners is sent separately by notifyDel.
     */
    protected void destroy()
    {
        mControlDevice.release();
        
        if (mDeviceDelListener != null)
        {
            mDeviceDelListener.onDeviceDeleted(getDeviceId());
        }
    }
    
    protected void setDeviceDelListener(DeviceDeleteListener deviceDelListener)
    {
        this.mDeviceDelListener = deviceDelListener;
    }
    
    public uSDKDevice getMainDevice()
    {
        return mMainDevice;
    }
    
    /**
     * A null value is rejected. Otherwise the value is stored and the election re-runs, although
     * getPriority itself does not read the protocol.
     */
    public void setProtocolType(DeviceProtocol protocolType)
    {
        if (protocolType == null)
        {
            Logger.error("setProtocolType<%s> with a null protocol type", getDeviceId());
            return;
        }
        
        mProtocolType = protocolType;
        electControlDevice();
    }
    
    public DeviceProtocol getProtocolType()
    {
        return mProtocolType;
    }

    /**
     * Sends a one-element list because the dispatcher's removal notice takes a batch.
     */
    private void notifyDel()
    {
        ArrayList<uSDKDevice> devList = new ArrayList<>(1);
        devList.add(this);
        ListenerDispatcher.getInstance().notifyDevicesRemove(devList);
    }

    private void notifyBaseInfoChange()
    {
        ArrayList<uSDKDevice> devList = new ArrayList<>(1);
        devList.add(this);
        ListenerDispatcher.getInstance().notifyDeviceBaseInfoChange(devList);
    }
    
    /**
     * Ignores null and repeats, so listeners see each status once per change.
     */
    private void notifyStatusChange(DeviceStatus status, int type)
    {
        if (status == null)
        {
            return;
        }
        
        if (mDeviceStatus != status)
        {
            mDeviceStatus = status;
            ListenerDispatcher.getInstance().notifyDeviceOnlineStatusChange(this,
                uSDKDeviceStatusConst.getInstance(status.name()), type);
        }
    }
    
    /**
     * Clears the local token. If the device is cared for and its local connection used security
     * (version not 0), the connection is dropped and then re-established by refreshConnection
     * without the old token.
     */
    protected void lostUser()
    {
        // delete token
        setToken(null);

        if (localDevice != null && mIsCare.get())
        {
            if (localDevice.getSecurityVersion() != 0)
            {
                // 有过鉴权的触发一下
                localDevice.disconnect(new ResultCallback() {
                    @Override
                    public void onResult(ResultCode result) {
                        // The local slot may have been cleared while the disconnect was running,
                        // in which case there is nothing to reconnect.
                        if (localDevice != null) {
                            refreshConnection();
                        }
                    }
                });
            }
        }
    }
    
}
