/*
 * Acts as one of the event listeners and moves each event onto the Android main thread before
 * handing it to the app. Every event method wraps its work in a Runnable posted to this Handler,
 * which is bound to the main looper. The Runnable looks up its target only when it runs.
 * Per-device events go to the listener held by the device itself, device-manager events to the
 * uSDKDeviceManager singleton's listener, and session and business messages to the uSDKManager
 * singleton's listener. When the target is null, the event is logged and dropped. onDestroy
 * removes every pending post.
 */
package com.galdarix.uhome.usdk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 将事件回调切换到主线程执行
 */
public class MainThreadDispatcher extends Handler implements IuSDKEventListener {

    public void postToMain(Runnable runnable){
        // Message.obtain with a Runnable makes it the message callback, so the Handler runs it
        // directly instead of calling handleMessage. Messages are queued in order, so events run
        // in the order they were posted.
        Message.obtain(this, runnable).sendToTarget();
    }

    protected MainThreadDispatcher(){
        // Binding to the main looper makes every posted Runnable run on the UI thread, whatever
        // thread the constructor or the event method is called from.
        super(Looper.getMainLooper());
    }

    @Override
    public void onDeviceAlarm(final uSDKDevice device, final List<uSDKDeviceAlarm> alarms) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the Runnable runs, not when the event arrives, so a
                // listener set or cleared in between decides whether the alarm is delivered. A
                // null device throws at this point, on the main thread.
                if (device.getDeviceListener() != null) {
                    Logger.info("notify device alarm msg,device is:" + device.toString());
                    device.getDeviceListener().onDeviceAlarm(device,alarms);
                } else {
                    Logger.warn("device <%s> listener not register, so give up this alarm msg",device.getDeviceId());
                }
            }
        });
    }

    @Override
    public void onDeviceAttributeChange(final uSDKDevice device, final List<uSDKDeviceAttribute> attributes) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (device.getDeviceListener() != null) {
                    Logger.info("notify device attr change msg,device is:" + device.toString());
                    device.getDeviceListener().onDeviceAttributeChange(device,attributes);
                } else {
                    Logger.warn("device <%s> listener not register, so give up this device attr change msg",device.getDeviceId());
                }
            }
        });
    }

    @Override
    public void onDeviceOnlineStatusChange(final uSDKDevice device, final uSDKDeviceStatusConst newStatus, final int code) {

        postToMain(new Runnable() {
            @Override
            public void run() {
                if (device.getDeviceListener() != null) {
                    Logger.info("notify device online status change msg,device is:" + device.toString());
                    // The status and code are captured as final locals and passed through
                    // unchanged.
                    device.getDeviceListener().onDeviceOnlineStatusChange(device,newStatus,code);
                } else {
                    Logger.warn("device <%s> listener not register, so give up this device online status change msg",device.getDeviceId());
                }
            }
        });
    }

    @Override
    public void onDevicesAdd(final List<uSDKDevice> devices) {

        postToMain(new Runnable() {
            @Override
            public void run() {
                // The manager listener is looked up each time a Runnable runs, so an event posted
                // before registration is still delivered if registration happens before the
                // Runnable runs.
                if(uSDKDeviceManager.getSingleInstance().getDeviceManagerListener() == null){
                    Logger.info("DeviceManagerListener not register,so give up this devices add message");
                }else{
                    Logger.info("notify devices add message");
                    uSDKDeviceManager.getSingleInstance().getDeviceManagerListener().onDevicesAdd(devices);
                }
            }
        });
    }

    @Override
    public void onDevicesRemove(final List<uSDKDevice> devices) {

        postToMain(new Runnable() {
            @Override
            public void run() {
                if(uSDKDeviceManager.getSingleInstance().getDeviceManagerListener() == null){
                    Logger.info("DeviceManagerListener not register,so give up this devices remove message");
                }else{
                    Logger.info("notify devices remove message");
                    uSDKDeviceManager.getSingleInstance().getDeviceManagerListener().onDevicesRemove(devices);
                }
            }
        });
    }

    @Override
    public void onDeviceBind(final String message, final String extra) {

        postToMain(new Runnable() {
            @Override
            public void run() {

                if(uSDKDeviceManager.getSingleInstance().getDeviceManagerListener() == null){
                    Logger.info("DeviceManagerListener not register,so give up this devices binded message");
                }else{
                    Logger.info("notify device binded message,devId is : " + extra);
                    // Only extra is forwarded, and it is logged as the device ID; message is not
                    // passed on.
                    uSDKDeviceManager.getSingleInstance().getDeviceManagerListener().onDeviceBind(extra);
                }
            }
        });
    }

    @Override
    public void onDeviceUnBind(final String message, final String extra) {

        postToMain(new Runnable() {
            @Override
            public void run() {

                if(uSDKDeviceManager.getSingleInstance().getDeviceManagerListener() == null){
                    Logger.info("DeviceManagerListener not register,so give up this devices unbinded message");
                }else{
                    Logger.info("notify device unbinded message,devId is : " + extra);
                    uSDKDeviceManager.getSingleInstance().getDeviceManagerListener().onDeviceUnBind(extra);
                }
            }
        });
    }

    @Override
    public void onSessionException(final String message) {

        postToMain(new Runnable() {
            @Override
            public void run() {
                // Session exceptions and business messages go to the SDK manager's listener, not
                // the device manager's, and the whole message is written to the log.
                if(uSDKManager.getSingleInstance().getManagerListener() == null){
                    Logger.info("SDKManagerListener not register,so give up this session exception message");
                }else{
                    Logger.info("notify session exception message,token is:" + message);
                    uSDKManager.getSingleInstance().getManagerListener().onSessionException(message);
                }
            }
        });
    }

    @Override
    public void onBusinessMessage(final String businessMessage) {

        postToMain(new Runnable() {
            @Override
            public void run() {

                if(uSDKManager.getSingleInstance().getManagerListener() == null){
                    Logger.info("SDKManagerListener not register,so give up this business message");
                }else{
                    Logger.info("notify business message,message is:" + businessMessage);
                    uSDKManager.getSingleInstance().getManagerListener().onBusinessMessage(businessMessage);
                }
            }
        });
    }

    @Override
    public void onCloudConnectionStateChange(final uSDKCloudConnectionState state) {

        postToMain(new Runnable() {
            @Override
            public void run() {

                // Cloud connection state goes to the device manager's listener, like bind and
                // device-list events.
                if(uSDKDeviceManager.getSingleInstance().getDeviceManagerListener() == null){
                    Logger.info("DeviceManagerListener not register,so give up  cloud state message");
                }else {
                    Logger.info("notify cloud state,state is:" + state);
                    uSDKDeviceManager.getSingleInstance().getDeviceManagerListener().onCloudConnectionStateChange(state);
                }
            }
        });
    }

    @Override
    public void onDeviceBaseInfoChange(final List<uSDKDevice> devices) {

        postToMain(new Runnable() {
            @Override
            public void run() {
                // Each device is checked on its own, so devices without a listener are skipped
                // while the rest are still notified. A null list throws when the Runnable runs.
                for(uSDKDevice device:devices){
                    if (device.getDeviceListener() != null) {
                        Logger.info("notify base info changes ,device is:" + device.toString());
                        device.getDeviceListener().onDeviceBaseInfoChange(device);
                    } else {
                        Logger.warn("device <%s> listener not register, so give up this device base info msg",device.getDeviceId());
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // A null token removes all pending callbacks and messages of this Handler, so events
        // posted but not yet run are discarded; a Runnable already running is not affected.
        removeCallbacksAndMessages(null);
    }

    @Override
    public void onSubDeviceListChange(final uSDKDevice device, final ArrayList<uSDKDevice> subDevices) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                // Sub-device lists go to the master device's own listener, together with the list.
                if (device.getDeviceListener() != null) {
                    Logger.info("notify device sub dev list change,device is:" + device.toString());
                    device.getDeviceListener().onSubDeviceListChange(device, subDevices);
                } else {
                    Logger.warn("device <%s> listener not register, so give up this device sub dev list change.",device.getDeviceId());
                }
            }
        });
    }
}
