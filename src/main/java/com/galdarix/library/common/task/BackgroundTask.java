/*
 * Runs doInBackground on a shared cached thread pool, then posts its result to the main looper for
 * onPostExecute. execute may be called from any thread and returns the task itself.
 */
package com.galdarix.library.common.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务：doInBackground 在线程池中执行，onPostExecute 回到主线程
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    /**
     * 并行线程池，长时间等待的任务不会阻塞其他任务
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(final Params... params) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, the worker runnable ends there and onPostExecute is
                // never called.
                final Result result = doInBackground(params);
                // A Handler on the main looper delivers the result to the main thread regardless
                // of the caller's thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
