package com.tencent.trtc;

import android.os.Bundle;

/**
 * Stand-in for the Tencent LiteAV SDK's TRTC listener: the callbacks the app overrides.
 */
public abstract class TRTCCloudListener {

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onEnterRoom(long result) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onSetMixTranscodingConfig(int err, String errMsg) {
    }
}
