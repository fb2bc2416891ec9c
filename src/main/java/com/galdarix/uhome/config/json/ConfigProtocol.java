/*
 * Registers configuration message types with the shared ProtocolProcessor, with one method for the
 * SmartLink flow and one for the SoftAP flow. Each method first links every response name from
 * ProtocolConst to its response class. It then pairs each request class with the response class
 * that answers it. The two methods touch separate entries, so a caller may run either one alone or
 * both. They have to run before the matching messages are handled for the processor to know the
 * types.
 */
package com.galdarix.uhome.config.json;

import com.galdarix.uhome.base.json.ProtocolProcessor;
import com.galdarix.uhome.config.json.req.SmartLinkConfigReq;
import com.galdarix.uhome.config.json.req.SmartLinkConfigStopReq;
import com.galdarix.uhome.config.json.req.SmartLinkErrInfoGetReq;
import com.galdarix.uhome.config.json.req.SoftapAplistGetReq;
import com.galdarix.uhome.config.json.req.SoftapConfigReq;
import com.galdarix.uhome.config.json.resp.SmartLinkConfigResp;
import com.galdarix.uhome.config.json.resp.SmartLinkConfigStopResp;
import com.galdarix.uhome.config.json.resp.SmartLinkErrInfoGetResp;
import com.galdarix.uhome.config.json.resp.SoftapAplistGetResp;
import com.galdarix.uhome.config.json.resp.SoftapConfigResp;

public class ConfigProtocol {
	
	/**
	 * Registers three SmartLink pairs: config, config stop and error-info get. Each response class
	 * is used twice, once under its name and once as the answer to its request class.
	 */
	public static void registerSmartlink() {
		ProtocolProcessor.registerProtocol(ProtocolConst.RESP_SMARTLINK_CONFIG, SmartLinkConfigResp.class);
		ProtocolProcessor.registerProtocol(ProtocolConst.RESP_SMARTLINK_CONFIG_STOP, SmartLinkConfigStopResp.class);
		ProtocolProcessor.registerProtocol(ProtocolConst.RESP_SMARTLINK_ERRINFO_GET, SmartLinkErrInfoGetResp.class);
		
		ProtocolProcessor.registerProtocolChecker(SmartLinkConfigReq.class, SmartLinkConfigResp.class);
		ProtocolProcessor.registerProtocolChecker(SmartLinkConfigStopReq.class, SmartLinkConfigStopResp.class);
		ProtocolProcessor.registerProtocolChecker(SmartLinkErrInfoGetReq.class, SmartLinkErrInfoGetResp.class);
	}

	/**
	 * Registers the two SoftAP pairs, access point list get and config, in the same two steps as
	 * the SmartLink method.
	 */
	public static void registerSoftAP() {
		ProtocolProcessor.registerProtocol(ProtocolConst.RESP_SOFTAP_APLIST_GET, SoftapAplistGetResp.class);
		ProtocolProcessor.registerProtocol(ProtocolConst.RESP_SOFTAP_CONFIG, SoftapConfigResp.class);
		
		ProtocolProcessor.registerProtocolChecker(SoftapAplistGetReq.class, SoftapAplistGetResp.class);
		ProtocolProcessor.registerProtocolChecker(SoftapConfigReq.class, SoftapConfigResp.class);
	}
	
}
