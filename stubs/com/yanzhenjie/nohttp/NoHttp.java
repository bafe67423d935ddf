package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * Small working replacement for NoHttp's entry point: keeps the context and the cookie store; the
 * queues it makes hand the HTTP work on to OkHttp.
 */
public class NoHttp {

    private static Context sContext;

    private static InitializationConfig sConfig;

    public static void initialize(Context context) {
        sContext = context;
        sConfig = new InitializationConfig();
    }

    public static Context getContext() {
        return sContext;
    }

    public static InitializationConfig getInitializeConfig() {
        return sConfig;
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }
}
