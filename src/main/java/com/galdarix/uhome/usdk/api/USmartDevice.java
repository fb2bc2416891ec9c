package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.api.ResultCode;
import com.galdarix.uhome.smart.model.BaseSmartRsp;
import com.galdarix.uhome.smart.model.KeyValue;
import com.galdarix.uhome.smart.model.SmartDevice;
import com.galdarix.uhome.smart.model.SmartOpRsp;
import com.galdarix.uhome.smart.model.SmartReadRsp;
import com.galdarix.uhome.smart.model.api.SmartApi;
import com.galdarix.uhome.usdk.api.interfaces.IUSmartDeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;

import java.util.List;

/**
 * Wraps a SmartDevice and adapts its callbacks to the IUSmartDeviceListener interface.
 */
public class USmartDevice {
    private SmartDevice mSmartDevice;
    private SmartApi mSmartDeviceListener;

    /**
     * The fifth argument is stored as the inner device's key; getKey later returns it.
     */
    public USmartDevice(String devId, String uplusId, String swVersion, String hwVersion, String subType) {
        mSmartDevice = new SmartDevice(devId, uplusId, swVersion, hwVersion, subType);
    }

    /**
     * 上报设备状态
     * @param pairArrayList 需上报的键值对列表
     * @param callback 上报结果的回调
     */
    public void reportStatus(List<USmartDevicePair> pairArrayList, final IuSDKCallback callback) {
        // Converts the pairs before the call. The callback may be null, and then the result code
        // is dropped.
        mSmartDevice.reportStatus(ApiUtil.toSmartPairs(pairArrayList), new ResultCallback() {
            @Override
            public void onResult(ResultCode resultCode) {
                if (callback != null) {
                    // Every result code is passed through getErrorConstById, so any code the SDK
                    // adds needs a matching constant there.
                    callback.onCallback(uSDKErrorConst.getErrorConstById(resultCode.getCode()));
                }
            }
        });
    }

    /**
     * 上报设备特殊告警
     *
     * @param pairArrayList 需上报的键值对列表
     * @param callback      上报结果的回调
     */
    public void reportAlarm(List<USmartDevicePair> pairArrayList, final IuSDKCallback callback) {

        // Sends the converted pairs through the inner device's reportAlarm and reports the result
        // the same way as reportStatus.
        mSmartDevice.reportAlarm(ApiUtil.toSmartPairs(pairArrayList), new ResultCallback() {
            @Override
            public void onResult(ResultCode resultCode) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConstById(resultCode.getCode()));
                }
            }
        });
    }

    /**
     * 上报设备大数据
     *
     * @param key      大数据键值对的键
     * @param value    大数据键值对的值
     * @param callback 上报结果的回调
     */
    public void reportBigData(String key, String value, final IuSDKCallback callback) {
        // The key and value are passed straight to reportBigData. Only the result code reaches the
        // callback.
        mSmartDevice.reportBigData(key, value, new ResultCallback() {
            @Override
            public void onResult(ResultCode resultCode) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConstById(resultCode.getCode()));
                }
            }
        });
    }

    /**
     * 绑定一个对话框事件
     *
     * @param event    对话框事件的唯一标示符
     * @param callback 绑定结果的回调
     */
    public void bindWindow(String event, final IuSDKCallback callback) {
        // Uses the event string as the read key. The callback gets only the result code, not a
        // value.
        mSmartDevice.bindWindow(event, new ResultCallback() {
            @Override
            public void onResult(ResultCode resultCode) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConstById(resultCode.getCode()));
                }
            }
        });
    }

    /**
     * 获取当前设备的ID
     * @return 当前设备的ID
     */
    public String getDevId() {
        return mSmartDevice.getDevId();
    }

    /**
     * 获取当前设备绑定的uPlus ID
     * @return 当前设备绑定的uPlus ID
     */
    public String getUplusId() {
        return mSmartDevice.getUplusId();
    }

    /**
     * 获取当前设备的软件版本号
     * @return 当前设备的软件版本号
     */
    public String getSwVersion() {
        return mSmartDevice.getSwVersion();
    }

    /**
     * 获取周期当前设备的硬件版本号
     * @return 当前设备的硬件版本号
     */
    public String getHwVersion() {
        return mSmartDevice.getHwVersion();
    }

    /**
     * 获取当前设备键值
     * @return 当前设备键值
     */
    public String getKey() {
        return mSmartDevice.getKey();
    }

    /**
     * 获取USmartDevice的监听
     * @return USmartDevice的监听
     */
    public SmartApi getISmartDeviceListener() {
        // Stays null until setDeviceListener is called with a non-null listener, and a later null
        // listener resets it.
        return mSmartDeviceListener;
    }

    /**
     * 设置该设备的监听，用以接收来自云端的请求
     * @param listener 云端监听器
     */
    public void setDeviceListener(final IUSmartDeviceListener listener) {
        // A null listener detaches the inner callback and the adapter, so a device added afterwards
        // through the manager carries none.
        if(null == listener) {
            mSmartDeviceListener = null;
            mSmartDevice.setCallback(null);
            return;
        }
        // Adapter from SmartApi to the app listener. Each request method returns null when the app
        // returns null.
        mSmartDeviceListener = new SmartApi() {
            @Override
            public SmartReadRsp readValue(String deviceId, int sn, String name) {
                // The app must answer with the same sn, because the reply is built from what
                // the app returns.
                USmartReadRsp rsp = listener.onDeviceReadCallback(deviceId, sn, name);

                return (null == rsp) ? null : rsp.getOpRsp();
            }

            @Override
            public BaseSmartRsp writeValue(String deviceId, int sn, String name, String value) {
                UBaseSmartRsp rsp = listener.onDeviceWriteCallback(deviceId, sn, name, value);

                return (null == rsp) ? null : rsp.getRsp();
            }

            @Override
            public SmartOpRsp sendOperation(String deviceId, int sn, String operation, List<KeyValue> pairs) {
                // Incoming key/value tables are converted to USmartDevicePair objects before the
                // app sees them.
                USmartOpRsp rsp = listener.onDeviceOpCallback(deviceId, sn, operation, ApiUtil.toUsdkPairs(pairs));

                return (null == rsp) ? null : rsp.getOpRsp();
            }

            @Override
            public void sendBusinessData(String deviceId, String type, byte[] data) {
                // The raw byte array is passed on as is; the listener must not assume it has been
                // copied.
                listener.onBusinessDown(deviceId,type,data);
            }

            @Override
            public void bindWindow(String deviceId, String data, int sn) {
                listener.onBindWindow(deviceId, data, sn);
            }

            @Override
            public void cloudMessage(String deviceId, int code, int sn) {
                listener.onCloudMsg(deviceId, code, sn);
            }
        };
        // Registered after the adapter is built, so the inner device never sees a half-built
        // listener.
        mSmartDevice.setCallback(mSmartDeviceListener);
    }

}
