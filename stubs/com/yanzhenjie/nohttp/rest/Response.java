package com.yanzhenjie.nohttp.rest;

/**
 * Small working replacement for NoHttp's response: the body of the answer.
 */
public class Response<T> {

    private final T mResult;

    Response(T result) {
        mResult = result;
    }

    public T get() {
        return mResult;
    }
}
