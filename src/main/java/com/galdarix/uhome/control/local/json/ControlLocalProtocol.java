/*
 * Registers the two local-only exchanges, bind info and set gateway, with ProtocolProcessor. Each
 * response class is registered under its protocol name, and then each request class is paired with
 * its response class.
 */
package com.galdarix.uhome.control.local.json;

import com.galdarix.uhome.base.json.ProtocolProcessor;
import com.galdarix.uhome.control.base.json.ProtocolConst;
import com.galdarix.uhome.control.base.json.req.DeviceBindInfoReq;
import com.galdarix.uhome.control.base.json.req.DeviceSetGatewayReq;
import com.galdarix.uhome.control.base.json.resp.DeviceBindInfoResp;
import com.galdarix.uhome.control.base.json.resp.DeviceSetGatewayResp;

/**
 * 只有本地控制支持的交互：获取绑定信息、设置网关
 */
public class ControlLocalProtocol {

    /**
     * Nothing in this class calls register, so these entries exist only after a caller invokes it.
     */
    public static void register() {
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_BIND_INFO, DeviceBindInfoResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_SET_GATEWAY, DeviceSetGatewayResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceBindInfoReq.class, DeviceBindInfoResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceSetGatewayReq.class, DeviceSetGatewayResp.class);
    }
}
