// Stand-in for the Tencent IM SDK's V2TIMOfflinePushManager: keeps the config set while logged in.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushManager {

    static final V2TIMOfflinePushManager sInstance = new V2TIMOfflinePushManager();
    private V2TIMOfflinePushConfig mConfig;

    public void setOfflinePushConfig(V2TIMOfflinePushConfig config, V2TIMCallback callback) {
        if (V2TIMManager.getInstance().mUserId == null) {
            V2TIMManager.post(() -> callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        mConfig = config;
        V2TIMManager.post(callback::onSuccess);
    }

    public V2TIMOfflinePushConfig getOfflinePushConfig() {
        return mConfig;
    }
}
