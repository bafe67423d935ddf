package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ open SDK: a share starts an ACTION_SEND activity in the QQ app's package
 * carrying the share bundle (req_type, title, summary, targetUrl, imageUrl) and the app id, then
 * reports onComplete; with no such activity it reports onError.
 */
public class Tencent {

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener);
    }

    private void share(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mobileqq")
                .putExtras(params).putExtra("appId", mAppId);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            listener.onError(new UiError(-6, "QQ is not installed"));
            return;
        }
        activity.startActivity(intent);
        listener.onComplete(null);
    }
}
