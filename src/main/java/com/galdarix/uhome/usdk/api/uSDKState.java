/*
 * Pairs each uSDK start state with a base SdkState and a Chinese description, and offers a lenient
 * lookup by constant name.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.base.api.SdkState;

public enum uSDKState {

    STATE_UNSTART(SdkState.STATE_UNSTART, "uSDK未启动"), STATE_STARTING(SdkState.STATE_STARTING, "uSDK启动中"), STATE_STARTED(
            SdkState.STATE_STARTED, "uSDK已启动");

    private String description;

    private SdkState state;

    private uSDKState(SdkState state, String description) {
        this.state = state;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public SdkState getState() {
        return state;
    }

    public static uSDKState getInstance(String name) {
        uSDKState instance;

        // valueOf is case-sensitive and throws for null or unknown names. So "STATE_STARTED" maps
        // to STATE_STARTED, while "started" or null falls back to STATE_UNSTART.
        try {
            instance = valueOf(name);
        } catch (Exception e) {
            instance = uSDKState.STATE_UNSTART;
        }

        return instance;
    }
}
