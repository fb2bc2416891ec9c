/*
 * Holds a cloud connection state and an error number from a state notify, and names the handler
 * from CloudStateNotifyHandler.getInstance. Its state setter accepts only the three state words in
 * ProtocolConst and stores them with CLOUD_STATE_PREFIX in front.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.NotifyHandler;
import com.galdarix.uhome.control.cloud.json.ProtocolConst;
import com.galdarix.uhome.control.cloud.notify.CloudStateNotifyHandler;

public class CloudStateNotify extends BasicNotify {
    @JsonField(name = "state")
    private String state;
    @JsonField(name = "errNo")
    private int errNo;

    protected CloudStateNotify() {
    }

    public String getState() {
        return this.state;
    }

    /**
     * Null, empty or any other word throws IllegalArgumentException and leaves state unchanged;
     * for example CONNECTING is stored as CLOUD_CONNECTION_STATE_CONNECTING, and getState then
     * returns that prefixed form.
     */
    public void setState(String stateName) {
        if (TextUtils.isEmpty(stateName) || !stateName.matches(ProtocolConst.CLOUD_STATE_PATTERN)) {
            throw new IllegalArgumentException("Invalid cloud state:" + stateName);
        }
        state = ProtocolConst.CLOUD_STATE_PREFIX + stateName;
    }

    public int getErrNo() {
        return this.errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    protected NotifyHandler getNotifyHandler() {
        return CloudStateNotifyHandler.getInstance();
    }

    public String toString() {
        return "CloudStateNotify{state=" + this.state + ", errNo=" + this.errNo + '}';
    }
}
