/*
 * Stand-in for the Hyphenate chat SDK (not served on Maven Central): the callback of its
 * asynchronous calls.
 */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onProgress(int progress, String status);

    void onError(int code, String error);
}
