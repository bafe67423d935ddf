package com.yanzhenjie.nohttp;

/**
 * Small working replacement for NoHttp's request methods.
 */
public enum RequestMethod {
    GET, POST
}
