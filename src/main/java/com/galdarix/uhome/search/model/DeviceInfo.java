/*
 * Describes a device found on the LAN, adding network, protocol, busy-state and version fields to
 * the BaseDeviceInfo identity fields. DeviceUpdateHandler fills one from an update notify and
 * hands it to listeners. Protocol and security can be set either as enum values or by name, in
 * which case the enum's fromName converts the string.
 */
package com.galdarix.uhome.search.model;

import com.galdarix.uhome.base.api.AppProtocol;
import com.galdarix.uhome.base.api.BaseDeviceInfo;
import com.galdarix.uhome.base.api.DeviceProtocol;

public class DeviceInfo extends BaseDeviceInfo {
    private String ipv6;
    /**
     * Separate from the platform argument passed to the base constructor. It stays null until
     * setPlatform is called, and it is what getPlatform returns.
     */
    private String platform;
    /**
     * protocolVers and protocolVersion are two distinct fields; each has its own accessors and is
     * filled from its own notify getter.
     */
    private String protocolVers;
    private boolean busy;
    private String devFileVersion;  //device file version
    private String softwareVersion;
    private String hardwareVersion;
    private String protocolVersion;

    private AppProtocol appProtocolType;
    /**
     * Holds a DeviceProtocol value; DeviceUpdateHandler fills it from the notify's devOpType, not
     * from the notify's security field.
     */
    private DeviceProtocol security;
    
    public DeviceInfo(String devIdSuffix, String platform, String devIp, int devPort) {
        super(devIdSuffix, platform, devIp, devPort);
    }
    public void setIpv6(String ip) {
        this.ipv6 = ip;
    }

    public String getIpv6() {
        return ipv6;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setAppProtocolType(AppProtocol appProtocolType) {
        this.appProtocolType = appProtocolType;
    }

    /**
     * Name overload: the stored value is whatever AppProtocol.fromName returns for the given
     * string.
     */
    public void setAppProtocolType(String appProtocolType) {
        this.appProtocolType = AppProtocol.fromName(appProtocolType);
    }

    public AppProtocol getAppProtocolType() {
        return appProtocolType;
    }

    public void setSecurity(DeviceProtocol security) {
        this.security = security;
    }

    public void setSecurity(String security) {
        this.security = DeviceProtocol.fromName(security);
    }

    public DeviceProtocol getSecurity() {
        return security;
    }

    public String getProtocolVers() {
        return protocolVers;
    }

    public void setProtocolVers(String protocolVers) {
        this.protocolVers = protocolVers;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public String getDevFileVersion() {
        return devFileVersion;
    }

    public void setDevFileVersion(String devFileVersion) {
        this.devFileVersion = devFileVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    @Override
    public String toString() {
        // The security field is not printed, and appProtocolType appears under the label
        // mAppProtocolType.
        return "DeviceInfo{" +
                super.toString() +
                ", ipv6=" + ipv6 +
                ", platform=" + platform +
                ", mAppProtocolType=" + appProtocolType +
                ", protocolVers=" + protocolVers +
                ", busy=" + busy +
                ", devFileVersion=" + devFileVersion +
                ", softwareVersion=" + softwareVersion +
                ", hardwareVersion=" + hardwareVersion +
                ", protocolVersion=" + protocolVersion +
                '}';
    }
}
