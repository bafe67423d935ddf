package com.tencent.rtmp;

/**
 * Stand-in for the Tencent LiteAV SDK's live player config: keeps the values set in public fields.
 */
public class TXLivePlayConfig {

    public boolean autoAdjustCacheTime;
    public float minAutoAdjustCacheTime;
    public float maxAutoAdjustCacheTime;

    public void setAutoAdjustCacheTime(boolean enable) {
        autoAdjustCacheTime = enable;
    }

    public void setMinAutoAdjustCacheTime(float time) {
        minAutoAdjustCacheTime = time;
    }

    public void setMaxAutoAdjustCacheTime(float time) {
        maxAutoAdjustCacheTime = time;
    }
}
