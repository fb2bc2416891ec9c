/*
 * Callback taken by ControlDevice.getDeviceBindInfo; it receives a ResultCode and a string.
 */
package com.galdarix.uhome.control.base.device2;

import com.galdarix.uhome.base.api.ResultCode;

public interface OperationCallback {

    void onResult(ResultCode code, String result);
}
