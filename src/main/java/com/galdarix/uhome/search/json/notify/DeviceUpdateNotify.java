/*
 * Holds the fields of one JSON device-information message as a BasicNotify, and routes it to the
 * shared DeviceUpdateHandler instance through the getNotifyHandler override. Each field is bound
 * to a JSON key by its @JsonField name, and several Java names differ from those keys, so when
 * changing the message format it is the annotation name that has to match the incoming JSON. The
 * class keeps no logic beyond plain getters and setters and a toString dump.
 */
package com.galdarix.uhome.search.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.NotifyHandler;
import com.galdarix.uhome.search.notify.DeviceUpdateHandler;

/**
 * 设备信息更新
 */
public class DeviceUpdateNotify extends BasicNotify {
    /**
     * The JSON key is dev_id with an underscore, while the getter and setter use devId.
     */
    @JsonField(name = "dev_id")
    private String devId;

    @JsonField(name = "uplusId")
    private String uplusId;

    /**
     * The keys ip4hostaddress and ip6hostaddress are stored in the shorter ip4 and ip6 fields, and
     * both setters take a parameter called ip.
     */
    @JsonField(name = "ip4hostaddress")
    private String ip4;

    @JsonField(name = "ip6hostaddress")
    private String ip6;

    /**
     * port, security and busy are primitive ints, so if they are never set they keep Java's
     * default of 0 rather than null.
     */
    @JsonField(name = "port")
    private int port;

    @JsonField(name = "protocol")
    private String protocol;

    @JsonField(name = "platform")
    private String platform;

    /**
     * protocol_vers and eProtocolVersion are separate keys held in protocolVers and
     * protocolVersion; the two are easy to confuse when editing.
     */
    @JsonField(name = "protocol_vers")
    private String protocolVers;

    @JsonField(name = "security")
    private int security;

    @JsonField(name = "busy")
    private int busy;

    @JsonField(name = "dev_op_type")
    private String devOpType;

    /**
     * The three smartLink keys are stored without that prefix, so getDevFileVersion,
     * getSoftwareVersion and getHardwareVersion return the values of smartLinkDevfileVersion,
     * smartLinkSoftwareVersion and smartLinkHardwareVersion.
     */
    @JsonField(name = "smartLinkDevfileVersion")
    private String devFileVersion;

    @JsonField(name = "smartLinkSoftwareVersion")
    private String softwareVersion;

    @JsonField(name = "smartLinkHardwareVersion")
    private String hardwareVersion;

    @JsonField(name = "eProtocolVersion")
    private String protocolVersion;

    /**
     * Returns the same DeviceUpdateHandler singleton for every instance.
     */
    @Override
    protected NotifyHandler getNotifyHandler() {
        return DeviceUpdateHandler.getInstance();
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public String getIp4() {
        return ip4;
    }

    public void setIp4(String ip) {
        this.ip4 = ip;
    }

    public String getIp6() {
        return ip6;
    }

    public void setIp6(String ip) {
        this.ip6 = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getDevOpType() {
        return devOpType;
    }

    public void setDevOpType(String devOpType) {
        this.devOpType = devOpType;
    }

    public String getProtocolVers() {
        return protocolVers;
    }

    public void setProtocolVers(String protocolVers) {
        this.protocolVers = protocolVers;
    }


    public int getSecurity() {
        return security;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    public int getBusy() {
        return busy;
    }

    public void setBusy(int busy) {
        this.busy = busy;
    }


    public String getDevFileVersion() {
        return devFileVersion;
    }

    /**
     * The parameter is spelled devfileVersion, but it is stored in devFileVersion.
     */
    public void setDevFileVersion(String devfileVersion) {
        this.devFileVersion = devfileVersion;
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

    /**
     * String concatenation prints any unset string field as the text null and any unset int as 0.
     */
    @Override
    public String toString() {
        return "DeviceUpdateNotify{" +
                "devId=" + devId +
                ", uplusId=" + uplusId +
                ", ip4=" + ip4 +
                ", ip6=" + ip6 +
                ", port=" + port +
                ", protocol=" + protocol +
                ", platform=" + platform +
                ", devOpType=" + devOpType +
                ", protocolVers=" + protocolVers +
                ", security=" + security +
                ", busy=" + busy +
                ", devOpType=" + devOpType +
                ", devFileVersion=" + devFileVersion +
                ", softwareVersion=" + softwareVersion +
                ", hardwareVersion=" + hardwareVersion +
                ", protocolVersion=" + protocolVersion +
                '}';
    }
}
