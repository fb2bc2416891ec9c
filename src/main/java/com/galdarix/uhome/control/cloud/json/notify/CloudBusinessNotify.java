/*
 * Carries the info text of a cloud business notify, stored and returned unchanged with no checks,
 * and names the handler from CloudBusinessNotifyHandler.getInstance as the one for this notify.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.NotifyHandler;
import com.galdarix.uhome.control.cloud.notify.CloudBusinessNotifyHandler;

public class CloudBusinessNotify extends BasicNotify {
    @JsonField(name = "info")
    private String info;

    protected CloudBusinessNotify() {
    }

    public String getInfo() {
        return this.info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    protected NotifyHandler getNotifyHandler() {
        return CloudBusinessNotifyHandler.getInstance();
    }

    public String toString() {
        return "CloudBusinessNotify{info=" + this.info + '}';
    }
}
