/*
 * Holds the string constants of the configuration protocol: the allowed DHCP type values, and the
 * names that wrap each request and response JSON body.
 */
package com.galdarix.uhome.config.json;

public class ProtocolConst {
	
	public static final String DHCP_TYPE_MANUAL = "MANUAL";
	public static final String DHCP_TYPE_USED = "DHCP_USED";
	public static final String DHCP_TYPE_OTHER = "DHCP_OTHER";
	
	/**
	 * Builds the pattern MANUAL|DHCP_USED|DHCP_OTHER. String.matches must match the whole input,
	 * so only one of these three exact values passes: "DHCP_USED" matches, while "DHCP_USED_X" and
	 * "manual" do not.
	 */
	public static final String DHCP_TYPE_PATTERN = String.format("%s|%s|%s", DHCP_TYPE_MANUAL, DHCP_TYPE_USED, DHCP_TYPE_OTHER);

	/**
	 * Request names become the outer JSON key written by each request's buildJson. Each one has a
	 * response counterpart ending in _resp.
	 */
	public static final String REQ_SMARTLINK_CONFIG = "smartlink_config_req";
	public static final String REQ_SMARTLINK_CONFIG_STOP = "smartlink_config_stop_req";
	public static final String REQ_SMARTLINK_ERRINFO_GET = "smartlink_errinfo_get_req";
	public static final String REQ_SOFTAP_APLIST_GET = "softap_aplist_get_req";
	public static final String REQ_SOFTAP_CONFIG = "softap_config_req";
	
	public static final String RESP_SMARTLINK_CONFIG = "smartlink_config_resp";
	public static final String RESP_SMARTLINK_CONFIG_STOP = "smartlink_config_stop_resp";
	public static final String RESP_SMARTLINK_ERRINFO_GET = "smartlink_errinfo_get_resp";
	public static final String RESP_SOFTAP_APLIST_GET = "softap_aplist_get_resp";
	public static final String RESP_SOFTAP_CONFIG = "softap_config_resp";
}
