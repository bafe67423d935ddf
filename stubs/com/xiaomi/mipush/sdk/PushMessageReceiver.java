package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

/**
 * Stand-in for the Xiaomi MiPush SDK's receiver base class: a broadcast of ACTION from
 * MiPushClient.registerPush becomes onReceiveRegisterResult with command COMMAND_REGISTER.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        onReceiveRegisterResult(context, new MiPushCommandMessage(MiPushClient.COMMAND_REGISTER,
                Collections.singletonList(intent.getStringExtra("regId"))));
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
