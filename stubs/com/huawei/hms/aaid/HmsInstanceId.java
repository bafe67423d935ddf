package com.huawei.hms.aaid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.huawei.hms.push.HmsMessageService;

/**
 * Stand-in for the Huawei HMS instance id: getToken builds a token from the app id and the package,
 * hands it to the app's HmsMessageService (the service whose intent filter has the action
 * com.huawei.push.action.MESSAGING_EVENT) through onNewToken, as HMS does, and returns it.
 */
public class HmsInstanceId {

    private final Context mContext;

    private HmsInstanceId(Context context) {
        mContext = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) {
        String token = "hms-" + appId + "-" + mContext.getPackageName();
        Intent intent = new Intent("com.huawei.push.action.MESSAGING_EVENT").setPackage(mContext.getPackageName());
        for (ResolveInfo info : mContext.getPackageManager().queryIntentServices(intent, 0)) {
            try {
                ((HmsMessageService) Class.forName(info.serviceInfo.name).getConstructor().newInstance()).onNewToken(token);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        return token;
    }
}
