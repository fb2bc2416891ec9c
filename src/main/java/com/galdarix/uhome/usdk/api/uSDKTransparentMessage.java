/*
 * Holds one pass-through message made of a device MAC, a message type and string content. The
 * constructor and setters are protected, so only same-package code or subclasses build and fill
 * it. The notification center puts the device ID into the MAC slot, and callers only read the
 * values back.
 */
package com.galdarix.uhome.usdk.api;

/**
 * 透传消息。
 */

public class uSDKTransparentMessage {

    private String mac;

    private uSDKMessageTypeConst type;

    private String content;

    protected uSDKTransparentMessage() {
        // prevent instantiate
    }

    /**
     * 获取设备MAC地址。透传消息所属设备
     *
     * @return 设备MAC
     */
    public String getDeviceMac() {
        return mac;
    }

    protected void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * 获取透传消息类型。类型说明详见：{@link uSDKMessageTypeConst}
     *
     * @return 透传消息类型
     */
    public uSDKMessageTypeConst getMessageType() {
        return type;
    }

    protected void setType(uSDKMessageTypeConst type) {
        this.type = type;
    }

    /**
     * 获取消息内容。
     *
     * @return 消息内容
     * @see uSDKMessageTypeConst
     */
    public String getMessageContent() {
        return content;
    }

    protected void setContent(String content) {
        this.content = content;
    }

}
