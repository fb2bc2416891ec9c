/*
 * Stand-in for the Tencent push SDK (not served on Maven Central): the result of a push call.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
