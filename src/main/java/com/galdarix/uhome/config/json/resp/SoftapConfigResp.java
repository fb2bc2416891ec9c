package com.galdarix.uhome.config.json.resp;

import com.galdarix.uhome.base.json.BasicResp;

/**
 * SoftAp配网应答
 */
public class SoftapConfigResp extends BasicResp {
}
