/*
 * Listener for session exceptions, which receive a token string, and for business messages.
 */
package com.galdarix.uhome.usdk.api.interfaces;

/**
 * SDK会话异常与业务消息监听
 */
public interface IuSDKManagerListener {
    void onSessionException(String token);

    void onBusinessMessage(String message);
}
