/*
 * Static constants for the SDK: mode and flag defaults, package names, key names, version and
 * build strings, retry counts, two method names, numbered status codes, and a nested ErrorCodes
 * set. SdkCore.getVersion returns SDK_VERSION. Some ErrorCodes values match ResultCode codes, so
 * ResultCode.fromCode(-10001) gives ERR_USDK_INVALID_PARAM, while NET_ERROR's -1001 has no
 * ResultCode entry and maps to ERR_INTERNAL.
 */
package com.galdarix.uhome.base;

/**
 * uSDK 常量类
 */
public class SdkConstants {

    public static final int DEFAULT_MODE = 2;

    public static final int DEFAULT_FLAGS = 129;

    public static final String SDK_PACKAGE_NAME = "com.galdarix.uhome.usdk";

    public static final String SMART_PACKAGE_NAME = "com.galdarix.uhome.smart";

    /**
     * This and the next two constants are key names, not the values stored under those keys.
     */
    public static final String SERVER_TYPE_KEY = "SERVER_TYPE";

    public static final String APP_ID_KEY = "APP_ID";
    public static final String APP_KEY_NAME = "APP_KEY";

    /**
     * SDK版本
     */
    public static final String SDK_VERSION = "Phone_4.1.01";
    /**
     * SdkCore.getBuild returns a literal equal to this string instead of reading this constant, so
     * editing one leaves the other as it was.
     */
    public static final String SDK_BUILD_DATE = "2017030419";

    public static final int MAX_RETRY_COUNT = 5;

    public static final int DEFAULT_RETRY = 2;


    public static final String GET_ALL_ALARM_METHOD = "getAllAlarm";

    public static final String GET_ALL_PROPERTY_METHOD = "getAllProperty";

    public static final int STATUS_CODE_1 = 1;

    public static final int STATUS_CODE_2 = 2;

    public static final int STATUS_CODE_3 = 3;

    public static final int STATUS_CODE_4 = 4;

    public static final int STATUS_CODE_5 = 5;

    public static final int STATUS_CODE_6 = 6;

    public static final int STATUS_CODE_7 = 7;

    /**
     * 错误码常量
     */
    public static final class ErrorCodes {

        /**
         * 无效参数
         */
        public static final int INVALID_PARAM = -10001;

        /**
         * 发送命令给服务器出错
         */
        public static final int SEND_FAILED = -11001;

        /**
         * 通用错误
         */
        public static final int ERROR_GENERIC = -1;

        /**
         * 操作取消
         */
        public static final int ERROR_CANCEL = -2;

        /**
         * 网络异常
         */
        public static final int NET_ERROR = -1001;
        /**
         * 网络超时
         */
        public static final int NET_TIMEOUT = -1002;

        //HES 登录错误码
        public static final int LOGIN_FAILED = -21103;
        //token失效错误码
        public static final int TOKEN_INVALID = -21011;
        /**
         * 超时
         */
        public static final int TIMEOUT = -10003;
    }
}
