/*
 * Singleton front for tearing down local control: destroyControl hands its callback to
 * LocalControlService.deleteControl, which destroys the native instance in the background and then
 * reports a result code.
 */
package com.galdarix.uhome.control.local.device;

import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.control.local.service.LocalControlService;

public class LocalControlDeleter {
    private LocalControlDeleter() {
    }

    /** 获取实例，返回LocalControlDeleter的全局实例。
     * @return LocalControlDeleter的全局实例
     */
    public static LocalControlDeleter getInstance() {
        return LocalControlDeleterHolder.instance;
    }

    public void release() {
    }

    /** 销毁本地控制服务。
     *
     * @param resultCallback 销毁操作结果回调函数。
     */
    public void destroyControl(final ResultCallback resultCallback) {
        // A null callback is accepted; the service then only logs and drops the result.
        LocalControlService.getInstance().deleteControl(resultCallback);
    }

    private static class LocalControlDeleterHolder {
        private static LocalControlDeleter instance = new LocalControlDeleter();
    }
}
