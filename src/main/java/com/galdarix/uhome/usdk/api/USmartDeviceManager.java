/*
 * Wraps the SmartManager singleton in a singleton of its own and keeps a local map of added
 * devices keyed by device ID. Each operation forwards to SmartManager and turns the returned
 * ResultCode into a uSDKErrorConst for the optional callback. The map changes only inside these
 * result callbacks and only on RET_USDK_OK, so it follows what SmartManager accepted. setListener
 * turns the app listener into a SmartListener adapter and swaps it in, replacing the adapter
 * registered before.
 */
package com.galdarix.uhome.usdk.api;

import android.content.Context;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.api.ResultCode;
import com.galdarix.uhome.base.api.SdkCore;
import com.galdarix.uhome.smart.model.SmartDevice;
import com.galdarix.uhome.smart.model.SmartManager;
import com.galdarix.uhome.smart.model.api.SmartListener;
import com.galdarix.uhome.usdk.api.interfaces.IUSmartDeviceManagerListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class USmartDeviceManager {

    public static final int RESULT_OK = 0;
    public static final int RESULT_ERR = -1;
    /**
     * Fetched from SmartManager once, when this instance is built.
     */
    private SmartManager mSmartDeviceManager = SmartManager.getInstance();
    private IUSmartDeviceManagerListener mIUSmartDeviceManagerListener;
    /** The adapter registered for that listener, removed again when another is set. */
    private SmartListener mSmartListener;
    /**
     * A concurrent map lets the result callbacks write while other threads read, without extra
     * locking. It is keyed by device ID, so a second device with the same ID replaces the first
     * entry.
     */
    private ConcurrentHashMap<String, USmartDevice> mDeviceMap = new ConcurrentHashMap<>();

    private USmartDeviceManager() {

    }

    /**
     * 获取USmartDeviceManager的实例，由于是单例，应在APP内部保存以便频繁使用
     *
     * @return 返回创建好的USmartDeviceManager实例
     */
    public static USmartDeviceManager getInstance() {
        return ManagerHolder.instance;
    }

    /**
     * 初始化SmartManager
     *
     * @param appKey   APP的Key值
     * @param token    智能家居平台令牌
     * @param callback 初始化结果回调
     */
    public void startService(Context ctx, String appKey, String appSecret, String token, final IuSDKCallback callback) {
        // Sets the global logger's version tag and fixes debug-level logging before init, for
        // every later log line in the process.
        Logger.sdkVersion = SdkCore.getInstance().getVersion();
        Logger.logLevel = uSDKLogLevelConst.USDK_LOG_DEBUG.getLevelId();
        // Starting the service does not touch the map; the callback only reports the converted
        // result code.
        mSmartDeviceManager.init(ctx, appKey, appSecret, token, new ResultCallback() {
            @Override
            public void onResult(ResultCode resultCode) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConstById(resultCode.getCode()));
                }
            }
        });

    }

    /**
     * 止服务
     *
     * @param callback 停止服务回调
     */
    public void stopService(final IuSDKCallback callback) {
        // Calls stopService and clears the local map only on RET_USDK_OK. Any other code leaves
        // the map as it was.
        mSmartDeviceManager.stopService(new ResultCallback() {
            @Override
            public void onResult(ResultCode resultCode) {
                if(resultCode == ResultCode.RET_USDK_OK) {
                    mDeviceMap.clear();
                }
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConstById(resultCode.getCode()));
                }
            }
        });
    }

    /**
     * 向设备管理器中加入一个设备
     *
     * @param device   要加入的设备
     * @param callback 加入设备的回调
     */
    public void addDevice(final USmartDevice device, final IuSDKCallback callback) {
        mSmartDeviceManager.addDevice(parseSmartDevice(device), new ResultCallback() {
            @Override
            public void onResult(ResultCode resultCode) {
                // A failed add leaves the map unchanged, so getDeviceById returns null for that
                // ID.
                if(resultCode == ResultCode.RET_USDK_OK)
                    mDeviceMap.put(device.getDevId(), device);
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConstById(resultCode.getCode()));
                }
            }
        });
    }

    /**
     * 向设备管理器中删除一个设备
     *
     * @param deviceId 要删除的设备ID
     * @param callback 删除设备的回调
     */
    public void delDevice(final String deviceId, final IuSDKCallback callback) {
        mSmartDeviceManager.removeDevice(deviceId, new ResultCallback() {
            @Override
            public void onResult(ResultCode resultCode) {
                // Removing an ID that is not in the map does nothing to the map, so deleting an
                // unknown device only reports what SmartManager returned.
                if(resultCode == ResultCode.RET_USDK_OK) {
                    mDeviceMap.remove(deviceId);
                }
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConstById(resultCode.getCode()));
                }
            }
        });
    }

    /**
     * 绑定所有设备的对话框事件
     *
     * @param callback 结果的回调
     */
    public void bindWindowAll(final IuSDKCallback callback) {
        // Runs bindWindowAll and passes only the result code on to the callback.
        mSmartDeviceManager.bindWindowAll(new ResultCallback() {
            @Override
            public void onResult(ResultCode resultCode) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConstById(resultCode.getCode()));
                }
            }
        });
    }

    /**
     * 设置设备管理器的回调
     *
     * @param listener 要设置的回调
     */
    public void setListener(final IUSmartDeviceManagerListener listener) {
        // The field is stored even when null, but a null listener registers nothing. Each call
        // removes the adapter of the call before, so only the listener set last gets events.
        mIUSmartDeviceManagerListener = listener;
        // The old adapter is removed first, so two listeners never receive events at the same
        // time.
        if (null != mSmartListener) {
            mSmartDeviceManager.removeListener(mSmartListener);
            mSmartListener = null;
        }
        if (null != mIUSmartDeviceManagerListener) {
            // Maps the three generic SmartListener callbacks: the int value is the cloud state,
            // the string value is a device added, and the string event is a device removed.
            mSmartListener = new SmartListener() {
                @Override
                public void onIntValue(int status) {
                    listener.onCloudState(status);
                }

                @Override
                public void onStringValue(String devId) {
                    listener.onDeviceAdd(devId);
                }

                @Override
                public void onStringEvent(String devId) {
                    listener.onDeviceRemove(devId);
                }
            };
            mSmartDeviceManager.addListener(mSmartListener);
        }
    }

    /**
     * 返回该设备管理器的回调
     *
     * @return 该设备管理器的回调
     */
    public IUSmartDeviceManagerListener getListener() {
        return mIUSmartDeviceManagerListener;
    }

    /**
     * 根据设备ID返回其在设备管理器中的实例
     *
     * @param deviceId 要获取的设备ID
     * @return 获取的设备
     */
    public USmartDevice getDeviceById(String deviceId) {
        // Returns null for an ID that was never added successfully or has since been deleted.
        return mDeviceMap.get(deviceId);
    }

    /**
     * 获取当前管理器管理的所有设备
     *
     * @return 设备列表
     */
    public ArrayList<USmartDevice> getDeviceList() {
        // The current values are copied into a new list, so callers can change the list without
        // touching the map. The order follows the map's iteration order and is not fixed.
        ArrayList<USmartDevice> list = new ArrayList<>();
        Collection<USmartDevice> values = mDeviceMap.values();
        list.addAll(values);
        return list;
    }

    /**
     * 获取设备管理器当前的状态
     *
     * @return 当前的状态
     */
    public uSDKState getRunningState() {
        // Converts the SmartManager state to uSDKState by matching the enum constant's name.
        return uSDKState.getInstance(mSmartDeviceManager.getSdkState().name());
    }

    /**
     * Builds a new SmartDevice from the wrapper's getters instead of reusing the wrapper's inner
     * device. getKey fills the constructor slot that USmartDevice fills with subType. The listener
     * adapter is copied only once, here, so a listener set on the wrapper after addDevice never
     * reaches this copy.
     */
    private SmartDevice parseSmartDevice(USmartDevice _device){
        SmartDevice device = new SmartDevice(_device.getDevId(),_device.getUplusId(),_device.getSwVersion(),_device.getHwVersion(),_device.getKey());
        device.setCallback(_device.getISmartDeviceListener());
        return device;
    }

    private static class ManagerHolder {
        /**
         * Created when the holder is first used, which getInstance triggers, giving one instance
         * without locking.
         */
        private static USmartDeviceManager instance = new USmartDeviceManager();
    }
}
