/*
 * Starts the SDK and tracks whether it is unstarted, starting or started. startSDK stores the
 * application context and runs the core, local-control, listener and discovery setup in a
 * BackgroundTask. When that task finishes, startServices launches three services and collects
 * their results into one code for the caller's callback. Calls made while a start is running or
 * done are answered at once. A failed start resets the state so startSDK can run again.
 */
package com.galdarix.uhome.usdk.api;

import android.content.Context;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.api.ResultCode;
import com.galdarix.uhome.base.api.SdkCore;
import com.galdarix.uhome.base.api.SdkState;
import com.galdarix.uhome.config.manager.DeviceConfigManager;
import com.galdarix.uhome.control.local.service.LocalControlService;
import com.galdarix.uhome.search.model.SearchManager;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKManagerListener;

/**
 * uSDK入口：启动SDK（核心、本地控制、事件分发、设备管理、设备发现、配网服务），保存应用上下文
 */
public class uSDKManager {

    /**
     * The holder creates the instance when getSingleInstance first reaches it, and JVM class
     * initialisation does this once, even across threads.
     */
    private static class InstanceHolder {
        private static uSDKManager instance = new uSDKManager();
    }

    public static uSDKManager getSingleInstance() {
        return InstanceHolder.instance;
    }

    private Context context;

    /**
     * Volatile because isSDKStart reads it without the lock and the service callbacks write it
     * outside startSDK.
     */
    private volatile SdkState state = SdkState.STATE_UNSTART;

    private IuSDKManagerListener managerListener;

    private uSDKManager() {
    }

    /**
     * 启动SDK，结果在主线程回调；已启动时直接回调成功
     */
    public synchronized void startSDK(Context context, final IuSDKCallback callback) {
        // startSDK is synchronized, so only the first caller passes this check; later callers get
        // RET_USDK_OK once started, or ERR_USDK_STARTING while the start is still running.
        if (state != SdkState.STATE_UNSTART) {
            Logger.warn("sdk start is called again, state is %s", state);
            if (callback != null) {
                callback.onCallback(state == SdkState.STATE_STARTED ? uSDKErrorConst.RET_USDK_OK
                        : uSDKErrorConst.ERR_USDK_STARTING);
            }
            return;
        }
        state = SdkState.STATE_STARTING;
        // The application context is kept rather than the one passed in, so the singleton does not
        // hold an activity.
        this.context = context.getApplicationContext();
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SdkCore.getInstance().init();
                LocalControlService.getInstance().initialize(uSDKManager.this.context);
                ListenerDispatcher.getInstance().addListener(new MainThreadDispatcher());
                ListenerDispatcher.getInstance().addListener(uSDKNotificationCenter.defaultCenter().getBusinessNotifier());
                // Called only to create the device manager singleton; the returned instance is not
                // used.
                uSDKDeviceManager.getSingleInstance();
                SearchManager.getInstance().init(uSDKManager.this.context);
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                startServices(callback);
            }
        }.execute();
    }

    /**
     * 设备发现与两种配网服务全部启动后才算SDK启动完成
     */
    private void startServices(final IuSDKCallback callback) {
        final ResultCode[] results = new ResultCode[3];
        final int[] count = {0};
        ResultCallback[] callbacks = new ResultCallback[3];
        for (int i = 0; i < callbacks.length; i++) {
            final int index = i;
            callbacks[i] = new ResultCallback() {
                @Override
                public void onResult(ResultCode resultCode) {
                    results[index] = resultCode;
                    // Each callback fills its own slot, and only the call that brings the count to
                    // three goes on to report.
                    if (++count[0] < results.length) {
                        return;
                    }
                    uSDKErrorConst error = uSDKErrorConst.RET_USDK_OK;
                    // The last non-OK slot in array order wins: with results OK, A, B the reported
                    // code is the one mapped from B.
                    for (ResultCode result : results) {
                        if (result != ResultCode.RET_USDK_OK) {
                            error = uSDKErrorConst.getErrorConstById(result.getCode());
                        }
                    }
                    // On failure the state drops back to unstarted, so a later startSDK passes the
                    // first check and retries.
                    state = error == uSDKErrorConst.RET_USDK_OK ? SdkState.STATE_STARTED : SdkState.STATE_UNSTART;
                    Logger.info("sdk start finished: %s", error);
                    if (callback != null) {
                        callback.onCallback(error);
                    }
                }
            };
        }
        SearchManager.getInstance().startService(callbacks[0]);
        // Slot 0 belongs to discovery, and slots 1 and 2 to the two services that
        // DeviceConfigManager starts.
        DeviceConfigManager.getInstance().startServices(callbacks[1], callbacks[2]);
    }

    public boolean isSDKStart() {
        return state == SdkState.STATE_STARTED;
    }

    public Context getApplicationContext() {
        return context;
    }

    public IuSDKManagerListener getManagerListener() {
        return managerListener;
    }

    public void setManagerListener(IuSDKManagerListener listener) {
        this.managerListener = listener;
    }
}
