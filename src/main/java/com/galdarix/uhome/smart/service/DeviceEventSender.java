/*
 * Builds JSON messages about a device's state, attributes, alarms and request results, and hands
 * each one to NativeService.callback on a background task. The singleton keeps a list of devices
 * reported online: onDeviceAction adds to it and removes from it, and sendJson drops any message
 * for a device not in the list. The online event must therefore come before anything else sent for
 * that device. Going online sends a response, a connecting-then-connected state pair, and a
 * property and alarm snapshot fetched from the device's SmartApi.
 */
package com.galdarix.uhome.smart.service;

import android.text.TextUtils;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.json.ParamsArray;
import com.galdarix.library.json.ProfileParams;
import com.galdarix.uhome.smart.model.BaseSmartRsp;
import com.galdarix.uhome.smart.model.KeyValue;
import com.galdarix.uhome.smart.model.SmartDevice;
import com.galdarix.uhome.smart.model.SmartManager;
import com.galdarix.uhome.smart.model.SmartReadRsp;
import com.galdarix.uhome.smart.model.SmartOpRsp;
import com.galdarix.uhome.smart.model.api.SmartApi;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DeviceEventSender {

    /**
     * Values for the state field of device_state_notify, written by sendStateNotify.
     */
    private static final String STATE_OFFLINE = "OFFLINE";
    private static final String STATE_CONNECTING = "CONNECTING";
    private static final String STATE_CONNECTED = "CONNECTED";

    /**
     * Action codes accepted by onDeviceAction; any other value falls to the default branch and
     * sends nothing.
     */
    public static final int ACTION_ONLINE = 0;

    public static final int ACTION_OFFLINE = 1;

    /**
     * Ids of devices that went online and have not gone offline. sendJson checks it before every
     * send. onDeviceAction checks before adding, so each id appears at most once.
     */
    private ArrayList<String> onlineDevices = new ArrayList<>();

    /**
     * Lazy singleton: InstanceHolder is initialized only on the first call, and JVM class
     * initialization makes that happen once.
     */
    public static DeviceEventSender getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static DeviceEventSender INSTANCE = new DeviceEventSender();
    }

    private DeviceEventSender() {
    }

    /**
     * 设备状态变更： 0 上线; 1 离线
     * @param devId 设备ID
     * @param sn 设备sn
     * @param action 参见 ACTION_ONLINE ACTION_OFFLINE
     */
    public void onDeviceAction(String devId, int sn, int action) {
        switch (action) {
            case ACTION_ONLINE:
                // The device must be added before the responses below, since sendJson checks this
                // list first. A repeated online event keeps the one entry.
                if (!onlineDevices.contains(devId)) {
                    onlineDevices.add(devId);
                }

                // 反馈设备消息
                sendDeviceResponse(devId, sn);

                // 通知设备上线
                sendConnectState(devId);

                // 通知设备属性状况
                SmartDevice smartDevice = SmartManager.getInstance().getDevice(devId);
                // With no SmartDevice registered for devId, only the response and the two state
                // messages go out, and no property or alarm snapshot is sent.
                if (null != smartDevice) {
                    SmartApi api = smartDevice.getCallback();

                    // 通知属性
                    if (null != api) {
                        // Synchronous query with sn 0. Its pair list is pushed straight out as a
                        // device_attr_notify, just as sendOperationResp does for this command.
                        SmartOpRsp rsp = api.sendOperation(devId, 0, "getAllProperty", null);
                        sendAttrNotify(devId, rsp.getPairList());
                    }

                    // 通知报警
                    if (null != api) {
                        SmartOpRsp rsp = api.sendOperation(devId, 0, "getAllAlarm", null);
                        sendAlarmNotify(devId, rsp.getPairList());
                    }
                }


                break;
            case ACTION_OFFLINE:
                // 反馈设备消息
                sendDeviceResponse(devId, sn);

                // Removed after the response is sent; removing first would make sendJson drop that
                // response.
                onlineDevices.remove(devId);
                break;
            default:
                break;
        }
    }

    /**
     * Acknowledges a noumenon device event by echoing its sn and devId with errNo 0. The offline
     * branch relies on this running while the id is still listed.
     */
    private void sendDeviceResponse(String devId, int sn) {
        ProfileParams request = new ProfileParams();
        ProfileParams params = new ProfileParams();

        params.put("errNo", 0);
        params.put("sn", sn);
        params.put("devId", devId);
        params.put("subDev", new ParamsArray());
        request.put("noumenon_device_resp", params);

        sendJson(devId, request.toJsonString());
    }

    /**
     * Sends two device_state_notify messages, CONNECTING and then CONNECTED. Both are dropped if
     * devId is not in the online list.
     */
    public void sendConnectState(String devId) {
        // 先通知“正在连接”
        sendStateNotify(devId, STATE_CONNECTING);

        // 再通知“连接完成”
        sendStateNotify(devId, STATE_CONNECTED);
    }

    private void sendStateNotify(String devId, String state) {
        ProfileParams request = new ProfileParams();
        ProfileParams params = new ProfileParams();

        params.put("devId", devId);
        params.put("state", state);
        params.put("errNo", 0);
        params.put("subDev", new ParamsArray());
        request.put("device_state_notify", params);

        sendJson(devId, request.toJsonString());
    }

    /**
     * Answers an attribute read. sn and errNo come from rsp so the receiver can match the request,
     * and cmd goes out as the attribute name.
     */
    public void sendAttrReadResp(String devId, String cmd, SmartReadRsp rsp) {
        ProfileParams request = new ProfileParams();
        ProfileParams params = new ProfileParams();

        params.put("sn", rsp.getReqSn());
        params.put("errNo", rsp.getResult());
        params.put("devId", devId);
        params.put("name", cmd);
        params.put("value", rsp.getValue());
        params.put("subDev", new ParamsArray());
        request.put("noumenon_device_attr_read_resp", params);

        sendJson(devId, request.toJsonString());
    }

    /**
     * Same envelope as the read response but carries only sn and errNo, with no name or value.
     */
    public void sendAttrWriteResp(String devId, BaseSmartRsp rsp) {
        ProfileParams request = new ProfileParams();
        ProfileParams params = new ProfileParams();

        params.put("sn", rsp.getReqSn());
        params.put("errNo", rsp.getResult());
        params.put("devId", devId);
        params.put("subDev", new ParamsArray());
        request.put("noumenon_device_attr_write_resp", params);

        sendJson(devId, request.toJsonString());
    }

    /**
     * After the response, the getAllProperty and getAllAlarm commands also push their pair lists
     * as attribute or alarm notifications. An empty or other cmd sends only the response.
     */
    public void sendOperationResp(String devId, String cmd, SmartOpRsp rsp) {
        ProfileParams request = new ProfileParams();
        ProfileParams params = new ProfileParams();

        params.put("sn", rsp.getReqSn());
        params.put("devId", devId);
        params.put("errNo", rsp.getResult());
        params.put("subDev", new ParamsArray());
        request.put("noumenon_device_oper_resp", params);

        sendJson(devId, request.toJsonString());

        if (!TextUtils.isEmpty(cmd)) {
            if ("getAllProperty".equals(cmd)) {
                sendAttrNotify(devId, rsp.getPairList());
            } else if ("getAllAlarm".equals(cmd)) {
                sendAlarmNotify(devId, rsp.getPairList());
            }
        }
    }

    /**
     * Each KeyValue becomes a {name, value} object in attrs. An empty list sends an empty attrs
     * array, while a null list throws in the loop before anything is sent.
     */
    public void sendAttrNotify(String devId, final List<KeyValue> list) {
        ProfileParams request = new ProfileParams();
        ProfileParams params = new ProfileParams();

        params.put("devId", devId);
        ParamsArray attrs = new ParamsArray();

        for (final KeyValue kv : list) {
            ProfileParams keyValue = new ProfileParams();
            keyValue.put("name", kv.getName());
            keyValue.put("value", kv.getValue());
            attrs.add(keyValue);
        }

        params.put("attrs", attrs);
        params.put("subDev", new ParamsArray());
        request.put("device_attr_notify", params);

        sendJson(devId, request.toJsonString());
    }

    /**
     * Same shape as sendAttrNotify, but under device_alarm_notify and with the array named alarms.
     */
    public void sendAlarmNotify(String devId, final List<KeyValue> list) {
        ProfileParams request = new ProfileParams();
        ProfileParams params = new ProfileParams();

        params.put("devId", devId);
        ParamsArray alarms = new ParamsArray();

        for (final KeyValue kv : list) {
            ProfileParams keyValue = new ProfileParams();
            keyValue.put("name", kv.getName());
            keyValue.put("value", kv.getValue());
            alarms.add(keyValue);
        }

        params.put("alarms", alarms);
        params.put("subDev", new ParamsArray());
        request.put("device_alarm_notify", params);

        sendJson(devId, request.toJsonString());
    }

    public void onDeviceTextEvent(String devId, String eventName, String jsonStr) {
    }

    public void onDeviceAlarmEvent(String devId, List<KeyValue> list) {
    }

    /**
     * Every outgoing message passes through here. The online check runs on the caller's thread,
     * but the callback call runs in a BackgroundTask, so delivery happens after this method
     * returns.
     */
    private void sendJson(final String devId, final String json) {
        // 如果这个设备没有通知上线,不允许向上一层发送消息
        if (!onlineDevices.contains(devId)) {
            Logger.d("sendJsonToUSDK <%s>Not Connected!!", devId);
            return;
        }

        new BackgroundTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // NativeService is resolved by name on every send. If the class or its
                    // getInstance or callback(String) method is missing or throws, the message is
                    // lost and only the exception message is logged.
                    Class<?> serviceClazz = Class.forName("com.galdarix.uhome.smart.service.NativeService");
                    Method getInstanceMethod = serviceClazz.getMethod("getInstance");
                    // getInstance is static, so the target is null; the result is the
                    // NativeService singleton.
                    Object serviceObject = getInstanceMethod.invoke(null);
                    Method callbackMethod = serviceClazz.getMethod("callback", String.class);

                    callbackMethod.invoke(serviceObject, json);
                } catch (Exception e) {
                    Logger.d("sendJsonToUSDK <%s>", e.getMessage());
                }

                return null;
            }
        }.execute();
    }
}
