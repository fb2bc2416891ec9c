/*
 * Middle layer of the profile SDK. init first makes sure the SDK storage directory exists and, if
 * that directory is empty, fills it from bundled assets; it then calls the native init through
 * ProFileService. uninit and getHandle delegate directly. A separate static path checks a server
 * URL and writes it into ServerConfig.address, which all callers share.
 */
package com.galdarix.uhome.profile.service;

import android.content.Context;
import android.content.res.AssetManager;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.io.StreamUtils;
import com.galdarix.library.common.io.CloseUtils;
import com.galdarix.uhome.base.api.ResultCode;
import com.galdarix.uhome.base.util.StoragePaths;
import com.galdarix.uhome.profile.client.ServerConfig;

import java.io.File;
import java.io.InputStream;
import java.util.regex.Pattern;

public class SdkManager {
	private ProFileService service;
	
	private static class SingletonHolder {
        private static SdkManager instance = new SdkManager();
    }
	
	public static SdkManager getInstance() {
		return SingletonHolder.instance;
	}
	
	private SdkManager(){
		service = ProFileService.getInstance();
	}
	
	public int init(Context ctx, String initJson){
		// Files are prepared before the native init call. A failure to create the directory is
		// only logged, and init still goes on to the native call.
		prepareFiles(ctx);
		return service.init(initJson);
	}
	
	public int uninit(){
		return service.uninit();
	}
	
	public long getHandle() {
		return service.getHandle();
	}
	
	//prepare sdk files;
	private void prepareFiles(Context context) {
		File file = StoragePaths.getDir(context);
		// mkdirs runs only when the directory is missing; if it fails, there is nothing to list or
		// copy into, so the method returns.
		if (!file.exists() && !file.mkdirs()) {
			Logger.error("create SDK file dir failed");
			return;
		}

		// list() returns null on an I/O error. Null and empty both trigger the copy, so assets are
		// copied only when the directory holds nothing, and a directory with any file in it is
		// left as is.
		String[] files = file.list();
		if (files == null || files.length == 0) {
			copyAssets(context);
		}
	}
	
	/**
	 * Copies every entry under the asset folder "com.galdarix.uhome.usdk" into the SDK directory. Any
	 * exception stops the loop, and only the stack trace is printed.
	 */
	private void copyAssets(Context context) {
		AssetManager assetManager = context.getAssets();
		InputStream in = null;
		String tempFile = "com.galdarix.uhome.usdk";
		try {
			String[] files = assetManager.list(tempFile);
			for (String filename : files) {
				Logger.info("begin to copy file:%s", filename);
				File outFile = new File(StoragePaths.getDir(context), filename);
				in = assetManager.open(String.format("%s/%s", tempFile, filename));
				StreamUtils.copyToFile(in, outFile);
				Logger.info("copy file:%s done.",outFile.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CloseUtils.closeQuietly(in);
		}
	}
	
	public static ResultCode setServerUrl(String url){
		if(url == null || url.length() <= 0 || url.length() > 64 || !isValidUrl(url)){
			return ResultCode.ERR_USDK_INVALID_PARAM;
		}
		ServerConfig.address = url;
		return ResultCode.RET_USDK_OK;
	}
	
	private static Boolean isValidUrl(String url){
		// The pattern needs http or https, then "://", then at least one word or dot character;
		// the rest may be any non-whitespace. matches() tests the whole string, so a trailing
		// space fails.
		Pattern p = Pattern.compile("(http|https):\\/\\/([\\w.]+\\/?)\\S*");
		return p.matcher(url).matches();
	}

}
