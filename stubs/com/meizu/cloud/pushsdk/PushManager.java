package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Meizu (Flyme) push SDK's registration: sends the app's MzPushMessageReceiver a
 * register result whose push id is built from the app id and the package.
 */
public class PushManager {

    public static void register(Context context, String appId, String appKey) {
        context.sendBroadcast(new Intent(MzPushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("pushId", "mz-" + appId + "-" + context.getPackageName()));
    }
}
