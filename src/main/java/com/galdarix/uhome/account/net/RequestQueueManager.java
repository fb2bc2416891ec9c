/*
 * Holds one lazily created Volley RequestQueue for the process, shared by every caller of
 * getInstance. The queue uses a HurlStack whose URL rewriter passes each request URL through
 * ServerRedirect before the connection is opened.
 */
package com.galdarix.uhome.account.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.galdarix.library.http.ServerRedirect;

/**
 * <p/>
 * <p>请求队列管理器</p>
 */

public class RequestQueueManager {

    private RequestQueue requestQueue;
    private static Context appContext;
    private static RequestQueueManager instance;

    private RequestQueueManager(Context context) {
        // Static and set only when the constructor runs, which happens on the first getInstance
        // call; contexts passed later are ignored.
        appContext = context;
        requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so that concurrent first calls build a single instance.
     */
    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return ServerRedirect.rewrite(originalUrl);
                }
            }));
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
