package com.yanzhenjie.nohttp.rest;

/**
 * Small working replacement for NoHttp's response callbacks; all run on the main thread.
 */
public interface OnResponseListener<T> {

    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
