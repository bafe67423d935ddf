/*
 * Receives Meizu push SDK callbacks and hands the push ID from registration to TXIMModule. Every
 * other status callback is accepted and ignored.
 */
package cn.zaltevel.social.service;

import android.content.Context;

import cn.zaltevel.social.rn.TXIMModule;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class FlymePushMessageReceiver extends MzPushMessageReceiver {

    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        // Only registration results are used, and the push ID is passed on as is through a static
        // setter on TXIMModule.
        TXIMModule.setFlymePushId(registerStatus.getPushId());
    }
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    }
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    }
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    }
}
