package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Xiaomi MiPush SDK's push message, as an offline push's tap delivers it (under
 * "key_message"): its extras.
 */
public class MiPushMessage implements Serializable {

    private final HashMap<String, String> mExtra = new HashMap<>();

    public Map<String, String> getExtra() {
        return mExtra;
    }
}
