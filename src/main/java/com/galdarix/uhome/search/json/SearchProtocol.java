/*
 * Maps the two device-discovery notification names to the notify classes that parse them, by
 * registering both with ProtocolProcessor.
 */
package com.galdarix.uhome.search.json;

import com.galdarix.uhome.base.json.ProtocolProcessor;
import com.galdarix.uhome.search.json.notify.DeviceDeleteNotify;
import com.galdarix.uhome.search.json.notify.DeviceUpdateNotify;

/**
 * 设备发现协议：底层上报的设备更新、删除通知
 */
public class SearchProtocol {

    /**
     * These strings are the keys under which register stores each notify class.
     */
    public static final String NOTIFY_DEVICE_UPDATE = "device_update_notify";
    public static final String NOTIFY_DEVICE_DELETE = "device_delete_notify";

    public static void register() {
        ProtocolProcessor.registerProtocol(NOTIFY_DEVICE_UPDATE, DeviceUpdateNotify.class);
        ProtocolProcessor.registerProtocol(NOTIFY_DEVICE_DELETE, DeviceDeleteNotify.class);
    }
}
