package com.galdarix.uhome.base.service;

/**
 * 向底层发送 JSON 请求
 */
public interface NativeSender {
    /**
     * @return 0 表示底层已接收，其他为错误码
     */
    int send(String json);
}
