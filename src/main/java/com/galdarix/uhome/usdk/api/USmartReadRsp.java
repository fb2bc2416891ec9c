/*
 * Wraps a SmartReadRsp reply to a cloud read request: the serial number is fixed at construction,
 * the read value and result are set afterwards, and getOpRsp returns the inner SmartReadRsp that
 * the device listener passes back as its answer.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.smart.model.SmartReadRsp;

public class USmartReadRsp {
    private SmartReadRsp mReadRsp;


    /**
     * 构造函数
     */
    public USmartReadRsp(int ReqSn) {
        mReadRsp = new SmartReadRsp(ReqSn);
    }

    /**
     * 设置响应的值
     */
    public void setValue(String value) {
        mReadRsp.setValue(value);
    }

    /**
     * 设置响应结果
     */
    public void setResult(int result) {
        mReadRsp.setResult(result);
    }


    /**
     * 获取内部SmartReadRsp类
     * @return 内部类
     */
    public SmartReadRsp getOpRsp() {
        return mReadRsp;
    }

    @Override
    public String toString() {
        return "USmartReadRsp{" +
                "ReqSn=" + mReadRsp.getReqSn() +
                ",Value=" + mReadRsp.getValue() +
                ",Result=" + mReadRsp.getResult() +
                '}';
    }
}
