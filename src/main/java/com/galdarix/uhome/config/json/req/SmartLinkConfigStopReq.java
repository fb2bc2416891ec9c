/*
 * Request that stops SmartLink configuration. It adds no fields, so buildJson wraps whatever
 * JsonUtil makes of the inherited BasicReq state under the smartlink_config_stop_req key.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.ProfileParams;
import com.galdarix.uhome.base.json.BasicReq;
import com.galdarix.uhome.config.json.ProtocolConst;

public class SmartLinkConfigStopReq extends BasicReq {
	
	public String buildJson() {
		ProfileParams builder = new ProfileParams();
		builder.put(ProtocolConst.REQ_SMARTLINK_CONFIG_STOP, JsonUtil.toJsonObject(this));
		return builder.toJsonString();
	}
	
	@Override
	public String toString() {
		return "SmartLinkConfigStopReq{" +
				"sn=" + getSn() +
				'}';
	}
}
