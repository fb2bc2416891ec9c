package com.galdarix.uhome.base.api;

import com.galdarix.library.common.log.Logger;

import java.util.HashMap;

/**
 * uSDK 错误码
 */
public enum ResultCode {


    /**
     * 正常
     */
    RET_USDK_OK(0),

    /**
     * 无效参数
     */
    ERR_USDK_INVALID_PARAM(-10001),
    /**
     * sdk未启动
     */
    ERR_USDK_UNSTARTED(-10002),
    /**
     * 操作超时
     */
    ERR_USDK_TIMEOUT(-10003),
    /**
     * 在主线程运行了耗时操作
     */
    ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD(-10004),

    /**
     * 没有调用 init函数
     */
    ERR_USDK_NOT_CALL_INIT(-10005),
    /**
    * 未知错误
    */
    ERR_UNKNOWN(-10005),
    /**
     * 内部错误
     */
    ERR_INTERNAL(-10006),
    /**
     * sdk 已经停止
     */
    ERR_USDK_ALREADY_STOPPED(-10007),
    /**
     * 非法指令命令
     */
    RET_USDK_INVALID_COMMAND(-10008),
    /**
     * SDK 从 UI 进程发送指令到 Local 进程出错
     */
    ERR_USDK_SEND_DATA_TO_SERVER(-11001),

    /**
     * sdk 服务启动失败
     */
    ERR_USDK_START_FAILED(-12001),
    /**
     * sdk 启动失败，正在启动中
     */
    ERR_USDK_STARTING(-12002),

    /**
     * sdk 启动失败，无权限启动服务
     */
    ERR_USDK_NO_PERMISSION(-12003),

    /**
     * sdk 启动失败，服务加载服务器文件失败
     */
    ERR_USDK_LOAD_SERVER_FILE_FAILED(-12004),


    /**
     * sdk 服务退出
     */
    ERR_USDK_SERVER_EXIT(-12005),

    /**
     * 设备重复
     */
    ERR_USDK_REMOTE_DEVICE_DUPLICATE(-13001),

    /**
     * 设备不存在
     */
    ERR_USDK_REMOTE_DEVICE_NOT_EXIST(-13002),

    /**
     * wifi未打开
     */
    ERR_USDK_WIFI_NOT_ENABLE(-13003),
    /**
     * 正在扫描
     */
    ERR_USDK_DEVICE_SCANNING(-13004) ,
    /**
     * 扫描未注册
     */
    ERR_USDK_DEVICE_SCANNER_LISTENER_NOT_REGIST(-13005) ,
    /**
     * 设备配置中
     */
    ERR_USDK_DEVICE_CONFIG_IN_PROGRESS(-13006),
    /**
     * 配置被取消
     */
    ERR_USDK_SMARTCONFIG_BE_CANCELED(-13007),
    /**
     * 收到设备的ack但找不到设备
     */
    ERR_USDK_RECV_ACK_BUT_NOT_FIND_DEVICE(-13008),
    /**
     * 子设备勿需连接
     */
    ERR_USDK_SUBDEVICE_DO_NOT_NEED_CONNECT(-13009),
    /**
     * 设备已连接
     */
    ERR_USDK_DEVICE_ALREADY_CONNECTED(-14001) ,
    /**
     * 读属性错误
     */
    ERR_USDK_DEVICE_READ_ATTR(-14002) ,
    /**
     * 设备不可连接
     */
    ERR_USDK_DEVICE_NOT_CONNECT(-14003),
    /**
     * 设备未连接
     */
    ERR_USDK_DEVICE_NOT_CONNECTED(-14004),
    /**
     * 设备不支持
     */
    ERR_USDK_NOT_SUPPORT(-14005) ,

    /**
     * 非本地设备
     */
    ERR_USDK_DEVICE_NOT_LOCAL(-14009);

    /**
     *错误码
     */
    private int code;
    /**
     * 设备错误码
     */
    private int errorCode;
    /**
     * 错误码及错误码信息Map
     */
    private static HashMap<Integer, ResultCode> valueMap = new HashMap<>();

    static{
        // ERR_USDK_NOT_CALL_INIT and ERR_UNKNOWN share -10005, so the later ERR_UNKNOWN replaces
        // it in the map and fromCode(-10005) returns ERR_UNKNOWN.
        ResultCode[] array = ResultCode.values();
        for(ResultCode each: array){
            valueMap.put(each.code, each);
        }
    }
    /**
     * 构造函数
     *
     * @param code 错误码
     */
    ResultCode(int code) {
        this.code = code;
    }

    /**
     * 设置设备错误码
     * @param errorCode 设备错误码
     */
    public void setErrorCode(int errorCode) {
        // Enum constants are shared singletons, so this value is seen by every holder of this
        // constant, across all threads.
        this.errorCode = errorCode;
    }

    /**
     * 获取设备错误码
     * @return 设备错误码
     */
    public int getErrorCode() {
        return this.errorCode;
    }
    /**
     * 获取错误码
     *
     * @return 错误码
     */
    public int getCode() {
        return this.code;
    }

    /**
     * @return 空字符串
     */
    @Deprecated
    public String getMessage() {
        return "";
    }

    /**
     * 返回错误码枚举值
     *
     * @param index 枚举值位置
     * @return 如果位置错误，返回未知
     */
    public static ResultCode fromOrdinal(int index) {
        ResultCode ret;
        try {
            // Index -1 or one past the last constant returns ERR_UNKNOWN instead of throwing.
            ret =  values()[index];
        } catch (Exception e) {
            ret = ERR_UNKNOWN;
        }
        return ret;
    }

    /**
     * 根据错误码获取枚举值，未知错误码记入内部错误
     * @param code 错误码
     * @return 错误码枚举值
     */
    public static ResultCode fromCode(int code){
        // An unmapped code such as -99999 gives ERR_INTERNAL, whose shared code stays -10006; the
        // unmapped code is only logged.
        ResultCode ret = ERR_INTERNAL;
        if (valueMap.get(code) == null) {
            Logger.debug("internal uSDK error id :"+ code);
        }else{
            ret = valueMap.get(code);
        }
        return ret;
    }

    /**
     * 获取带错误码的失败返回
     *
     * @param errorCode 设备错误码
     * @return 内部错误枚举值
     */
    public static ResultCode withErrorCode(int errorCode) {
        ResultCode code = ERR_INTERNAL;
        // This mutates the single ERR_INTERNAL constant, so concurrent callers overwrite each
        // other's errorCode.
        code.errorCode = errorCode;
        return code;
    }
}
