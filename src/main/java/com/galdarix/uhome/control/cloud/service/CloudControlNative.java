/*
 * Declares the JNI entry points for cloud user and device calls and exposes a handle field that no
 * Java code in this class writes, so it reads 0 until set from outside this class.
 */
package com.galdarix.uhome.control.cloud.service;

import com.galdarix.uhome.base.jni.BaseNative;

public class CloudControlNative extends BaseNative {

	private long handle;

	public long getHandle() {
		return handle;
	}
	
	public native int devLogin(String devId, String token);

	public native int devLogout(String devId);

	public native int devControl(String req);

	public native int userCreate(long controlHandle, String clientId, String userId, String token, int env);

	public native void userDelete();

	public native int userStart();

	public native int userStop();

	@Override
	protected int getModuleId() {
		return 1;
	}
}
