/*
 * Lazily created singleton whose init logs a start line once and ignores later calls. Both methods
 * are synchronized on the instance.
 */
package com.galdarix.library.common.service;

import com.galdarix.library.common.log.Logger;

/**
 * 日志库服务，init 可重复调用，只生效一次
 */
public class LogService {

    private static class Holder {
        /**
         * The holder class is initialized on the first getInstance, which creates the instance
         * lazily and thread-safely.
         */
        private static LogService INSTANCE = new LogService();
    }

    public static LogService getInstance() {
        return Holder.INSTANCE;
    }

    private boolean initialized;

    private LogService() {
    }

    public synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        Logger.info("log service started, level %d", Logger.logLevel);
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }
}
