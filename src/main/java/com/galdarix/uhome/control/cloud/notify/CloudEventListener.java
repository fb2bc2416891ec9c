/*
 * Events delivered by CloudEventDispatcher: connection state, business message, device unbind and
 * bind, and invalid token, each carried as plain values.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.uhome.control.cloud.device.CloudConnectionState;

public interface CloudEventListener {
	public void onConnectionStateChanged(CloudConnectionState newState);

	public void onBusinessMessage(String message);

	public void onDeviceUnbound(String token, String devId);

	public void onDeviceBound(String token, String devId, String typeId);

	public void onInvalidToken(String token);
}
