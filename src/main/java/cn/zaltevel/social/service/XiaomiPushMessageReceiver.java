/*
 * The SDK calls back here with the outcome of the MiPushClient.registerPush call made at app
 * start.
 */
package cn.zaltevel.social.service;

import android.content.Context;

import cn.zaltevel.social.rn.TXIMModule;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * Xiaomi push receiver. Only registration is used: the reg id goes to TXIMModule.
 */
public class XiaomiPushMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        List<String> arguments = message.getCommandArguments();
        // Only a register command with at least one argument counts, and its first argument is
        // taken as the reg id. Other commands and empty results are ignored.
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand()) && arguments != null && arguments.size() > 0) {
            TXIMModule.setMiPushRegId(arguments.get(0));
        }
    }
}
