/*
 * Represents one device reached over the local network, holding its token, protocol type and
 * security version on top of the base device's id and address. Building a top-level device
 * initializes the shared LocalControlService and registers itself under its devId. Connect, read,
 * write, operation, bind-info and gateway calls are forwarded to that service with this device's
 * fields. Sub-devices are copies of a parent that keep its devId and are turned away by connect.
 * Reads, and writes or operations given no sub-device list, use the inherited buildSubDevList.
 */
package com.galdarix.uhome.control.local.device;

import android.content.Context;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.util.CollectionUtils;
import com.galdarix.uhome.base.api.DeviceProtocol;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.api.ResultCode;
import com.galdarix.uhome.control.base.ControlConstants;
import com.galdarix.uhome.control.base.device2.ControlDevice;
import com.galdarix.uhome.control.base.device2.DeviceArgument;
import com.galdarix.uhome.control.base.device2.InfoCallback;
import com.galdarix.uhome.control.base.device2.OperationCallback;
import com.galdarix.uhome.control.base.json.SubDev;
import com.galdarix.uhome.control.local.service.LocalControlService;

import java.util.ArrayList;

public class LocalDevice extends ControlDevice {
    /**
     * Sent with each connect, so setToken only affects logins made after it.
     */
    private String token;
    /**
     * Its enum name is the protocol string the service passes to native login.
     */
    private DeviceProtocol devProtocolType;
    private LocalControlService controlService;

    /** LocalDevice构造函数。
     *
     * @param devId  [M]
     *        设备ID。
     * @param uplusId  [M]
     *        设备uplusId。
     * @param ip  [M]
     *        设备ip。
     * @param port  [M]
     *        设备port。
     * @param token  [M]
     *        设备token。
     * @param devProtocolType  [M]
     *        设备协议类型
     * @param securityVersion  [M]
     *        协议的安全性版本
     */
    public LocalDevice(Context context, String devId, String uplusId, String ip, int port, String token,
                       DeviceProtocol devProtocolType, int securityVersion) {
        super(devId, uplusId, ip, port);
        this.token = token;
        this.devProtocolType = devProtocolType;
        // Kept on the inherited field so connect, bind-info and gateway requests all send the same
        // version.
        this.mSecurityVersion = securityVersion;
        controlService = LocalControlService.getInstance();
        // Every constructed device calls this; the service does its first-time setup only while
        // its context is null, and otherwise only retries a native create that failed.
        controlService.initialize(context);
        // Registering here lets the service's connect and disconnect find this device by devId.
        controlService.putDevice(devId, this);
    }

    /** 重载LocalDevice构造函数创建子设备使用，未公开。
     *
     * @param obj 父设备
     */
    private LocalDevice(LocalDevice obj) {
        // A sub-device copy shares the parent's devId, address, token, protocol and security
        // version but never calls putDevice, so it never replaces the parent in the service map.
        super(obj.getDevId(), obj.getUplusId(), obj.getIp(), obj.getPort());
        this.token = obj.getToken();
        this.devProtocolType = obj.getDevProtocolType();
        this.mSecurityVersion = obj.mSecurityVersion;
        controlService = LocalControlService.getInstance();
    }

    /** 释放本设备，在调用该方法后，设备将不再连接。
     */
    @Override
    public void release() {
        // Removal runs inside the disconnect callback, so the device leaves the service only after
        // the logout attempt ends, whether or not it succeeded.
        disconnect(new ResultCallback() {
            @Override
            public void onResult(ResultCode errID) {
                if (errID != ResultCode.RET_USDK_OK) {
                    Logger.error("destroy device<id=%s> first call disConnect, but disConnect fail<err id=%d>!!", getDevId(), errID.getCode());
                }
                controlService.removeDevice(getDevId());
            }
        });
    }

    /** 创建子设备实例。
     *
     * @param superDevice 父设备实例
     * @param childType   子设备type
     * @param childID     子设备id
     * @return 子设备实例
     */
    public LocalDevice createSubDevice(LocalDevice superDevice, int childType, int childID) {
        // The parent comes from the argument, not from this; the service calls it as
        // superDevice.createSubDevice(superDevice, ...).
        LocalDevice subDevice = new LocalDevice(superDevice);
        subDevice.setDeviceInfo(superDevice, childType, childID);
        return subDevice;
    }

    /** 设备Token。
     *
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public DeviceProtocol getDevProtocolType() {
        return devProtocolType;
    }

    public void setDevProtocolType(DeviceProtocol devProtocolType) {
        this.devProtocolType = devProtocolType;
    }

    @Override
    public void connect(ResultCallback resultCallback) {
        // A device that has a main device only logs here and never calls resultCallback, so the
        // caller gets no result.
        if (hasMainDevice()) {
            Logger.debug("LocalDevice<%s>　sub<type:%d-id:%d> device can not subscribe!", mDevId, getDeviceInfo().getSubType(), getDeviceInfo().getSubIndex());
        } else {
            Logger.debug("LocalDevice<%s>　connect ...", mDevId);
            controlService.connectDevice(mDevId, mUplusId, mIp, mPort, devProtocolType, token, mSecurityVersion, resultCallback);
        }
    }

    @Override
    public void refreshDevice(ResultCallback resultCallback) {
        // The update flag is set before connecting; if the device is already logged in, the
        // service returns OK without a new login.
        this.setUpdateFlag(true);
        connect(resultCallback);
    }

    @Override
    public void disconnect(ResultCallback resultCallback) {
        Logger.debug("LocalDevice<%s>　disConnect ...", mDevId);
        controlService.disconnect(mDevId, resultCallback);
    }

    @Override
    public void readAttribute(String name, int timeout, InfoCallback infoCallback) {
        Logger.debug("LocalDevice<%s>　readAttribute <%s>...", mDevId, name);
        // Reads always use the device's own sub-device list; no overload takes one.
        controlService.readAttributes(mDevId, name, buildSubDevList(), timeout, infoCallback);
    }

    @Override
    public void readAttribute(String name, InfoCallback infoCallback) {
        readAttribute(name, ControlConstants.TIMEOUT_SECONDS, infoCallback);
    }

    @Override
    public void writeAttribute(String name, String value, int timeout, ResultCallback resultCallback) {
        writeAttribute(name, value, buildSubDevList(), timeout, resultCallback);
    }

    @Override
    public void writeAttribute(String name, String value, ArrayList<SubDev> subDevs, int timeout,
      ResultCallback resultCallback) {
        Logger.debug("LocalDevice<%s>　writeAttribute <%s> subDevs <" + subDevs + ">", mDevId, name);
        // A null or empty subDevs falls back to buildSubDevList(); a call with new ArrayList<>()
        // behaves like the overload without a list.
        controlService.writeAttributes(mDevId, name, value,
          CollectionUtils.isEmpty(subDevs) ? buildSubDevList() : subDevs, timeout, resultCallback);
    }

    @Override
    public void writeAttribute(String name, String value, ResultCallback resultCallback) {
        // Goes through the same sub-device fallback.
        writeAttribute(name, value, ControlConstants.TIMEOUT_SECONDS, resultCallback);
    }

    @Override
    public void execOperation(String name, ArrayList<DeviceArgument> argList, int timeout, ResultCallback resultCallback) {
        execOperation(name, argList, buildSubDevList(), timeout, resultCallback);
    }

    @Override
    public void execOperation(String name, ArrayList<DeviceArgument> argList, ArrayList<SubDev> subDevs,
      int timeout, ResultCallback resultCallback) {
        Logger.debug("LocalDevice<%s>　execDeviceOperation <%s> subDevs <" + subDevs + ">", mDevId, name);
        // Same fallback as writeAttribute: a null or empty list is replaced by buildSubDevList().
        controlService.execOperations(mDevId, name, argList,
          CollectionUtils.isEmpty(subDevs) ? buildSubDevList() : subDevs, timeout, resultCallback);
    }

    @Override
    public void execOperation(String name, ArrayList<DeviceArgument> argList, ResultCallback resultCallback) {
        // Uses ControlConstants.TIMEOUT_SECONDS, then follows the same chain as the overload that
        // takes a timeout.
        execOperation(name, argList, ControlConstants.TIMEOUT_SECONDS, resultCallback);
    }

    /**
     * The token argument is sent, not the stored one; a null protocol type goes out as
     * DEV_PROT_EPP.
     */
    @Override
    public void getDeviceBindInfo(String token, OperationCallback operationCallback) {
        // The bind-info request rejects an empty token or one longer than 32 characters.
        controlService.getDeviceBindInfo(mDevId, mIp, mPort, token, mSecurityVersion, devProtocolType, operationCallback);
    }

    @Override
    public void setGatewayAndPort(String gateway, int gatewayPort, ResultCallback resultCallback) {
        // The gateway must be 1 to 64 characters; the service checks this in the background and
        // reports ERR_USDK_INVALID_PARAM otherwise.
        controlService.setDeviceGatewayAndPort(mDevId, mIp, mPort, gateway, gatewayPort, mSecurityVersion, resultCallback);
    }

    @Override
    public String toString() {
        return "LocalDevice{"
                + super.toString()
                + "mIp=" + mIp + ", "
                + "mPort=" + mPort + ", "
                + "mToken=" + token + ", "
                + "mControlService=" + controlService
                + "}";
    }
}
