package com.galdarix.uhome.control.cloud.device;

/**
 * Observer passed to the service through CloudDeviceManager.setCallback.
 */
public interface CloudCallback {
	public void onConnectionStateChanged(CloudConnectionState newState);

	public void onBusinessMessage(String payload);

	public void onDeviceBound(String token, String uplusId, String mac);

	public void onDeviceUnbound(String token, String uplusId);

	public void onInvalidToken(String token);
}
