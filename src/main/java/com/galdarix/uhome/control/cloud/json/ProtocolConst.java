/*
 * Holds the names of the cloud notify messages, the three cloud connection state words, and two
 * values derived from those words that CloudStateNotify uses to check and rewrite an incoming
 * state.
 */
package com.galdarix.uhome.control.cloud.json;

public class ProtocolConst {
	//云端连接状态通知
	public static final String NOTIFY_CLOUD_STATE = "cloud_state_notify";
	//用户token过期通知
	public static final String NOTIFY_INVALID_TOKEN = "invalid_token_notify";
	//设备被绑定通知
	public static final String NOTIFY_DEVICE_BIND = "device_bind_notify";
	//设备被解绑通知
	public static final String NOTIFY_DEVICE_UNBIND = "device_unbind_notify";
	//从云端过来的业务通知
	public static final String NOTIFY_CLOUD_BUSINESS = "cloud_business_notify";
	
	//云端连接已连接状态
	public static final String CLOUD_STATE_CONNECTED = "CONNECTED";
	//云端连接连接中状态
	public static final String CLOUD_STATE_CONNECTING = "CONNECTING";
	//云端连接连接失败状态
	public static final String CLOUD_STATE_CONNECT_FAILED = "CONNECT_FAILED";
	
	/**
	 * Joins the three words with |, giving CONNECTED|CONNECTING|CONNECT_FAILED; String.matches
	 * must match the whole input, so only one exact word passes.
	 */
	public static final String CLOUD_STATE_PATTERN = String.format("%s|%s|%s",
		CLOUD_STATE_CONNECTED, CLOUD_STATE_CONNECTING,
		CLOUD_STATE_CONNECT_FAILED);
	
	/**
	 * Put in front of an accepted word, so CONNECTED becomes CLOUD_CONNECTION_STATE_CONNECTED.
	 */
	public static final String CLOUD_STATE_PREFIX = "CLOUD_CONNECTION_STATE_";
	
}
