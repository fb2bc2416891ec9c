/*
 * Error codes as enum constants. Each holds a fixed int errorId and a settable second error code,
 * and a reverse lookup maps an int back to its constant.
 */
package com.galdarix.uhome.usdk.api;

/**
 * uSDK错误码，名称与错误码同 ResultCode 一一对应
 */
public enum uSDKErrorConst {
    /**
     * RET_USDK_OK is the only constant with errorId 0.
     */
    RET_USDK_OK(0),
    ERR_USDK_INVALID_PARAM(-10001),
    ERR_USDK_UNSTARTED(-10002),
    ERR_USDK_TIMEOUT(-10003),
    ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD(-10004),
    ERR_USDK_NOT_CALL_INIT(-10005),
    /**
     * Shares -10005 with ERR_USDK_NOT_CALL_INIT, which is declared first, so
     * getErrorConstById(-10005) returns ERR_USDK_NOT_CALL_INIT and never this constant.
     */
    ERR_UNKNOWN(-10005),
    ERR_INTERNAL(-10006),
    ERR_USDK_ALREADY_STOPPED(-10007),
    RET_USDK_INVALID_COMMAND(-10008),
    ERR_USDK_SEND_DATA_TO_SERVER(-11001),
    ERR_USDK_START_FAILED(-12001),
    ERR_USDK_STARTING(-12002),
    ERR_USDK_NO_PERMISSION(-12003),
    ERR_USDK_LOAD_SERVER_FILE_FAILED(-12004),
    ERR_USDK_SERVER_EXIT(-12005),
    ERR_USDK_REMOTE_DEVICE_DUPLICATE(-13001),
    ERR_USDK_REMOTE_DEVICE_NOT_EXIST(-13002),
    ERR_USDK_WIFI_NOT_ENABLE(-13003),
    ERR_USDK_DEVICE_SCANNING(-13004),
    ERR_USDK_DEVICE_SCANNER_LISTENER_NOT_REGIST(-13005),
    ERR_USDK_DEVICE_CONFIG_IN_PROGRESS(-13006),
    ERR_USDK_SMARTCONFIG_BE_CANCELED(-13007),
    ERR_USDK_RECV_ACK_BUT_NOT_FIND_DEVICE(-13008),
    ERR_USDK_SUBDEVICE_DO_NOT_NEED_CONNECT(-13009),
    ERR_USDK_DEVICE_ALREADY_CONNECTED(-14001),
    ERR_USDK_DEVICE_READ_ATTR(-14002),
    ERR_USDK_DEVICE_NOT_CONNECT(-14003),
    ERR_USDK_DEVICE_NOT_CONNECTED(-14004),
    ERR_USDK_NOT_SUPPORT(-14005),
    ERR_USDK_DEVICE_NOT_LOCAL(-14009),
    ERR_USDK_LOGIN_FAILED(-21103),
    ERR_USDK_TOKEN_INVALID(-21011);

    private final int errorId;

    /**
     * Not final and not set by the constructor, so it starts at 0 and changes only through
     * setSecondErrorId.
     */
    private int secondErrorId;

    uSDKErrorConst(int errorId) {
        this.errorId = errorId;
    }

    public int getErrorId() {
        return errorId;
    }

    /**
     * 底层返回的第二错误码
     */
    public int getSecondErrorId() {
        return secondErrorId;
    }

    public void setSecondErrorId(int secondErrorId) {
        this.secondErrorId = secondErrorId;
    }

    /**
     * 按错误码查找，未知错误码返回 ERR_INTERNAL
     */
    public static uSDKErrorConst getErrorConstById(int errorId) {
        // Scans the constants in declaration order and returns the first match. For example, 0
        // gives RET_USDK_OK and -13003 gives ERR_USDK_WIFI_NOT_ENABLE, while a code not listed,
        // such as -99999, reaches the fallback.
        for (uSDKErrorConst error : values()) {
            if (error.errorId == errorId) {
                return error;
            }
        }
        return ERR_INTERNAL;
    }
}
