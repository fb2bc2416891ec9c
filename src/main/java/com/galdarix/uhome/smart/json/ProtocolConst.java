/*
 * String names of incoming protocol messages. SmartProtocol uses these names to register a notify
 * class for each one with ProtocolProcessor, so each value must match the message name exactly.
 */
package com.galdarix.uhome.smart.json;

public class ProtocolConst {

    public static final String NOTIFY_DEVICE_READ = "dev_read_cb";
    public static final String NOTIFY_DEVICE_WRITE = "dev_write_cb";
    public static final String NOTIFY_DEVICE_OP = "dev_op_cb";
    public static final String NOTIFY_DEVICE_CLOUD_STATE = "dev_cloud_state_cb";
    public static final String NOTIFY_DEVICE_BUSINESS = "dev_business_cb";
    public static final String NOTIFY_DEVICE_BIND_WINDOW = "dev_bind_window_cb";
    public static final String NOTIFY_DEVICE_GET_LOCAL_KEY = "dev_get_local_key_rsp_cb";
    public static final String NOTIFY_DEVICE_CLOUD_MSG = "dev_cloud_msg_rsp_cb";

    /**
     * Noumenon request names. In SmartProtocol the read, write and op entries are handled by the
     * same classes as the dev_*_cb names above.
     */
    public static final String NOTIFY_NOUMENON_DEVICE = "noumenon_device_req";
    public static final String NOTIFY_NOUMENON_DEVICE_READ = "noumenon_device_attr_read_req";
    public static final String NOTIFY_NOUMENON_DEVICE_WRITE = "noumenon_device_attr_write_req";
    public static final String NOTIFY_NOUMENON_DEVICE_OP = "noumenon_device_oper_req";

    /**
     * Mapped to ServerConnectFailedNotify and, unlike the rest, carries neither the dev_ nor the
     * noumenon_ prefix.
     */
    public static final String NOTIFY_SERVER_CONNECT_FAILED = "server_connect_failed";
}
