/*
 * Singleton service that owns one ProFileNative, created in the private constructor, and passes
 * init, uninit and handle reads straight through to it. It is also declared as a
 * ConfigurableService.
 */
package com.galdarix.uhome.profile.service;

import com.galdarix.uhome.base.service.ConfigurableService;

public class ProFileService implements ConfigurableService {
	private ProFileNative nativeSdk;
	public static ProFileService getInstance() {
        return SingletonHolder.instance;
    }
	private static class SingletonHolder {
        private static ProFileService instance = new ProFileService();
    }
	private ProFileService() {
        nativeSdk = new ProFileNative();
    }
	public long getHandle() {
        return nativeSdk.getHandle();
    }
	public int init(String initJson){
		return nativeSdk.init(initJson);
	}
	public int uninit(){
		return nativeSdk.uninit();
	}
	@Override
	public int applyConfig(String config) {
		
		return 0;
	}

}
