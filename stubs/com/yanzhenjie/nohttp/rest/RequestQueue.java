package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.NoHttp;

import java.net.CookieManager;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

/**
 * Small working replacement for NoHttp's RequestQueue: runs each request with OkHttp on a
 * background executor, keeps the cookies the answers set, and delivers the callbacks on the main
 * thread. Any answer is a success; no answer is a failure.
 */
public class RequestQueue {

    private final OkHttpClient mClient = new OkHttpClient();

    private final CookieManager mCookieManager = new CookieManager(NoHttp.getInitializeConfig().getCookieStore(), null);

    private final Executor mExecutor = Executors.newCachedThreadPool();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void add(final int what, final StringRequest request, final OnResponseListener<String> listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(what);
            }
        });
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Response<String> result = null;
                try {
                    okhttp3.Response response = mClient.newCall(request.build(mCookieManager)).execute();
                    mCookieManager.put(response.request().url().uri(), response.headers().toMultimap());
                    result = new Response<>(response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Response<String> response = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) listener.onSucceed(what, response);
                        else listener.onFailed(what, null);
                        listener.onFinish(what);
                    }
                });
            }
        });
    }
}
