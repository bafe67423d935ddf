/*
 * Checks that WeChat's share and pay responses reach the app: each is sent through the WeChat
 * SDK's MMessageActV2 into its entry activity, which must finish once created, and WeChatModule
 * must log one line per response with its command type and error code, in order.
 */
package cn.zaltevel.social.wxapi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 31: WeChat's answers (share, pay) reach WeChatModule.handleIntent through the callback activities, which then finish. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void weChatAnswersGoToWeChatModuleThenTheActivityFinishes() {
        // A cancelled share and a successful pay, matching the error codes -2 and 0 in the log
        // lines.
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertTrue(fromWeChat(WXEntryActivity.class, share).isFinishing());
        PayResp pay = new PayResp();
        pay.errCode = BaseResp.ErrCode.ERR_OK;
        assertTrue(fromWeChat(WXPayEntryActivity.class, pay).isFinishing());

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WeChatModule");
        // Exactly two lines under the tag: one per response, nothing else.
        assertEquals(2, logs.size());
        assertEquals("onResp type " + ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX + " errCode -2", logs.get(0).msg);
        assertEquals("onResp type " + ConstantsAPI.COMMAND_PAY_BY_WX + " errCode 0", logs.get(1).msg);
    }

    /** WeChat answers as it does on a phone (its SDK's MMessageActV2 into the app's entry class); the started activity. */
    private static Activity fromWeChat(Class<? extends Activity> entryClass, BaseResp resp) {
        // The SDK call takes the response and WeChat's token from the bundle and starts the entry
        // class by package and class name; that started intent then builds and creates the
        // activity.
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entryClass.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(entryClass, intent).create().get();
    }
}
