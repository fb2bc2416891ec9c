/*
 * Four cloud connection states, with a lookup from name strings.
 */
package com.galdarix.uhome.usdk.api;

/**
 * 云连接状态，名称与 CloudConnectionState 相同
 */
public enum uSDKCloudConnectionState {
    CLOUD_CONNECTION_STATE_UNCONNECTED,
    CLOUD_CONNECTION_STATE_CONNECTING,
    CLOUD_CONNECTION_STATE_CONNECTED,
    CLOUD_CONNECTION_STATE_CONNECT_FAILED;

    /**
     * 按名称查找，未知名称返回 CLOUD_CONNECTION_STATE_UNCONNECTED
     */
    public static uSDKCloudConnectionState getInstance(String name) {
        for (uSDKCloudConnectionState state : values()) {
            // Matching is exact and case-sensitive, so null or a name such as "connected" falls
            // through to the fallback.
            if (state.name().equals(name)) {
                return state;
            }
        }
        return CLOUD_CONNECTION_STATE_UNCONNECTED;
    }
}
