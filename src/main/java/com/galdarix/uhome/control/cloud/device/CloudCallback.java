/*
 * Receiver for cloud events: connection state changes, business payloads, device bind and unbind,
 * and invalid tokens. CloudDeviceManager.setCallback hands one to the cloud service.
 */
package com.galdarix.uhome.control.cloud.device;

public interface CloudCallback {
	public void onConnectionStateChanged(CloudConnectionState newState);

	public void onBusinessMessage(String payload);

	public void onDeviceBound(String token, String devId, String typeId);

	public void onDeviceUnbound(String token, String devId);

	public void onInvalidToken(String token);
}
