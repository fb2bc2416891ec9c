/*
 * Wraps a SmartOpRsp reply to a cloud operation request. The serial number is fixed at
 * construction, while the result and the key-value pairs are set later, with the pairs converted
 * to the smart model's type. getOpRsp returns the inner object that the device listener hands
 * back.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.smart.model.SmartOpRsp;

import java.util.ArrayList;

public class USmartOpRsp {
    private SmartOpRsp mOpRsp;

    /**
     * 构造函数
     */
    public USmartOpRsp(int ReqSn) {
        mOpRsp = new SmartOpRsp(ReqSn);
    }

    /**
     * 设置响应的键值对列表
     */
    public void setPairList(ArrayList<USmartDevicePair> PairList) {
        mOpRsp.setPairList(ApiUtil.toSmartPairs(PairList));
    }

    /**
     * 设置响应结果
     */
    public void setResult(int result) {
        mOpRsp.setResult(result);
    }

    /**
     * 获取内部SmartOpRsp类
     * @return 内部类
     */
    public SmartOpRsp getOpRsp() {
        return mOpRsp;
    }

    @Override
    public String toString() {
        return "USmartOpRsp{" +
                "ReqSn=" + mOpRsp.getReqSn() +
                ",Result=" + mOpRsp.getResult() +
                ",PairList=" + mOpRsp.getPairList() +
                '}';
    }
}
