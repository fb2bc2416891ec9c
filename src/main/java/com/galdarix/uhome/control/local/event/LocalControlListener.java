package com.galdarix.uhome.control.local.event;

/**
 * 本地控制事件监听回调。
 */
public interface LocalControlListener {

    /**
     * 事件回调。
     */
    void onNotify();

}
