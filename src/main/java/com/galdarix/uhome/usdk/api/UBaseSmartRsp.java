/*
 * Wraps a BaseSmartRsp reply to a cloud write request: the request serial number is fixed at
 * construction, the result can be set afterwards, and getRsp returns the inner object that the
 * device listener passes back.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.smart.model.BaseSmartRsp;

public class UBaseSmartRsp {
    private BaseSmartRsp mRsp;

    /**
     * 构造函数
     */
    public UBaseSmartRsp(int ReqSn) {
        mRsp = new BaseSmartRsp(ReqSn);
    }

    /**
     * 设置响应结果
     */
    public void setResult(int result) {
        mRsp.setResult(result);
    }


    /**
     * 获取内部SmartBaseRsp类
     *
     * @return 内部类
     */
    public BaseSmartRsp getRsp() {
        return mRsp;
    }

    @Override
    public String toString() {
        return "UBaseSmartRsp{" +
                "ReqSn=" + mRsp.getReqSn() +
                ",Result=" + mRsp.getResult() +
                '}';
    }
}
