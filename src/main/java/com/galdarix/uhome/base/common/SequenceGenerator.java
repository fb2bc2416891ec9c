/*
 * Holder-idiom singleton that hands out request serial numbers from one shared atomic counter.
 */
package com.galdarix.uhome.base.common;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求序号生成，线程安全，始终为正
 */
public class SequenceGenerator {

    private static class Holder {
        private static SequenceGenerator INSTANCE = new SequenceGenerator();
    }

    public static SequenceGenerator getInstance() {
        return Holder.INSTANCE;
    }

    private final AtomicInteger sn = new AtomicInteger();

    private SequenceGenerator() {
    }

    public int nextSn() {
        // The atomic update wraps Integer.MAX_VALUE back to 1, so values stay positive. The first
        // call returns 1, because the counter starts at 0.
        return sn.updateAndGet(value -> value == Integer.MAX_VALUE ? 1 : value + 1);
    }
}
