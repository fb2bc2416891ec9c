/*
 * Routes a prepared ReqModel to one shared AccountRequest according to HTTP method. Each send
 * method unpacks the model's URL, JSON body and headers and passes them, with the listener, to the
 * matching IRequest call. The factory is a holder-idiom singleton, so every caller goes through
 * the same request object.
 */
package com.galdarix.uhome.account.api;

import android.content.Context;

import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.interfaces.IRequest;
import com.galdarix.uhome.account.model.ReqModel;
import com.galdarix.uhome.account.net.AccountRequest;

/**
 * 按 HTTP 方法把请求交给网络层
 */
public class uRequestFactory {

    private static class Holder {
        private static uRequestFactory instance = new uRequestFactory();
    }

    public static uRequestFactory getSingleInstance() {
        return Holder.instance;
    }

    /**
     * One network-layer instance shared by all four send methods and all their callers.
     */
    private final IRequest request = new AccountRequest();

    private uRequestFactory() {
    }

    public void sendRequest(Context context, ReqModel model, IAccountListener listener) {
        request.httpsPost(context, model.getUrl(), model.getBodys(), model.getHeaders(), listener);
    }

    public void sendRequestDelete(Context context, ReqModel model, IAccountListener listener) {
        request.httpsDelete(context, model.getUrl(), model.getBodys(), model.getHeaders(), listener);
    }

    public void sendRequestGet(Context context, ReqModel model, IAccountListener listener) {
        request.httpsGet(context, model.getUrl(), model.getBodys(), model.getHeaders(), listener);
    }

    /**
     * Unlike the other three, this method requires a String-typed listener and goes through the
     * custom POST path.
     */
    public void sendCustomRequest(Context context, ReqModel model, IAccountListener<String> listener) {
        request.httpsCustomPost(context, model.getUrl(), model.getBodys(), model.getHeaders(), listener);
    }
}
