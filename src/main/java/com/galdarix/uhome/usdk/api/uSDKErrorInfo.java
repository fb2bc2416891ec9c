/*
 * Pairs an SDK error constant with a lower-level numeric error id.
 */
package com.galdarix.uhome.usdk.api;

/**
 * 错误码及底层的第二错误码
 */
public class uSDKErrorInfo {
    public uSDKErrorConst errorConst;
    public int error_info_id;
}
