/*
 * Passes each new push token from Huawei HMS to TXIMModule through a static setter.
 */
package cn.zaltevel.social.service;

import cn.zaltevel.social.rn.TXIMModule;

import com.huawei.hms.push.HmsMessageService;

public class HuaweiPushMessageService extends HmsMessageService{
    @Override
    public void onNewToken(String token) {
        // 此方法用于获取pushToken
        TXIMModule.setHuaweiPushToken(token);
    }
}
