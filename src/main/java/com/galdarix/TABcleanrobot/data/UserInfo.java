/*
 * The user-info reply; only the nickname is read, and it is filled by Gson, as no setter exists.
 */
package com.galdarix.TABcleanrobot.data;

/**
 * 用户信息
 */
public class UserInfo {

    private String nickname;

    public String getNickname() {
        return nickname;
    }
}
