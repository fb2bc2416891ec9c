/*
 * Registers the control module's message types with ProtocolProcessor. Each notify and response
 * name from ProtocolConst is mapped to the class it is read into. Each request class is paired
 * with the response class that answers it. Calling register is what puts these mappings in place.
 * The method keeps no record of having run, so a repeated call depends on how ProtocolProcessor
 * treats duplicate keys.
 */
package com.galdarix.uhome.control.base.json;

import com.galdarix.uhome.base.json.ProtocolProcessor;
import com.galdarix.uhome.control.base.json.notify.DeviceAlarmNotify;
import com.galdarix.uhome.control.base.json.notify.DeviceAttrNotify;
import com.galdarix.uhome.control.base.json.notify.DeviceStateNotify;
import com.galdarix.uhome.control.base.json.notify.SubDeviceStateNotify;
import com.galdarix.uhome.control.base.json.req.DeviceAttrReadReq;
import com.galdarix.uhome.control.base.json.req.DeviceAttrWriteReq;
import com.galdarix.uhome.control.base.json.req.DeviceBindInfoReq;
import com.galdarix.uhome.control.base.json.req.DeviceOperReq;
import com.galdarix.uhome.control.base.json.req.DeviceSetGatewayReq;
import com.galdarix.uhome.control.base.json.resp.DeviceAttrReadResp;
import com.galdarix.uhome.control.base.json.resp.DeviceAttrWriteResp;
import com.galdarix.uhome.control.base.json.resp.DeviceBindInfoResp;
import com.galdarix.uhome.control.base.json.resp.DeviceOperResp;
import com.galdarix.uhome.control.base.json.resp.DeviceSetGatewayResp;

/**
 * Control协议包装类
 */
public class ControlBaseProtocol {
    public static void register(){
        // Nine name-to-class mappings: four notify types and five response types. The REQ_ names
        // in ProtocolConst appear in none of these calls.
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_ALARM, DeviceAlarmNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_ATTR, DeviceAttrNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_STATE, DeviceStateNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_SUB_DEVICE_STATE, SubDeviceStateNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_OPER, DeviceOperResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_ATTR_READ, DeviceAttrReadResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_ATTR_WRITE, DeviceAttrWriteResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_SET_GATEWAY, DeviceSetGatewayResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_BIND_INFO, DeviceBindInfoResp.class);
        // Five request-to-response pairings, one for each response type mapped above. Notify types
        // have no request side, so they get no pairing.
        ProtocolProcessor.registerProtocolChecker(DeviceOperReq.class, DeviceOperResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceAttrReadReq.class, DeviceAttrReadResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceAttrWriteReq.class, DeviceAttrWriteResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceSetGatewayReq.class, DeviceSetGatewayResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceBindInfoReq.class, DeviceBindInfoResp.class);
    }

}
