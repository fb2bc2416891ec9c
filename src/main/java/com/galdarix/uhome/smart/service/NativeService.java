/*
 * Singleton front for SmartDeviceNative. Each public method passes its arguments on to the native
 * method in the same position and returns the native int unchanged. The constructor creates the
 * single native object and gives it the NativeReceiver instance, which is where replies from the
 * library are delivered. callback is the path DeviceEventSender uses, via reflection, to pass
 * built JSON into the native side.
 */
package com.galdarix.uhome.smart.service;

import com.galdarix.uhome.base.service.NativeReceiver;
import com.galdarix.uhome.base.service.NativeSender;

public class NativeService implements NativeSender {

    /**
     * Created once in the constructor and never reassigned; every method below goes through it.
     */
    private SmartDeviceNative nativeDevice;

    private static class InstanceHolder {
        private static NativeService INSTANCE = new NativeService();
    }

    public static NativeService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Runs on the first getInstance call. Creating SmartDeviceNative triggers its static
     * loadLibrary, so a missing library makes the singleton fail to initialize here.
     */
    private NativeService() {
        nativeDevice = new SmartDeviceNative();
        nativeDevice.setReceiver(NativeReceiver.getInstance());
    }

    public int init() {
        return nativeDevice.init();
    }

    public int release() {
        return nativeDevice.release();
    }

    /**
     * Receives the JSON strings built by DeviceEventSender, called from its background task.
     */
    public void callback(String protocol) {
        nativeDevice.callback(protocol);
    }

    public int addDevice(String devId, String devType, String mac, String version, String sn) {
        return nativeDevice.addDevice(devId, devType, mac, version, sn);
    }

    public int delDevice(String devId) {
        return nativeDevice.delDevice(devId);
    }

    public int reportStatus(String devId, String attributes) {
        return nativeDevice.reportStatus(devId, attributes);
    }

    public int reportAlarm(String devId, String alarms) {
        return nativeDevice.reportAlarm(devId, alarms);
    }

    public int reportBigData(String bigDataId, String bigDataName, String bigDataInfo, int dataLen) {
        return nativeDevice.reportBigData(bigDataId, bigDataName, bigDataInfo, dataLen);
    }

    public int pushMessage(String msgType, String msg) {
        return nativeDevice.pushMessage(msgType, msg);
    }

    public int readRsp(String command, int errCode, String attribues, int seq) {
        return nativeDevice.readRsp(command, errCode, attribues, seq);
    }

    public int writeRsp(String command, int errCode, int seq) {
        return nativeDevice.writeRsp(command, errCode, seq);
    }

    public int opRsp(String command, int errCode, String attribues, int seq) {
        return nativeDevice.opRsp(command, errCode, attribues, seq);
    }

    public int bindWindow(String devId, String token) {
        return nativeDevice.bindWindow(devId, token);
    }

    public int bindWindowAll() {
        return nativeDevice.bindWindowAll();
    }

    public int getLocalKey(String devId, int mask, int expire, int length, int seq) {
        return nativeDevice.getLocalKey(devId, mask, expire, length, seq);
    }

    public int subCloudMsg(String devId, String cmd, String param, int expire, int seq) {
        return nativeDevice.subCloudMsg(devId, cmd, param, expire, seq);
    }

    public int businessUp(String devId, String cmd, byte[] buff, int seq) {
        return nativeDevice.businessUp(devId, cmd, buff, seq);
    }

    @Override
    public int send(String message) {
        return 0;
    }
}
