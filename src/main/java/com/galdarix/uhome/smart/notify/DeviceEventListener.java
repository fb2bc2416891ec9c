package com.galdarix.uhome.smart.notify;

import com.galdarix.uhome.smart.json.Pair;

import java.util.ArrayList;

/**
 * 设备事件回调接口
 */
public interface DeviceEventListener {

	/**
	 * 设备云状态变化回调
	 */
	public void onCloudStateChanged(int state, int from);

	/**
	 * 设备状态码回调
	 */
	public void onCloudMessage(String devId, int code, int sn, int from);

	/**
	 * 设备属性读取回调
	 */
	public void onDeviceRead(String devId, int sn, String name, int from);

	/**
	 * 设备属性写入回调
	 */
	public void onDeviceValueWritten(String devId, int sn, String key, String value, int from);

	/**
	 * 设备控制命令回调
	 */
	public void onDeviceOperation(String devId, int sn, String op, ArrayList<Pair> pairs, int from);

	/**
	 * 绑定窗口回调
	 */
	public void onBindWindow(String devId, String data, int sn, int from);

	/**
	 * 局域网通信密钥回调
	 */
	public void onLocalKeyReceived(String devId, String key, int len, int error, int sn, int from);

	/**
	 * 业务数据透传回调
	 */
	public void onBusinessData(String devId, String type, byte[] data, int from);

	/**
	 * 连接服务器失败回调
	 */
	public void onServerConnectFailed(int cnt, int from);

	/**
	 * Usdk查询事件回调
	 */
	public void onUsdkRequest(final String devId, final int sn, final int type, final int from);
}
