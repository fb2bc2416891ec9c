package com.galdarix.uhome.base.api;

import com.galdarix.uhome.base.util.StoragePaths;

/**
 * 基本设备信息
 */
public class BaseDeviceInfo {
    // 设备ID
    protected String mDevId;
    // six_id
    protected String mUplusId;
    // 设备IP地址
    protected String mIp;
    // 设备端口号
    protected int mPort;
    // 安全版本
    protected int mSecurityVersion;
    // 设备类型信息
    protected StoragePaths.TypeInfo mTypeInfo;


    public BaseDeviceInfo(){
    }

    /**
     * Both arguments are ignored, so mTypeInfo stays null and the type getters throw
     * NullPointerException.
     */
    public BaseDeviceInfo(String devId, String ip){
    }


    public BaseDeviceInfo(String devId, String uplusId, String ip, int port){
        mDevId = devId;
        // Goes through setUplusId so mTypeInfo is resolved from the SIX ID at construction time.
        setUplusId(uplusId);
        setIp(ip);
        setPort(port);
    }

    /**
     * 返回设备 SIX ID
     * @return 设备 SIX ID
     */
    public String getUplusId(){
        return mUplusId;
    }

    /**
     * 设置设备 SIX ID，并据此解析设备类型信息
     * @param uplusId 设备 SIX ID
     */
    public void setUplusId(String uplusId){
        mUplusId = uplusId;
        // Type info is derived every time the SIX ID changes, so the protocol and type getters
        // always match the current SIX ID.
        mTypeInfo = StoragePaths.getTypeInfo(mUplusId);
    }

    /**
     * 返回设备 ID
     * @return 设备ID
     */
    public String getDevId(){
        return mDevId;
    }

    /**
     * 设置设备 IP地址
     * @param ip 设备IP地址
     */
    public void setIp(String ip){
        mIp = ip;
    }

    /**
     * 返回设备 IP地址
     * @return 设备 IP地址
     */
    public String getIp(){
        return mIp;
    }

    /**
     * 设置设备端口号
     * @param port 端口号
     */
    public void setPort(int port){
        mPort = port;
    }

    /**
     * 返回设备端口号
     * @return 设备端口号
     */
    public int getPort(){
        return mPort;
    }

    /**
     * 返回安全版本
     * @return 安全版本
     */
    public int getSecurityVersion(){
        return mSecurityVersion;
    }

    /**
     * 设置安全版本
     * @param version 安全版本
     */
    public void setSecurityVersion(int version){
        mSecurityVersion = version;
    }

    /**
     * 返回设备支持的协议
     * @return 设备支持的协议
     */
    public ProtocolType getProtocol(){
        // Throws NullPointerException if setUplusId was never called or StoragePaths returned
        // null; the same holds for getTypeValue and getTypeName.
        return mTypeInfo.protocol;
    }

    /**
     * 返回设备类型的值
     * @return 设备类型的值
     */
    public int getTypeValue(){
        return mTypeInfo.typeValue;
    }

    /**
     * 返回设备类型的名字
     * @return 设备类型的名字
     */
    public String getTypeName(){
        return mTypeInfo.typeName;
    }

    /**
     * 返回设备大类
     * @return 设备大类
     */
    public DeviceType getDeviceType(){
        return DeviceType.fromName(mTypeInfo.typeName);
    }

    /**
     * 返回设备中类
     * @return 设备中类
     */
    public int getMiddleType(){
        return mTypeInfo.middleType;
    }

    /**
     * 返回设备特征码
     * @return 设备特征码
     */
    public String getSpecialId(){
        return mTypeInfo.specialId;
    }

    @Override
    public String toString() {
        return "BaseDeviceInfo{" +
                "mDevId=" + mDevId +
                ", mUplusId=" + mUplusId +
                ", mIp=" + mIp +
                ", mPort=" + mPort +
                ", mTypeInfo=" + mTypeInfo +
                ", mSecurityVer=" + mSecurityVersion +
                "}";
    }
}
