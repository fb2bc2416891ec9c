/*
 * Connection states of the cloud link, each with a state name and a display description.
 */
package com.galdarix.uhome.control.cloud.device;

import com.galdarix.library.common.log.Logger;

public enum CloudConnectionState {
	/**
	 * 未连接
	 */
	CLOUD_CONNECTION_STATE_UNCONNECTED("UNCONNECTED", "未连接"),

	/**
	 * 正在连接中
	 */
	CLOUD_CONNECTION_STATE_CONNECTING("CONNECTING", "连接中"),

	/**
	 * 已连接状态
	 */
	CLOUD_CONNECTION_STATE_CONNECTED("CONNECTED", "已连接"),

	/**
	 * 连接失败
	 */
	CLOUD_CONNECTION_STATE_CONNECT_FAILED("CONNECT_FAILED", "连接失败");

	private final String stateName;

	private final String description;

	private CloudConnectionState(String name, String description) {
		this.stateName = name;
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	/**
	 * valueOf matches the full constant name, such as CLOUD_CONNECTION_STATE_CONNECTED, not
	 * stateName, so an input like "CONNECTED" falls back to UNCONNECTED. A null name throws
	 * NullPointerException, which this catch does not handle.
	 */
	public static CloudConnectionState fromName(String name) {
		Logger.debug("CloudConnectionState getInstance:" + name);
		CloudConnectionState state;
		try {
			state = CloudConnectionState.valueOf(name);
		} catch (IllegalArgumentException e) {
			state = CLOUD_CONNECTION_STATE_UNCONNECTED;
		}
		return state;
	}

}
