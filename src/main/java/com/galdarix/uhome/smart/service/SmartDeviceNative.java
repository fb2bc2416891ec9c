/*
 * JNI bindings for the smart-device native library. Each method is implemented natively and
 * returns an int status. NativeService owns the single instance and forwards to it.
 */
package com.galdarix.uhome.smart.service;

public class SmartDeviceNative extends com.galdarix.uhome.base.jni.BaseNative {

    static {
        // Runs once, when the class is initialized. If the library cannot be found, an
        // UnsatisfiedLinkError stops the class, and with it NativeService's constructor, from
        // loading.
        System.loadLibrary("smart-device");
    }

    public native int init();

    public native int release();

    public native int addDevice(String devId, String devType, String manuf, String devChannel, String devSn);

    public native int delDevice(String devId);

    public native int reportStatus(String devId, String jsonStatus);

    public native int reportAlarm(String devId, String jsonAlarm);

    public native int reportBigData(String resourceId, String resourceName, String resourceData, int resourceSize);

    public native int pushMessage(String msgType, String msgData);

    public native int readRsp(String devId, int errNo, String jsonStatus, int sn);

    public native int writeRsp(String devId, int errNo, int sn);

    public native int opRsp(String devId, int errNo, String jsonStatus, int sn);

    public native int bindWindow(String devId, String bindWindow);

    public native int bindWindowAll();

    public native int getLocalKey(String appId, int type, int keepAliveTime, int timeout, int sn);

    public native int subCloudMsg(String serviceName, String topic, String  appId, int timeout, int sn);

    public native int businessUp(String devId, String cmd, byte[] data, int sn);

    @Override
    protected int getModuleId() {
        return 7;
    }
}
