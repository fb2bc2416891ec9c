package com.galdarix.uhome.config.json.resp;

import com.galdarix.uhome.base.json.BasicResp;

/**
 * 停止SmartLink配网应答
 */
public class SmartLinkConfigStopResp extends BasicResp {
}
