/*
 * Callback contract for values and events, carrying either an int or a string.
 */
package com.galdarix.uhome.smart.model.api;

/**
 * 设备值、消息回调
 */
public interface SmartListener {
	public void onIntValue(int value);

	public void onStringValue(String value);

	public void onStringEvent(String value);
}
