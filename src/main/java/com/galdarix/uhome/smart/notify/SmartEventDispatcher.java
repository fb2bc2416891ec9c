/*
 * Fans device events out to every registered DeviceEventListener. Each dispatch method captures
 * its arguments in a Runnable and hands it to the inherited execute. The Runnable walks the
 * listener list in insertion order and calls the matching callback. The notifier classes call
 * these methods, one per notification type, and all of them share this single instance and its
 * list.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.uhome.smart.json.Pair;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 设备信息分发类
 */
public class SmartEventDispatcher extends com.galdarix.uhome.base.notify.BaseNotifyDispatcher {

	private static class SingletonHolder {
		private static SmartEventDispatcher INSTANCE = new SmartEventDispatcher();
	}

	/**
	 * This is a plain ArrayList, and this class has no remove method, so a registered listener
	 * stays for the life of the singleton.
	 */
	private ArrayList<DeviceEventListener> listeners = new ArrayList<DeviceEventListener>();

	public static SmartEventDispatcher getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private SmartEventDispatcher(){

	}

	/**
	 * Null is ignored, but duplicates are not: a listener added twice gets each event twice.
	 */
	public void addListener(DeviceEventListener listener){
		if (listener != null) {
			listeners.add(listener);
		}
	}

	/**
	 * 轮询触发数据透传回调
	 */
	public void dispatchBusinessData(final String devId, final String type, final byte[] data, final int from){
		// The list is read only when run executes, so a listener added after this call but before
		// the Runnable runs still receives the event.
		execute(new Runnable(){
			@Override
			public void run() {
				Iterator<DeviceEventListener> it = listeners.iterator();
				DeviceEventListener l;
				while (it.hasNext()) {
					l = it.next();
					// Every listener receives the same byte array object, so a listener that
					// changes its contents changes what later listeners see.
					l.onBusinessData(devId, type, data, from);
				}
			}

		});
	}
	
	public void dispatchBindWindow(final String devId, final String data, final int sn, final int from){
		execute(new Runnable(){
			@Override
			public void run() {
				Iterator<DeviceEventListener> it = listeners.iterator();
				DeviceEventListener l;
				while (it.hasNext()) {
					l = it.next();
					// For bind-window events, data carries the error code as text, as produced by
					// DeviceBindWindowNotifier.
					l.onBindWindow(devId, data, sn, from);
				}
			}
		});
	}
	
	public void dispatchDeviceRead(final String devId, final int sn, final String name, final int from){
		execute(new Runnable(){
			@Override
			public void run() {
				Iterator<DeviceEventListener> it = listeners.iterator();
				DeviceEventListener l;
				while (it.hasNext()) {
					l = it.next();
					l.onDeviceRead(devId, sn, name, from);
				}
			}
		});
	}

	
	/**
	 * The parameters are final because the anonymous Runnable captures them; their values are
	 * fixed at call time.
	 */
	public void dispatchDeviceValueWritten(final String devId, final int sn, final String key ,final String value, final int from){
		execute(new Runnable(){
			@Override
			public void run() {
				Iterator<DeviceEventListener> it = listeners.iterator();
				DeviceEventListener l;
				while (it.hasNext()) {
					l = it.next();
					l.onDeviceValueWritten(devId, sn, key, value, from);
				}
			}
		});
	}
	
	public void dispatchDeviceOperation(final String devId, final int sn, final String op ,final ArrayList<Pair> pairs, final int from){
		execute(new Runnable(){
			@Override
			public void run() {
				Iterator<DeviceEventListener> it = listeners.iterator();
				DeviceEventListener l;
				while (it.hasNext()) {
					l = it.next();
					l.onDeviceOperation(devId, sn, op, pairs, from);
				}
			}
		});
	}
	
	
	/**
	 * 轮询触发分发设备消息
	 */
	public void dispatchCloudMessage(final String devId, final int code, final int sn, final int from){
		execute(new Runnable(){
			@Override
			public void run() {
				Iterator<DeviceEventListener> it = listeners.iterator();
				DeviceEventListener l;
				while (it.hasNext()) {
					l = it.next();
					l.onCloudMessage(devId, code, sn, from);
				}
			}
		});
	}

	/**
	 * 轮询触发分发设备状态变化
	 */
	public void dispatchCloudStateChanged(final int state, final int from){
		execute(new Runnable(){
			@Override
			public void run() {
				Iterator<DeviceEventListener> it = listeners.iterator();
				DeviceEventListener l;
				while (it.hasNext()) {
					l = it.next();
					// Cloud-state callbacks carry no device id, only the state and the source.
					l.onCloudStateChanged(state, from);
				}
			}
		});
	}
	
	/**
	 * 轮询触发获取设备局域网通信密钥回调
	 */
	public void dispatchLocalKeyReceived(final String devId,final String key,final int len, final int error, final int sn, final int from){
		execute(new Runnable(){
			@Override
			public void run() {
				Iterator<DeviceEventListener> it = listeners.iterator();
				DeviceEventListener l;
				while (it.hasNext()) {
					l = it.next();
					// The key arrives already Base64-encoded by DeviceLocalKeyNotifier; len is the
					// count from the notify, not the length of this string.
					l.onLocalKeyReceived(devId, key, len, error, sn, from);
				}
			}
		});
	}

	public void dispatchUsdkRequest(final String devId, final int sn, final int type, final int from) {
		execute(new Runnable() {
			@Override
			public void run() {
				Iterator<DeviceEventListener> it = listeners.iterator();
				DeviceEventListener l;
				while (it.hasNext()) {
					l = it.next();
					l.onUsdkRequest(devId,sn, type,from);
				}
			}
		});
	}

	public void dispatchServerConnectFailed(final int cnt, final int from) {
		execute(new Runnable() {
			@Override
			public void run() {
				Iterator<DeviceEventListener> it = listeners.iterator();
				DeviceEventListener l;
				while (it.hasNext()) {
					l = it.next();
					// cnt is passed unchanged from ServerConnectFailedNotify; this dispatcher
					// keeps no count of its own.
					l.onServerConnectFailed(cnt,from);
				}
			}
		});
	}
}
