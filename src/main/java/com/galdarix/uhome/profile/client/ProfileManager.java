/*
 * Client-facing singleton that forwards init, uninit and handle queries to the SdkManager
 * singleton, and sends server URL changes to SdkManager's static setter. Loading the class runs
 * SdkCore's init once. The holder class then creates the instance on the first getInstance call.
 */
package com.galdarix.uhome.profile.client;

import android.content.Context;

import com.galdarix.uhome.base.api.ResultCode;
import com.galdarix.uhome.base.api.SdkCore;
import com.galdarix.uhome.profile.service.SdkManager;

public class ProfileManager {

	private SdkManager service;
	
	static {
		SdkCore.getInstance().init();
	}
	
	private static class SingletonHolder {
        private static ProfileManager instance = new ProfileManager();
    }
	
	public static ProfileManager getInstance() {
		return SingletonHolder.instance;
	}
	
	private ProfileManager() {
		service = SdkManager.getInstance();
	}
	
	public int init(Context context, String initJson){
		return service.init(context, initJson);
	}
	
	public int uninit(){
		return service.uninit();
	}
	public long getHandle(){
		return service.getHandle();
	}
	public ResultCode setServerUrl(String address){
		// Static call: the URL is checked and stored in ServerConfig.address, so the change
		// applies to every caller and not just this instance.
		return SdkManager.setServerUrl(address);
	}
}
