package com.yanzhenjie.nohttp;

import java.net.CookieManager;
import java.net.CookieStore;

/**
 * Small working replacement for NoHttp's configuration: holds the in-memory cookie store that the
 * request queues fill from responses and send with later requests.
 */
public class InitializationConfig {

    private final CookieStore mCookieStore = new CookieManager().getCookieStore();

    public CookieStore getCookieStore() {
        return mCookieStore;
    }
}
