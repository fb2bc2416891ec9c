package com.galdarix.uhome.account.net;

import android.content.Context;

import com.galdarix.library.b.b.v;
import com.galdarix.library.b.p;
import com.galdarix.library.b.r;

/**
 * <p/>
 * <p>请求队列管理器</p>
 */

public class RequestQueueManager {

    private r requestQueue;
    /**
     * Static so that getRequestQueue can build the queue; it is set only once, by the first
     * getInstance call.
     */
    private static Context appContext;
    private static RequestQueueManager instance;

    private RequestQueueManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
    }

    /**
     * synchronized so that concurrent first calls create one manager and one queue; later context
     * arguments are ignored.
     */
    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }

    public r getRequestQueue() {
        if (requestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            requestQueue = v.a(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(p<T> req) {
        // Every request type in the package shares this one queue.
        getRequestQueue().a(req);
    }
}
