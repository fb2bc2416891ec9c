/*
 * Nickname and address as plain settable fields, for building or reading a profile.
 */
package com.galdarix.TABcleanrobot.data;

/**
 * 个人资料：昵称与地址
 */
public class UserProfile {

    private String nickname;
    private String address;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
