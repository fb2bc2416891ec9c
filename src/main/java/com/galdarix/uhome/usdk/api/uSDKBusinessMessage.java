/*
 * Holder for a business message's raw bytes. The getter and setter pass the same array reference
 * through without copying it.
 */
package com.galdarix.uhome.usdk.api;

/**
 * 业务消息
 */
public class uSDKBusinessMessage {

    private byte[] messageContent;

    public byte[] getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(byte[] messageContent) {
        this.messageContent = messageContent;
    }
}
