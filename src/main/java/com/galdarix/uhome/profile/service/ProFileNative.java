/*
 * JNI binding for the profile module: declares native init and uninit, reports a fixed module id
 * to BaseNative, and exposes a handle field.
 */
package com.galdarix.uhome.profile.service;

import com.galdarix.uhome.base.jni.BaseNative;

public class ProFileNative extends BaseNative {
	/**
	 * No Java statement in this class assigns it, so getHandle returns whatever it holds, which is
	 * 0 by default.
	 */
	private long handle;
	public long getHandle() {
        return handle;
    }
	@Override
    protected int getModuleId(){
    	return 4;
    }
	public native int init(String initJson);
	public native int uninit();
}
