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
	 * 云端消息下发，开发者不直接调用此方法
	 * @param devId 目标设备的id
	 * @param code 消息码
	 * @param seq 操作序列号
	 */
	public void cloudMessage(String devId, int code, int seq);

	/**
	 * 绑定窗口操作，开发者不直接调用此方法
	 * @param devId 设备id号
	 * @param data 绑定数据
	 * @param seq 操作序列号
	 */
	public void bindWindow(String devId, String data, int seq);

	/**
	 * 设备属性写入操作，开发者不直接调用此方法
	 * @param devId 目标设备的Id
	 * @param seq 操作序列号
	 * @param key  属性名
	 * @param value 设备写入值
	 * @return 写入结果
	 */
	public BaseSmartRsp writeValue(String devId, int seq, String key, String value);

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
