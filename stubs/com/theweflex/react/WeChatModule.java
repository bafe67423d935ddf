package com.theweflex.react;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Stand-in for react-native-wechat's module (its Java half needs the real React Native): only
 * handleIntent, which hands WeChat's callback intent to the real WeChat SDK with the app's
 * placeholder app id, using the running application as context; responses are logged.
 */
public class WeChatModule {

    public static void handleIntent(Intent intent) {
        Context context;
        try {
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false).handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
                Log.i("WeChatModule", "onResp type " + resp.getType() + " errCode " + resp.errCode);
            }
        });
    }
}
