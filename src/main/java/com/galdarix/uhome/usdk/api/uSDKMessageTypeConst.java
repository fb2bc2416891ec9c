/*
 * Only one message type exists: infrared data.
 */
package com.galdarix.uhome.usdk.api;

/**
 * 透传消息类型
 */
public enum uSDKMessageTypeConst {
    MESSAGE_INFRARED_DATA
}
