/*
 * Two static helpers. getDir returns the SDK directory under the app files dir, creating it on
 * demand. getTypeInfo parses a SIX ID into a TypeInfo that falls back to default values.
 */
package com.galdarix.uhome.base.util;

import android.content.Context;

import com.galdarix.uhome.base.api.DeviceType;
import com.galdarix.uhome.base.api.ProtocolType;

import java.io.File;

/**
 * SDK 文件目录与 SIX ID 类型解析
 */
public class StoragePaths {

    /**
     * With matches(), the ID must be 32 characters starting with 0, or 64 characters starting with
     * 1 or 2, and must contain no whitespace.
     */
    private static final String SIX_ID_PATTERN = "^([0]\\S{31})|([1-2]\\S{63})$";

    /**
     * 设备类型信息
     */
    public static class TypeInfo {
        public ProtocolType protocol = ProtocolType.STANDARD;
        public int typeValue;
        public String typeName = DeviceType.UNKNOWN.name();
        public int middleType;
        public String specialId = "";

        @Override
        public String toString() {
            return "TypeInfo{protocol=" + protocol + ", typeValue=" + typeValue + ", typeName=" + typeName
                    + ", middleType=" + middleType + ", specialId=" + specialId + "}";
        }
    }

    /**
     * SDK 的数据目录（profile 文件与设备密钥都在此目录下），不存在时创建
     */
    public static File getDir(Context context) {
        File dir = new File(context.getFilesDir(), "usdk");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 解析 SIX ID：首位为 2 是商用空调协议，第 2、3 位是十六进制类型码，第 4、5 位是中类，其后为特征码。
     * 为空或格式不符时返回默认信息，从不返回 null。
     */
    public static TypeInfo getTypeInfo(String uplusId) {
        TypeInfo info = new TypeInfo();
        if (uplusId == null || !uplusId.matches(SIX_ID_PATTERN)) {
            return info;
        }
        // Example: an ID starting "20c1a" gives code "0c", typeValue 12, middleType 0x1a = 26,
        // protocol COMMERCIAL_AIRCONDITION and typeName ROBOT_CLEANER.
        String code = uplusId.substring(1, 3);
        try {
            // \S also admits non-hex characters, so parsing can fail. The defaults are then
            // returned, though typeValue may already be set if only the middle-type parse failed.
            info.typeValue = Integer.parseInt(code, 16);
            info.middleType = Integer.parseInt(uplusId.substring(3, 5), 16);
        } catch (NumberFormatException e) {
            return info;
        }
        info.protocol = uplusId.charAt(0) == '2' ? ProtocolType.COMMERCIAL_AIRCONDITION : ProtocolType.STANDARD;
        info.typeName = DeviceType.fromName(code).name();
        info.specialId = uplusId.substring(5);
        return info;
    }
}
