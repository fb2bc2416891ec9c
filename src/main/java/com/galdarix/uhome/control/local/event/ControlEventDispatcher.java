/*
 * Process-wide singleton that keeps local-control listeners and notifies them through the
 * inherited post. addListener ignores null but keeps duplicates, so a listener added twice is
 * notified twice.
 */
package com.galdarix.uhome.control.local.event;

import com.galdarix.uhome.base.notify.BaseNotifyDispatcher;

import java.util.ArrayList;

/**
 * 本地控制事件分发器。
 */
public class ControlEventDispatcher extends BaseNotifyDispatcher {
    private ArrayList<LocalControlListener> listeners = new ArrayList<>();

    public static ControlEventDispatcher getInstance() {
        return ControlEventDispatcherHolder.instance;
    }

    private static class ControlEventDispatcherHolder {
        private static ControlEventDispatcher instance = new ControlEventDispatcher();
    }

    private ControlEventDispatcher() {
    }

    /**
     * 添加事件监听器。
     *
     * @param listener 事件监听器
     */
    public void addListener(LocalControlListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 通知所有监听器事件。
     */
    public void notifyListeners() {
        post(new Runnable() {
            @Override
            public void run() {
                // The list is read inside the posted task, so listeners added before that task
                // runs are included.
                for (LocalControlListener listener : listeners) {
                    listener.onNotify();
                }
            }
        });
    }

}
