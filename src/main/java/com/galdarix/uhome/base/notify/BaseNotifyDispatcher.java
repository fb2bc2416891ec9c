/*
 * Gives each subclass instance its own single worker thread; post and execute both queue a task on
 * it.
 */
package com.galdarix.uhome.base.notify;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 事件分发基类：任务在分发器自己的单线程上按提交顺序执行
 */
public abstract class BaseNotifyDispatcher {

    /**
     * Daemon thread named after the subclass, so it does not keep the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, getClass().getSimpleName());
        thread.setDaemon(true);
        return thread;
    });

    protected BaseNotifyDispatcher() {
    }

    public void post(Runnable task) {
        executor.execute(task);
    }

    public void execute(Runnable task) {
        post(task);
    }
}
