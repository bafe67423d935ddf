package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Xiaomi MiPush SDK's client: registerPush sends the app's PushMessageReceiver a
 * register result whose registration id is built from the app id and the package.
 */
public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("regId", "mi-" + appId + "-" + context.getPackageName()));
    }
}
