package com.galdarix.uhome.smart.model.api;

import com.galdarix.uhome.smart.model.BaseSmartRsp;
import com.galdarix.uhome.smart.model.KeyValue;
import com.galdarix.uhome.smart.model.SmartOpRsp;
import com.galdarix.uhome.smart.model.SmartReadRsp;

import java.util.List;

/**
 * 设备对象提供的相关操作接口，实际应用中开发者无需直接使用此接口
 */
public interface SmartApi {

	/**
	 * 设备的数据写入操作，开发者不直接调用此方法
	 * @param devId 目标设备的id
	 * @param seq 操作序列号
	 * @param value 设备写入值
	 */
	public void writeInt(String devId, int seq, int value);

	/**
	 * 设备属性写入操作，开发者不直接调用此方法
	 * @param devId 目标设备的Id
	 * @param key  操作key
	 * @param value 设备写入值
	 */
	public void writeString(String devId, String key, int value);

	/**
	 * 绑定窗口操作，开发者不直接调用此方法
	 * @param devId 设备id号
	 * @param seq 操作序列号
	 * @param type 绑定类型
	 * @param path 事件path
	 * @return 绑定结果
	 */
	public BaseSmartRsp bindWindow(String devId, int seq, String type, String path);

	/**
	 * 设备操作，开发者不直接调用此方法
	 * @param devId 设备的id
	 * @param seq 操作序列号
	 * @param op  操作类型
	 * @param pairs 操作区域集
	 * @return 操作结果
	 */
	public SmartOpRsp sendOperation(String devId, int seq, String op, List<KeyValue> pairs);

	/**
	 * 设备数据读取操作，开发者不直接调用此方法
	 * @param devId 设备的id
	 * @param seq 操作序列号
	 * @param key 数据名称key
	 * @return 读取数据状态和数据内容
	 */
	public SmartReadRsp readValue(String devId, int seq, String key);

	/**
	 * 业务数据透传的数据发送接口，开发者不直接调用此方法
	 * @param devId 设备的id
	 * @param type 数据类型
	 * @param data 数据内容
	 */
	public void sendBusinessData(String devId, String type, byte[] data);
}
