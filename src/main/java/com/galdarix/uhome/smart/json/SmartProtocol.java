/*
 * Binds every protocol name from ProtocolConst to the notify class that ProtocolProcessor should
 * use for it, all in one static register call. The mapping is many-to-one: the noumenon read,
 * write and op requests reuse the classes of the matching dev_*_cb callbacks. A change to
 * DeviceReadNotify, DeviceWriteNotify or DeviceOpNotify therefore changes how both names are
 * handled.
 */
package com.galdarix.uhome.smart.json;

import com.galdarix.uhome.base.json.ProtocolProcessor;
import com.galdarix.uhome.smart.json.notify.DeviceBindWindowNotify;
import com.galdarix.uhome.smart.json.notify.DeviceBusinessNotify;
import com.galdarix.uhome.smart.json.notify.DeviceCloudMsgNotify;
import com.galdarix.uhome.smart.json.notify.DeviceCloudStateNotify;
import com.galdarix.uhome.smart.json.notify.DeviceGetLocalKeyNotify;
import com.galdarix.uhome.smart.json.notify.DeviceOpNotify;
import com.galdarix.uhome.smart.json.notify.DeviceReadNotify;
import com.galdarix.uhome.smart.json.notify.DeviceWriteNotify;
import com.galdarix.uhome.smart.json.notify.NoumenonDeviceNotify;
import com.galdarix.uhome.smart.json.notify.ServerConnectFailedNotify;

public class SmartProtocol {

    /**
     * Must run before messages with these names arrive, or ProtocolProcessor has no class
     * registered for them. What a second call does is up to registerProtocol.
     */
    public static void register() {
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_READ, DeviceReadNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_WRITE, DeviceWriteNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_OP, DeviceOpNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_CLOUD_STATE, DeviceCloudStateNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_BUSINESS, DeviceBusinessNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_BIND_WINDOW, DeviceBindWindowNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_GET_LOCAL_KEY, DeviceGetLocalKeyNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_CLOUD_MSG, DeviceCloudMsgNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_SERVER_CONNECT_FAILED, ServerConnectFailedNotify.class);
        // The generic noumenon_device_req gets its own class, while the three noumenon attribute
        // and operation requests below fall back to the dev_ handlers.
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_NOUMENON_DEVICE, NoumenonDeviceNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_NOUMENON_DEVICE_READ, DeviceReadNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_NOUMENON_DEVICE_WRITE, DeviceWriteNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_NOUMENON_DEVICE_OP, DeviceOpNotify.class);
    }
}
