/*
 * Process-wide fan-out of cloud events to registered CloudEventListeners. Each dispatch method
 * captures its arguments and gives the inherited post a Runnable that calls the matching method on
 * every listener in insertion order.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.uhome.base.notify.BaseNotifyDispatcher;
import com.galdarix.uhome.control.cloud.device.CloudConnectionState;

import java.util.ArrayList;

public class CloudEventDispatcher extends BaseNotifyDispatcher {

	/**
	 * Plain ArrayList with no removal method. It is read by the posted runnables and written by
	 * addListener without locking.
	 */
	private ArrayList<CloudEventListener> listeners = new ArrayList<CloudEventListener>();

	private static class InstanceHolder {
		private static CloudEventDispatcher instance = new CloudEventDispatcher();
	}

	public static CloudEventDispatcher getInstance() {
		return InstanceHolder.instance;
	}

	private CloudEventDispatcher() {
	}

	/**
	 * Null is ignored, but duplicates are not, so a listener added twice is notified twice per
	 * event.
	 */
	public void addListener(CloudEventListener l) {
		if (l != null) {
			this.listeners.add(l);
		}
	}

	public void dispatchConnectionState(final CloudConnectionState state) {
		post(new Runnable() {
			@Override
			public void run() {
				for (CloudEventListener l : listeners) {
					l.onConnectionStateChanged(state);
				}
			}
		});
	}

	public void dispatchBusinessMessage(final String message) {
		post(new Runnable() {
			@Override
			public void run() {
				for (CloudEventListener l : listeners) {
					l.onBusinessMessage(message);
				}
			}
		});
	}

	public void dispatchDeviceBound(final String token, final String devId, final String typeId) {
		post(new Runnable() {
			@Override
			public void run() {
				for (CloudEventListener l : listeners) {
					l.onDeviceBound(token, devId, typeId);
				}
			}
		});
	}

	public void dispatchDeviceUnbound(final String token, final String devId) {
		post(new Runnable() {
			@Override
			public void run() {
				for (CloudEventListener l : listeners) {
					l.onDeviceUnbound(token, devId);
				}
			}
		});
	}

	public void dispatchInvalidToken(final String token) {
		post(new Runnable() {
			@Override
			public void run() {
				for (CloudEventListener l : listeners) {
					l.onInvalidToken(token);
				}
			}
		});
	}

}
