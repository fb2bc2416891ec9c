/*
 * Wraps a single CloudControlNative and turns user lifecycle, device login and logout, and control
 * requests into direct native calls whose int results are returned unchanged. The constructor
 * reuses the native object kept in LegacyHolder.value, or creates and stores one, then sets
 * NativeReceiver as its receiver; send, from NativeSender, forwards request strings to devControl.
 */
package com.galdarix.uhome.control.cloud.service;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.service.NativeReceiver;
import com.galdarix.uhome.base.service.NativeSender;
import com.galdarix.uhome.control.base.device.LegacyHolder;
import com.galdarix.uhome.control.base.device.TimeListener;
import com.galdarix.uhome.profile.client.ProfileManager;

public class CloudControlManager implements NativeSender {

	private CloudControlNative nativeControl;

	/**
	 * Built on the first getInstance call; class initialization runs once, so concurrent first
	 * calls share one instance.
	 */
	private static class ManagerHolder {
		private static CloudControlManager instance = new CloudControlManager();
	}

	public static CloudControlManager getInstance() {
		return ManagerHolder.instance;
	}

	/**
	 * singleton
	 */
	private CloudControlManager() {
		// LegacyHolder.value must be null or a CloudControlNative, or the cast below throws
		// ClassCastException.
		if (LegacyHolder.value == null) {
			LegacyHolder.value = new CloudControlNative();
		}
		nativeControl = (CloudControlNative) LegacyHolder.value;
		nativeControl.setReceiver(NativeReceiver.getInstance());
	}

	public int createUser(String clientId, String userId, String userAccessToken, int env) {
		long profileHandle = ProfileManager.getInstance().getHandle();
		int ret = nativeControl.userCreate(profileHandle, clientId, userId, userAccessToken, env);
		// The time broadcast runs even when ret is an error code.
		TimeListener.broadcastTime(getNativeHandle());
		return ret;
	}

	public void deleteUser() {
		nativeControl.userDelete();
	}

	public int loginDevice(String devId, String devAccessToken) {
		return nativeControl.devLogin(devId, devAccessToken);
	}

	public int logoutDevice(String devId) {
		return nativeControl.devLogout(devId);
	}

	public int startUser() {
		return nativeControl.userStart();
	}

	public int stopUser() {
		return nativeControl.userStop();
	}

	public long getNativeHandle() {
		return nativeControl.getHandle();
	}

	@Override
	public int send(String req) {
		Logger.debug("CloudControl send req <%s>", req);
		return nativeControl.devControl(req);
	}
}
