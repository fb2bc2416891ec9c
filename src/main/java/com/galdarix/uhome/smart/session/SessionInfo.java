/*
 * Plain holder pairing a session token with a ResultCode payload through public fields.
 */
package com.galdarix.uhome.smart.session;

import com.galdarix.uhome.base.api.ResultCode;

public class SessionInfo {

    public String token;

    public ResultCode payload;

}
