/*
 * String constants for the control protocol. They cover message type names for notifies, requests
 * and responses, and names for version and platform values. They also hold connection and device
 * state names, plus two regex patterns built from those state names to check state strings.
 */
package com.galdarix.uhome.control.base.json;

public class ProtocolConst {

    /**
     * Type names end in _notify, _req or _resp. ControlBaseProtocol maps the notify and resp names
     * to classes.
     */
    public static final String NOTIFY_DEVICE_ALARM = "device_alarm_notify";

    public static final String NOTIFY_DEVICE_ATTR = "device_attr_notify";

    public static final String NOTIFY_DEVICE_STATE = "device_state_notify";

    public static final String NOTIFY_SUB_DEVICE_STATE = "subdevice_state_notify";

    public static final String REQ_DEVICE_OPER = "device_oper_req";

    public static final String REQ_DEVICE_ATTR_READ = "device_attr_read_req";

    public static final String REQ_DEVICE_ATTR_WRITE = "device_attr_write_req";

    public static final String REQ_DEVICE_SET_GATEWAY = "device_set_gateway_req";

    public static final String REQ_DEVICE_BIND_INFO = "device_bind_info_req";

    public static final String RESP_DEVICE_OPER = "device_oper_resp";

    public static final String RESP_DEVICE_ATTR_READ = "device_attr_read_resp";

    public static final String RESP_DEVICE_ATTR_WRITE = "device_attr_write_resp";

    public static final String RESP_DEVICE_SET_GATEWAY = "device_set_gateway_resp";

    public static final String RESP_DEVICE_BIND_INFO = "device_bind_info_resp";

    public static final String EPP_PROTOCOL_VERSION = "eProtocolVersion";
    public static final String SMARTLINK_DEV_FILE_VERSION = "smartLinkDevfileVersion";
    public static final String SMARTLINK_HARDWARE_VERSION = "smartLinkHardwareVersion";
    public static final String SMARTLINK_SOFTWARE_PLATFORM = "platform";
    public static final String SMARTLINK_SOFTWARE_VERSION = "smartLinkSoftwareVersion";

    public static final String ONLINE_STATE_OFFLINE = "OFFLINE";
    public static final String ONLINE_STATE_CONNECTING = "CONNECTING";
    public static final String ONLINE_STATE_CONNECTED = "CONNECTED";
    public static final String ONLINE_STATE_CONNECT_FAILED = "CONNECT_FAILED";
    public static final String ONLINE_STATE_PREFIX = "STATUS_";

    public static final String DEV_INFO_STATE_ONLINE = "ONLINE";
    /**
     * The device-info offline state reuses the connection OFFLINE string, so the two compare
     * equal.
     */
    public static final String DEV_INFO_STATE_OFFLINE = ONLINE_STATE_OFFLINE;

    /**
     * Expands to ^OFFLINE|ONLINE$. Under a full-string match such as String.matches, it accepts
     * exactly OFFLINE or ONLINE.
     */
    public static final String DEV_INFO_STATE_PATTERN = String.format("^%s|%s$", DEV_INFO_STATE_OFFLINE, DEV_INFO_STATE_ONLINE);
    /**
     * Expands to ^CONNECT_FAILED|CONNECTING|CONNECTED$. Under a full-string match it accepts only
     * these three, so OFFLINE fails.
     */
    public static final String ONLINE_STATE_PATTERN = String.format("^%s|%s|%s$", ONLINE_STATE_CONNECT_FAILED, ONLINE_STATE_CONNECTING, ONLINE_STATE_CONNECTED);
}
