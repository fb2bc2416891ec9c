package com.norvidor.log;

/**
 * 崩溃日志写完后的回调
 */
public interface CrashInterface {
    /**
     * @param handled 日志是否写入成功
     * @param dir     日志目录
     * @param file    日志文件名
     */
    void crashCallBack(boolean handled, String dir, String file);
}
