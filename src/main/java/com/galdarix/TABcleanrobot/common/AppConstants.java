/*
 * Builds every cloud endpoint URL from one host constant at class load, grouped into account and
 * OAuth calls and robot device calls.
 */
package com.galdarix.TABcleanrobot.common;

/**
 * 云端接口地址
 */
public class AppConstants {

    /**
     * Changing this one constant moves every endpoint below; the OkHttp interceptor may still
     * rewrite the final URL.
     */
    private static final String HOST = "https://203.0.113.10:6503";

    /** OAuth 令牌：应用令牌（client_credentials）与用户令牌（password） */
    public static final String URL_LOGIN = HOST + "/oauth/token";
    /** 用 OAuth 令牌换取设备服务的 accessToken */
    public static final String GET_TOKEN = HOST + "/openapi/v2/user/getToken";
    public static final String GET_VER_PICTURE = HOST + "/oauth/captcha";
    public static final String SEND_SMS_VERIFICATION = HOST + "/oauth/sms";
    public static final String SIGN_UP = HOST + "/oauth/signup";
    public static final String RESET_PASSWORD = HOST + "/oauth/password";
    public static final String GET_USER_INFO = HOST + "/oauth/userinfo";

    public static final String DEVICE_LIST = HOST + "/openapi/v2/robot/devices";
    public static final String BIND_DEVICE = HOST + "/openapi/v2/robot/bind";
    /**
     * These two URLs hold the literal text {deviceId}, left for the caller to fill in.
     */
    public static final String UNBIND_DEVICE = HOST + "/openapi/v2/robot/{deviceId}/unbind";
    public static final String UPDATA_DEVICE_NAME = HOST + "/openapi/v2/robot/{deviceId}/name";
    /** 添加分享给自己的设备；带 userId 时把自己的设备分享给该用户 */
    public static final String SHARE_DEVICE = HOST + "/openapi/v2/robot/share";
}
