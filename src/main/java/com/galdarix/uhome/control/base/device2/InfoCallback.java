/*
 * Callback taken by ControlDevice's readAttribute overloads; it receives a ResultCode and a
 * string.
 */
package com.galdarix.uhome.control.base.device2;

import com.galdarix.uhome.base.api.ResultCode;

public interface InfoCallback {
    void onInfo(ResultCode code, String msg);
}
