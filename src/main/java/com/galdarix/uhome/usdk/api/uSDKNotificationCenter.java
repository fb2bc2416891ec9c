/*
 * Routes SDK events to application code as Android Handler messages. The SDK gets the
 * CenterNotifier through getBusinessNotifier and calls its callbacks. Each callback wraps the
 * event data in a map, list or message object and posts it to the handler currently stored in one
 * of the handler fields, with one of the int codes below as Message.what. Callers set those fields
 * through the subscribe and translate methods and clear them through the unsubscribe methods. When
 * the target field is null at delivery time, the message is dropped with a warning. The single
 * shared instance is reached through defaultCenter.
 */
package com.galdarix.uhome.usdk.api;

import android.os.Handler;
import android.text.TextUtils;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事件通知中心（单例）
 */

public class uSDKNotificationCenter {
    // 状态改变通知
    public static final int DEVICE_LIST_CHANGED_NOTIFY = 101;
    /**
     * The payload is a one-entry map from device ID to the new status, and it is posted to the
     * device handler.
     */
    public static final int DEVICE_ONLINE_CHANGED_NOTIFY = 102;
    public static final int DEVICE_STATUS_CHANGED_NOTIFY = 103;
    public static final int DEVICE_OPERATION_ACK_NOTIFY = 104;
    public static final int DEVICE_ALARM_NOTIFY = 105;
    public static final int DEVICE_INFRARED_INFO_NOTIFY = 106; // 红外栈数据推送
    public static final int DEVICE_BIG_DATA_NOTIFY = 107;
    // 设备通知消息
    public static final int DEVICE_BIND_MESSAGE_NOTIFY = 108;
    /**
     * Receivers tell messages apart only by Message.what, so every code must stay distinct; this
     * one is 112 even though it is grouped here with 108.
     */
    public static final int DEVICE_UNBIND_MESSAGE_NOTIFY = 112;

    public static final int BUSINESS_MESSAGE_NOFIFY = 109;
    public static final int SESSION_EXCEPTION_NOTIFY = 110;
    public static final int USDKSERVER_EXCEPTION_NOTIFY = 111;
    public static final int USDK_ERROR_NOTIFY = 113;

    //子设备状态改变通知
    public static final int SUB_DEVICE_STATUS_CHANGED_NOTIFY = 120;
    public static final int SUB_DEVICE_OPERATION_ACK_NOTIFY = 121;
    public static final int SUB_DEVICE_ALARM_NOTIFY = 122;
    public static final int SUB_DEVICE_ONLINE_CHANGED_NOTIFY = 123;
    public static final int SUB_DEVICE_LIST_CHANGED_NOTIFY = 124;

    /**
     * The JVM initializes this holder only when defaultCenter first reads it, so the instance is
     * created lazily and exactly once.
     */
    private static class SingletonHolder {
        private static uSDKNotificationCenter instance = new uSDKNotificationCenter();
    }

    private Handler mDeviceListHandler;
    private Handler mDeviceHandler;
    private Handler mBizMsgHandler;
    private Handler mErrorReportHandler;
    private uSDKDeviceTypeConst mInterestCache = uSDKDeviceTypeConst.ALL_TYPE;

    private static final String INFRARED_ATTR_KEY = "0000ZT"; // 红外栈数据的属性名，该属性另外以透传消息推送

    /**
     * One listener serves the center's whole lifetime. It reads the handler fields at each event,
     * so changing a subscription redirects later events without replacing the listener.
     */
    private IuSDKEventListener mNotifier = new CenterNotifier();

    private uSDKNotificationCenter() {
        // do nothing
    }

    public static uSDKNotificationCenter defaultCenter() {
        return SingletonHolder.instance;
    }

    /**
     * 注册设备是否在线的监听
     *
     * @param handler
     *            设备在线监听
     * @param deviceMacList
     *            设备mac集合
     * @return 操作结果
     */
    public uSDKErrorConst subscribeDevice(Handler handler, List<String> deviceMacList) {
        uSDKErrorConst result = uSDKErrorConst.RET_USDK_OK;
        if (!uSDKManager.getSingleInstance().isSDKStart()) {
            Logger.error("sdk is not start,please start first!");
            result = uSDKErrorConst.ERR_USDK_UNSTARTED;
            return result;
        }
        // This check runs after the SDK start check, so an unstarted SDK reports
        // ERR_USDK_UNSTARTED even when the arguments are also bad.
        if (deviceMacList == null || deviceMacList.isEmpty() || handler == null) {
            Logger.warn("subscribeDevice handler is null or mac list is empty");
            result = uSDKErrorConst.ERR_USDK_INVALID_PARAM;
            return result;
        }
        Logger.debug("subscribeDevice handler is :" + handler + ", mac list size is " + deviceMacList.size());
        // The handler is stored before any MAC is checked and replaces any earlier one. The call
        // therefore returns RET_USDK_OK even when every MAC is skipped. For example, a list with
        // one unknown MAC and one plain device stores the handler, connects the second device and
        // returns OK.
        this.mDeviceHandler = handler;
        for (String devMac : deviceMacList) {
            uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(devMac);
            if (device == null) {
                Logger.warn("subscribed device %s in deviceMacList is not existed.", devMac);
                continue;
            }
            // Main and sub devices are skipped, so only devices that are neither get connected
            // here.
            if (device.isMainDevice() || device.isSubDevice()) {
                Logger.warn("subscribed device %s error with maindevice or subdevice.", devMac);
                continue;
            }
            device.connectNeedProperties(null);
        }
        return result;
    }

    /**
     * This replaces the same field that subscribeDevice sets, with no validation; a null handler
     * makes later device messages drop.
     */
    public void translateDeviceHandler(Handler handler) {
        Logger.debug("translateDeviceHandler handler is :" + handler);
        this.mDeviceHandler = handler;
    }

    /**
     * No check is made here, so passing null behaves like unSubscribeDeviceListChanged without its
     * log line.
     */
    public void translateDeviceListHandler(Handler handler) {
        Logger.debug("translateDeviceListHandler handler is :" + handler);
        this.mDeviceListHandler = handler;
    }

    public void translateBusinessHandler(Handler handler) {
        Logger.debug("translateBusinessHandler handler is :" + handler);
        this.mBizMsgHandler = handler;
    }

    /**
     * 指定设备列表变化的消息接收者，并在当前兴趣设备列表非空时立即推送一次
     *
     * @param handler
     *            设备列表变化的监听
     * @param type
     *            设备类型
     */
    public void subscribeDeviceListChanged(Handler handler, uSDKDeviceTypeConst type) {
        if (handler == null || type == null) {
            Logger.warn("subscribeDeviceListChanged handler or type is null.");
            return;
        }
        Logger.debug("subscribeDeviceListChanged handler is :" + handler + ", uSDKDeviceTypeConst is  " + type);
        mDeviceListHandler = handler;
        // This must run before the filter below, which reads the interest list back from the
        // device manager; that list is replaced with just this one type.
        setInterestedDeviceTypes(type);
        List<uSDKDevice> list = ApiUtil.filterByTypes(uSDKDeviceManager.getSingleInstance().getDeviceList(), uSDKDeviceManager
                .getSingleInstance().getInterestedDeviceTypes());
        // When the filtered list is empty, nothing is sent here, and the receiver only hears about
        // devices from later add, remove or change events.
        if (list != null && !list.isEmpty()) {
            Logger.debug("subscribeDeviceListChanged push device list, size is " + list.size());
            sendMessageForHandler(null, mDeviceListHandler, DEVICE_LIST_CHANGED_NOTIFY, list);
        }
    }

    private void setInterestedDeviceTypes(uSDKDeviceTypeConst customType) {
        ArrayList<uSDKDeviceTypeConst> deviceTypes = new ArrayList<uSDKDeviceTypeConst>();
        // A null type yields an empty interest list. subscribeDeviceListChanged never passes null,
        // because it returns early on a null type.
        if (customType != null) {
            deviceTypes.add(customType);
        }
        uSDKDeviceManager.getSingleInstance().setInterestedDeviceTypes(deviceTypes);
    }

    /**
     * 注册业务信息接受者
     */
    public void subscribeBusissnessMessage(Handler handler) {
        if (handler == null) {
            Logger.warn("subscribeBusinessMessage handler is null");
        }
        // A null handler is logged but still stored, so passing null also clears a previous
        // subscription.
        this.mBizMsgHandler = handler;
        Logger.debug("subscribeBusinessMessage handler is :" + handler);
    }

    /**
     * 注册SDK信息接受者
     */
    public void subscribeSDKMessage(Handler handler) {
        if (handler == null) {
            Logger.warn("subscribeSDKMessage handler is null");
        }
        // As with business messages, a null handler is still kept after the warning.
        this.mErrorReportHandler = handler;
        Logger.debug("subscribeSDKMessage handler is :" + handler);
    }

    /**
     * 取消注册设备信息的监听
     *
     * @param deviceMacList
     *            设备mac集合
     */
    public void unSubscribeDeviceMessage(List<String> deviceMacList) {
        if (deviceMacList == null || deviceMacList.isEmpty()) {
            return;
        }
        Logger.info("unSubscribeDeviceMessage");
        for (String devMac : deviceMacList) {
            uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(devMac);
            if (device == null) {
                Logger.warn("unSubscribeDeviceMessage device %s in deviceMacList is not existed.", devMac);
                continue;
            }
            if (device.isMainDevice() || device.isSubDevice()) {
                Logger.warn("unSubscribeDeviceMessage device %s error with maindevice or subdevice.", devMac);
                continue;
            }
            // This disconnects the same kind of devices that subscribeDevice connects, skipping
            // unknown, main and sub devices. The device handler itself stays set.
            device.disconnect(null);
        }
    }

    /**
     * 取消注册设备列表变化的监听
     */
    public void unSubscribeDeviceListChanged() {
        mDeviceListHandler = null;
        Logger.info("unSubscribeDeviceListChanged");
    }

    /**
     * 取消注册SDK信息接受者
     */
    public void unSubscribeSDKMessage() {
        mErrorReportHandler = null;
        Logger.info("unSubscribeSDKMessage");
    }

    /**
     * 取消注册业务信息接受者
     */
    public void unSubscribeBusissnessMessage() {
        mBizMsgHandler = null;
        Logger.info("unSubscribeBusinessMessage");
    }

    /**
     * The text argument only chooses the wording of the warning: device-level callers pass the
     * device ID, while list, business and session callers pass null. The message is obtained from
     * the target handler and queued to it, so it is handled on that handler's Looper thread.
     */
    private void sendMessageForHandler(String text, Handler handler, int what, Object obj) {
        if (handler == null) {
            if (TextUtils.isEmpty(text)) {
                Logger.warn("sdk handler is null, so give up <%d> msg.", what);
            } else {
                Logger.warn("device <%s> handler is null, so give up <%d> msg.", text, what);
            }
        } else {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    private class CenterNotifier implements IuSDKEventListener {

        @Override
        public void onDeviceAlarm(uSDKDevice device, List<uSDKDeviceAlarm> pbWarnings) {
            // The payload is a one-entry map from device ID to the alarm list as received.
            Map<String, List<uSDKDeviceAlarm>> mapAlarm = new HashMap<String, List<uSDKDeviceAlarm>>();
            mapAlarm.put(device.getDeviceId(), pbWarnings);

            sendMessageForHandler(device.getDeviceId(), mDeviceHandler, DEVICE_ALARM_NOTIFY, mapAlarm);
        }

        @Override
        public void onDeviceOnlineStatusChange(uSDKDevice device, uSDKDeviceStatusConst status, int dataSource) {
            Map<String, uSDKDeviceStatusConst> mapOnline = new HashMap<String, uSDKDeviceStatusConst>();
            mapOnline.put(device.getDeviceId(), status);

            sendMessageForHandler(device.getDeviceId(), mDeviceHandler, DEVICE_ONLINE_CHANGED_NOTIFY, mapOnline);

            // The same change also goes to the list handler as a one-device list, so both
            // receivers see it; dataSource is not used.
            List<uSDKDevice> listDevice = new ArrayList<uSDKDevice>();
            listDevice.add(device);

            sendMessageForHandler(null, mDeviceListHandler, DEVICE_LIST_CHANGED_NOTIFY, listDevice);
        }

        @Override
        public void onDeviceAttributeChange(uSDKDevice device, List<uSDKDeviceAttribute> attr) {
            Map<String, Map<String, uSDKDeviceAttribute>> mapAttrs = new HashMap<String, Map<String, uSDKDeviceAttribute>>();
            Map<String, uSDKDeviceAttribute> mapDevAttrs = new HashMap<String, uSDKDeviceAttribute>();
            // Attributes are indexed by name, and if a name repeats, the later entry wins.
            for (uSDKDeviceAttribute da : attr) {
                mapDevAttrs.put(da.getName(), da);
            }
            // The infrared attribute is sent as a separate transparent message before the status
            // message, and it also stays in the status map.
            uSDKDeviceAttribute attribute = mapDevAttrs.get(INFRARED_ATTR_KEY);

            if (attribute != null) { // 推送红外栈数据转透传通道
                notifyInfraredData(device, attribute);
            }

            mapAttrs.put(device.getDeviceId(), mapDevAttrs);
            sendMessageForHandler(device.getDeviceId(), mDeviceHandler, DEVICE_STATUS_CHANGED_NOTIFY, mapAttrs);

        }

        @Override
        public void onBusinessMessage(String message) {
            uSDKBusinessMessage bm = new uSDKBusinessMessage();
            bm.setMessageContent(StringUtil.toBytes(message));
            // The bytes are turned back into a String with the platform default charset, only for
            // logging.
            Logger.info("business msg content is " + new String(bm.getMessageContent()));
            sendMessageForHandler(null, mBizMsgHandler, BUSINESS_MESSAGE_NOFIFY, bm);
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onDevicesAdd(List<uSDKDevice> deviceList) {
            Logger.debug("begin notifyDeviceList add,this push list is %s", deviceList);
            sendMessageForHandler(null, mDeviceListHandler, DEVICE_LIST_CHANGED_NOTIFY, deviceList);
        }

        @Override
        public void onDevicesRemove(List<uSDKDevice> deviceList) {
            Logger.debug("begin notifyDeviceList remove,this push list is %s", deviceList);
            // Adds, removes and base-info changes all post the list as given under
            // DEVICE_LIST_CHANGED_NOTIFY, so the receiver cannot tell them apart by code.
            sendMessageForHandler(null, mDeviceListHandler, DEVICE_LIST_CHANGED_NOTIFY, deviceList);
        }

        @Override
        public void onDeviceBaseInfoChange(List<uSDKDevice> deviceList) {
            Logger.debug("begin notify devices base info change,this push list is %s", deviceList);
            sendMessageForHandler(null, mDeviceListHandler, DEVICE_LIST_CHANGED_NOTIFY, deviceList);
        }

        @Override
        public void onDeviceBind(String info, String devId) {
            Logger.debug("begin notifyDeviceBindMessage");

            // The bind payload is keyed by the info string, with the device ID as its value. An
            // empty info sends nothing, but the info log below runs either way.
            if(!TextUtils.isEmpty(info)) {
                Map<String, String> bindInfo = new HashMap<String, String>();
                bindInfo.put(info, devId);
                sendMessageForHandler(null, mDeviceListHandler, DEVICE_BIND_MESSAGE_NOTIFY, bindInfo);
            } else {
                Logger.error("notify devbind info failed due to empty token");
            }

            Logger.info("notifyDeviceMessage dev bind info");
        }

        @Override
        public void onDeviceUnBind(String info, String devId) {
            Logger.debug("begin notifyDeviceUnBindMessage");
            // Same rules as onDeviceBind, sent under DEVICE_UNBIND_MESSAGE_NOTIFY.
            if(!TextUtils.isEmpty(info)) {
                Map<String, String> unbindInfo = new HashMap<String, String>();
                unbindInfo.put(info, devId);
                sendMessageForHandler(null, mDeviceListHandler, DEVICE_UNBIND_MESSAGE_NOTIFY, unbindInfo);
            } else {
                Logger.error("notify devUnbind info failed due to empty token");
            }

            Logger.info("notifyDeviceMessage dev unbind info");
        }

        private void notifyInfraredData(uSDKDevice device, uSDKDeviceAttribute attribute) {
            uSDKTransparentMessage tm = new uSDKTransparentMessage();
            // The device ID goes into the mac slot and the raw attribute value becomes the
            // content; the message is posted to the device handler.
            tm.setMac(device.getDeviceId());
            tm.setContent(attribute.getValue());
            tm.setType(uSDKMessageTypeConst.MESSAGE_INFRARED_DATA);
            sendMessageForHandler(device.getDeviceId(), mDeviceHandler, DEVICE_INFRARED_INFO_NOTIFY, tm);
        }

        @Override
        public void onSessionException(String message) {
            Logger.debug("begin notifySessionException!");
            // The message text goes to the device, list and business handlers in turn, and each
            // null one is skipped with its own warning. The SDK message handler is not among them.
            sendMessageForHandler(null, mDeviceHandler, SESSION_EXCEPTION_NOTIFY, message);
            sendMessageForHandler(null, mDeviceListHandler, SESSION_EXCEPTION_NOTIFY, message);
            sendMessageForHandler(null, mBizMsgHandler, SESSION_EXCEPTION_NOTIFY, message);
        }

        /**
         * Cloud connection changes and sub-device list changes are ignored here, and nothing is
         * posted for them.
         */
        @Override
        public void onCloudConnectionStateChange(uSDKCloudConnectionState state) {
        }

        @Override
        public void onSubDeviceListChange(uSDKDevice parent, ArrayList<uSDKDevice> subDevices) {
        }
    }

    /**
     * Protected access limits this hand-off to package code and subclasses. Every call returns the
     * same listener instance.
     */
    protected IuSDKEventListener getBusinessNotifier() {
        return this.mNotifier;
    }
}
