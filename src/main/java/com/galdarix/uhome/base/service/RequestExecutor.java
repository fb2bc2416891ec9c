/*
 * Turns asynchronous native replies into blocking calls. execute registers a Pending under a fresh
 * sn, sends the request, then blocks on the latch until NativeReceiver delivers a reply through
 * onResponse or the timeout passes. The pendings map is the state shared between the calling
 * thread and the receiving thread.
 */
package com.galdarix.uhome.base.service;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.api.ResultCode;
import com.galdarix.uhome.base.common.SequenceGenerator;
import com.galdarix.uhome.base.json.BasicReq;
import com.galdarix.uhome.base.json.BasicResp;
import com.galdarix.uhome.base.json.ProtocolProcessor;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 同步请求：分配 sn，经请求的 NativeSender 发送，等待同一 sn、已注册类型的应答。
 * 发送失败或超时时返回带错误码的同类型应答，从不返回 null。
 */
public class RequestExecutor {

    /**
     * 默认超时，单位秒
     */
    public static final int DEFAULT_TIMEOUT = 15;

    private static class Holder {
        private static RequestExecutor INSTANCE = new RequestExecutor();
    }

    public static RequestExecutor getInstance() {
        return Holder.INSTANCE;
    }

    private final ConcurrentHashMap<Integer, Pending> pendings = new ConcurrentHashMap<Integer, Pending>();

    private RequestExecutor() {
    }

    public BasicResp execute(BasicReq req) {
        return execute(req, DEFAULT_TIMEOUT);
    }

    public BasicResp execute(BasicReq req, int timeoutSeconds) {
        Class<? extends BasicResp> respClass = ProtocolProcessor.getResponseClass(req.getClass());
        int sn = SequenceGenerator.getInstance().nextSn();
        req.setSn(sn);
        Pending pending = new Pending(respClass);
        // Registered before sending, so a reply that arrives before await starts still finds its
        // entry.
        pendings.put(sn, pending);
        try {
            int ret = req.getNativeSender().send(req.buildJson());
            if (ret != 0) {
                Logger.warn("send request sn %d failed %d", sn, ret);
                return failure(respClass, sn, ret);
            }
            // With the default, a caller waits at most 15 seconds after send returns before
            // receiving ERR_USDK_TIMEOUT.
            if (!pending.latch.await(timeoutSeconds, TimeUnit.SECONDS)) {
                Logger.warn("request sn %d timeout after %d s", sn, timeoutSeconds);
                return failure(respClass, sn, ResultCode.ERR_USDK_TIMEOUT.getCode());
            }
            return pending.response;
        } catch (InterruptedException e) {
            // Restores the interrupt flag and reports the interruption with the timeout code.
            Thread.currentThread().interrupt();
            return failure(respClass, sn, ResultCode.ERR_USDK_TIMEOUT.getCode());
        } finally {
            // Removal in finally covers success, send failure, timeout and interruption, so a late
            // reply finds no entry and is dropped in onResponse.
            pendings.remove(sn);
        }
    }

    /**
     * 应答到达：交给等待同一 sn 的请求，类型不符或无人等待的应答丢弃
     */
    void onResponse(BasicResp resp) {
        Pending pending = pendings.get(resp.getSn());
        // A match needs both the sn and the registered reply type; isInstance also accepts
        // subclasses of that type.
        if (pending == null || !pending.respClass.isInstance(resp)) {
            Logger.warn("no request waits for %s", resp);
            return;
        }
        pending.response = resp;
        pending.latch.countDown();
    }

    private static BasicResp failure(Class<? extends BasicResp> respClass, int sn, int code) {
        BasicResp resp;
        try {
            java.lang.reflect.Constructor<? extends BasicResp> constructor = respClass.getDeclaredConstructor();
            // setAccessible allows a private no-arg constructor. If construction fails, a plain
            // BasicResp carries the error code instead of the registered type.
            constructor.setAccessible(true);
            resp = constructor.newInstance();
        } catch (Exception e) {
            resp = new BasicResp();
        }
        resp.setSn(sn);
        resp.setErrNo(code);
        return resp;
    }

    private static class Pending {
        final Class<? extends BasicResp> respClass;
        final CountDownLatch latch = new CountDownLatch(1);
        /**
         * volatile, together with the latch, makes the reply written on the receiving thread
         * visible to the waiting caller.
         */
        volatile BasicResp response;

        Pending(Class<? extends BasicResp> respClass) {
            this.respClass = respClass;
        }
    }
}
